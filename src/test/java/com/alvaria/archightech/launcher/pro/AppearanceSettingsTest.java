/*
 * Drives the launcher's appearance settings end to end under Robolectric, checking what each
 * choice does to the stored preferences and to the rebuilt home screen. Each test gets a started
 * launcher in start(), and tapEditBar or tapSettingsRow captures the intent a tap would start.
 * open runs that intent as a live activity, and closed then checks whether the screen's choice
 * finished settings and recreated the home activity. The controllers home and settings, the prefs
 * handle and the static KeptWallpaper.last hold state between these helpers. A choice must be made
 * before closed is called, and closed must come after the screen is finishing.
 */
package com.alvaria.archightech.launcher.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.setting.SettingActivity;
import com.alvaria.archightech.launcher.pro.setting.font.FontSettingActivity;
import com.alvaria.archightech.launcher.pro.setting.icon.IconPackActivity;
import com.alvaria.archightech.launcher.pro.setting.language.LanguageSetting;
import com.alvaria.archightech.launcher.pro.setting.pageranimation.PagerAnimationActivity;
import com.alvaria.archightech.launcher.pro.setting.themecolor.ThemeColorActivity;
import com.alvaria.archightech.launcher.pro.setting.wallpaper.WallpaperActivity;
import com.alvaria.archightech.launcher.pro.ui.wallpaper.LayoutFactory;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Issue 7: the theme colour, wallpaper, gallery, icon pack, font, page animation and language
 * screens, reached from the started launcher through the edit bar or the settings rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = AppearanceSettingsTest.KeptWallpaper.class)
public class AppearanceSettingsTest {

