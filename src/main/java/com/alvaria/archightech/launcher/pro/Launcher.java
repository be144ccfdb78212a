/*
 * Runs the home screen: it turns the screen size and saved preferences into one shared view
 * holder, hosts a pager of app pages, manages a dialog container, and keeps widgets current
 * through broadcast receivers and a once-per-second clock tick. onCreate must call initViews
 * first, because that sets preferences, settings and LauncherState.viewHolder, which initOverlay,
 * showTermsDialog and initPager all read. onStart registers the receivers and refreshes every
 * widget, and onStop unregisters them. onResume consumes pending flags in LauncherState and
 * recreates the activity at most once per posting. The back and home keys close open layers in a
 * fixed order.
 */
package com.alvaria.archightech.launcher.pro;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvaria.archightech.launcher.pro.model.AppLoader;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.dialog.TermsDialogView;
import com.alvaria.archightech.launcher.pro.folder.FolderPopup;
import com.alvaria.archightech.launcher.pro.f.AppsPageFragment;
import com.alvaria.archightech.launcher.pro.f.BaseFragment;
import com.alvaria.archightech.launcher.pro.theme.HomeLayoutBuilder;
import com.alvaria.archightech.launcher.pro.notes.NotesLayoutImpl;
import com.alvaria.archightech.launcher.pro.notes.NotesScreen;
import com.alvaria.archightech.launcher.pro.player.MusicListener;
import com.alvaria.archightech.launcher.pro.player.MusicPlayerController;
import com.alvaria.archightech.launcher.pro.quote.QuoteLayout;
import com.alvaria.archightech.launcher.pro.quote.QuoteScreen;
import com.alvaria.archightech.launcher.pro.setting.SettingActivity;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockScreenActivity;
import com.alvaria.archightech.launcher.pro.setting.themecolor.ThemeColorActivity;
import com.alvaria.archightech.launcher.pro.setting.wallpaper.WallpaperActivity;
import com.alvaria.archightech.launcher.pro.utils.BaseLayoutProvider;
import com.alvaria.archightech.launcher.pro.utils.CustomViewPager;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.utils.LauncherViewHolder;
import com.alvaria.archightech.launcher.pro.utils.cache.AppIconCache;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Calendar;

/**
 * Much of its state is static, either here or in LauncherState, so values from an earlier instance
 * are still there after recreate() until initViews overwrites or clears them.
 */
public class Launcher extends AppCompatActivity {


    /**
     * Both fields point at this activity and are set in initViews. Listeners and receivers use
     * them because inside an anonymous class "this" means the inner object.
     */
    private Context context;
    private Activity activity;

    /**
     * loadingLayout is built in code and added to mainLayout in a hidden state. onResume checks
     * whether it is visible to pick the system bar colors.
     */
    private RelativeLayout loadingLayout, mainLayout;

