package com.alvaria.archightech.launcher.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.hiddenapps.activities.HiddenAppsActivity;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.setting.SettingActivity;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockScreenActivity;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockedAppConfigureActivity;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockedAppsActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: hidden apps and locked apps, reached from the launcher through settings. */
@RunWith(RobolectricTestRunner.class)
public class HiddenLockedAppsTest {

    private static final String CALC = TestApps.packageOf("Calculator");
    private static final String CALC_KEY = CALC + ".MainActivity##" + CALC;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ActivityController<Launcher> home;
    private ActivityController<SettingActivity> settings;

    /** A new process starts without the previous launcher's app lists. */
    @Before
    public void freshProcess() {
        LauncherState.apps = null;
        LauncherState.lockedApps = new ArrayList<>();
    }

    @Test
    public void hiddenAppsLeaveTheDrawerAndItsSearchUntilShownAgain() throws Exception {
        home = TestApps.startLauncher();
        Activity hidden = open(HiddenAppsActivity.class, fromSettings(R.string.hiddenApps));
        for (String label : TestApps.LABELS) {
            assertFalse(mark(hidden, label).isChecked());
        }
        find(hidden, "Alarm").performClick();
        TestApps.idle();
        find(hidden, "Browser").performClick();
        TestApps.idle();
        backHome();
        assertNull(find(drawer(), "Alarm"));
        assertNull(find(drawer(), "Browser"));
        assertNotNull(find(drawer(), "Calculator"));
        home.get().findViewById(R.id.searchViewBack).performClick();
        ((EditText) home.get().findViewById(R.id.appsearchEt)).setText("r");
        TestApps.idle();
        assertNull(find(drawer(), "Browser"));
        assertNotNull(find(drawer(), "Calculator"));

        restart();
        assertNull(find(drawer(), "Alarm"));
        hidden = open(HiddenAppsActivity.class, fromSettings(R.string.hiddenApps));
        assertTrue(mark(hidden, "Browser").isChecked());
        find(hidden, "Alarm").performClick();
        TestApps.idle();
        backHome();
        assertNotNull(find(drawer(), "Alarm"));
        assertNull(find(drawer(), "Browser"));
    }

    @Test
    public void lockedAppsFirstSetsPasswordAndRecoveryAnswerThenListsApps() throws Exception {
        home = TestApps.startLauncher();
        SharedPreferences prefs = LauncherUtils.getLauncherPreferences(app);
        assertTrue(open(LockedAppsActivity.class, fromSettings(R.string.locked_app)).isFinishing());
        Activity setup = open(LockedAppConfigureActivity.class, lastStarted());
        type(setup, 0, "");
        tap(setup, R.string.lock_next);
        assertToast(R.string.lock_empty_password);
        type(setup, 0, "1234");
        tap(setup, R.string.lock_next);
        TestApps.idle();
        assertEquals("1234", prefs.getString("SAVED_PASSWORD", null));

        tap(setup, R.string.done);
        assertToast(R.string.plsProvideAnswer);
        assertFalse(setup.isFinishing());
        assertFalse(prefs.getBoolean("IS_APP_LOCK_DONE", false));
        type(setup, 0, "7");
        tap(setup, R.string.done);
        assertTrue(setup.isFinishing());
        assertEquals("7", prefs.getString("SAVED_SECURITY_ANS", null));
        assertTrue(prefs.getBoolean("IS_APP_LOCK_DONE", false));

        Activity locked = open(LockedAppsActivity.class, lastStarted());
        for (String label : TestApps.LABELS) {
            assertFalse(mark(locked, label).isChecked());
        }
        assertNull(lastStarted());
        backHome();
        locked = open(LockedAppsActivity.class, fromSettings(R.string.locked_app));
        assertFalse(locked.isFinishing());
        assertFalse(mark(locked, "Calculator").isChecked());
        assertNull(lastStarted());
    }