    /** Keeps a copy of the last system wallpaper: the app recycles its bitmap after setting it. */
    @Implements(WallpaperManager.class)
    public static class KeptWallpaper extends ShadowWallpaperManager {
        /**
         * Static, so it outlives a single test; start() resets it to null, and null then means no
         * system wallpaper was set since the test began.
         */
        static Bitmap last;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean allowBackup, int which) {
            // A copy in the same config, not mutable, stays readable after the app recycles the
            // original once this call returns.
            last = bitmap.copy(bitmap.getConfig(), false);
            // Delegating keeps the shadow's own bookkeeping of the set wallpaper.
            return super.setBitmap(bitmap, crop, allowBackup, which);
        }
    }

    /**
     * Package name of the fake icon pack; it is also the value ICON_PACKAGE must hold while the
     * pack is chosen.
     */
    private static final String PACK = "test.iconpack";
    /**
     * closed compares home.get() before and after a restart, so a recreated Launcher shows up as a
     * different instance.
     */
    private ActivityController<Launcher> home;
    /**
     * Null until tapSettingsRow first opens settings; it is reused for later rows and set back to
     * null once a change makes settings finish.
     */
    private ActivityController<SettingActivity> settings;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        home = TestApps.startLauncher();
        prefs = LauncherUtils.getLauncherPreferences(home.get());
        // Clears the wallpaper a previous test may have left in the static field.
        KeptWallpaper.last = null;
    }


    /** Long-presses the home screen, taps an edit bar button and returns the screen it starts. */
    private Intent tapEditBar(int buttonId) {
        // The long press on the clock widget is what brings up the edit bar whose buttons the test
        // then taps.
        Launcher.settings.getClockWidget().performLongClick();
        // Lets the posted work of the long press run, so the edit bar buttons exist before
        // findViewById.
        TestApps.idle();
        home.get().findViewById(buttonId).performClick();
        // Only the intent is recorded here; nothing is launched until open builds a controller
        // from it.
        return shadowOf(home.get()).getNextStartedActivity();
    }

    /** Opens settings (edit bar) and taps the row titled rowTitle; returns the screen it starts. */
    private Intent tapSettingsRow(int rowTitle) {
        // Settings opens at most once per test and stays open across several rows until a change
        // closes it.
        if (settings == null) {
            Intent intent = tapEditBar(R.id.backSetting);
            // Home is paused and stopped as it would be when settings covers it.
            home.pause().stop();
            settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
            TestApps.idle();
        }
        String title = settings.get().getString(rowTitle);
        RecyclerView rows = list(settings.get().getWindow().getDecorView());
        // A RecyclerView binds only the rows near the visible window, so each position is scrolled
        // into view and searched before moving on.
        for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
            rows.scrollToPosition(p);
            TestApps.idle();
            List<TextView> found = TestApps.findByText(rows, title);
            if (!found.isEmpty()) {
                ((View) found.get(0).getParent()).performClick();
                return shadowOf(settings.get()).getNextStartedActivity();
            }
        }
        // Reached only after every adapter position was scrolled to without the title appearing.
        throw new AssertionError("no settings row " + title);
    }

    /**
     * Depth-first search that checks children before the view itself, so a nested RecyclerView
     * wins over an enclosing one; a non-ViewGroup skips the loop, and null means none was found.
     */
    private static RecyclerView list(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof RecyclerView ? (RecyclerView) view : null;
    }

    /** Runs the started screen on top of settings (or of the home screen). */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // A tap that started a different screen fails here, before any activity is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        (settings != null ? settings : home).pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        TestApps.idle();
        return controller;
    }

    private void pressBack(ActivityController<?> screen) {
        // Back is expected to finish the screen without a change, so closed is told nothing
        // changed.
        screen.get().onBackPressed();
        closed(screen, false);
    }

    /** Back from a closed screen: a change also closes settings and rebuilds the home screen. */
    private Launcher closed(ActivityController<?> screen, boolean changed) {
        // Kept so that a recreated home activity can be told apart from this one afterwards.
        Launcher before = home.get();
        assertTrue(screen.get().isFinishing());
        // The finished screen is taken through to destroy, as the system would after finish.
        screen.pause().stop().destroy();
        if (settings != null) {
            // Settings comes back to the front; after a change it finishes itself on return, which
            // the next assertion checks both ways.
            settings.restart().start().resume();
            TestApps.idle();
            assertEquals(changed, settings.get().isFinishing());
            // With no change, home stays stopped under settings and the same Launcher is returned.
            if (!changed) {
                return before;
            }
            settings.pause().stop().destroy();
            settings = null;
        }
        // Home resumes last; after a change it is expected to have been recreated, so home.get()
        // returns a new Launcher.
        home.restart().start().resume();
        TestApps.idle();
        assertEquals(changed, before != home.get());
        return home.get();
    }


    /** Runs the main looper (background threads post) until root shows text. */
    private static TextView waitFor(View root, String text) {
        // 20_000_000_000 ns is a 20 second limit for the text to appear.
        long end = System.nanoTime() + 20_000_000_000L;
        List<TextView> found;
        while ((found = TestApps.findByText(root, text)).isEmpty()) {
            // Uses the text as the failure message once the deadline passes.
            assertTrue(text, System.nanoTime() < end);
            // Gives background threads a chance to post their results before the looper runs them.
            Thread.yield();
            TestApps.idle();
        }
        return found.get(0);
    }

    /** The choice row holding the label text. */
    private static View row(Activity screen, String text) {
        // The label's parent is treated as the whole choice row.
        return (View) waitFor(screen.getWindow().getDecorView(), text).getParent();
    }

    /** Whether the row's round mark (its last child) is filled. */
    private static boolean marked(View row) {
        // The row's last child carries the selected state used as its mark.
        return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1).isSelected();
    }

    /** The first swatch or preview described by text. */
    private static View choice(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches by content description instead of visible text, and the first match in view
        // order is used.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse(text, found.isEmpty());
        return found.get(0);
    }

    /** An app's label in the drawer (home page 2); its cell's tag is the icon. */
    private static TextView drawerLabel(Launcher launcher, String app) {
        // Page 2 of the home pager holds the app drawer; false jumps there without a smooth
        // scroll, so the drawer is showing at once.
        LauncherState.viewHolder.getPager().setCurrentItem(2, false);
        return waitFor(launcher.findViewById(R.id.app_list_recycler_view), app);
    }

    private static Drawable drawerIcon(Launcher launcher, String app) {
        // The label's parent is the cell, whose tag holds the icon's ImageView.
        return ((ImageView) ((View) drawerLabel(launcher, app).getParent()).getTag()).getDrawable();
    }

    private static DisplayMetrics realScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics cover the whole display, including system bars, unlike the app-area
        // metrics.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /** A wallpaper design drawn by the test at the wallpaper's size. */
    private static Bitmap design(Activity activity, int type, String themeColor, int variant) {
        int w = realScreen(activity).widthPixels;
        // Height is the real display height plus the status bar height, matching the size the app
        // draws its wallpaper at.
        int h = realScreen(activity).heightPixels + LauncherUtils.getStatusBarHeight(activity);
        // Drawing the design at the wallpaper's own size lets Bitmap.sameAs compare it pixel for
        // pixel with KeptWallpaper.last.
        return LauncherUtils.captureViewBitmap(LayoutFactory.createLayout(type, activity, w, h, themeColor, null, variant), activity, w, h);
    }

    /** How many of every second pixel of the drawn view have exactly the colour. */
    private static int count(View view, int color) {
        // The view must already be laid out; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int n = 0;
        // Sampling every second row and column reads a quarter of the pixels; a 10 by 10 view
        // gives 25 samples.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                // Only an exact ARGB match counts, so the colour argument must carry full alpha,
                // as 0xFF2196F3 does.
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }


    /**
     * First checks the default theme, 00FF00, is marked and survives Back, then picks 2196F3 and
     * checks the widgets and the wallpaper are redrawn in it.
     */
    @Test
    public void themeColourFromTheEditBarRedrawsTheWidgetsAndWallpaperInIt() {
        ActivityController<ThemeColorActivity> screen = open(ThemeColorActivity.class, tapEditBar(R.id.themeSetting));
        assertTrue(choice(screen.get(), "00FF00").isSelected());
        assertFalse(choice(screen.get(), "2196F3").isSelected());
        pressBack(screen);
        // Upper-cased because the test does not depend on the case in which the default is stored.
        assertEquals("00FF00", prefs.getString("THEME_COLOR", null).toUpperCase());

        screen = open(ThemeColorActivity.class, tapEditBar(R.id.themeSetting));
        choice(screen.get(), "2196F3").performClick();
        assertEquals("2196F3", prefs.getString("THEME_COLOR", null));
        View homeScreen = closed(screen, true).getWindow().getDecorView();
        // More than 1000 sampled pixels in the new colour, and none left in the old one, shows the
        // whole home screen was redrawn.
        assertTrue(count(homeScreen, 0xFF2196F3) > 1000);
        assertEquals(0, count(homeScreen, 0xFF00FF00));
        // The generated wallpaper (design 1) is redrawn in the new colour.
        assertTrue(design(home.get(), 1, "2196F3", 0).sameAs(KeptWallpaper.last));
    }

    /**
     * Design 1 colour 0 is the default; Back must not set a wallpaper, and choosing design 4 must
     * store it and set its drawing.
     */
    @Test
    public void wallpaperDesignFromTheEditBarBecomesTheSystemWallpaper() {
        ActivityController<WallpaperActivity> screen = open(WallpaperActivity.class, tapEditBar(R.id.wallpaperSetting));
        assertTrue(choice(screen.get(), "design 1 colour 0").isSelected());
        assertFalse(choice(screen.get(), "design 4 colour 0").isSelected());
        pressBack(screen);
        // The default argument 0 means a result of 1 can only come from a stored value.
        assertEquals(1, prefs.getInt("WALLPAPER_NUMBER", 0));
        assertNull(KeptWallpaper.last);

        screen = open(WallpaperActivity.class, tapEditBar(R.id.wallpaperSetting));
        choice(screen.get(), "design 4 colour 0").performClick();
        assertEquals(4, prefs.getInt("WALLPAPER_NUMBER", 0));
        assertEquals(0, prefs.getInt("WALLPAPER_COLOR_INDEX", -1));
        assertEquals("designWall4_0", prefs.getString(LauncherState.wallpaperKey, null));
        Launcher launcher = closed(screen, true);
        // Both designs are drawn in the default theme colour, and the second comparison shows that
        // sameAs really tells them apart.
        assertTrue(design(launcher, 4, "00FF00", 0).sameAs(KeptWallpaper.last));
        assertFalse(design(launcher, 1, "00FF00", 0).sameAs(KeptWallpaper.last));
    }

    @Test
    public void galleryImageIsCroppedToTheScreenShapeAndBecomesTheWallpaper() throws Exception {
        // A square photo in the host's content store: green edges, red left and blue right middle.
        Bitmap photo = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // Layout across x: green 0 to 200, red 200 to 500, blue 500 to 800, green 800 to 1000,
        // each band running the full height.
        photo.eraseColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(photo).drawRect(200, 0, 500, 1000, paint);
        paint.setColor(Color.BLUE);
        new Canvas(photo).drawRect(500, 0, 800, 1000, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and the colours survive exactly.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registered under a content URI, the image reaches the app through the content resolver
        // just as a gallery pick would.
        Uri image = storeImage(png.toByteArray());

        // Back in the picker: nothing changes.
        closed(pickInGallery(null), false);
        assertNull(KeptWallpaper.last);

        ActivityController<CropImageActivity> cropper = pickInGallery(image);
        // -1 is the wallpaper number stored for a gallery image, and it is written before the
        // cropper's result is handled.
        assertEquals(-1, prefs.getInt("WALLPAPER_NUMBER", 0));
        DisplayMetrics screen = realScreen(closed(cropper, true));
        Bitmap wallpaper = KeptWallpaper.last;
        assertEquals(1000, wallpaper.getHeight());
        // The crop keeps the full 1000 px height and takes the screen's width to height ratio; at
        // 411 by 891 dp that is about 0.461, so about 461 px, within 0.002.
        assertEquals(screen.widthPixels / (float) screen.heightPixels, wallpaper.getWidth() / 1000f, 0.002f);
        // The centre is kept: red on the left, blue on the right, the green edges cut off.
        for (int x = 0; x < wallpaper.getWidth(); x++) {
            // With a width of about 461 px centred on 500, columns about 269 to 730 stay inside
            // the red and blue bands, so no green survives along row 500.
            assertTrue(Color.green(wallpaper.getPixel(x, 500)) < 60);
        }
        // Probing 5 px in from each edge keeps clear of any blending at the border.
        assertTrue(Color.red(wallpaper.getPixel(5, 500)) > 200);
        assertTrue(Color.blue(wallpaper.getPixel(wallpaper.getWidth() - 5, 500)) > 200);
    }

    private Uri storeImage(byte[] bytes) {
        // Built from the byte count only to give each stored image its own content URI.
        Uri uri = Uri.parse("content://media/external/images/media/" + bytes.length);
        // The supplier builds a fresh stream each time, so the app can open the URI more than
        // once.
        shadowOf(home.get().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Gallery row: the cropper's picker returns image (null: Back), the crop goes to settings. */
    private ActivityController<CropImageActivity> pickInGallery(Uri image) {
        // tapSettingsRow opens settings if needed, so settings is non-null for the result
        // forwarded below.
        Intent crop = tapSettingsRow(R.string.select_gallery);
        ActivityController<CropImageActivity> cropper = open(CropImageActivity.class, crop);
        // Opening the cropper makes it start its own picker, a GET_CONTENT request, whose intent
        // is captured here.
        Intent pick = shadowOf(cropper.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the picker: RESULT_CANCELED when image is null, and otherwise RESULT_OK with the
        // URI as the data.
        shadowOf(cropper.get()).receiveResult(pick, image == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(image));
        // Whatever the cropper set as its result is delivered to settings as the answer to the
        // crop request that settings started.
        shadowOf(settings.get()).receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        return cropper;
    }

    /**
     * Built-in icons are marked by default, then choosing Neon Icons gives the mapped app the
     * pack's drawable, and choosing built-in again restores the app's own icon.
     */
    @Test
    public void iconPackInstalledInTheHostGivesItsMappedIconsAndBuiltInTheAppsOwn() throws Exception {
        installIconPack();
        ActivityController<IconPackActivity> screen = open(IconPackActivity.class, tapSettingsRow(R.string.icon_pack));
        String builtIn = screen.get().getString(R.string.built_in_icons);
        assertFalse(marked(row(screen.get(), "Neon Icons")));
        assertTrue(marked(row(screen.get(), builtIn)));
        pressBack(screen);
        // The fake pack serves only ColorDrawables, so any other drawable means the icon did not
        // come from the pack.
        assertFalse(drawerIcon(home.get(), "Calculator") instanceof ColorDrawable);

        screen = open(IconPackActivity.class, tapSettingsRow(R.string.icon_pack));
        row(screen.get(), "Neon Icons").performClick();
        assertEquals(PACK, prefs.getString("ICON_PACKAGE", null));
        Launcher launcher = closed(screen, true);
        // The pack maps the calculator; the alarm keeps its own icon.
        assertEquals(0xFFAB1234, ((ColorDrawable) drawerIcon(launcher, "Calculator")).getColor());
        assertFalse(drawerIcon(launcher, "Alarm") instanceof ColorDrawable);

        screen = open(IconPackActivity.class, tapSettingsRow(R.string.icon_pack));
        assertTrue(marked(row(screen.get(), "Neon Icons")));
        row(screen.get(), builtIn).performClick();
        // Built-in icons are stored as the launcher's own package name, not as an empty value.
        assertEquals(home.get().getPackageName(), prefs.getString("ICON_PACKAGE", null));
        assertFalse(drawerIcon(closed(screen, true), "Calculator") instanceof ColorDrawable);
    }

    /** Installs "Neon Icons" (icon-pack intent); the host serves its appfilter and drawable. */
    private void installIconPack() throws Exception {
        ComponentName pack = TestApps.install(home.get(), PACK, "Neon Icons");
        // The activity's existing filters are replaced by the icon-pack action alone.
        shadowOf(home.get().getPackageManager()).clearIntentFilterForActivity(pack);
        shadowOf(home.get().getPackageManager()).addIntentFilterForActivity(pack, new IntentFilter("org.adw.launcher.THEMES"));
        Resources own = home.get().getResources();
        String appfilter = "<resources><item component=\"ComponentInfo{test.app.calculator/.MainActivity}\" drawable=\"calc\"/></resources>";
        // Registered under the pack's package name, so resources looked up for PACK come from this
        // subclass built on the launcher's own assets.
        ShadowPackageManager.resources.put(PACK, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String defPackage) {
                // id 1 is the appfilter XML, id 2 the calc drawable, and 0, the usual answer for
                // an unknown name, covers everything else.
                return "appfilter".equals(name) && "xml".equals(type) ? 1 : "calc".equals(name) && "drawable".equals(type) ? 2 : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    // Plain pull parser reading the appfilter string above, which maps only the
                    // calculator's component to calc.
                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                    parser.setInput(new StringReader(appfilter));
                    // XmlResourceParser is an interface, so a proxy forwards each call by name and
                    // parameter types to the plain parser, and close does nothing.
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                            (proxy, method, args) -> "close".equals(method.getName()) ? null
                                    : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
                } catch (Exception e) {
                    // Any failure to build the parser is reported as the exception resources use
                    // for a missing entry.
                    throw new NotFoundException(e.toString());
                }
            }

            @Override
            public Drawable getDrawable(int id) {
                // Every drawable id gets the same distinctive colour, which the tests read back
                // from the drawer.
                return new ColorDrawable(0xFFAB1234);
            }
        });
    }

    @Test
    public void fontTypeAndSizeChosenInSettingsShowInTheDrawerLabels() {
        // Taken before any change, so the size step later can be checked as a difference.
        float sizeBefore = drawerLabel(home.get(), "Calculator").getTextSize();
        ActivityController<FontSettingActivity> screen = open(FontSettingActivity.class, tapSettingsRow(R.string.font_type));
        assertTrue(marked(row(screen.get(), "FjallaOne Regular")));
        assertFalse(marked(row(screen.get(), "Alata Regular")));
        pressBack(screen);

        screen = open(FontSettingActivity.class, tapSettingsRow(R.string.font_type));
        row(screen.get(), "Alata Regular").performClick();
        // The chosen font is stored as its asset path.
        assertEquals("fonts/Alata-Regular.ttf", prefs.getString("SELECTED_TYPEFACE", null));
        Launcher launcher = closed(screen, true);
        Paint label = drawerLabel(launcher, "Calculator").getPaint();
        Paint alata = new Paint(label);
        alata.setTypeface(Typeface.createFromAsset(launcher.getAssets(), "fonts/Alata-Regular.ttf"));
        Paint fjalla = new Paint(label);
        fjalla.setTypeface(Typeface.createFromAsset(launcher.getAssets(), "fonts/FjallaOne-Regular.ttf"));
        // Typefaces are compared through rendered width: the label must measure like Alata, within
        // 0.01 px.
        assertEquals(alata.measureText("Calculator"), label.measureText("Calculator"), 0.01f);
        // A gap of more than 1 px from FjallaOne shows the two fonts can be told apart by width at
        // all.
        assertTrue(Math.abs(fjalla.measureText("Calculator") - label.measureText("Calculator")) > 1f);

        // The size row opens the size tab (TAB_NO 1) with the stored offset, 10, marked.
        screen = open(FontSettingActivity.class, tapSettingsRow(R.string.font_size));
        String sample = screen.get().getString(R.string.font_sample);
        assertTrue(TestApps.findByText(screen.get().getWindow().getDecorView(), "Alata Regular").isEmpty());
        // The size rows read as the offset, three spaces, then the sample text.
        assertTrue(marked(row(screen.get(), "10   " + sample)));
        row(screen.get(), "14   " + sample).performClick();
        assertEquals(14, prefs.getInt("FONT_SIZE", 0));
        launcher = closed(screen, true);
        float sp = launcher.getResources().getDisplayMetrics().scaledDensity;
        // From 10 to 14 adds 4 sp; at xxhdpi with a font scale of 1 scaledDensity is 3, so the
        // label grows by 12 px.
        assertEquals(sizeBefore + 4 * sp, drawerLabel(launcher, "Calculator").getTextSize(), 0.01f);
    }

    /**
     * Without a stored choice, None (9) applies and pages stay unchanged mid-swipe; after Depth is
     * chosen, the incoming page is scaled and faded.
     */
    @Test
    public void pagesSwipeWithTheChosenAnimationAndWithoutOneForNone() {
        // The default, none (9): a swipe moves the pages without changing them.
        View[] pages = swipeHalfway();
        // A delta of 0 demands exactly 1, with no scaling at all.
        assertEquals(1f, pages[1].getScaleX(), 0f);
        assertEquals(1f, pages[1].getAlpha(), 0f);

        ActivityController<PagerAnimationActivity> screen = open(PagerAnimationActivity.class, tapSettingsRow(R.string.pager_animation));
        assertTrue(marked(row(screen.get(), "None")));
        assertFalse(marked(row(screen.get(), "Depth")));
        pressBack(screen);
        // Back without a choice writes no key, so the default stays implicit.
        assertFalse(prefs.contains("PAGER_ANIMATION_NO"));

        screen = open(PagerAnimationActivity.class, tapSettingsRow(R.string.pager_animation));
        row(screen.get(), "Depth").performClick();
        assertEquals(1, prefs.getInt("PAGER_ANIMATION_NO", 0));
        closed(screen, true);
        // Depth: the page coming in grows out of the depth and fades in; the leaving one slides.
        pages = swipeHalfway();
        // Halfway in, Depth has the incoming page between 75 % and 95 % scale and partly faded in.
        assertTrue(pages[1].getScaleX() < 0.95f && pages[1].getScaleX() > 0.75f);
        assertTrue(pages[1].getAlpha() < 0.9f && pages[1].getAlpha() > 0f);
        assertEquals(1f, pages[0].getScaleX(), 0f);
    }

    /** Drags the home screen 40 % to the left, finger still down; returns pages 0 and 1. */
    private static View[] swipeHalfway() {
        ViewGroup pager = LauncherState.viewHolder.getPager();
        int w = pager.getWidth();
        // The same y on every event keeps the drag purely horizontal.
        float y = pager.getHeight() * 0.97f;
        long t = SystemClock.uptimeMillis();
        // The drag starts at 90 % of the pager width.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int step = 1; step <= 8; step++) {
            // Eight moves, 10 ms apart, each 5 % further left; the last is at 0.9 - 0.4 = 0.5 of
            // the width, a 40 % drag, and no ACTION_UP follows.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, w * (0.9f - 0.05f * step), y, 0));
        }
        View[] pages = new View[2];
        for (int i = 0; i < pager.getChildCount(); i++) {
            int left = pager.getChildAt(i).getLeft();
            // Pages are told apart by their layout position, not by scroll: left 0 is page 0 and
            // left w is page 1, so left / w gives the index; other children are skipped and an
            // entry can stay null.
            if (left == 0 || left == w) {
                pages[left / w] = pager.getChildAt(i);
            }
        }
        return pages;
    }

    /**
     * Device default is marked at first, and only languages with strings are offered; Deutsch
     * switches the strings and locale, and Gerätestandard restores English.
     */
    @Test
    public void languageSwitchesStringsAndLocaleAndBackToTheDeviceDefault() {
        ActivityController<LanguageSetting> screen = open(LanguageSetting.class, tapSettingsRow(R.string.language));
        assertTrue(marked(row(screen.get(), "Device default")));
        assertFalse(marked(row(screen.get(), "Deutsch")));
        // Only languages the app has strings for are offered.
        assertTrue(TestApps.findByText(screen.get().getWindow().getDecorView(), "Français").isEmpty());
        pressBack(screen);
        assertFalse(prefs.contains("LANGUAGE_CODE"));

        screen = open(LanguageSetting.class, tapSettingsRow(R.string.language));
        row(screen.get(), "Deutsch").performClick();
        assertEquals("de", prefs.getString("LANGUAGE_CODE", null));
        Launcher launcher = closed(screen, true);
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("Designfarbe", ((TextView) launcher.findViewById(R.id.themeColorSettingTV)).getText().toString());
        // The default true means false must have been stored.
        assertFalse(prefs.getBoolean("IS_LANGUAGE_CHANGED", true));

        screen = open(LanguageSetting.class, tapSettingsRow(R.string.language));
        // Waits for the German title, which shows settings itself was rebuilt in the new language.
        row(screen.get(), "Sprache");
        row(screen.get(), "Gerätestandard").performClick();
        launcher = closed(screen, true);
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("Theme colour", ((TextView) launcher.findViewById(R.id.themeColorSettingTV)).getText().toString());
    }


    /**
     * A theme change must leave a gallery wallpaper (number -1) alone, and an image that cannot be
     * decoded must change nothing.
     */
    @Test
    public void aGalleryWallpaperOutlivesAThemeChangeAndAnUnreadableImageChangesNothing() {
        // apply writes asynchronously, but the in-memory value is seen at once by the screens
        // opened next.
        prefs.edit().putInt("WALLPAPER_NUMBER", -1).apply();
        ActivityController<ThemeColorActivity> theme = open(ThemeColorActivity.class, tapEditBar(R.id.themeSetting));
        choice(theme.get(), "F44336").performClick();
        closed(theme, true);
        assertEquals("F44336", prefs.getString("THEME_COLOR", null));
        assertNull(KeptWallpaper.last);

        ActivityController<CropImageActivity> cropper = pickInGallery(storeImage("not an image".getBytes()));
        // The cropper finishes with result code 204 instead of RESULT_OK, and that code is what
        // settings receives.
        assertEquals(204, shadowOf(cropper.get()).getResultCode());
        // Settings must not finish and home must not be rebuilt.
        closed(cropper, false);
        assertNull(KeptWallpaper.last);
        assertEquals(-1, prefs.getInt("WALLPAPER_NUMBER", 0));
    }

    @Test
    public void aRemovedIconPackLeavesTheAppsTheirOwnIcons() throws Exception {
        installIconPack();
        prefs.edit().putString("ICON_PACKAGE", PACK).apply();
        // Recreating makes the launcher load icons again with the stored pack.
        home.recreate();
        TestApps.idle();
        assertTrue(drawerIcon(home.get(), "Calculator") instanceof ColorDrawable);

        // After the package is removed, the next recreate must fall back to the apps' own icons.
        shadowOf(home.get().getPackageManager()).deletePackage(PACK);
        home.recreate();
        TestApps.idle();
        assertFalse(drawerIcon(home.get(), "Calculator") instanceof ColorDrawable);
    }
}
