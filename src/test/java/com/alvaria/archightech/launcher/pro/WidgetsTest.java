/*
 * Checks the launcher's home and wheel widgets against a host that setHost builds: system
 * settings, Wi-Fi, Bluetooth, the operator name, a sticky battery broadcast, storage stats, and
 * one activity for each settings action a widget opens. texts draws a view onto a capturing Canvas
 * and returns the strings it paints, so widgets are checked by what they draw. setClock moves the
 * wall clock by replacing the default time zone, and restoreZone puts the saved zone back after
 * each test. tap sends a down and up pair and idles; nextStarted then pops the intent the launcher
 * started.
 */
package com.alvaria.archightech.launcher.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.setting.SettingActivity;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockScreenActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.weatheractivity.WeatherActivity;
import com.alvaria.archightech.launcher.pro.widget.MenuButtonWidget;
import com.alvaria.archightech.launcher.pro.widget.SearchButtonView;
import com.alvaria.archightech.launcher.pro.widget.SettingsButtonView;
import com.alvaria.archightech.launcher.pro.widget.SettingsIconView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Issue 3: the home and wheel widgets show the host's state, follow the clock ticker, the
 * broadcasts and a new weather reading, open their targets on a tap, and shrink the page on a long
 * press. The host's wall clock is moved through the default time zone (app code reads the real
 * System.currentTimeMillis, which Robolectric does not move), always to a whole minute, so a
 * shown minute stays for the next 60 s of the run.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;
    /**
     * registerStats counts blocks, so multiples of this give whole gigabytes: 262,144 × 4,096
     * bytes = 1 GiB.
     */
    private static final int GB = 262_144; // 4 KiB blocks per GiB

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any setClock, so restoreZone can put the
     * original zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by start; each test starts its own launcher.
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    /** The host: 12-hour clock, Wi-Fi on, Bluetooth and airplane off, operator Acme, battery 37 % on battery, 6 of 16 GB free. */
    @Before
    public void setHost() {
        // TIME_12_24 set to 12 gives the AM/PM clock text the clock test expects first.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().disable();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        operator("Acme");
        // Level 37 and unplugged; battery sends this as a sticky broadcast, so the launcher reads
        // it whenever it registers.
        battery(37, 0);
        // 16 GB in total with 6 GB free and 6 GB available; the widget shows used as total minus
        // free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 * GB, 6 * GB, 6 * GB);
        // Registers an activity for each action the widgets start on a tap, so the implicit
        // intents resolve to a component.
        handles("com.android.deskclock", ".AlarmsActivity", AlarmClock.ACTION_SHOW_ALARMS);
        handles("com.android.settings", ".PowerUsage", Intent.ACTION_POWER_USAGE_SUMMARY);
        handles("com.android.settings", ".Airplane", Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        handles("com.android.settings", ".Wifi", Settings.ACTION_WIFI_SETTINGS);
        handles("com.android.settings", ".Bluetooth", Settings.ACTION_BLUETOOTH_SETTINGS);
        handles("com.android.settings", ".Storage", Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
    }

    @After
    public void restoreZone() {
        // setClock replaces the JVM-wide default zone, so it is put back here for the next test.
        TimeZone.setDefault(zone);
    }

    @Test
    public void clockShowsTheTimeFollowsMinuteZoneAndFormatAndOpensAlarms() throws Exception {
        // Local time reads exactly 10:15:00 at start; the ticker then shows 10:16 once setClock
        // moves the minute and the looper idles.
        setClock(0, 10, 15);
        start();
        View clock = Launcher.settings.getClockWidget();
        assertEquals(Arrays.asList("10:15 AM"), texts(clock));

        setClock(0, 10, 16);
        TestApps.idle();
        assertEquals(Arrays.asList("10:16 AM"), texts(clock));

        // With the ticker stopped (paused), the zone and time broadcasts still refresh the clock.
        controller.pause();
        setClock(0, 22, 40);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        TestApps.idle();
        assertEquals(Arrays.asList("10:40 PM"), texts(clock));
        // Switching the setting to 24 and sending TIME_CHANGED reformats the same time as 22:40,
        // with no AM/PM.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        TestApps.idle();
        assertEquals(Arrays.asList("22:40"), texts(clock));
        controller.resume();

        // A tap on the centre starts the alarms action, which handles registered in setHost.
        tap(clock, clock.getWidth() / 2f, clock.getHeight() / 2f);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, nextStarted().getAction());
    }

    @Test
    public void dateChangesAfterMidnightAndOnDateBroadcastAndOpensOneCalendar() throws Exception {
        // The Google calendar's component is kept to compare with the one the tap starts.
        ComponentName google = TestApps.install(app, "com.google.android.calendar", "Calendar");
        TestApps.install(app, "com.android.calendar", "Calendar");
        // The clock starts at 23:58 today; stepping to 23:59 and then to 00:00 the next day
        // crosses midnight while the launcher runs, so the widget must move to tomorrow's date.
        long today = setClock(0, 23, 58);
        start();
        View date = Launcher.settings.getDateWidget();
        assertEquals(Arrays.asList(dateOf(today)), texts(date));

        setClock(0, 23, 59);
        TestApps.idle();
        long tomorrow = setClock(1, 0, 0);
        TestApps.idle();
        assertEquals(Arrays.asList(dateOf(tomorrow)), texts(date));

        controller.pause();
        // Going back to noon today and sending DATE_CHANGED while paused shows today's date again,
        // so the broadcast alone refreshes the widget.
        setClock(0, 12, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        TestApps.idle();
        assertEquals(Arrays.asList(dateOf(today)), texts(date));
        controller.resume();

        // Two calendars are installed: only the first one the code knows opens.
        tap(date, date.getWidth() * 3 / 4f, date.getHeight() / 2f);
        assertEquals(google, nextStarted().getComponent());
        assertNull(nextStarted());
    }

    @Test
    public void batteryShowsLevelAndChargingFollowsPowerBroadcastAndOpensPowerUsage() throws Exception {
        start();
        View widget = Launcher.settings.getBatteryWidget();
        // Collects every bitmap the widget draws, so the charge-state icon can be checked.
        List<Object> drawn = new ArrayList<>();
        assertEquals(Arrays.asList("37%"), texts(widget, drawn));
        // The discharging icon is drawn while unplugged.
        assertTrue(drawn.contains(bitmap(R.drawable.battery_discharge_90degree_rotated)));

        controller.pause();
        // Plugged into AC at 80 % with a charging status; after POWER_CONNECTED the paused widget
        // shows the new sticky state.
        battery(80, BatteryManager.BATTERY_PLUGGED_AC);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        TestApps.idle();
        drawn.clear();
        assertEquals(Arrays.asList("80%"), texts(widget, drawn));
        assertTrue(drawn.contains(bitmap(R.drawable.battery_charge_90degree_rotated)));
        controller.resume();

        // A tap a tenth of the way across opens nothing; a tap at three quarters of the width
        // opens the power usage summary.
        tap(widget, widget.getWidth() / 10f, widget.getHeight() / 2f);
        assertNull(nextStarted());
        tap(widget, widget.getWidth() * 3 / 4f, widget.getHeight() / 2f);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, nextStarted().getAction());
    }

    @Test
    public void networkPanelFollowsBroadcastsAndStartAndRowsOpenTheirSettings() throws Exception {
        start();
        View panel = Launcher.settings.getToggleWidget();
        // The panel draws four rows in this order, and each label is compared exactly as drawn,
        // spacing included.
        assertEquals(Arrays.asList("Bluetooth :Off", "Wi-Fi : On", "Network: Acme", "Flight mode :Off"), texts(panel));

        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Each state is changed on the service first and then broadcast, so the receiver finds the
        // new state when it reads it.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        BluetoothAdapter.getDefaultAdapter().enable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // The airplane broadcast carries state=true, matching the setting written just above.
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        TestApps.idle();
        assertEquals(Arrays.asList("Bluetooth :On", "Wi-Fi : Off", "Network: Acme", "Flight mode :On"), texts(panel));

        // A connectivity change redraws the panel, which reads the operator again.
        operator("Beta");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApps.idle();
        // isDirty shows the connectivity broadcast invalidated the panel, and drawing it again
        // reads the new operator.
        assertTrue(panel.isDirty());
        assertTrue(texts(panel).contains("Network: Beta"));

        // Changes made while the launcher is stopped show when it starts again.
        controller.pause().stop();
        BluetoothAdapter.getDefaultAdapter().disable();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        controller.restart().resume();
        TestApps.idle();
        assertEquals(Arrays.asList("Bluetooth :Off", "Wi-Fi : On", "Network: Beta", "Flight mode :On"), texts(panel));

        // With h = 600 and w = 350, a tap at 260 (just above the centre) hits no row, 150 − 20 =
        // 130 opens flight-mode settings, 400 + 20 = 420 opens Wi-Fi, and 600 − 30 = 570 opens
        // Bluetooth.
        int w = panel.getWidth();
        int h = panel.getHeight();
        tap(panel, w / 2f, h / 2f - h / 15f);
        assertNull(nextStarted());
        tap(panel, w / 2f, h / 4f - 2 * w / 35f);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted().getAction());
        tap(panel, w / 2f, 4 * h / 6f + h / 30f);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        tap(panel, w / 2f, h - h / 20f);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void storageShowsFreeUsedTotalRefreshesEachMinuteAndOpensStorageSettings() throws Exception {
        // The clock is set to 9:30 exactly, so moving it to 9:31 after the stats change shows the
        // widget refreshing on the minute tick.
        setClock(0, 9, 30);
        start();
        // The storage widget is on page 1.
        showPage(1);
        View widget = Launcher.settings.getMinuteWidget();
        // Used is total minus free: 16 − 6 = 10 here, and 16 − 4 = 12 after the stats change.
        assertEquals(Arrays.asList("Free : 6 GB", "Used : 10 GB", "Total : 16 GB"), texts(widget));

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 * GB, 4 * GB, 4 * GB);
        setClock(0, 9, 31);
        TestApps.idle();
        assertEquals(Arrays.asList("Free : 4 GB", "Used : 12 GB", "Total : 16 GB"), texts(widget));

        tap(widget, widget.getWidth() / 2f, widget.getHeight() / 2f);
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void temperatureShowsTheStoredWeatherFollowsTheWeatherScreenAndOpensIt() throws Exception {
        LauncherUtils.getLauncherPreferences(app).edit().putString(LauncherState.WEATHER_CITY, "Paris")
                .putString(LauncherState.WEATHER_DESCRIPTION, "Rain").putInt(LauncherState.TEMPERATURE, 25)
                .putString(LauncherState.TEMPERATURE_UNIT, "C").apply();
        start();
        showPage(1);
        // The temperature widget is the first entry in the widget list.
        View widget = Launcher.settings.getWidgets().get(0);
        assertEquals(Arrays.asList("Paris", "Rain", "25\u00B0C"), texts(widget));

        tap(widget, widget.getWidth() / 2f, widget.getHeight() / 2f);
        Intent intent = nextStarted();
        assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());
        // The weather screen opens over the launcher (paused); the user picks Fahrenheit there.
        controller.pause();
        ActivityController<WeatherActivity> weather = Robolectric.buildActivity(WeatherActivity.class, intent).setup();
        // unitView may be a child inside its row; walking up the parents finds the first view with
        // a click listener, and clicking it opens the unit dialog.
        View row = WeatherActivity.unitView;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        TestApps.idle();
        // Fahrenheit is chosen by its string resource inside the dialog.
        TestApps.findByText(LauncherState.weatherDialogLayout, app.getString(R.string.fahrenheit)).get(0).performClick();
        TestApps.idle();
        // The weather screen is paused and the launcher resumed, after which the widget shows 25°C
        // as 77°F (25 × 9/5 + 32).
        weather.pause();
        controller.resume();
        TestApps.idle();
        assertEquals(Arrays.asList("Paris", "Rain", "77\u00B0F"), texts(widget));
        // The flag is read with a default of true, so false means it was written as false.
        assertFalse(LauncherUtils.getLauncherPreferences(app).getBoolean(LauncherState.WEATHER_AVAILABLE, true));
    }

    @Test
    public void searchOpensTheSearchAppThroughTheAppLock() throws Exception {
        ComponentName search = TestApps.install(app, "com.google.android.googlequicksearchbox", "Google");
        start();
        // The search button is found by its type anywhere in the window's view tree.
        View button = find(launcher.getWindow().getDecorView(), SearchButtonView.class);
        tap(button, button.getWidth() / 2f, button.getHeight() / 2f);
        assertEquals(search, nextStarted().getComponent());

        // Once the search app is locked, the tap asks for the lock first; its pass opens the app.
        AppDatabase db = new AppDatabase(app);
        db.open();
        db.addLockedApp(search.getPackageName(), search.getClassName());
        LauncherState.lockedApps = db.getLockedApps();
        db.close();
        tap(button, button.getWidth() / 2f, button.getHeight() / 2f);
        // The lock screen is started for result with request code 1002, and no other activity is
        // started.
        ShadowActivity.IntentForResult forResult = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(1002, forResult.requestCode);
        Intent lock = nextStarted();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertNull(nextStarted());
        // Delivering result code 1001 with the lock intent's own extras makes the launcher go on
        // to start the search app.
        shadowOf(launcher).receiveResult(lock, 1001, new Intent().putExtras(lock));
        TestApps.idle();
        assertEquals(search, nextStarted().getComponent());
    }

    @Test
    public void settingsButtonsOpenSettingsAndMenuButtonShowsTheAppList() throws Exception {
        start();
        View root = launcher.getWindow().getDecorView();
        // SettingsIconView is on page 0 and SettingsButtonView on page 1, so each is tapped on its
        // own page; building SettingActivity from the intent checks that it can start.
        for (View button : Arrays.asList(find(root, SettingsIconView.class), find(root, SettingsButtonView.class))) {
            showPage(button instanceof SettingsIconView ? 0 : 1);
            tap(button, button.getWidth() / 2f, button.getHeight() / 2f);
            Intent intent = nextStarted();
            assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
            assertNotNull(Robolectric.buildActivity(SettingActivity.class, intent).setup().get());
        }
        showPage(0);
        View menu = find(root, MenuButtonWidget.class);
        tap(menu, menu.getWidth() / 2f, menu.getHeight() / 2f);
        // The menu button moves the pager to page 2.
        assertEquals(2, LauncherState.viewHolder.getPager().getCurrentItem());
    }

    @Test
    public void longPressOnAnyWidgetShrinksThePageAndShowsTheEditBar() throws Exception {
        start();
        View root = launcher.getWindow().getDecorView();
        View bar = launcher.findViewById(R.id.backgroundSetting);
        // The home list includes the battery widget's parent container, and the wheel list the
        // minute widget's parent, so long presses on those containers are checked as well.
        List<View> home = Arrays.asList(Launcher.settings.getClockWidget(), Launcher.settings.getDateWidget(),
                Launcher.settings.getBatteryWidget(), Launcher.settings.getToggleWidget(), find(root, SearchButtonView.class),
                find(root, SettingsIconView.class), find(root, MenuButtonWidget.class),
                (View) Launcher.settings.getBatteryWidget().getParent());
        List<View> wheel = Arrays.asList(Launcher.settings.getMinuteWidget(), Launcher.settings.getWidgets().get(0),
                find(root, SettingsButtonView.class), (View) Launcher.settings.getMinuteWidget().getParent());
        for (List<View> page : Arrays.asList(home, wheel)) {
            showPage(page == home ? 0 : 1);
            for (View widget : page) {
                // Unlike tap, the up is sent after an idle and carries the time read then, and the
                // test expects the pair to count as a long press.
                long t = SystemClock.uptimeMillis();
                widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                TestApps.idle();
                widget.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
                TestApps.idle();
                assertTrue(widget.toString(), LauncherState.backgroundShrunk);
                assertEquals(widget.toString(), View.VISIBLE, bar.getVisibility());
                assertNull(widget.toString(), nextStarted());
                // Clicking the edit bar restores the page, so the next widget starts from an
                // unshrunk page.
                bar.performClick();
                TestApps.idle();
                assertFalse(LauncherState.backgroundShrunk);
            }
        }
    }

    private void start() throws Exception {
        controller = TestApps.startLauncher();
        launcher = controller.get();
    }

    private void showPage(int page) {
        // false switches pages without the scroll animation, and idle lets the switch settle.
        LauncherState.viewHolder.getPager().setCurrentItem(page, false);
        TestApps.idle();
    }

    private Intent nextStarted() {
        // Each call pops one intent, so a second call returns null unless another activity was
        // started.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Moves the host's wall clock to hh:mm:00 on today's (UTC) date plus day days; returns that wall time. */
    private static long setClock(int day, int hour, int minute) {
        // now − now % DAY is today's midnight in UTC. For example, at 08:30:20 UTC, setClock(0,
        // 10, 15) gives wall = 10:15:00 UTC and an offset of 1 h 44 min 40 s, so the host's local
        // time reads exactly 10:15:00. The offset is cast to int milliseconds, which holds for
        // targets up to about 24.8 days from now.
        long now = System.currentTimeMillis();
        long wall = now - now % DAY + day * DAY + (hour * 60 + minute) * MINUTE;
        TimeZone.setDefault(new SimpleTimeZone((int) (wall - now), "Host"));
        return wall;
    }

    private static String dateOf(long wall) {
        // The date is formatted in UTC because the UTC fields of wall are the local time setClock
        // makes the host show.
        SimpleDateFormat format = new SimpleDateFormat("EEE-dd-MMM-yyyy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(wall));
    }

    private void battery(int level, int plugged) {
        // Sticky, so a receiver that registers later still gets the last reading; a scale of 100
        // makes the level a percentage, and plugged 0 reports discharging, while any other value
        // reports charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                        : BatteryManager.BATTERY_STATUS_CHARGING));
    }

    private void operator(String name) {
        // The operator name is set on Robolectric's shadow of TelephonyManager, where the widget
        // reads it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName(name);
    }

    private Bitmap bitmap(int drawable) {
        // The resource's own bitmap, compared against the bitmaps the widget draws.
        return ((BitmapDrawable) launcher.getResources().getDrawable(drawable, launcher.getTheme())).getBitmap();
    }

    /** Installs an activity of pkg that handles the given action, as a settings or clock app would. */
    private void handles(String pkg, String cls, String action) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The class name is the package plus cls, for example com.android.settings.Wifi.
        ComponentName component = new ComponentName(pkg, pkg + cls);
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // startActivity adds the DEFAULT category to implicit intents, so a filter must list it to
        // match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the given point; the idle afterwards lets the start intent or
        // redraw be recorded.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApps.idle();
    }

    private static List<String> texts(View view) {
        return texts(view, new ArrayList<>());
    }

    /** Draws the view and returns the texts it draws, in order; the bitmaps it draws go to bitmaps. */
    private static List<String> texts(View view, final List<Object> bitmaps) {
        final List<String> texts = new ArrayList<>();
        // The bitmap is sized to the view, so the view must already be laid out, because
        // createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawTextOnPath(String text, Path path, float h, float v, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                bitmaps.add(bitmap);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                bitmaps.add(bitmap);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                bitmaps.add(bitmap);
            }
        };
        // The overridden draw calls record what they get instead of drawing, so the texts come
        // back in the order the view draws them.
        view.draw(canvas);
        return texts;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search, with children checked in index order; it returns the first match, or
        // null when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
