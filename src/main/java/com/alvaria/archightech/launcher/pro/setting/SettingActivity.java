/*
 * Shows the launcher's settings screen, built entirely in code. onCreate first runs setupWindow,
 * which reads preferences (typeface, font size, language, dark mode) and colours the system bars.
 * It then builds the SettingItem rows in display order and stacks the header, default-launcher
 * banner and a RecyclerView backed by SettingsAdapter. Other screens share state through static
 * LauncherState flags and the static overlayLayout; back or a tap dismisses that overlay and may
 * rebuild the screen. onActivityResult handles a cropped wallpaper image and request 1005.
 */
package com.alvaria.archightech.launcher.pro.setting;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity {
    /**
     * Hex colour strings without '#', chosen in setupWindow from the dark-mode flag and prefixed
     * with '#' wherever they are parsed.
     */
    private String backgroundColor, dividerColor, subTextColor, textColor;
    private Activity activity;
    private int fontSize;
    private Context context;
    private SharedPreferences prefs;
    private int screenWidth;
    private int padding;
    boolean darkMode;
    SettingItem settingBean;
    private Typeface typeface;

    List<SettingItem> list;
    RecyclerView recyclerView;
    SettingsAdapter adapter;
    ValueAnimator launcherAnim;


    /**
     * This must run before any view or row is built, because it sets context, activity, prefs,
     * typeface, sizes and colours. requestWindowFeature is only accepted before setContentView,
     * which onCreate calls later.
     */
    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        activity = this;
        prefs = context.getSharedPreferences("com.alvaria.archightech.launcher.pro", Context.MODE_PRIVATE);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Shared small spacing: for a 1080 px wide screen this is 18 px. It is also handed to the
        // adapter.
        padding = screenWidth/60;
        prefs.getString("THEME_COLOR", "000000");
        String selectedTypefacePath = prefs.getString("SELECTED_TYPEFACE", "fonts/FjallaOne-Regular.ttf");
        // The path is relative to the app's assets folder, and the bundled font is the fallback
        // when none has been chosen.
        typeface = Typeface.createFromAsset(activity.getAssets(), selectedTypefacePath);
        fontSize = prefs.getInt("FONT_SIZE", 10);
        // Runs before onCreate fetches any string resource, so every row title and label below is
        // read afterwards.
        LauncherUtils.applyLanguage(activity, prefs);


        // Dark mode defaults to off, giving the white background and black text palette.
        if (prefs.getBoolean(LauncherState.DARK_MODE_KEY, false)) {
            backgroundColor = "000000";
            textColor = "FFFFFF";
            subTextColor = "D3D3D3";
            dividerColor = "282828";
            darkMode = true;
        } else {
            backgroundColor = "FFFFFF";
            textColor = "000000";
            subTextColor = "000000";
            dividerColor = "E8E8E8";
            darkMode = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//23 - change statusbar text color
            // The current flags are read and OR'ed, so existing system UI flags are kept. In dark
            // mode nothing is added and the flags are written back unchanged, which leaves light
            // icons on the black bars.
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            if (!darkMode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

                // The light navigation-bar flag needs API 26, while the light status-bar flag
                // above needs 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//26 - change navigationbar button color
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }

            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(Color.parseColor("#"+backgroundColor));
            activity.getWindow().setNavigationBarColor(Color.parseColor("#"+backgroundColor));

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.parseColor("#"+backgroundColor));
            window.setStatusBarColor(Color.parseColor("#"+backgroundColor));
        }
    }

    private void addHeader(Context context, LinearLayout linearLayout) {
        // The header is an eighth of the screen width: 135 px at 1080, and the back button is a
        // square of that size. Its quarter-size padding (33 px) shrinks the icon.
        int headerHeight = screenWidth / 8;
        int margin;
        LinearLayout.LayoutParams params;

        LinearLayout headerLayout = new LinearLayout(context);
        params = new LinearLayout.LayoutParams(screenWidth, headerHeight);
        headerLayout.setLayoutParams(params);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(headerLayout);
        margin = headerHeight / 4;

        ImageView backBtn = new ImageView(context);
        params = new LinearLayout.LayoutParams(headerHeight, headerHeight);
        backBtn.setLayoutParams(params);
        backBtn.setPadding(margin, margin, margin, margin);
        backBtn.setImageResource(R.drawable.ic_back);
        headerLayout.addView(backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        TextView settings = new TextView(context);
        // The weight absorbs the overflow. With 1080 px the children ask for 135 + 1080 + 135
        // (margin) = 1350, so 270 px is taken from the title, leaving it 810 px. The right margin
        // mirrors the back button, so the centred text sits at the screen's centre.
        params = new LinearLayout.LayoutParams(screenWidth, headerHeight, 1);
        params.setMargins(0, 0, headerHeight, 0);
        settings.setLayoutParams(params);
        settings.setText(context.getResources().getString(R.string.settings));
        LauncherUtils.styleTextView(settings, 18, fontSize, textColor, typeface, Typeface.BOLD);
        settings.setGravity(Gravity.CENTER);
        headerLayout.addView(settings);

        addDivider(linearLayout, context);
    }

    private void addDivider(LinearLayout linearLayout, Context context) {
        RelativeLayout.LayoutParams relativeParams;
        RelativeLayout divider = new RelativeLayout(context);
        // A 1 px full-width line in the palette's divider colour, placed under the header.
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(relativeParams);
        divider.setBackgroundColor(Color.parseColor("#" + dividerColor));
        linearLayout.addView(divider);
    }

    private void addDefaultLauncherPrompt(LinearLayout launcherLayout, int defaultHeight ,int padding) {
        LinearLayout.LayoutParams launcherParams;
        // Vertical padding is a sixth of defaultHeight: 180 / 6 = 30 px on a 1080 px screen.
        int margin = defaultHeight / 6;

        LinearLayout launcherLinearLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        launcherLinearLayout.setLayoutParams(params);
        launcherLinearLayout.setGravity(Gravity.CENTER);
        launcherLinearLayout.setPadding(0, margin, 0, margin);
        launcherLinearLayout.setOrientation(LinearLayout.VERTICAL);
        launcherLinearLayout.setBackgroundColor(Color.GRAY);
        launcherLayout.addView(launcherLinearLayout);
        // Stored in LauncherState so updateDefaultLauncherBanner and onDestroy can reach it. Each
        // newly built prompt replaces the previous one.
        LauncherState.defaultLauncherBanner = launcherLinearLayout;
        launcherLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent txtIntent;
                    // ACTION_HOME_SETTINGS, which opens the home-app picker, exists from API 21.
                    // Older devices get the general settings screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        txtIntent = new Intent(Settings.ACTION_HOME_SETTINGS);
                    } else {
                        txtIntent = new Intent(Settings.ACTION_SETTINGS);
                    }
                    txtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starting an intent nothing handles would throw ActivityNotFoundException.
                    // When nothing resolves, the banner is still hidden and the screen still
                    // closes.
                    if (context.getPackageManager().resolveActivity(txtIntent, 0) != null) {
                        context.startActivity(txtIntent);
                    }
                    if(LauncherState.defaultLauncherBanner!=null) {
                        LauncherState.defaultLauncherBanner.setVisibility(View.GONE);
                    }
                    activity.finish();
                } catch (Exception e) {

                }
            }
        });

        TextView launcherMessage1 = new TextView(context);

        launcherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        launcherMessage1.setLayoutParams(launcherParams);
        launcherMessage1.setText(context.getResources().getString(R.string.make_default_launcher));
        launcherMessage1.setTextColor(Color.RED);
        launcherMessage1.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        launcherMessage1.setEllipsize(TextUtils.TruncateAt.END);
        launcherMessage1.setMaxLines(1);
        LauncherUtils.styleTextView(launcherMessage1, 12, fontSize, "FFFFFF", typeface, Typeface.BOLD);
        launcherLinearLayout.addView(launcherMessage1);

        TextView launcherMessage2 = new TextView(context);
        launcherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        launcherParams.setMargins(this.padding, this.padding, this.padding, 0);
        launcherMessage2.setLayoutParams(launcherParams);
        launcherMessage2.setText(context.getResources().getString(R.string.make_default_msg1));
        launcherMessage2.setEllipsize(TextUtils.TruncateAt.END);
        launcherMessage2.setMaxLines(1);
        // Adds 10 dp of extra line spacing, converted to pixels for this display, with a 0.8
        // multiplier.
        launcherMessage2.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()), 0.8f);
        launcherMessage2.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(launcherMessage2, 11, fontSize, "FFFFFF", typeface, Typeface.NORMAL);
        launcherLinearLayout.addView(launcherMessage2);
        launcherMessage2.setMaxLines(Integer.MAX_VALUE);


        // Background fades red to blue and back over 3 s, until onDestroy cancels it. ArgbEvaluator
        // blends each colour channel; plain integer interpolation would pass through unrelated colours.
        launcherAnim = ObjectAnimator.ofInt(launcherLinearLayout, "backgroundColor", Color.RED, Color.BLUE);
        launcherAnim.setDuration(3000);
        launcherAnim.setEvaluator(new ArgbEvaluator());
        launcherAnim.setRepeatCount(ValueAnimator.INFINITE);
        launcherAnim.setRepeatMode(ValueAnimator.REVERSE);
        launcherAnim.start();
    }

    /**
     * Builds one row and appends it to list, so call order is display order. iconRes is a
     * drawable id, or 0 for headings. settingBean keeps the last row built.
     */
    private void addItem(String title, String action, int iconRes, boolean isHeading, boolean withoutDivider) {
        settingBean = new SettingItem();
        settingBean.setTitle(title);
        settingBean.setAction(action);
        settingBean.setIconRes(iconRes);
        settingBean.setHeader(isHeading);
        settingBean.setWithoutDivider(withoutDivider);
        list.add(settingBean);
    }

    private void addDefaultLauncherSection(LinearLayout linearLayout) {

        LinearLayout.LayoutParams launcherParams;
        LinearLayout defaultLauncherLinearLayout = new LinearLayout(context);
        // The height wraps the banner, so the section takes no space while the banner is GONE.
        launcherParams = new LinearLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        defaultLauncherLinearLayout.setLayoutParams(launcherParams);
        defaultLauncherLinearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(defaultLauncherLinearLayout);

        // The banner's base height is a sixth of the screen width: 180 px at 1080.
        int defaultHeight = screenWidth / 6;
        int padding = screenWidth / 15;


        // The prompt is always built; updateDefaultLauncherBanner (here and in onResume) shows it
        // only while another app is the default home app.
        addDefaultLauncherPrompt(defaultLauncherLinearLayout, defaultHeight, padding);
        updateDefaultLauncherBanner();
    }

    /**
     * MATCH_DEFAULT_ONLY resolves HOME to the current default home app. When several exist and
     * none is default, the system chooser is returned instead, so the prompt still shows.
     */
    private boolean isDefaultLauncher() {
        Intent i =new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        // When nothing resolves, packageName is null and equals returns false, so the banner is
        // shown.
        String packageName = (resolveInfo != null && resolveInfo.activityInfo != null) ? resolveInfo.activityInfo.packageName : null;
        // Compares against the application's own package, not the activity's class.
        return context.getApplicationContext().getPackageName().equals(packageName);
    }

    private void updateDefaultLauncherBanner() {
        // This is null before the prompt is built or after onDestroy cleared it; then nothing
        // changes.
        if (LauncherState.defaultLauncherBanner != null) {
            LauncherState.defaultLauncherBanner.setVisibility(isDefaultLauncher() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A rebuild through recreate() restores with a non-null bundle. The flags are therefore
        // reset only when a settings screen is opened fresh, and a rebuild keeps them.
        if (savedInstanceState == null) {
            // A sub-screen opened from the launcher (theme colour, wallpaper) sets the close flag
            // with no settings screen open; a newly opened settings screen starts clear of it.
            LauncherState.closeSettingsOnDismiss = false;
            LauncherState.settingsChanged = false;
        }
        // setupWindow must come first: addItem below reads resources through context, which it
        // sets.
        setupWindow();

        // Rows with a null action, icon 0 and the header flag true are section headings. The rest
        // carry an upper-case key and an icon.
        list = new ArrayList<>();
        addItem(context.getResources().getString(R.string.themeColor), "THEME", R.drawable.set_theme, false, false);
        addItem(context.getResources().getString(R.string.background_settings), null, 0, true, false);
        addItem(context.getResources().getString(R.string.wallpaper), "WALLPAPER", R.drawable.ic_wallpaper, false, true);
        addItem(context.getResources().getString(R.string.select_gallery), "GALLERY", R.drawable.gallery, false, false);
        addItem(context.getResources().getString(R.string.icon_pack), "ICONPACK", R.drawable.ic_icon_pack, false, false);
        addItem(context.getResources().getString(R.string.font_settings), null, 0, true, false);
        addItem(context.getResources().getString(R.string.font_type), "FONT_TYPE", R.drawable.ic_font_type, false, true);
        addItem(context.getResources().getString(R.string.font_size), "FONT_SIZE", R.drawable.ic_font_size, false, false);
        addItem(context.getResources().getString(R.string.hiddenApps), "HIDDEN_APPS", R.drawable.set_hideapp, false, false);
        addItem(context.getResources().getString(R.string.locked_app), "LOCKED_APPS", R.drawable.ic_lock, false, false);
        addItem(context.getResources().getString(R.string.pager_animation), "PAGER_ANIMATION", R.drawable.set_wallpaper, false, false);
        addItem(context.getResources().getString(R.string.time_format), "TIME_FORMAT", R.drawable.set_clock, false, false);
        addItem(context.getResources().getString(R.string.battery_saver_mode), "BATTERY_SAVER", R.drawable.ic_battery_saver, false, false);
        addItem(context.getResources().getString(R.string.restart), "RESTART", R.drawable.ic_loading, false, false);
        addItem(context.getResources().getString(R.string.reset), "RESET", R.drawable.ic_reset, false, false);
        addItem(context.getResources().getString(R.string.dark_mode), "DARK_MODE", R.drawable.ic_dark_mode, false, false);
        addItem(context.getResources().getString(R.string.weather), "WEATHER", R.drawable.set_weather_icon_white, false, false);
        addItem(context.getResources().getString(R.string.language), "LANGUAGE", R.drawable.set_language, false, false);
        addItem(context.getResources().getString(R.string.rateUs), "RATE_US", R.drawable.set_star_rate, false, false);
        addItem(context.getResources().getString(R.string.feedback), "FEEDBACK", R.drawable.set_feedback, false, false);
        addItem(context.getResources().getString(R.string.privacy_policy), "PRIVACY", R.drawable.set_privacy, false, false);

        // The root is a RelativeLayout so the overlay, added after the content column, is drawn
        // above it and covers the whole screen.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setBackgroundColor(Color.parseColor("#" + backgroundColor));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(linearLayout);

        // The overlay is created hidden before the content is filled. Other code populates it and
        // makes it visible later.
        createOverlay(layout);

        addHeader(context, linearLayout);
        addDefaultLauncherSection(linearLayout);

        recyclerView = new RecyclerView(context);
        LinearLayout.LayoutParams recyclerViewParams;
        // Weight 1 lets the list take the height left under the header, divider and banner.
        recyclerViewParams = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        recyclerView.setLayoutParams(recyclerViewParams);
        // The adapter receives the palette, typeface, font size and spacing worked out in
        // setupWindow, along with the same preferences object.
        adapter = new SettingsAdapter(list, context, activity, screenWidth, prefs, typeface, fontSize, padding, screenWidth/15, textColor, backgroundColor, dividerColor, subTextColor);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        linearLayout.addView(recyclerView);
    }

    /**
     * closeSettingsOnDismiss is cleared and finishes the screen first. Otherwise a visible overlay
     * is closed instead of leaving the screen; if its panel changed the palette (dark mode,
     * settingsChanged), the screen is rebuilt in the new colours.
     */
    @Override
    public void onBackPressed() {
        if(LauncherState.closeSettingsOnDismiss){
            LauncherState.closeSettingsOnDismiss = false;
            activity.finish();
        }

        // Back only dismisses the overlay while it is showing; otherwise the default back action
        // runs.
        if ((overlayLayout != null) && (overlayLayout.getVisibility() == View.VISIBLE)) {
            overlayLayout.removeAllViews();
            overlayLayout.setVisibility(View.GONE);
            recreateIfSettingsChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203: image cropper request
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK && result != null) {
                // loadBitmap returns null when the image cannot be opened or decoded; then nothing
                // is set and the screen stays open.
                Bitmap bitmapImage = loadBitmap(result.getUri());
                if (bitmapImage != null) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // setBitmap can throw IOException. In that case WALLPAPER_NUMBER and
                            // pendingRecreate are left untouched and the screen stays open.
                            wallpaperManager.setBitmap(bitmapImage);
                        } else {
                            wallpaperManager.setBitmap(bitmapImage);
                        }
                        // These are written only after the wallpaper has been set: -1 goes into
                        // WALLPAPER_NUMBER and pendingRecreate is raised before the screen closes.
                        prefs.edit().putInt("WALLPAPER_NUMBER", -1).apply();
                        LauncherState.pendingRecreate = true;
                        activity.finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE && result != null) {
                result.getError();
            }
        }

        // For 1005, RESULT_OK sets LauncherState.resetRequested, which Launcher.onResume acts on.
        // The screen closes for any result code.
        if (requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                LauncherState.resetRequested = true;
            }
            activity.finish();
        }
    }

    /**
     * Opens the image read-only through the content resolver and decodes it whole. An open failure
     * is an IOException and gives null, as does an undecodable image.
     */
    private Bitmap loadBitmap(Uri imagePath) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(imagePath, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            // The descriptor is closed once decoding has finished and before the bitmap is
            // returned.
            parcelFileDescriptor.close();
            return image;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static so other classes can fill and show it. Each createOverlay call replaces it with a new
     * view; onDestroy clears it while it is still this screen's.
     */
    public static RelativeLayout overlayLayout;
    /**
     * Builds a full-screen layer, hidden until filled, on top of the settings content. A tap on it
     * dismisses it exactly as back does.
     */
    public void createOverlay(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams;
        overlayLayout = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overlayLayout.setLayoutParams(layoutParams);
        overlayLayout.setBackgroundColor(Color.parseColor("#D9000000"));
        overlayLayout.setVisibility(View.GONE);
        layout.addView(overlayLayout);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LauncherState.closeSettingsOnDismiss){
                    LauncherState.closeSettingsOnDismiss = false;
                    activity.finish();
                }
                // Emptied on dismiss, so the next panel shown in it starts from an empty layer.
                overlayLayout.removeAllViews();
                overlayLayout.setVisibility(View.GONE);
                recreateIfSettingsChanged();
            }
        });
    }

    /**
     * The dark-mode panel sets settingsChanged; once its panel is dismissed the screen is rebuilt,
     * so setupWindow reads the new palette.
     */
    private void recreateIfSettingsChanged() {
        // isFinishing stops a rebuild when the close flag has just finished the screen. The flag
        // is cleared first because a rebuilt screen keeps it (onCreate clears it only without a
        // saved bundle), which would otherwise trigger a second rebuild.
        if (LauncherState.settingsChanged && !isFinishing()) {
            LauncherState.settingsChanged = false;
            recreate();
        }
    }

    @Override
    protected void onResume() {
        // A sub-screen that changed what the launcher shows sets closeSettingsOnDismiss, so the
        // screen closes on return; the flag is cleared here, where it is read.
        if (LauncherState.closeSettingsOnDismiss) {
            LauncherState.closeSettingsOnDismiss = false;
            finish();
        }
        // The banner is re-checked on every resume, since the user may have changed the default
        // home app in system settings.
        updateDefaultLauncherBanner();

        if (LauncherState.reloadCachedApps) {
            // The flag is cleared before the reload starts, so each request triggers one database
            // read, done on a worker thread.
            LauncherState.reloadCachedApps = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppDatabase database = new AppDatabase(context);
                    database.open();
                    // cachedApps is replaced from the worker thread once the read finishes.
                    LauncherState.cachedApps = database.getApps();
                    database.close();
                }
            }).start();
        }

        if (prefs != null) {
            // IS_LANGUAGE_CHANGED is only read here, not cleared, and the screen closes while it
            // is true.
            if (prefs.getBoolean("IS_LANGUAGE_CHANGED", false)) {
                finish();
            }
        }
        super.onResume();
    }

    /**
     * The banner's fade and the static views stop holding this screen once it is gone. A newer
     * settings screen may already have replaced them, so only this screen's own are cleared.
     */
    @Override
    protected void onDestroy() {
        // launcherAnim is always set, because onCreate builds the banner and starts it before
        // onDestroy can run. Cancelling stops its infinite repeat.
        launcherAnim.cancel();
        if (overlayLayout != null && overlayLayout.getContext() == this) {
            overlayLayout = null;
        }
        if (LauncherState.defaultLauncherBanner != null && LauncherState.defaultLauncherBanner.getContext() == this) {
            LauncherState.defaultLauncherBanner = null;
        }
        super.onDestroy();
    }
}
