/*
 * Drives the launcher's weather screen end to end under Robolectric against a local HTTP server
 * started through WeatherStubServer. setUp points the stored weather base URL at that server and
 * seeds a city, a description and a temperature. openWeather starts the launcher once per test,
 * moves to page 1, taps the temperature widget and builds WeatherActivity from the intent the tap
 * started. search and awaitFetch type a city into the picker and wait for the background fetch to
 * post its result. Assertions read the shared preferences, static views exposed by CityPickerView,
 * CityListView and LauncherState, and the widget's private text fields.
 */
package com.alvaria.archightech.launcher.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.weatheractivity.CityListView;
import com.alvaria.archightech.launcher.pro.weatheractivity.CityPickerView;
import com.alvaria.archightech.launcher.pro.weatheractivity.WeatherActivity;
import com.alvaria.archightech.launcher.pro.widget.TemperatureView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import weather.WeatherStubServer;

/** Issue 9: the weather screen from the wheel page's temperature widget, against the stand-in in stubs/weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private HttpServer server;
    private SharedPreferences prefs;
    /**
     * Null at the start of each test because JUnit makes a new instance per test method; the first
     * openWeather fills it and later calls reuse the same launcher.
     */
    private ActivityController<Launcher> launcher;
    /**
     * Replaced by each openWeather; returnHome destroys the current one before the launcher comes
     * back.
     */
    private ActivityController<WeatherActivity> weatherScreen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back below to build the base URL.
        server = WeatherStubServer.start(0);
        prefs = LauncherUtils.getLauncherPreferences(RuntimeEnvironment.getApplication());
        // apply updates the in-memory preferences at once, so the launcher and the weather screen
        // read these values when they start.
        prefs.edit().putString(LauncherState.WEATHER_BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort())
                .putString(LauncherState.WEATHER_API_KEY, "test-key")
                .putString(LauncherState.WEATHER_CITY, "Berlin").putString(LauncherState.WEATHER_DESCRIPTION, "Drizzle")
                .putInt(LauncherState.TEMPERATURE, 9).apply();
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here.
        server.stop(0);
    }

    @Test
    public void temperatureWidgetOpensTheScreenWithTheStoredWeather() throws Exception {
        View screen = openWeather();
        // The city text is found in two views of the screen, while the description and the
        // temperature are each found once; the widget's text is the number, a degree sign and the
        // unit letter.
        assertEquals(2, TestApps.findByText(screen, "Berlin").size());
        assertEquals(1, TestApps.findByText(screen, "Drizzle").size());
        assertEquals(1, TestApps.findByText(screen, "9\u00b0C").size());
        assertEquals("9\u00b0C", widgetText("temperatureText"));
    }

    @Test
    public void confirmedCityIsStoredAndShownOnScreenAndWidget() throws Exception {
        View screen = openWeather();
        // Searched in lower case; the picker shows the name as the server returns it, and the
        // stored city stays Berlin until the user confirms.
        search("paris");
        assertEquals("Paris", CityPickerView.cityNameView.getText().toString());
        assertEquals("Clear", CityPickerView.conditionView.getText().toString());
        assertEquals("Is this correct?", CityPickerView.messageView.getText().toString());
        assertEquals(View.VISIBLE, CityPickerView.confirmLayout.getVisibility());
        assertEquals("Berlin", prefs.getString(LauncherState.WEATHER_CITY, ""));

        // Confirming closes the dialog and stores the server's city and temperature (20), which
        // the screen shows at once and the widget shows after returnHome.
        CityPickerView.confirmButton.performClick();
        TestApps.idle();
        assertEquals(View.GONE, LauncherState.weatherDialogLayout.getVisibility());
        assertEquals("Paris", prefs.getString(LauncherState.WEATHER_CITY, ""));
        assertEquals(20, prefs.getInt(LauncherState.TEMPERATURE, 0));
        assertEquals(2, TestApps.findByText(screen, "Paris").size());
        assertEquals(1, TestApps.findByText(screen, "Clear").size());
        assertEquals(1, TestApps.findByText(screen, "20\u00b0C").size());

        // The widget fields are read only after returnHome has resumed the launcher.
        returnHome();
        assertEquals("Paris", widgetText("topText"));
        assertEquals("20\u00b0C", widgetText("temperatureText"));
        assertEquals("Clear", widgetText("bottomText"));
    }

    @Test
    public void unknownCityShowsNotFoundAndTheSearchAgain_noAnswerGoesBackToSearch() throws Exception {
        openWeather();
        // A city the server does not know keeps the picker in search mode, with the retry row
        // shown and no confirmation row.
        search("Atlantis");
        assertEquals("Unable to find the city. Please search again.", CityPickerView.cityNameView.getText().toString());
        assertEquals(View.VISIBLE, CityPickerView.searchLayout.getVisibility());
        assertEquals(View.VISIBLE, CityPickerView.retryLayout.getVisibility());
        assertEquals(View.GONE, CityPickerView.confirmLayout.getVisibility());

        // Searching again after a miss, then answering "No", keeps the stored city and reopens the search.
        search("Tokyo");
        assertEquals(View.GONE, CityPickerView.retryLayout.getVisibility());
        assertEquals("Tokyo", CityPickerView.cityNameView.getText().toString());
        CityPickerView.cancelButton.performClick();
        assertEquals(View.VISIBLE, CityPickerView.searchLayout.getVisibility());
        assertEquals(View.GONE, CityPickerView.confirmLayout.getVisibility());
        // The shown name is cleared to an empty string as well.
        assertEquals("", CityPickerView.cityNameView.getText().toString());
        assertEquals("Berlin", prefs.getString(LauncherState.WEATHER_CITY, ""));
    }

    @Test
    public void withoutNetworkTheScreenSaysSo() throws Exception {
        View screen = openWeather();
        row(screen, "Change city").performClick();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the search puts the no-connection message where the city name
        // would go.
        shadowOf(cm).setActiveNetworkInfo(null);
        search("Paris");
        assertEquals("No internet connection. Please connect to the internet.", CityPickerView.cityNameView.getText().toString());
        assertEquals(View.VISIBLE, CityPickerView.searchLayout.getVisibility());

        // Clicking the dialog's layout and then Refresh: the message appears somewhere in the
        // window, and the stored temperature keeps the seeded 9.
        LauncherState.weatherDialogLayout.performClick();
        row(screen, "Refresh").performClick();
        awaitFetch();
        assertFalse(TestApps.findByText(screen.getRootView(), "No internet connection. Please connect to the internet.").isEmpty());
        assertEquals(9, prefs.getInt(LauncherState.TEMPERATURE, 0));
    }

    @Test
    public void refreshFetchesOnlyWhenOlderThanTwoHours() throws Exception {
        // The update time is one hour back, so Refresh leaves it and the seeded 5°C as they are,
        // while the last refresh time it records is shown once.
        String hourAgo = stamp(-1);
        prefs.edit().putString(LauncherState.WEATHER_CITY, "Tokyo").putInt(LauncherState.TEMPERATURE, 5)
                .putString(LauncherState.WEATHER_UPDATE_TIME, hourAgo).apply();
        View screen = openWeather();
        row(screen, "Refresh").performClick();
        awaitFetch();
        assertEquals(hourAgo, prefs.getString(LauncherState.WEATHER_UPDATE_TIME, ""));
        assertEquals(1, TestApps.findByText(screen, prefs.getString(LauncherState.LAST_REFRESH_TIME, "")).size());
        assertEquals(1, TestApps.findByText(screen, "5\u00b0C").size());

        // Three hours back is past the two-hour limit, so Refresh fetches Tokyo (23°C, Clear) and
        // stores a new update time, after which the data is no longer stale.
        prefs.edit().putString(LauncherState.WEATHER_UPDATE_TIME, stamp(-3)).apply();
        row(screen, "Refresh").performClick();
        awaitFetch();
        assertEquals(1, TestApps.findByText(screen, "23\u00b0C").size());
        assertEquals(1, TestApps.findByText(screen, "Clear").size());
        assertFalse(WeatherActivity.isDataStale(prefs));
    }

    @Test
    public void unitChooserConvertsEveryShownTemperature() throws Exception {
        // The seeded Celsius values give Fahrenheit by F = C × 9/5 + 32: 20 → 68, 15 → 59, 25 →
        // 77.
        prefs.edit().putInt(LauncherState.TEMPERATURE, 20).putInt(LauncherState.MIN_TEMPERATURE, 15)
                .putInt(LauncherState.MAX_TEMPERATURE, 25).apply();
        View screen = openWeather();
        row(screen, "Temperature unit").performClick();
        CityListView.fahrenheitView.performClick();
        TestApps.idle();
        assertEquals("F", prefs.getString(LauncherState.TEMPERATURE_UNIT, ""));
        assertEquals(View.GONE, LauncherState.weatherDialogLayout.getVisibility());
        assertEquals(1, TestApps.findByText(screen, "68\u00b0F").size());
        assertEquals(1, TestApps.findByText(screen, "59 - 77\u00b0F").size());
        assertEquals(1, TestApps.findByText(screen, "Fahrenheit").size());
        returnHome();
        assertEquals("68\u00b0F", widgetText("temperatureText"));

        // A reopened screen keeps the stored unit, and switching back shows the seeded Celsius
        // values again.
        View again = openWeather();
        assertEquals(1, TestApps.findByText(again, "68\u00b0F").size());
        row(again, "Temperature unit").performClick();
        CityListView.celsiusView.performClick();
        TestApps.idle();
        assertEquals(1, TestApps.findByText(again, "20\u00b0C").size());
        assertEquals(1, TestApps.findByText(again, "15 - 25\u00b0C").size());
    }

    @Test
    public void backClosesTheProgressThenTheDialogThenTheScreen() throws Exception {
        View screen = openWeather();
        row(screen, "Change city").performClick();
        CityPickerView.searchEditText.setText("Paris");
        // The search button starts the fetch and shows the progress overlay; the back presses
        // below come before awaitFetch, while that overlay is shown.
        CityPickerView.searchButton.performClick();
        View progress = weatherScreen.get().findViewById(R.id.weatherProgBarLay);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Each back press closes one layer: first the progress, then the dialog, and only the
        // third finishes the activity.
        weatherScreen.get().onBackPressed();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, LauncherState.weatherDialogLayout.getVisibility());
        weatherScreen.get().onBackPressed();
        assertEquals(View.GONE, LauncherState.weatherDialogLayout.getVisibility());
        assertFalse(weatherScreen.get().isFinishing());
        weatherScreen.get().onBackPressed();
        assertTrue(weatherScreen.get().isFinishing());
        // The fetch started above is drained here before the test ends.
        awaitFetch();
    }

    @Test
    public void dataIsStaleOnlyPastTwoHoursOrWhenTheTimeIsUnreadable() {
        prefs.edit().putString(LauncherState.WEATHER_UPDATE_TIME, stamp(-1)).apply();
        assertFalse(WeatherActivity.isDataStale(prefs));
        prefs.edit().putString(LauncherState.WEATHER_UPDATE_TIME, stamp(-3)).apply();
        assertTrue(WeatherActivity.isDataStale(prefs));
        // The default refresh time counts as stale, as does any time more than two hours old.
        prefs.edit().putString(LauncherState.WEATHER_UPDATE_TIME, LauncherState.DEFAULT_REFRESH_TIME).apply();
        assertTrue(WeatherActivity.isDataStale(prefs));
    }

    /** Starts the launcher, taps the temperature widget on page 1 and runs the activity it starts. */
    private View openWeather() throws Exception {
        if (launcher == null) {
            launcher = TestApps.startLauncher();
            // Page 1 holds the temperature widget; false jumps there without the scroll animation.
            LauncherState.viewHolder.getPager().setCurrentItem(1, false);
            TestApps.idle();
        }
        View widget = widget();
        // The tap lands on the widget's centre, with down and up 50 ms apart, well short of the
        // long-press timeout.
        float x = widget.getWidth() / 2f;
        float y = widget.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Under Robolectric the tap only records the start intent, so the test builds the activity
        // itself from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), started.getComponent().getClassName());
        // The launcher is paused and stopped, as it would be when another activity comes to the
        // front.
        launcher.pause().stop();
        weatherScreen = Robolectric.buildActivity(WeatherActivity.class, started).setup();
        TestApps.idle();
        return weatherScreen.get().findViewById(R.id.weatherBackground);
    }

    /** Leaves the weather screen by its back press and brings the launcher to the front again. */
    private void returnHome() {
        weatherScreen.get().onBackPressed();
        // The weather screen is taken through to destroy, then the launcher is restarted and
        // resumed.
        weatherScreen.pause().stop().destroy();
        launcher.restart().resume();
        TestApps.idle();
    }

    /** Opens the change-city dialog if needed, searches for city and waits for the stand-in's answer. */
    private void search(String city) throws Exception {
        // The picker is opened only when hidden, so a second search after a miss reuses the dialog
        // that is already open.
        if (LauncherState.weatherDialogLayout.getVisibility() != View.VISIBLE) {
            row(weatherScreen.get().findViewById(R.id.weatherBackground), "Change city").performClick();
        }
        CityPickerView.searchEditText.setText(city);
        // The keyboard's search action starts the fetch here, where the back-press test uses the
        // search button instead.
        CityPickerView.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitFetch();
    }

    /** WeatherFetchTask runs on AsyncTask's serial executor: a marker queued behind it runs once it has posted its result. */
    private static void awaitFetch() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The test fails if the marker has not run within 20 s; idle then runs the result the task
        // posted to the main looper.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        TestApps.idle();
    }

    private static View row(View screen, String label) {
        // The label's parent is the clickable row; the first view with that text is used.
        return (View) TestApps.findByText(screen, label).get(0).getParent();
    }

    private static TemperatureView widget() {
        // The temperature widget is the first entry in the launcher's widget list.
        return (TemperatureView) Launcher.settings.getWidgets().get(0);
    }

    private static String widgetText(String field) throws Exception {
        // The widget keeps its shown texts in private String fields, which are read here by name
        // through reflection.
        Field f = TemperatureView.class.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(widget());
    }

    /** The weather screen's time format, hours from now. */
    private static String stamp(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR, hours);
        // hh is the 12-hour hour and aa an English AM/PM marker; for example, stamp(-3) at
        // 14:05:00 gives today's date with 11:05:00 AM, and Calendar.add rolls the date back past
        // midnight when needed.
        return new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa", Locale.ENGLISH).format(c.getTime());
    }
}