    /**
     * Public and static, and assigned only in initViews. Reading it before the first onCreate
     * gives null, and each new instance replaces it.
     */
    public static SharedPreferences preferences;
    /**
     * Built fresh in every initViews. It supplies pageCount, defaultPage, the receiver switches
     * and the widget getters used throughout the activity.
     */
    public static BaseLayoutProvider settings;
    private MusicPlayerController musicManager;
    /**
     * True while a recreate is queued, so several pending flags met in one onResume queue only one
     * recreate.
     */
    private boolean recreatePosted;
    public static float iconScale;
    /**
     * Set to one seventh of the screen width, so a width of 1080 gives 154.
     */
    public static int cellSize;
    /**
     * These are static, so they survive recreate(). They start at 0, so a first tick at minute 0
     * flags no change at all. onStart's updateAllWidgets draws the widgets before that tick.
     */
    private static int lastMinute = 0, lastHour = 0, lastDay = 0;
    /**
     * One handler shared by every instance. onPause removes this instance's clockTicker from it,
     * and onResume posts the tick again.
     */
    private static Handler handler = new Handler();
    /**
     * Not assigned in this class. Every use checks it for null before reading the panel state.
     */
    public static SlidingUpPanelLayout slidingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.currentTimeMillis();
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launcher);
        // initViews must run before everything below, because it assigns preferences, which
        // enableAds writes to, and the view holder that the overlay, dialog and pager use.
        initViews();
        // Runs on every onCreate, so both ad flags are set to true again on each launch, whatever
        // was stored before.
        enableAds();
        // Fires on every layout pass. For example, a root view 2400 tall with a visible frame
        // bottom of 1500 gives a difference of 900, which is above 360, so the keyboard counts as
        // open. The state flag flips only on a change, so onKeyboardChanged runs once per open or
        // close.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(r);
                int heightDiff = mainLayout.getRootView().getHeight() - r.bottom;
                // Keyboard counts as open when it covers more than 15% of the root view
                if (heightDiff > mainLayout.getRootView().getHeight() * 0.15) {
                    // Keyboard is open
                    if (!LauncherState.keyboardVisible) {
                        LauncherState.keyboardVisible = true;
                        onKeyboardChanged(true);
                    }
                } else {
                    // Keyboard is closed
                    if (LauncherState.keyboardVisible) {
                        LauncherState.keyboardVisible = false;
                        onKeyboardChanged(false);
                    }
                }
            }
        });
        // Must run before showTermsDialog. That method skips the dialog when dialogContainer is
        // still null.
        initOverlay();
        showTermsDialog();
        // Comes last because the pager's adapter builds pages that use the view holder filled in
        // initViews.
        initPager();

    }

    /**
     * The body is empty, so a keyboard open or close only updates LauncherState.keyboardVisible.
     */
    void onKeyboardChanged(boolean visible) {
        // Called when keyboard opens (true) or closes (false)
    }

    /**
     * Supplies one AppsPageFragment per position, and takes the page count from settings.
     */
    private class LauncherPagerAdapter extends FragmentPagerAdapter {

        private LauncherPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so this
            // runs only for a position that has no fragment yet.
            return AppsPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Read on every call, so the count follows the current settings instance.
            return settings.pageCount;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are always recreated
            return POSITION_NONE;
        }
    }

    /**
     * Two separate editors are committed with apply(), which writes to memory at once and to disk
     * in the background.
     */
    private void enableAds() {
        preferences.edit().putBoolean("SHOW_ADDS", true).apply();
        preferences.edit().putBoolean("SHOW_TEST_ADDS", true).apply();
    }

    /**
     * Undoes shrinkBackground. It does nothing when the pager is not shrunk, so calling it twice,
     * from back and from resume, does no harm.
     */
    private void resetBackgroundScale() {

        if (LauncherState.backgroundShrunk) {
            // Scales from 0.8 back to 1.0 with show set to false, so when the animation ends the
            // tint is cleared and the settings strip is hidden.
            animateScale(LauncherState.viewHolder.getPager(), .8f, 1.0f, false);
            // The flag is cleared right away, and again when the animation ends, so a shrink
            // requested during the animation is not blocked.
            LauncherState.backgroundShrunk = false;
        }
    }

    /**
     * Handles two cases. A visible activeOverlay slides and fades out with animation. Otherwise a
     * visible plain dialog in dialogContainer is cleared at once. Tapping the container calls this
     * method.
     */
    private void dismissOverlay() {
        // Overlay open
        if (LauncherState.activeOverlay != null && LauncherState.activeOverlay.getVisibility() == View.VISIBLE) {

            LauncherUtils.hideKeyboard(activity);

            // The pager is made visible before the animation starts, so it shows behind the
            // overlay as the overlay leaves.
            LauncherState.viewHolder.getPager().setVisibility(View.VISIBLE);
            LauncherUtils.setSystemBarColors(activity, "00000000", "02000000");

            // The slide-down on the overlay and the 200 ms fade on the container run together.
            // Both end listeners do the same cleanup, so whichever ends second repeats it on a
            // container that is already empty.
            final Animation animationSlideDown = AnimationUtils.loadAnimation(
                    activity, R.anim.bottom_down);

            LauncherState.activeOverlay.startAnimation(animationSlideDown);

            // Setting the listener right after startAnimation still catches the end, because the
            // animation runs on frames drawn after this method returns.
            animationSlideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (LauncherState.dialogContainer != null) {
                        LauncherState.dialogContainer.removeAllViews();
                        LauncherState.activeOverlay = null;
                        LauncherState.dialogContainer.setVisibility(View.GONE);
                        // Puts back the container's usual background color, so the next dialog
                        // starts from it no matter what the closed overlay changed.
                        LauncherState.dialogContainer.setBackgroundColor(Color.parseColor("#D9000000"));
                    }
                }
            });

            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(200);

            // dialogContainer can be null before initOverlay runs, so both of its uses are
            // guarded.
            if (LauncherState.dialogContainer != null) {
                LauncherState.dialogContainer.startAnimation(fadeOut);
            }

            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (LauncherState.dialogContainer != null) {
                        LauncherState.dialogContainer.removeAllViews();
                        LauncherState.activeOverlay = null;
                        LauncherState.dialogContainer.setBackgroundColor(Color.parseColor("#D9000000"));
                        LauncherState.dialogContainer.setVisibility(View.GONE);
                    }
                }
            });

        } else if (LauncherState.dialogContainer != null && LauncherState.dialogContainer.getVisibility() == View.VISIBLE) {
            // Standard dialog
            LauncherUtils.hideKeyboard(activity);
            // No overlay animation in this case: the bar colors are restored and the container is
            // emptied and hidden at once.
            LauncherUtils.setSystemBarColors(activity, "00000000", "02000000");

            LauncherState.dialogContainer.removeAllViews();
            LauncherState.dialogContainer.setVisibility(View.GONE);
            LauncherState.dialogContainer.setBackgroundColor(Color.parseColor("#D9000000"));
        }
    }

    /**
     * Static so other classes can call it without an instance. It scales the pager from 1.0 to 0.8
     * around the top center. When the animation ends, animateScale shows the settings strip
     * underneath.
     */
    public static void shrinkBackground() {

        if (!LauncherState.backgroundShrunk) {
            // Does nothing when the pager is already shrunk, so repeated calls do not restart the
            // animation.
            animateScale(LauncherState.viewHolder.getPager(), 1.0f, .8f, true);
            LauncherState.backgroundShrunk = true;
        }
    }

    /*
     *  Method for initializating Views
     * */

    private void initViews() {

        // Sets the shared context and activity fields that every anonymous listener below
        // captures.
        context = this;
        activity = this;
        mainLayout = findViewById(R.id.mainBackLauncher);
        int width = LauncherUtils.getScreenWidth(context);
        int height = LauncherUtils.getScreenHeight(context);
        // The base spacing unit is one sixtieth of the width, so 1080 gives 18. The loading
        // layout, the notes screen and the terms dialog get it as an argument.
        int unit = width / 60;
        // Started here, before initPager creates any page.
        AppIconCache.initCache(context);
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Screen width in dp. For example, 1080 pixels at density 3.0 gives 360. This value, not
        // the density factor, is what setDensity receives below.
        int indp = (int) (metrics.widthPixels / metrics.density);
        // Added to the main layout but hidden at once. onResume treats it as visible only when
        // other code shows it.
        loadingLayout = LauncherUtils.createLoadingLayout(context, width, unit, context.getResources().getString(R.string.please_wait), "#80000000", "#FFFFFF");
        mainLayout.addView(loadingLayout);
        loadingLayout.setVisibility(View.GONE);
        // Everything below reads from these preferences, including the first-run check and all the
        // sizing percentages.
        preferences = LauncherUtils.getLauncherPreferences(context);
        // These static flags outlive the activity. Clearing them stops the first onResume of this
        // instance from recreating because of values left by an earlier one.
        LauncherState.pendingIconReload = false;
        LauncherState.pendingUpdate = false;
        LauncherState.pendingLabelReload = false;
        LauncherState.backgroundShrunk = false;
        LauncherUtils.setSystemBarColors(activity, "00000000", "02000000");
        LauncherUtils.applyLanguage(activity, preferences);

        String themeColor = "000000";
        String fontName;
        String shapeColor;
        String fontColor;
        String designType;
        int fontSize, baseWidth, baseHeight, shapeWidth, shapeHeight, shapeImgWidth, shapeImgHeight, folderSize, shapeNumber;
        // Fallback values. The preference reads below overwrite them.
        int wallNumber = 4;
        int wallColorIndex = 0;
        String themeName = "";

        // Built before the first-run block because saveIconSettings takes it as the source of the
        // icon defaults.
        settings = new HomeLayoutBuilder(context, activity);
        // Runs on first launch or after an upgrade. For example, a stored code of 5 and an
        // installed code of 6 runs the block once and then stores 6, so the next launch skips it.
        if (preferences.getBoolean("IS_FIRST_TIME_INITIALIZATION", true) || LauncherUtils.getAppVersionCode(context) > preferences.getInt("APP_STORE_VERSION_CODE", 1)) {
            // Writes the icon defaults before the ICON_* reads below, so those reads find the
            // saved values rather than their fallbacks.
            LauncherUtils.saveIconSettings(context, activity, settings, preferences);

            preferences.edit().putBoolean("IS_FIRST_TIME_INITIALIZATION", false).apply();
            preferences.edit().putInt("ADS_COUNT_VALUE_KEY", -10).apply();
            preferences.edit().putBoolean("IS_RATING_DONE", false).apply();
            preferences.edit().putInt("APP_RATER_RUNNING_INDEX", 1).apply();
            preferences.edit().putInt("APP_RATER_TARGET_INDEX", 8).apply();
            preferences.edit().putString(LauncherState.timeFormatKey, "12_HOUR").apply();
            // Storing the current version code here is what makes the upgrade check false on later
            // launches.
            preferences.edit().putInt("APP_STORE_VERSION_CODE", LauncherUtils.getAppVersionCode(this)).apply();
            preferences.edit().putBoolean("IS_LANGUAGE_CHANGED", false).apply();
            preferences.edit().putString(LauncherState.wallpaperKey, "defaultWall").apply();
        }
        themeColor = preferences.getString("THEME_COLOR", "000000");
        fontName = preferences.getString("SELECTED_TYPEFACE", "fonts/Alata-Regular.ttf");

        Typeface customFont = null;
        // createFromAsset throws when the asset path is missing or unreadable, and the catch then
        // falls back to the system sans-serif font.
        try {
            customFont = Typeface.createFromAsset(activity.getAssets(), fontName);
        } catch (Exception ex) {
            customFont = Typeface.create("sans-serif", Typeface.NORMAL);
        }

        shapeColor = preferences.getString("ICON_SHAPE_COLOR", "FF0000");
        fontColor = preferences.getString("FONT_COLOR", "000000");
        fontSize = preferences.getInt("FONT_SIZE", 10);
        // Sizes chain from the screen width through percentages, with integer division truncating.
        // With width 1080 and percentages of 20, 80 and 60, base is 216, shape is 172 and image is
        // 103. Heights are also derived from widths, so icon proportions follow the screen width
        // only.
        baseWidth = (width * preferences.getInt("ICON_BASE_WIDTH_PER", settings.baseWidthPer)) / 100;
        baseHeight = (width * preferences.getInt("ICON_BASE_HEIGHT_PER", settings.baseHeightPer)) / 100;
        designType = preferences.getString("ICON_DESIGN_TYPE", settings.designType);
        // The shape size comes from baseWidth and the image and folder sizes from shapeWidth, so
        // changing an earlier percentage resizes everything after it.
        shapeWidth = (baseWidth * preferences.getInt("ICON_SHAPE_WIDTH_PER", settings.shapeWidthPer)) / 100;
        shapeHeight = (baseWidth * preferences.getInt("ICON_SHAPE_HEIGHT_PER", settings.shapeHeightPer)) / 100;
        shapeImgWidth = (shapeWidth * preferences.getInt("ICON_IMG_WIDTH_PER", settings.imgWidthPer)) / 100;
        shapeImgHeight = (shapeWidth * preferences.getInt("ICON_IMG_HEIGHT_PER", settings.imgHeightPer)) / 100;
        folderSize = (shapeWidth * preferences.getInt("ICON_FOLDER_SIZE_PER", settings.folderSizePer)) / 100;
        shapeNumber = preferences.getInt("ICON_SHAPE_NUMBER", settings.shapeNumber);
        // Uses the same one-seventh rule described at the field, independent of the icon
        // percentages.
        cellSize = width / 7;
        wallNumber = preferences.getInt("WALLPAPER_NUMBER", 4);
        wallColorIndex = preferences.getInt("WALLPAPER_COLOR_INDEX", 0);
        themeName = preferences.getString("THEME_NAME", "");
        // For example, a height of 2400 gives a top margin of 432.
        int topMargin = (height * 18) / 100;
        RelativeLayout settingsLayout = findViewById(R.id.backgroundSetting);
        // Stays hidden until a shrink animation ends. Tapping it restores the full-size pager.
        settingsLayout.setVisibility(View.GONE);
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetBackgroundScale();
            }
        });
        LinearLayout themeColorSettingLL = findViewById(R.id.themeSetting);
        themeColorSettingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Started with startActivity, so this screen sends no result to onActivityResult.
                context.startActivity(new Intent(context, ThemeColorActivity.class));

            }
        });
        LinearLayout wallpaperSettingLL = findViewById(R.id.wallpaperSetting);
        wallpaperSettingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context, WallpaperActivity.class));

            }
        });
        LinearLayout settingsSettingLL = findViewById(R.id.backSetting);
        settingsSettingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context, SettingActivity.class));

            }
        });
        TextView themeColorSettingTV = findViewById(R.id.themeColorSettingTV);
        themeColorSettingTV.setText(context.getResources().getString(R.string.themeColor));
        // All three labels share the same styling, which uses the saved font size and the typeface
        // loaded above.
        LauncherUtils.styleTextView(themeColorSettingTV, 12, fontSize, "FFFFFF", customFont, 0);


        TextView wallpaperSettingTV = findViewById(R.id.wallpaperSettingTV);
        wallpaperSettingTV.setText(context.getResources().getString(R.string.wallpaper));
        LauncherUtils.styleTextView(wallpaperSettingTV, 12, fontSize, "FFFFFF", customFont, 0);


        TextView enableEditModeSettingTV = findViewById(R.id.enableEditModeSettingTV);
        enableEditModeSettingTV.setText(context.getResources().getString(R.string.settings));
        LauncherUtils.styleTextView(enableEditModeSettingTV, 12, fontSize, "FFFFFF", customFont, 0);

        final CustomViewPager pager = findViewById(R.id.pager);
        // The pager is sized to the full screen width and centered in its parent.
        final RelativeLayout.LayoutParams pagerLayoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        pagerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pager.setLayoutParams(pagerLayoutParams);
        // Each onCreate replaces the static holder, so readers in other classes see this
        // instance's sizes, views and typeface.
        LauncherState.viewHolder = new LauncherViewHolder();
        LauncherState.viewHolder.setScreenWidth(width);
        LauncherState.viewHolder.setScreenHeight(height);
        LauncherState.viewHolder.setUnit(unit);
        LauncherState.viewHolder.setBaseWidth(baseWidth);
        LauncherState.viewHolder.setBaseHeight(baseHeight);
        LauncherState.viewHolder.setDesignType(designType);
        LauncherState.viewHolder.setShapeWidth(shapeWidth);
        LauncherState.viewHolder.setShapeHeight(shapeHeight);
        LauncherState.viewHolder.setImgWidth(shapeImgWidth);
        LauncherState.viewHolder.setImgHeight(shapeImgHeight);
        LauncherState.viewHolder.setFolderSize(folderSize);
        LauncherState.viewHolder.setShapeNumber(shapeNumber);
        LauncherState.viewHolder.setShapeColor(shapeColor);
        LauncherState.viewHolder.setFontColor(fontColor);
        LauncherState.viewHolder.setFontSize(fontSize);
        LauncherState.viewHolder.setThemeColor(themeColor);
        LauncherState.viewHolder.setWallpaperNumber(wallNumber);
        LauncherState.viewHolder.setTypeface(customFont);
        LauncherState.viewHolder.setTransparent(false);
        LauncherState.viewHolder.setTopMargin(topMargin);
        LauncherState.viewHolder.setWallpaperColorIndex(wallColorIndex);
        LauncherState.viewHolder.setThemeName(themeName);
        LauncherState.viewHolder.setPager(pager);
        LauncherState.viewHolder.setSettingsLayout(settingsLayout);
        // This receives the width in dp computed above, not the density factor.
        LauncherState.viewHolder.setDensity(indp);
        // musicManager stays null when the music player is off. Every later use checks
        // isMusicPlayerEnabled before touching it.
        if (settings.isMusicPlayerEnabled()) {
            musicManager = new MusicPlayerController(context, activity, preferences,
                    themeColor,
                    width,
                    height,
                    settings.getMusicViewConfig(),
                    customFont);
            // The listener is attached to the controller and also stored in the holder, where the
            // back and home handling read its song list view.
            MusicListener musicView = new MusicListener(context);
            musicManager.attachListener(musicView);
            LauncherState.viewHolder.setMusicListener(musicView);
        }
        if (settings.isNotesEnabled()) {
            NotesScreen notesEditor = new NotesScreen(
                    context,
                    activity,
                    preferences,
                    themeColor,
                    width,
                    height,
                    unit,
                    customFont
            );
            NotesLayoutImpl notesView = new NotesLayoutImpl(context);
            // The editor fills the notes view it is given, and the filled view is stored in the
            // holder.
            notesEditor.buildNotesScreen(notesView);
            LauncherState.viewHolder.setNotesView(notesView);
        }

        if (settings.isQuoteEnabled()) {
            QuoteScreen quote = new QuoteScreen(
                    context,
                    activity,
                    preferences,
                    themeColor,
                    width,
                    height,
                    customFont
            );
            QuoteLayout quoteView = new QuoteLayout(context);
            // Same pattern as notes: the view is built and then kept in the holder.
            quote.buildQuoteLayout(quoteView);
            LauncherState.viewHolder.setQuoteView(quoteView);
        }
        // Must follow every setter and the optional views, because the builder receives the
        // finished holder.
        settings.setConfig(LauncherState.viewHolder);
        // Starts the background load of locked apps last, once everything it could race with is
        // set up.
        loadAppData();
    }

    /*
     *  Method for loading app data on another thread
     * */
    private void loadAppData() {

        // The locked-apps list loads on a background thread. Until it finishes, readers of
        // LauncherState.lockedApps still see the previous value, which is why onActivityResult
        // checks it for null.
        Runnable runnable = new Runnable() {
            public void run() {
                // Each call opens and closes its own database object inside the worker thread.
                final AppDatabase appDataObj = new AppDatabase(context);
                appDataObj.open();
                LauncherState.lockedApps = appDataObj.getLockedApps();
                appDataObj.close();
            }
        };

        // Each call starts a new thread. onResume can call this again when pendingAppLoad is set.
        new Thread(runnable).start();

    }

    /*
     *  Method for recreate
     * */
    private void recreateDelayed() {

        // The 5 ms delay lets the current callback return before the activity is recreated. A
        // playing track is paused first, so playback does not continue from the instance being
        // torn down. Several flags met in one resume post a single recreate.
        if (recreatePosted) {
            return;
        }
        recreatePosted = true;
        // A new Handler created on the main thread posts to the main looper, so the recreate runs
        // on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared before recreate so this instance can post again if asked to.
                recreatePosted = false;

                // Pausing is tried only when the controller and its player both exist and the
                // player is playing.
                if (settings.isMusicPlayerEnabled() && musicManager != null && musicManager.mediaPlayer != null && musicManager.mediaPlayer.isPlaying()) {
                    musicManager.pausePlayback();
                }
                Launcher.this.recreate();

            }
        }, 5);
    }

    /**
     * For DATE_CHANGED only the first block runs. TIMEZONE_CHANGED runs only the second, so the
     * date widget is not refreshed. TIME_CHANGED matches both blocks, so the clock and the generic
     * widgets refresh twice and the date widget once.
     */
    private final BroadcastReceiver dateTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
                // Refresh Clock Widget
                if (settings.getClockWidget() != null) {
                    settings.getClockWidget().refreshTime();
                }
                // Refresh Date Widget
                if (settings.getDateWidget() != null) {
                    settings.getDateWidget().refresh();
                }
                if (settings.getWidgets() != null) {
                    // The list and each entry are checked for null, so gaps in the widget list are
                    // skipped.
                    for (int index = 0; index < settings.getWidgets().size(); index++) {
                        if (settings.getWidgets().get(index) != null) {
                            settings.getWidgets().get(index).refresh();
                        }

                    }
                }
            }

            if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                // Refresh Clock Widget
                if (settings.getClockWidget() != null) {
                    settings.getClockWidget().refreshTime();
                }
                if (settings.getWidgets() != null) {
                    for (int index = 0; index < settings.getWidgets().size(); index++) {
                        if (settings.getWidgets().get(index) != null) {
                            settings.getWidgets().get(index).refresh();
                        }

                    }
                }
            }
        }

    };

    /*
     *  Receiver for battery changes
     * */

    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        // Only plug and unplug events reach this receiver. Battery level changes are picked up
        // when clockTicker refreshes the battery widget each minute.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {

                if (settings.getBatteryWidget() != null) {
                    settings.getBatteryWidget().refresh();
                }
            }
        }
    };

    /*
     *  Receiver for wifi changes
     * */

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // WIFI_STATE_UNKNOWN is the default when the extra is missing.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            // Only ENABLED counts as on. Enabling, disabling and unknown states all show Wi-Fi as
            // off.
            if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                Launcher.this.context.getResources().getString(R.string.enabled);
                if ((settings.getToggleWidget() != null)) {
                    settings.getToggleWidget().updateWifi(true);
                }
            } else {
                Launcher.this.context.getResources().getString(R.string.disabled);
                if ((settings.getToggleWidget() != null)) {
                    settings.getToggleWidget().updateWifi(false);
                }
            }
        }
    };
    /**
     * Static filters are shared by every instance and are passed unchanged to registerReceiver.
     */
    static IntentFilter wifiFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);

    /*
     *  Receiver for bluetooth changes
     * */

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // BluetoothAdapter.ERROR is the default when the extra is missing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Only OFF and ON update the widget. Turning-on, turning-off and error states
                // leave the last shown state as it is.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        context.getResources().getString(R.string.disabled);
                        if ((settings.getToggleWidget() != null)) {
                            settings.getToggleWidget().updateBluetooth(false);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        context.getResources().getString(R.string.enabled);
                        if ((settings.getToggleWidget() != null)) {
                            settings.getToggleWidget().updateBluetooth(true);
                        }
                        break;
                }
            }
        }
    };
    static IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

    /*
     *  Receiver for airplane mode changes
     * */

    private final BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {
        // Reads the global setting instead of the intent extra. Any exception is swallowed, so the
        // toggle keeps its previous state.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int isEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
                boolean enabled = isEnabled != 0;
                if ((settings.getToggleWidget() != null)) {
                    if (enabled) {
                        context.getResources().getString(R.string.enabled);
                        settings.getToggleWidget().updateFlightMode(true);
                    } else {
                        context.getResources().getString(R.string.disabled);
                        settings.getToggleWidget().updateFlightMode(false);
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    static IntentFilter airplaneFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);

    /*
     *  Receiver for connectivity changes
     * */

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // When the extra is missing it reads as false, so the change counts as connected
                // and redraw gets true.
                final boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (!noConnectivity) {
                    context.getResources().getString(R.string.enabled);
                    if ((settings.getToggleWidget() != null)) {
                        settings.getToggleWidget().redraw(true);
                    }
                } else {
                    context.getResources().getString(R.string.disabled);
                    if ((settings.getToggleWidget() != null)) {
                        settings.getToggleWidget().redraw(false);
                    }
                }
            }
        }
    };
    static IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    /**
     * The time filter lists the same three actions that dateTimeReceiver tests. The power filter
     * lists the two that powerReceiver tests.
     */
    static IntentFilter timeFilter = new IntentFilter();
    static IntentFilter powerFilter = new IntentFilter();

    static {
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
    }

    /**
     * Looks up the shared dialog container, sends taps on it to dismissOverlay, and hides it until
     * a dialog is added.
     */
    private void initOverlay() {

        LauncherState.dialogContainer = findViewById(R.id.launcherActivityDialogLayout);
        LauncherState.dialogContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissOverlay();

            }
        });
        LauncherState.dialogContainer.setVisibility(View.GONE);

    }

    /**
     * The adapter is created here because the pager comes from the view holder that initViews
     * filled.
     */
    private void initPager() {
        LauncherPagerAdapter adapter = new LauncherPagerAdapter(getSupportFragmentManager());
        LauncherState.viewHolder.getPager().setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every page alive. With 5 pages, swiping
        // never destroys or rebuilds a page.
        LauncherState.viewHolder.getPager().setOffscreenPageLimit(settings.pageCount);
        LauncherState.viewHolder.getPager().setCurrentItem(settings.defaultPage);
        // The transformer is chosen by the stored animation number, with 9 as the fallback when
        // none is saved.
        LauncherState.viewHolder.getPager().setPageTransformer(true, LauncherUtils.createPageTransformer(preferences.getInt("PAGER_ANIMATION_NO", 9)));
        LauncherState.viewHolder.getPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Settings are told about the new page before any drawer is closed.
                settings.onPageChanged(position);
                // Close apps drawer when swiping to another page
                if (LauncherState.closeAppsOnPageChange) {
                    // Iterate fragments and close only the currently open apps drawer
                    for (Fragment f : getSupportFragmentManager().getFragments()) {
                        if (f instanceof BaseFragment) {
                            if (((BaseFragment) f).closeAppsListIfOpen()) {
                                break; // Only close the currently open drawer
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Shows the terms dialog while IS_TERM_CONDITION_DIALOG_OPEN is true, which is also its
     * default. The method writes true back, so other code must clear the flag. Until then onResume
     * shows the dialog again and onBackPressed does nothing.
     */
    private void showTermsDialog() {
        if (LauncherState.dialogContainer != null && preferences.getBoolean("IS_TERM_CONDITION_DIALOG_OPEN", true)) {
            // Any existing content is removed first, so calling this again on each resume does not
            // stack copies of the dialog.
            LauncherState.dialogContainer.removeAllViews();
            // Passes the screen size plus a margin of two units and a padding of one unit, so a
            // unit of 18 gives 36 and 18.
            LauncherState.dialogContainer.addView(TermsDialogView.createView(
                    context, activity, preferences,
                    LauncherState.viewHolder.getScreenWidth(),
                    LauncherState.viewHolder.getScreenHeight(),
                    LauncherState.viewHolder.getUnit() * 2,
                    LauncherState.viewHolder.getUnit()
            ));
            LauncherState.dialogContainer.setVisibility(View.VISIBLE);
            preferences.edit().putBoolean("IS_TERM_CONDITION_DIALOG_OPEN", true).apply();
        }
    }
    /*
     *  Method for registering receivers
     * */

    private void registerReceivers() {
        // Each receiver is registered only when its settings switch is on. unregisterReceivers
        // checks the same switches. A failure is logged and does not stop the receivers after it.
        if (settings.dateTimeReceiverEnabled) {
            try {
                registerReceiver(dateTimeReceiver, timeFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.powerReceiverEnabled) {
            try {
                registerReceiver(powerReceiver, powerFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.bluetoothReceiverEnabled) {
            try {
                registerReceiver(bluetoothReceiver, bluetoothFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.wifiReceiverEnabled) {
            try {
                registerReceiver(wifiReceiver, wifiFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.airplaneReceiverEnabled) {
            try {
                registerReceiver(airplaneReceiver, airplaneFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.connectivityReceiverEnabled) {
            try {
                registerReceiver(connectivityReceiver, connectivityFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     *  Method for reset Preferences
     * */

    private void resetPreferences() {

        // Cleared first because the recreate posted at the end leads to a new onResume, which
        // would otherwise run the reset again.
        LauncherState.resetRequested = false;
        // Icon defaults are rewritten from the current settings, just as on first run.
        LauncherUtils.saveIconSettings(context, activity,settings, preferences);

        preferences.edit().putBoolean(LauncherState.setupDoneKey, false).apply();
        preferences.edit().putBoolean(LauncherState.adsEnabledKey, true).apply();
        preferences.edit().putInt("PAGER_ANIMATION_NO", 9).apply();

        // Theme, font, icon and pager values are set back to the defaults held as constants in
        // LauncherState.
        preferences.edit().putString(LauncherState.themeColorKey, LauncherState.themeColorValue).apply();
        preferences.edit().putString(LauncherState.fontKey, LauncherState.fontValue).apply();
        preferences.edit().putInt(LauncherState.iconSizeKey, LauncherState.iconSizeValue).apply();
        preferences.edit().putString(LauncherState.iconShapeKey, LauncherState.iconShapeValue).apply();
        preferences.edit().putInt(LauncherState.pagerKey, LauncherState.pagerValue).apply();
        preferences.edit().putInt(LauncherState.pagerCountKey, LauncherState.pagerCountValue).apply();
        preferences.edit().putString(LauncherState.pagerStringKey, LauncherState.pagerStringValue).apply();
        preferences.edit().putString("SAVED_SECURITY_ANS", null).apply();
        preferences.edit().putString("SAVED_PASSWORD", "aaaaa").apply();
        // The app-lock and configuration flags are cleared along with the stored lock fields above
        // them.
        preferences.edit().putBoolean("IS_APP_LOCK_DONE", false).apply();
        preferences.edit().putBoolean("IS_CONFIGURATION_DONE", false).apply();
        preferences.edit().putBoolean(LauncherState.disableShadowKey, false).apply();
        preferences.edit().putBoolean(LauncherState.disableGradientKey, false).apply();
        preferences.edit().putInt(LauncherState.keyboardSuggestion, 0).apply();

        // Locked apps, hidden apps, defaults and quotes are cleared on the calling thread before
        // the app list is reloaded and the activity is recreated.
        AppDatabase dbObj = new AppDatabase(context);
        // The database reset runs on the calling thread. On resume that is the UI thread, so it
        // finishes before the app list reload below.
        dbObj.open();
        dbObj.clearLockedApps();
        dbObj.clearHiddenApps();
        dbObj.resetDefaults();
        dbObj.resetQuotes();
        dbObj.close();

        AppLoader appLoader = new AppLoader();
        // The app list is rebuilt right away, so the recreated activity starts with a freshly
        // loaded list.
        LauncherState.apps = appLoader.loadAll(context);
        recreateDelayed();
    }

    /**
     * Scales the view between from and to around its top center over 300 ms. fillAfter keeps the
     * final scale after the animation ends. show true means shrinking: the tint goes on at the
     * start and the settings strip appears at the end. show false reverses both.
     */
    private static void animateScale(final View view, float from, float to, final boolean show) {

        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(300);

        view.startAnimation(scaleAnimation);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                if (show) {
                    LauncherState.viewHolder.getPager().setBackgroundColor(Color.parseColor("#33FFFFFF"));
                    // The flag is also set when the animation starts, so a check during the
                    // animation already sees the pager as shrunk.
                    LauncherState.backgroundShrunk = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (show) {
                    LauncherState.viewHolder.getSettingsLayout().setVisibility(View.VISIBLE);
                }
                if (!show) {
                    LauncherState.viewHolder.getPager().setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    // Clearing the flag here leads straight into the check below, which drops the
                    // animation and hides the settings strip.
                    LauncherState.backgroundShrunk = false;

                }
                // Also covers a shrink whose flag was cleared while it ran. clearAnimation removes
                // the kept transform, so the pager is drawn at full size again.
                if (!LauncherState.backgroundShrunk) {
                    LauncherState.viewHolder.getPager().clearAnimation();
                    LauncherState.viewHolder.getSettingsLayout().setVisibility(View.GONE);
                }

            }
        });
    }

    /*
     *  Method for unregistering receivers
     * */

    private void unregisterReceivers() {
        // Mirrors registerReceivers with the same switches. If a switch changed in between,
        // unregistering a receiver that was never registered throws, and the catch logs it.
        if (settings.dateTimeReceiverEnabled) {
            try {
                unregisterReceiver(dateTimeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.powerReceiverEnabled) {
            try {
                unregisterReceiver(powerReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.bluetoothReceiverEnabled) {
            try {
                unregisterReceiver(bluetoothReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.wifiReceiverEnabled) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.airplaneReceiverEnabled) {
            try {
                unregisterReceiver(airplaneReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.connectivityReceiverEnabled) {
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     *  Method to refresh all widget/views
     * */

    private void updateAllWidgets() {

        // Refreshes every widget at once. onStart calls it because the receivers were off while
        // the activity was stopped, so changes made then were missed.
        if (settings.getClockWidget() != null) {
            settings.getClockWidget().refreshTime();
        }
        if (settings.getDateWidget() != null) {
            settings.getDateWidget().refresh();
        }
        if (settings.getBatteryWidget() != null) {
            settings.getBatteryWidget().refresh();
        }
        if (settings.getMinuteWidget() != null) {
            settings.getMinuteWidget().refresh();
        }
        // The hourly pair is refreshed only when both widgets exist, the same rule clockTicker
        // follows.
        if (settings.getFirstHourlyWidget() != null && settings.getSecondHourlyWidget() != null) {
            settings.getFirstHourlyWidget().refreshTime();
            settings.getSecondHourlyWidget().refreshTime();
        }
        if (settings.getWidgets() != null) {
            for (int index = 0; index < settings.getWidgets().size(); index++) {
                if (settings.getWidgets().get(index) != null) {
                    settings.getWidgets().get(index).refresh();
                }

            }
        }
        if ((settings.getToggleWidget() != null)) {
            // The toggle reads the live Wi-Fi, airplane, Bluetooth and mobile data states, not
            // waiting for a broadcast.
            settings.getToggleWidget().updateWifi(LauncherUtils.isWifiEnabled(context));
            settings.getToggleWidget().updateFlightMode(LauncherUtils.isAirplaneModeOn(context));
            settings.getToggleWidget().updateBluetooth(LauncherUtils.isBluetoothEnabled(context));
            settings.getToggleWidget().redraw(LauncherUtils.isMobileDataEnabled(context));
        }
    }

    /*
     *  Call back method on activity results
     * */

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1003 with an unlock uninstalls, 1002 with an unlock launches, and 1004 handles
        // the uninstaller's result. Any other combination, such as 1003 without an unlock, falls
        // to the last branch and only shows the pager again.
        if (requestCode == 1003 && resultCode == LockScreenActivity.RESULT_UNLOCKED) {

            if (data != null) {
                if (LauncherState.viewHolder != null && LauncherState.viewHolder.getPager() != null) {
                    LauncherState.viewHolder.getPager().setVisibility(View.VISIBLE);
                }
                String pkgName = data.getStringExtra("pkgName");
                String activityName = data.getStringExtra("activityName");
                // Set before the uninstall request starts.
                LauncherState.launchedFromIntent = true;
                LauncherUtils.uninstallPackage(context, activity, pkgName, activityName);
            }

        } else if (requestCode == 1002 && resultCode == LockScreenActivity.RESULT_UNLOCKED) {

            if (data != null) {
                if (LauncherState.viewHolder != null && LauncherState.viewHolder.getPager() != null) {
                    LauncherState.viewHolder.getPager().setVisibility(View.VISIBLE);
                }
                String pkgName = data.getStringExtra("pkgName");
                String activityName = data.getStringExtra("activityName");
                LauncherUtils.startAppActivity(context, pkgName, activityName);
            }

        } else if (requestCode == 1004) {

            // Only RESULT_OK goes on to the cleanup. A cancelled uninstall leaves the locked list
            // as it is.
            if (resultCode == Activity.RESULT_OK) {
                // The system uninstaller does not echo the request's extras: the app being
                // removed was kept when the request started.
                String pkgName = LauncherState.uninstallPkgName;
                String activityName = LauncherState.uninstallActivityName;
                // Locked apps are stored as activityName + "##" + pkgName, and this lookup must use
                // the same form to find an entry. After removal the list is reloaded from the
                // database.
                if (LauncherState.lockedApps != null && LauncherState.lockedApps.size() > 0 && LauncherState.lockedApps.contains(activityName + "##" + pkgName)) {

                    AppDatabase dbObj = new AppDatabase(context);
                    dbObj.open();
                    // After the removal the list is read back from the database, so the in-memory
                    // list matches what was stored.
                    dbObj.removeLockedApp(pkgName, activityName);
                    LauncherState.lockedApps = dbObj.getLockedApps();
                    dbObj.close();

                }
            }
        } else {

            // A result for any other request, or one without an unlock, shows the pager again in
            // case it was hidden when the other screen opened.
            if (LauncherState.viewHolder != null && LauncherState.viewHolder.getPager() != null) {
                LauncherState.viewHolder.getPager().setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Runs once per uptime second on the shared handler. It refreshes widgets only when the
     * minute, hour or date has moved since the last tick, and then reschedules itself. onPause
     * removes it and onResume restarts it by calling run directly.
     */
    private final Runnable clockTicker = new Runnable() {

        boolean minuteChanged = false;
        boolean hourChanged = false;
        boolean dayChanged = false;

        public void run() {

            // Refresh clock widget only if the minute has changed since the
            // last refresh
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            final int currentMinute = calendar.get(Calendar.MINUTE);
            int currentDay = calendar.get(Calendar.DATE);

            // The three flags are reset on every tick, so each tick reports only what changed
            // since the previous one.
            minuteChanged = false;
            dayChanged = false;
            hourChanged = false;

            if (currentMinute != lastMinute) {
                lastMinute = currentMinute;
                minuteChanged = true;

                // The hour and the date are checked only when the minute changes, since neither
                // can change without it.
                final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

                if (lastHour != currentHour) {
                    lastHour = currentHour;
                    hourChanged = true;
                    currentDay = calendar.get(Calendar.DATE);
                }
                if (lastDay != currentDay) {
                    lastDay = currentDay;
                    dayChanged = true;
                }

            }

            if (minuteChanged || hourChanged || dayChanged) {
                // runOnUiThread runs the block at once when the caller is already on the UI
                // thread, and posts it otherwise.
                activity.runOnUiThread(new Runnable() {

                    public void run() {

                        // Refresh Clock Widget
                        if (minuteChanged) {
                            if (settings.getClockWidget() != null) {
                                settings.getClockWidget().refreshTime();
                            }
                        }
                        // The battery widget is refreshed on any change, which in practice means
                        // once a minute.
                        if (settings.getBatteryWidget() != null) {
                            settings.getBatteryWidget().refresh();
                        }
                        if (minuteChanged) {
                            if (settings.getMinuteWidget() != null) {
                                settings.getMinuteWidget().refresh();
                            }
                        }
                        if (hourChanged && settings.getFirstHourlyWidget() != null && settings.getSecondHourlyWidget() != null) {
                            settings.getFirstHourlyWidget().refreshTime();
                            settings.getSecondHourlyWidget().refreshTime();
                        }
                        // The date widget and the generic widgets refresh only when the day of the
                        // month changes.
                        if (dayChanged) {
                            if (settings.getDateWidget() != null) {
                                settings.getDateWidget().refresh();
                            }
                        }
                        if (dayChanged && settings.getWidgets() != null) {
                            for (int index = 0; index < settings.getWidgets().size(); index++) {
                                if (settings.getWidgets().get(index) != null) {
                                    settings.getWidgets().get(index).refresh();
                                }

                            }
                        }

                    }
                });
            }


            final long now = SystemClock.uptimeMillis();
            // Rounds up to the next whole second of uptime. For example, now 12345 gives 12345
            // plus 655, which is 13000. The added amount is always between 1 and 1000, so the tick
            // never posts for the same moment.
            final long next = now + (1000L - now
                    % 1000L);

            Launcher.handler.postAtTime(Launcher.this.clockTicker, next);

        }

    };

    /*
     *  Override back button functionality
     * */

    @Override
    public void onBackPressed() {

        // While the terms flag is true, back does nothing. super.onBackPressed is never called on
        // any path, so back never leaves the launcher.
        if (!preferences.getBoolean("IS_TERM_CONDITION_DIALOG_OPEN", true)) {

            LauncherUtils.setSystemBarColors(activity, "00000000", "02000000");
            // An open folder takes priority: its changes are applied and nothing else is closed on
            // this press.
            if (LauncherState.folderOpen) {
                LauncherState.folderOpen = false;
                FolderPopup.applyFolderChanges(context, activity);
            } else {

                settings.onBackKey();
                boolean backHandled = false;
                // The first fragment that handles back ends the loop, so only one drawer or panel
                // closes per press.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof BaseFragment) {
                        backHandled = ((BaseFragment) f).handleBackPressed();
                        if (backHandled) {
                            break; // Only handle one at a time
                        }
                    }
                }
                if (!backHandled) {
                    resetBackgroundScale();
                    LauncherUtils.setSystemBarColors(activity, "00000000", "02000000");
                    if (LauncherState.viewHolder != null && LauncherState.viewHolder.getPager() != null) {
                        LauncherState.viewHolder.getPager().setVisibility(View.VISIBLE);
                    }
                    // A visible song list is closed on its own. The return leaves the panel,
                    // dialog and page unchanged for this press.
                    if (settings.isMusicPlayerEnabled() && LauncherState.viewHolder.getMusicListener().getMusicSongListBackView() != null && LauncherState.viewHolder.getMusicListener().getMusicSongListBackView().getVisibility() == View.VISIBLE) {
                        LauncherState.viewHolder.getMusicListener().getMusicSongListBackView().setVisibility(View.GONE);
                        return;
                    }
                    if (slidingPanel!=null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                    // In order: a visible dialog is cleared, otherwise a still-expanded panel is
                    // collapsed, otherwise the pager returns to the default page.
                    if (LauncherState.dialogContainer != null && LauncherState.dialogContainer.getVisibility() == View.VISIBLE) {
                        LauncherState.dialogContainer.removeAllViews();
                        LauncherState.dialogContainer.setVisibility(View.GONE);
                    } else if (slidingPanel!=null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else if (LauncherState.viewHolder.getPager() != null && LauncherState.viewHolder.getPager().getCurrentItem() != settings.defaultPage) {
                        LauncherState.viewHolder.getPager().setCurrentItem(settings.defaultPage);
                    }
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Restored instance state is applied between onStart and onPostCreate. Setting the page
        // here makes the pager open on the default page rather than the restored one.
        if (LauncherState.viewHolder.getPager() != null) {
            LauncherState.viewHolder.getPager().setCurrentItem(settings.defaultPage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request 23 is handled. The length check covers an interrupted request, which
        // returns empty arrays.
        if (requestCode == 23) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                switch (permission) {
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (settings.isMusicPlayerEnabled()) {
                                // A song loader task is started only when read access is granted
                                // and the music player is on.
                                musicManager.new SongLoaderTask(getApplicationContext(), settings.getMusicListView()).execute();
                            }
                        }
                        break;
                }
            }
        }

    }

    /*
     *  On Pause
     * */

    @Override
    protected void onPause() {
        // Stops the clock tick so no widget refresh runs while the activity is paused.
        handler.removeCallbacks(clockTicker);
        // overridePendingTransition(0, 0) turns off the transition animation for this change of
        // activity.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    /*
     * On Resume
     * */

    @Override
    protected void onResume() {

        // While the terms dialog is pending, only the dialog is shown, and all the pending flags
        // stay set until it is accepted.
        super.onResume();
        if (preferences.getBoolean("IS_TERM_CONDITION_DIALOG_OPEN", true)) {
            showTermsDialog();
        } else {
            resetBackgroundScale();

            LauncherUtils.hideKeyboard(activity);
            // The flag is cleared before the load starts, so one request starts one background
            // load.
            if (LauncherState.pendingAppLoad) {
                LauncherState.pendingAppLoad = false;
                loadAppData();
            }
            boolean isOverlayShowing = false;

            // The bar colors follow the top layer: the loading screen, then a visible dialog, then
            // the transparent default.
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                LauncherUtils.setSystemBarColors(activity, "80000000", "80000000");
                isOverlayShowing = true;
            } else if (LauncherState.dialogContainer != null && LauncherState.dialogContainer.getVisibility() == View.VISIBLE) {
                LauncherUtils.setSystemBarColors(activity, "33000000", "33000000");
                isOverlayShowing = true;
            }

            if (!isOverlayShowing) {
                LauncherUtils.setSystemBarColors(activity, "00000000", "02000000");
            }

            // Each flag below is cleared before recreateDelayed is called. Because recreateDelayed
            // ignores calls while one is queued, any number of set flags leads to a single
            // recreate.
            if (preferences != null && preferences.getBoolean("IS_LANGUAGE_CHANGED", false)) {
                preferences.edit().putBoolean("IS_LANGUAGE_CHANGED", false).apply();
                recreateDelayed();
            }
            if (LauncherState.pendingRecreateY) {
                LauncherState.pendingRecreateY = false;
                recreateDelayed();
            }

            if (LauncherState.pendingIconReload) {
                LauncherState.pendingIconReload = false;
                recreateDelayed();
            }

            if (LauncherState.pendingLabelReload) {
                LauncherState.pendingLabelReload = false;
                recreateDelayed();
            }

            if (LauncherState.pendingSettingsReload) {
                LauncherState.pendingSettingsReload = false;
                recreateDelayed();
            }

            if (LauncherState.pendingUpdate) {
                // This flag is only cleared. Setting it triggers nothing here.
                LauncherState.pendingUpdate = false;
            }
            if (LauncherState.pendingRecreate) {
                LauncherState.pendingRecreate = false;
                recreateDelayed();
            }
            if (LauncherState.pendingReloadAll) {
                LauncherState.pendingReloadAll = false;
                recreateDelayed();
            }
            if (LauncherState.pendingReload) {
                LauncherState.pendingReload = false;
                recreateDelayed();
            }
            if (LauncherState.pendingLayoutReload) {
                LauncherState.pendingLayoutReload = false;
                recreateDelayed();
            }
            // resetPreferences clears this flag itself and queues its own recreate.
            if (LauncherState.resetRequested) {
                resetPreferences();
            }
            if (LauncherState.pendingSearchReload) {
                LauncherState.pendingSearchReload = false;
                recreateDelayed();
            }


            // The weather flag is consumed, then every generic widget is refreshed so it shows the
            // new data.
            if (preferences != null && preferences.getBoolean(LauncherState.WEATHER_AVAILABLE, false)) {
                preferences.edit().putBoolean(LauncherState.WEATHER_AVAILABLE, false).apply();
                if (settings.getWidgets() != null) {
                    for (int index = 0; index < settings.getWidgets().size(); index++) {
                        if (settings.getWidgets().get(index) != null) {
                            settings.getWidgets().get(index).refresh();
                        }

                    }
                }
            }
        }
        // Runs outside the terms check, so the tick restarts on every resume. It then reschedules
        // itself each second until onPause.
        clockTicker.run();
    }

    /*
     * On Saved Instance
     * */

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /*
     * On Start
     * */

    @Override
    protected void onStart() {
        // overridePendingTransition(0, 0) turns off the transition animation when the activity
        // starts.
        overridePendingTransition(0, 0);
        // Receivers are registered before the full refresh, so no change is missed between the two
        // steps.
        registerReceivers();
        updateAllWidgets();


        super.onStart();
    }

    /*
     * On Stop
     * */
    @Override
    protected void onStop() {
        // Unregistered here to match registration in onStart, so a stopped launcher gets no
        // broadcasts.
        unregisterReceivers();
        super.onStop();
    }


    /*
     * On Destroy
     * */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            // alreadyOnHome is true when the intent lacks FLAG_ACTIVITY_BROUGHT_TO_FRONT. Only
            // then is the screen reset to its resting state.
            final boolean alreadyOnHome = (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
            if (alreadyOnHome) {
                LauncherState.folderOpen = false;
                // The folder flag is cleared before settings hears about the home key, without
                // applying folder changes as back does.
                settings.onHomeKey();
                // Close apps drawer if open
                if (LauncherState.closeAppsOnPageChange) {
                    for (Fragment f : getSupportFragmentManager().getFragments()) {
                        if (f instanceof BaseFragment) {
                            if (((BaseFragment) f).closeAppsListIfOpen()) {
                                break;
                            }
                        }
                    }
                }
                // The overlay is emptied and hidden at once, without the animation dismissOverlay
                // uses.
                if (LauncherState.activeOverlay != null) {
                    LauncherState.activeOverlay.removeAllViews();
                    LauncherState.activeOverlay.setVisibility(View.GONE);
                }
                LauncherUtils.hideKeyboard(activity);
                // Make sure pager is visible
                if (LauncherState.viewHolder.getPager() != null && LauncherState.viewHolder.getPager().getVisibility() != View.VISIBLE) {
                    LauncherState.viewHolder.getPager().setVisibility(View.VISIBLE);
                }
                // Hide music song list panel if open
                if (settings.isMusicPlayerEnabled() && LauncherState.viewHolder.getMusicListener().getMusicSongListBackView() != null && LauncherState.viewHolder.getMusicListener().getMusicSongListBackView().getVisibility() == View.VISIBLE) {
                    LauncherState.viewHolder.getMusicListener().getMusicSongListBackView().setVisibility(View.GONE);
                }
                if (LauncherState.dialogContainer != null) {
                    if (LauncherState.dialogContainer.getVisibility() == View.VISIBLE) {
                        LauncherState.dialogContainer.setVisibility(View.GONE);
                    }
                }
                // Unlike back, home runs every reset step on one press: drawer, overlay, keyboard,
                // song list, dialog, page and panel.
                if (LauncherState.viewHolder.getPager() != null && LauncherState.viewHolder.getPager().getCurrentItem() != settings.defaultPage) {
                    LauncherState.viewHolder.getPager().setCurrentItem(settings.defaultPage);
                }
                // The sliding panel is collapsed last, after the pager has moved back to the
                // default page.
                if (slidingPanel!=null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    }
}
