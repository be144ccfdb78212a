package com.alvaria.archightech.launcher.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.hiddenapps.activities.HiddenAppsActivity;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.model.AppLoader;
import com.alvaria.archightech.launcher.pro.setting.SettingActivity;
import com.alvaria.archightech.launcher.pro.setting.font.FontSettingActivity;
import com.alvaria.archightech.launcher.pro.setting.icon.IconPackActivity;
import com.alvaria.archightech.launcher.pro.setting.language.LanguageSetting;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockedAppsActivity;
import com.alvaria.archightech.launcher.pro.setting.pageranimation.PagerAnimationActivity;
import com.alvaria.archightech.launcher.pro.setting.themecolor.ThemeColorActivity;
import com.alvaria.archightech.launcher.pro.setting.wallpaper.WallpaperActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.weatheractivity.WeatherActivity;
import com.alvaria.archightech.launcher.pro.widget.SettingsButtonView;
import com.alvaria.archightech.launcher.pro.widget.SettingsIconView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Issue 6: the settings screen reached from the launcher, its rows, panels, restart and reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String[] ICON_KEYS = {"THEME_COLOR", "SELECTED_TYPEFACE", "FONT_SIZE", "ICON_SHAPE_NUMBER",
            "ICON_BASE_WIDTH_PER", "ICON_DESIGN_TYPE"};

    private ActivityController<Launcher> home;
    private ActivityController<SettingActivity> screen;

    @Test
    public void editBarAndWidgetsOpenTheScreenWithHeadingBannerAndEveryRow() throws Exception {
        home = TestApps.startLauncher();
        Launcher launcher = home.get();
        PackageManager pm = launcher.getPackageManager();
        ComponentName other = TestApps.install(launcher, "test.app.otherhome", "Other Home");
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(other, homeFilter);
        ComponentName[] homes = {other, launcher.getComponentName()};
        pm.addPreferredActivity(homeFilter, IntentFilter.MATCH_CATEGORY_EMPTY, homes, other);

        List<View> widgets = new ArrayList<View>(all(launcher.getWindow().getDecorView(), SettingsButtonView.class));
        widgets.addAll(all(launcher.getWindow().getDecorView(), SettingsIconView.class));
        assertFalse(widgets.isEmpty());
        for (View widget : widgets) {
            tap(widget);
            assertEquals(SettingActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }

        SettingActivity settings = openSettings();
        View root = settings.getWindow().getDecorView();
        assertTrue(TestApps.findByText(root, settings.getString(R.string.settings)).get(0).isShown());
        assertTrue(LauncherState.defaultLauncherBanner.isShown());
        assertFalse(TestApps.findByText(root, settings.getString(R.string.make_default_launcher)).isEmpty());

        int[] titles = {R.string.themeColor, R.string.background_settings, R.string.wallpaper, R.string.select_gallery,
                R.string.icon_pack, R.string.font_settings, R.string.font_type, R.string.font_size, R.string.hiddenApps,
                R.string.locked_app, R.string.pager_animation, R.string.time_format, R.string.battery_saver_mode,
                R.string.restart, R.string.reset, R.string.dark_mode, R.string.weather, R.string.language,
                R.string.rateUs, R.string.feedback, R.string.privacy_policy};
        RecyclerView list = all(root, RecyclerView.class).get(0);
        assertEquals(titles.length, list.getAdapter().getItemCount());
        int icons = 0;
        for (int i = 0; i < titles.length; i++) {
            ViewGroup item = (ViewGroup) rowAt(list, i);
            assertEquals(1, TestApps.findByText(item, settings.getString(titles[i])).size());
            if (item.getChildAt(0) instanceof ImageView) {
                assertTrue(item.getChildAt(0).isShown());
                assertNotNull(((ImageView) item.getChildAt(0)).getDrawable());
                icons++;
            }
        }
        assertEquals(titles.length - 2, icons);

        // Once this app is the default home app, the banner goes.
        pm.clearPackagePreferredActivities(other.getPackageName());
        pm.addPreferredActivity(homeFilter, IntentFilter.MATCH_CATEGORY_EMPTY, homes, launcher.getComponentName());
        screen.pause().resume();
        assertFalse(LauncherState.defaultLauncherBanner.isShown());

        all(root, ImageView.class).get(0).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void everyRowReachesItsTarget() throws Exception {
        SettingActivity settings = openSettings();
        PackageManager pm = settings.getPackageManager();
        ComponentName dateScreen = TestApps.install(settings, "test.app.systemsettings", "System settings");
        shadowOf(pm).addIntentFilterForActivity(dateScreen, new IntentFilter(Settings.ACTION_DATE_SETTINGS));
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        shadowOf(pm).addIntentFilterForActivity(new ComponentName(TestApps.packageOf("Email"),
                TestApps.packageOf("Email") + ".MainActivity"), mailto);
        ShadowActivity shadow = shadowOf(settings);

        Object[][] screens = {{R.string.themeColor, ThemeColorActivity.class}, {R.string.wallpaper, WallpaperActivity.class},
                {R.string.icon_pack, IconPackActivity.class}, {R.string.hiddenApps, HiddenAppsActivity.class},
                {R.string.locked_app, LockedAppsActivity.class}, {R.string.pager_animation, PagerAnimationActivity.class},
                {R.string.weather, WeatherActivity.class}, {R.string.language, LanguageSetting.class},
                {R.string.font_type, FontSettingActivity.class}, {R.string.font_size, FontSettingActivity.class}};
        for (Object[] target : screens) {
            row(settings, (Integer) target[0]).performClick();
            Intent started = shadow.getNextStartedActivity();
            assertEquals(((Class<?>) target[1]).getName(), started.getComponent().getClassName());
            if (target[1] == FontSettingActivity.class) {
                assertEquals((Integer) target[0] == R.string.font_type ? 0 : 1, started.getIntExtra("TAB_NO", -1));
            }
        }

        row(settings, R.string.select_gallery).performClick();
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        shadow.getNextStartedActivity();

        row(settings, R.string.time_format).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadow.getNextStartedActivity().getAction());

        SharedPreferences prefs = LauncherUtils.getLauncherPreferences(settings);
        assertFalse(prefs.getBoolean("IS_RATING_DONE", true));
        row(settings, R.string.rateUs).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), store.getDataString());
        assertTrue(prefs.getBoolean("IS_RATING_DONE", false));

        row(settings, R.string.feedback).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:") && mail.getDataString().contains("to=support@mail.example"));

        row(settings, R.string.privacy_policy).performClick();
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://developer.example/privacy-policy/", privacy.getDataString());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void rateUsCountsOnlyOnceTheStoreOpensAndFeedbackNeedsAMailApp() throws Exception {
        SettingActivity settings = openSettings();
        shadowOf(settings.getApplication()).checkActivities(true);
        row(settings, R.string.rateUs).performClick();
        row(settings, R.string.feedback).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(LauncherUtils.getLauncherPreferences(settings).getBoolean("IS_RATING_DONE", true));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void batterySaverPanelStoresItsStateAndBackClosesThePanelFirst() throws Exception {
        SettingActivity settings = openSettings();
        SharedPreferences prefs = LauncherUtils.getLauncherPreferences(settings);
        SwitchCompat toggle = openPanel(settings, R.string.battery_saver_mode);
        assertFalse(toggle.isChecked());
        assertTrue(panelShows(settings.getString(R.string.disabled)));

        toggle.performClick();
        assertFalse(prefs.getBoolean(LauncherState.BATTERY_SAVER_OFF_KEY, true));
        assertTrue(panelShows(settings.getString(R.string.enabled)));

        settings.onBackPressed();
        assertEquals(View.GONE, SettingActivity.overlayLayout.getVisibility());
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        backHome();

        settings = openSettings();
        assertTrue(openPanel(settings, R.string.battery_saver_mode).isChecked());
        assertTrue(panelShows(settings.getString(R.string.enabled)));
    }

    @Test
    public void darkModePanelStoresItsStateAndRecoloursTheScreen() throws Exception {
        SettingActivity settings = openSettings();
        assertEquals(Color.WHITE, backgroundOf(settings));
        SwitchCompat toggle = openPanel(settings, R.string.dark_mode);
        assertFalse(toggle.isChecked());

        toggle.performClick();
        assertTrue(LauncherUtils.getLauncherPreferences(settings).getBoolean(LauncherState.DARK_MODE_KEY, false));
        assertTrue(panelShows(settings.getString(R.string.enabled)));
        SettingActivity.overlayLayout.performClick();
        TestApps.idle();

        SettingActivity recoloured = screen.get();
        assertNotSame(settings, recoloured);
        assertEquals(Color.BLACK, backgroundOf(recoloured));
        TextView heading = TestApps.findByText(recoloured.getWindow().getDecorView(), recoloured.getString(R.string.settings)).get(0);
        assertEquals(Color.WHITE, heading.getCurrentTextColor());
        assertTrue(openPanel(recoloured, R.string.dark_mode).isChecked());
    }

    @Test
    public void restartNoClosesThePanelYesClosesSettingsAndRecreatesTheLauncher() throws Exception {
        SettingActivity settings = openSettings();
        Launcher before = home.get();
        openPanel(settings, R.string.restart);
        button(settings, R.string.no).performClick();
        assertEquals(View.GONE, SettingActivity.overlayLayout.getVisibility());
        assertFalse(settings.isFinishing());

        openPanel(settings, R.string.restart);
        button(settings, R.string.yes).performClick();
        assertTrue(settings.isFinishing());
        backHome();
        assertNotSame(before, home.get());
        assertTrue(Launcher.settings.getClockWidget().isShown());
    }

    @Test
    public void resetWithoutSecureLockRestoresTheFirstRunDefaults() throws Exception {
        // Fewer than the ten home slots: a first start repeats apps to fill them, and so must a reset.
        LauncherState.apps = new ArrayList<>();
        home = TestApps.startLauncher(6);
        String[] firstRun = changeEverything();
        SettingActivity settings = openSettings();
        openPanel(settings, R.string.reset);
        button(settings, R.string.no).performClick();
        assertEquals(View.GONE, SettingActivity.overlayLayout.getVisibility());
        assertFalse(settings.isFinishing());

        openPanel(settings, R.string.reset);
        button(settings, R.string.yes).performClick();
        assertTrue(settings.isFinishing());
        backHome();
        assertFirstRunDefaults(firstRun);
        // Seven with the launcher itself, in label order, repeated over the ten slots.
        List<AppInfo> installed = new AppLoader().load(home.get());
        assertEquals(7, installed.size());
        for (int num = 0; num < 10; num++) {
            View slot = HomeIconsTest.slot(home.get(), num);
            assertEquals(installed.get(num % 7).getPackageName(), slot.getTag(R.string.TAG_APP_PACKAGE_NAME));
        }
    }

    @Test
    public void resetWithSecureLockWaitsForTheDeviceCredential() throws Exception {
        home = TestApps.startLauncher();
        KeyguardManager keyguard = (KeyguardManager) home.get().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        String[] firstRun = changeEverything();

        // The credential check fails: settings closes, nothing is reset.
        SettingActivity settings = openSettings();
        openPanel(settings, R.string.reset);
        button(settings, R.string.yes).performClick();
        ShadowActivity.IntentForResult check = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1005, check.requestCode);
        assertFalse(settings.isFinishing());
        shadowOf(settings).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        assertTrue(settings.isFinishing());
        backHome();
        assertEquals("3F51B5", LauncherUtils.getLauncherPreferences(home.get()).getString("THEME_COLOR", null));

        settings = openSettings();
        openPanel(settings, R.string.reset);
        button(settings, R.string.yes).performClick();
        check = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(check.intent, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
        backHome();
        assertFirstRunDefaults(firstRun);
    }

    /** Changes the look, the lock setup and the hidden and locked apps; returns the first-run icon settings. */
    private String[] changeEverything() {
        SharedPreferences prefs = LauncherUtils.getLauncherPreferences(home.get());
        String[] firstRun = new String[ICON_KEYS.length];
        for (int i = 0; i < ICON_KEYS.length; i++) {
            firstRun[i] = String.valueOf(prefs.getAll().get(ICON_KEYS[i]));
        }
        String font = firstRun[1].contains("Alata") ? "fonts/FjallaOne-Regular.ttf" : "fonts/Alata-Regular.ttf";
        prefs.edit().putString("THEME_COLOR", "3F51B5").putString("SELECTED_TYPEFACE", font).putInt("FONT_SIZE", 14)
                .putInt("ICON_SHAPE_NUMBER", 5).putInt("ICON_BASE_WIDTH_PER", 30).putString("ICON_DESIGN_TYPE", "X")
                .putInt("PAGER_ANIMATION_NO", 3).putBoolean("IS_APP_LOCK_DONE", true)
                .putString("SAVED_PASSWORD", "12345").commit();
        AppDatabase db = new AppDatabase(home.get());
        db.open();
        db.addHiddenApp(TestApps.packageOf("Alarm"), TestApps.packageOf("Alarm") + ".MainActivity");
        db.addRatedApp(TestApps.packageOf("Camera"), TestApps.packageOf("Camera") + ".MainActivity");
        db.close();
        return firstRun;
    }

    private void assertFirstRunDefaults(String[] firstRun) {
        SharedPreferences prefs = LauncherUtils.getLauncherPreferences(home.get());
        for (int i = 0; i < ICON_KEYS.length; i++) {
            assertEquals(ICON_KEYS[i], firstRun[i], String.valueOf(prefs.getAll().get(ICON_KEYS[i])));
        }
        assertEquals(9, prefs.getInt("PAGER_ANIMATION_NO", 0));
        assertFalse(prefs.getBoolean("IS_APP_LOCK_DONE", true));
        assertEquals("aaaaa", prefs.getString("SAVED_PASSWORD", null));
        assertEquals(firstRun[0], LauncherState.viewHolder.getThemeColor());
        assertFalse(LauncherState.resetRequested);
        AppDatabase db = new AppDatabase(home.get());
        db.open();
        assertTrue(db.getHiddenKeys().isEmpty());
        assertTrue(db.getRatedApps().isEmpty());
        db.close();
    }

    /** Long press on the home page, tap Settings in the edit bar, and run the started screen. */
    private SettingActivity openSettings() throws Exception {
        if (home == null) {
            home = TestApps.startLauncher();
        }
        Launcher launcher = home.get();
        Launcher.settings.getClockWidget().performLongClick();
        TestApps.idle();
        launcher.findViewById(R.id.backSetting).performClick();
        TestApps.idle();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        home.pause().stop();
        screen = Robolectric.buildActivity(SettingActivity.class, started).setup();
        TestApps.idle();
        return screen.get();
    }

    /** The finished settings screen goes away and the launcher shows again. */
    private void backHome() {
        screen.pause().stop().destroy();
        home.restart().resume();
        TestApps.idle();
    }

    private static SwitchCompat openPanel(SettingActivity settings, int title) {
        row(settings, title).performClick();
        assertEquals(View.VISIBLE, SettingActivity.overlayLayout.getVisibility());
        List<SwitchCompat> toggles = all(SettingActivity.overlayLayout, SwitchCompat.class);
        return toggles.isEmpty() ? null : toggles.get(0);
    }

    private static boolean panelShows(String text) {
        return !TestApps.findByText(SettingActivity.overlayLayout, text).isEmpty();
    }

    private static View button(SettingActivity settings, int text) {
        return TestApps.findByText(SettingActivity.overlayLayout, settings.getString(text)).get(0);
    }

    private static int backgroundOf(SettingActivity settings) {
        ViewGroup root = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        return ((ColorDrawable) root.getChildAt(0).getBackground()).getColor();
    }

    /** The row titled title, scrolled into view. */
    private static View row(SettingActivity settings, int title) {
        RecyclerView list = all(settings.getWindow().getDecorView(), RecyclerView.class).get(0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = rowAt(list, i);
            if (!TestApps.findByText(item, settings.getString(title)).isEmpty()) {
                return item;
            }
        }
        fail("no row " + settings.getString(title));
        return null;
    }

    private static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestApps.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