    @Test
    public void lockedAppOpensOnlyWithThePasswordFromHomeSlotDrawerAndFolder() throws Exception {
        home = TestApps.startLauncher();
        AppDatabase db = new AppDatabase(app);
        db.open();
        List<AppInfo> slots = db.getAllApps(app);
        slots.set(0, new AppInfo(0, "Tools", "", "", LauncherState.TILE_TYPE_FOLDER, "F1", Arrays.asList(
                new AppInfo(0, "Calculator", CALC, CALC + ".MainActivity", LauncherState.TILE_TYPE_APP, "F1", null),
                new AppInfo(1, "Camera", TestApps.packageOf("Camera"), TestApps.packageOf("Camera") + ".MainActivity",
                        LauncherState.TILE_TYPE_APP, "F1", null))));
        db.saveTiles(slots);
        db.close();
        restart();
        lockCalculator();

        slot(R.string.TAG_APP_PACKAGE_NAME, CALC).performClick();
        Intent lockIntent = lastForResult(1002);
        assertEquals(CALC, lockIntent.getStringExtra("pkgName"));
        assertEquals(CALC + ".MainActivity", lockIntent.getStringExtra("activityName"));
        Activity lock = open(LockScreenActivity.class, lockIntent);
        type(lock, 0, "");
        tap(lock, R.string.done);
        assertToast(R.string.lock_empty_password);
        type(lock, 0, "4321");
        tap(lock, R.string.done);
        assertToast(R.string.lock_wrong_password);
        assertFalse(lock.isFinishing());
        assertNull(lastStarted());
        unlock(lockIntent, "1234");
        assertEquals(CALC, lastStarted().getComponent().getPackageName());

        ((View) find(drawer(), "Calculator")).performClick();
        lastForResult(1002);

        LauncherState.viewHolder.getPager().setCurrentItem(0, false);
        slot(R.string.TAG_ICON_TYPE, LauncherState.TILE_TYPE_FOLDER).performClick();
        TestApps.idle();
        ((View) TestApps.findByText(LauncherState.dialogContainer, "Camera").get(0).getParent()).performClick();
        assertEquals(TestApps.packageOf("Camera"), lastStarted().getComponent().getPackageName());
        slot(R.string.TAG_ICON_TYPE, LauncherState.TILE_TYPE_FOLDER).performClick();
        TestApps.idle();
        ((View) TestApps.findByText(LauncherState.dialogContainer, "Calculator").get(0).getParent()).performClick();
        lastForResult(1002);
        assertNull(lastStarted());
    }

    @Test
    public void uninstallingALockedAppAsksThePasswordAndDropsItFromTheLockList() throws Exception {
        home = TestApps.startLauncher();
        lockCalculator();

        uninstallFromDrawer();
        Intent lockIntent = lastForResult(1003);
        Activity lock = open(LockScreenActivity.class, lockIntent);
        lock.onBackPressed();
        shadowOf(home.get()).receiveResult(lockIntent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertNull(lastStarted());

        uninstallFromDrawer();
        unlock(lastForResult(1003), "1234");
        Intent uninstall = lastForResult(1004);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + CALC, uninstall.getDataString());
        shadowOf(app.getPackageManager()).removePackage(CALC);
        shadowOf(home.get()).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertFalse(LauncherState.lockedApps.contains(CALC_KEY));
        AppDatabase db = new AppDatabase(app);
        db.open();
        assertTrue(db.getRatedApps().isEmpty());
        db.close();
    }

    @Test
    public void resetClearsBothListsAndTheLockSetup() throws Exception {
        home = TestApps.startLauncher();
        lockCalculator();
        find(open(HiddenAppsActivity.class, fromSettings(R.string.hiddenApps)), "Alarm").performClick();
        backHome();
        assertNull(find(drawer(), "Alarm"));

        fromSettings(R.string.reset);
        TestApps.findByText(settings.get().getWindow().getDecorView(), app.getString(R.string.yes)).get(0).performClick();
        backHome();
        waitFor(() -> LauncherState.lockedApps.isEmpty());
        assertNotNull(find(drawer(), "Alarm"));
        SharedPreferences prefs = LauncherUtils.getLauncherPreferences(app);
        assertFalse(prefs.getBoolean("IS_APP_LOCK_DONE", true));
        assertEquals("aaaaa", prefs.getString("SAVED_PASSWORD", null));
        assertNull(prefs.getString("SAVED_SECURITY_ANS", null));
        ((View) find(drawer(), "Calculator")).performClick();
        assertEquals(CALC, lastStarted().getComponent().getPackageName());
        assertTrue(open(LockedAppsActivity.class, fromSettings(R.string.locked_app)).isFinishing());
        assertEquals(LockedAppConfigureActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheRightRecoveryAnswer() {
        LauncherUtils.getLauncherPreferences(app).edit().putString("SAVED_PASSWORD", "1234").apply();
        Activity lock = open(LockScreenActivity.class, new Intent(app, LockScreenActivity.class));
        assertTrue(TestApps.findByText(lock.getWindow().getDecorView(), app.getString(R.string.lock_forgot_password)).isEmpty());

        LauncherUtils.getLauncherPreferences(app).edit().putString("SAVED_SECURITY_ANS", "7").apply();
        lock = open(LockScreenActivity.class, new Intent(app, LockScreenActivity.class));
        tap(lock, R.string.lock_forgot_password);
        type(lock, 0, "8");
        tap(lock, R.string.done);
        assertToast(R.string.lock_wrong_answer);
        type(lock, 0, "7");
        tap(lock, R.string.done);
        type(lock, 0, "abcd");
        tap(lock, R.string.done);
        assertToast(R.string.savedSuccessfully);
        type(lock, 0, "1234");
        tap(lock, R.string.done);
        assertFalse(lock.isFinishing());
        type(lock, 0, "abcd");
        tap(lock, R.string.done);
        assertEquals(LockScreenActivity.RESULT_UNLOCKED, shadowOf(lock).getResultCode());
    }

    // ---- steps a user takes -------------------------------------------------------------

    /** Long-presses home, taps the settings entry, then the settings row titled textId. */
    private Intent fromSettings(int textId) {
        Launcher.settings.getClockWidget().performLongClick();
        TestApps.idle();
        home.get().findViewById(R.id.backSetting).performClick();
        home.pause();
        settings = Robolectric.buildActivity(SettingActivity.class, lastStarted()).setup();
        TestApps.idle();
        find(settings.get(), app.getString(textId)).performClick();
        return lastStarted();
    }

    /** Back from every opened screen and settings, then the launcher resumes (and may recreate). */
    private void backHome() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isFinishing()) {
                screen.get().onBackPressed();
            }
            screen.pause().stop().destroy();
        }
        screens.clear();
        settings.resume();
        if (!settings.get().isFinishing()) {
            settings.get().onBackPressed();
        }
        settings.pause().stop().destroy();
        home.resume();
        TestApps.idle();
    }

    /** The launcher process ends and starts again. */
    private void restart() {
        home.pause().stop().destroy();
        freshProcess();
        home = Robolectric.buildActivity(Launcher.class).setup();
        TestApps.idle();
    }

    /** Sets up the lock (password 1234, answer 7) through settings and locks Calculator. */
    private void lockCalculator() {
        fromSettings(R.string.locked_app);
        Activity setup = open(LockedAppConfigureActivity.class, lastStarted());
        type(setup, 0, "1234");
        tap(setup, R.string.lock_next);
        TestApps.idle();
        type(setup, 0, "7");
        tap(setup, R.string.done);
        find(open(LockedAppsActivity.class, lastStarted()), "Calculator").performClick();
        backHome();
        assertTrue(LauncherState.lockedApps.contains(CALC_KEY));
    }

    private void uninstallFromDrawer() {
        ((View) find(drawer(), "Calculator")).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
    }

    /** Runs the lock screen with the right password and hands its result to the launcher. */
    private void unlock(Intent lockIntent, String password) {
        Activity lock = open(LockScreenActivity.class, lockIntent);
        type(lock, 0, password);
        tap(lock, R.string.done);
        assertTrue(lock.isFinishing());
        shadowOf(home.get()).receiveResult(lockIntent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
    }

    // ---- reading the screens ------------------------------------------------------------

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        TestApps.idle();
        return controller.get();
    }

    /** The most recent activity started (older starts are dropped); null if none. */
    private Intent lastStarted() {
        Intent last = shadowOf(app).getNextStartedActivity();
        forget();
        return last;
    }

    /** The most recent activity started for a result, which must be for requestCode. */
    private Intent lastForResult(int requestCode) {
        ShadowActivity.IntentForResult last = shadowOf(home.get()).getNextStartedActivityForResult();
        forget();
        assertEquals(requestCode, last.requestCode);
        if (requestCode != 1004) {
            assertEquals(LockScreenActivity.class.getName(), last.intent.getComponent().getClassName());
        }
        return last.intent;
    }

    private void forget() {
        shadowOf(app).clearNextStartedActivities();
        while (home != null && shadowOf(home.get()).getNextStartedActivityForResult() != null) {
            // drops the older starts
        }
    }

    /** The drawer (page 2), once its apps are loaded. */
    private RecyclerView drawer() {
        LauncherState.viewHolder.getPager().setCurrentItem(2, false);
        RecyclerView list = home.get().findViewById(R.id.app_list_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row of a list showing text, scrolling the list through; null if no row shows it. */
    private static View find(RecyclerView list, String text) {
        for (int position = 0; position <= list.getAdapter().getItemCount(); position++) {
            if (!TestApps.findByText(list, text).isEmpty()) {
                return (View) TestApps.findByText(list, text).get(0).getParent();
            }
            list.scrollToPosition(position);
            TestApps.idle();
        }
        return null;
    }

    /** The row showing text in the screen's list, once the list is loaded. */
    private static View find(Activity screen, String text) {
        RecyclerView list = first(screen.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        View row = find(list, text);
        assertNotNull(text, row);
        return row;
    }

    private static CheckBox mark(Activity screen, String label) {
        return (CheckBox) ((ViewGroup) find(screen, label)).getChildAt(2);
    }

    /** The home view (slot or folder) whose tag key holds value. */
    private static View slot(int key, Object value) {
        List<View> found = new ArrayList<>();
        collect(LauncherState.viewHolder.getPager(), View.class, found);
        for (View view : found) {
            if (value.equals(view.getTag(key)) && view.hasOnClickListeners()) {
                return view;
            }
        }
        throw new AssertionError("no home view " + value);
    }

    private void type(Activity screen, int field, String text) {
        List<EditText> fields = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), EditText.class, fields);
        fields.get(field).setText(text);
    }

    private void tap(Activity screen, int textId) {
        TestApps.findByText(screen.getWindow().getDecorView(), app.getString(textId)).get(0).performClick();
        TestApps.idle();
    }

    private void assertToast(int textId) {
        assertEquals(app.getString(textId), ShadowToast.getTextOfLatestToast());
    }

    private static <T> T first(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found.get(0);
    }

    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Lets the background loads (app lists, lock list) finish and their results reach the screen. */
    private static void waitFor(BooleanSupplier done) {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            TestApps.idle();
            Thread.yield();
        }
    }
}
