/*
 * Drives the launcher's app drawer through Robolectric. Each test starts the launcher, pages the
 * view pager to index 2 and then clicks, types, touches or sends package broadcasts. It then
 * checks the drawer views, the static LauncherState fields, the launcher preferences and a fresh
 * AppDatabase. setUp runs paused async tasks inline, so a TestApps.idle after each action is
 * enough to see loaded results. The private helpers look up views by id and fail if one is absent,
 * open the search, lock an app in both the database and LauncherState, and read activity starts
 * recorded by the Robolectric shadows.
 */
package com.alvaria.archightech.launcher.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.setting.SettingActivity;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockScreenActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

/** Issue 4: the app drawer on page 2, reached from the started launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DrawerTest {
    /**
     * Kept so a test can recreate, pause, resume or send a new intent to the same activity;
     * openDrawer replaces it.
     */
    private ActivityController<Launcher> controller;
    /**
     * Must be read again from controller after recreate, because recreate builds a new Launcher
     * and the old one no longer holds the shown views.
     */
    private Launcher launcher;

    @Before
    public void setUp() {
        // The drawer's loads run inline, so a looper idle shows their result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // LauncherState fields are static and outlive a single test. Resetting them stops an open
        // search or locked apps left by one test from changing the next.
        LauncherState.isAppsSearchOpen = false;
        // A new mutable list, because lock adds keys to it directly.
        LauncherState.lockedApps = new ArrayList<>();
    }

    /**
     * Checks the index letters in A to Z order, eleven of them, and the same count of eleven for
     * the list adapter's items. The list must show the section letter "A" as well as app labels.
     */
    @Test
    public void installedAppsShowInAToZSectionsWithASideIndex() throws Exception {
        openDrawer();
        assertEquals("[A, B, C, E, G, H, M, N, P, W, Z]", letters(view(R.id.sideIndex)).toString());
        RecyclerView list = view(R.id.app_list_recycler_view);
        assertEquals(11, list.getAdapter().getItemCount());
        assertFalse(TestApps.findByText(list, "A").isEmpty());
        assertFalse(TestApps.findByText(list, "Alarm").isEmpty());
        assertFalse(TestApps.findByText(list, "Contacts").isEmpty());
    }

    @Test
    public void touchingALetterScrollsToItsSection() throws Exception {
        openDrawer();
        LinearLayout index = view(R.id.sideIndex);
        // Child 1 of the index is the second letter, "B", as the assertion below confirms before
        // it is touched.
        View letter = index.getChildAt(1);
        assertEquals("B", ((TextView) letter).getText().toString());
        // The y is the vertical centre of the B view in the index's own coordinates (its top plus
        // half its height), so the index must resolve the touch to B.
        touch(index, letter.getTop() + letter.getHeight() / 2f);
        RecyclerView list = view(R.id.app_list_recycler_view);
        // Position 1 must be the first fully visible item and sit flush at the top. This leaves
        // the A section, and with it Alarm, scrolled out of the attached views.
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        assertEquals(0, list.getChildAt(0).getTop());
        assertTrue(TestApps.findByText(list, "Alarm").isEmpty());
    }

    @Test
    public void gridAndListButtonsSwitchTheLayoutAndTheChoiceSurvivesARestart() throws Exception {
        openDrawer();
        // Grid cells stack icon over label, so the cell is vertical; list cells place them side by
        // side, so the cell is horizontal.
        assertEquals(LinearLayout.VERTICAL, cell("Alarm").getOrientation());
        view(R.id.list_icon_iv).performClick();
        TestApps.idle();
        assertEquals(LinearLayout.HORIZONTAL, cell("Alarm").getOrientation());

        // Recreating goes through the activity's save and restore path, so the list choice must
        // come back from storage rather than from the old view state.
        controller.recreate();
        launcher = controller.get();
        TestApps.idle();
        assertEquals(LinearLayout.HORIZONTAL, cell("Alarm").getOrientation());
        view(R.id.grid_icon_iv).performClick();
        TestApps.idle();
        assertEquals(LinearLayout.VERTICAL, cell("Alarm").getOrientation());
        // The default "" makes a missing preference fail the check rather than match.
        assertEquals("GRID_TYPE", LauncherUtils.getLauncherPreferences(launcher).getString("LIST_SELECTED_TYPE", ""));
    }

    @Test
    public void searchFiltersIgnoringCaseAndClearShowsTheRecentApps() throws Exception {
        openDrawer();
        EditText search = openSearch();
        assertEquals(View.VISIBLE, view(R.id.recentApps).getVisibility());
        assertEquals(View.GONE, view(R.id.sideIndex).getVisibility());

        // An upper case query still finds the two apps whose labels contain "cal", so the match
        // ignores case.
        search.setText("CAL");
        TestApps.idle();
        RecyclerView list = view(R.id.app_list_recycler_view);
        assertEquals("[Calculator, Calendar]", labels(list).toString());
        assertEquals(View.GONE, view(R.id.recentApps).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.imageViewClose).getVisibility());

        view(R.id.imageViewClose).performClick();
        TestApps.idle();
        assertEquals("", search.getText().toString());
        // After clearing, the adapter is empty rather than holding the full list, and the recent
        // apps row takes its place.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.recentApps).getVisibility());
        assertEquals(View.GONE, view(R.id.imageViewClose).getVisibility());
    }

    @Test
    public void backPageChangeAndHomeKeyCloseTheSearch() throws Exception {
        openDrawer();
        // Text is typed before back so the close must also leave the full list, which
        // assertSearchClosed checks with its eleven items.
        openSearch().setText("cam");
        launcher.onBackPressed();
        TestApps.idle();
        assertSearchClosed();

        openSearch();
        // Moving to page 1 without animation is the second way to close the search.
        LauncherState.viewHolder.getPager().setCurrentItem(1, false);
        TestApps.idle();
        assertSearchClosed();

        // Returns to the drawer page so the third case starts from the same page as the first two.
        LauncherState.viewHolder.getPager().setCurrentItem(2, false);
        TestApps.idle();
        openSearch();
        // newIntent hands ACTION_MAIN to the running launcher, as a home key press does while it
        // is in front.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        TestApps.idle();
        assertSearchClosed();
    }

    @Test
    public void tappingAnAppStartsItAndPutsItFirstAmongRecentApps() throws Exception {
        openDrawer();
        cell("Camera").performClick();
        // Each nextStarted call takes one recorded start, so the Camera start must be read before
        // Browser is tapped.
        assertEquals("test.app.camera", nextStarted().getComponent().getPackageName());
        cell("Browser").performClick();
        assertEquals("test.app.browser/.MainActivity", nextStarted().getComponent().flattenToShortString());

        openSearch();
        // Browser, tapped last, comes first. Child 1 of the recent apps container is read as the
        // row of recent cells.
        assertEquals("[Browser, Camera]", labels(((ViewGroup) view(R.id.recentApps)).getChildAt(1)).toString());
    }

    @Test
    public void aLockedAppOpensTheLockScreenAndStartsOnceUnlocked() throws Exception {
        lock("test.app.camera");
        openDrawer();
        cell("Camera").performClick();
        // A locked app is started for result toward the lock screen instead of being started
        // directly, with request code 1002.
        ShadowActivity.IntentForResult lock = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(LockScreenActivity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals(1002, lock.requestCode);
        // Building the lock screen from the recorded intent checks that it can start with that
        // intent and does not finish at once.
        assertFalse(Robolectric.buildActivity(LockScreenActivity.class, lock.intent).setup().get().isFinishing());

        // The result data is a copy of the lock request, so the launcher gets back whatever extras
        // it put into that request.
        shadowOf(launcher).receiveResult(lock.intent, LockScreenActivity.RESULT_UNLOCKED, new Intent(lock.intent));
        assertEquals("test.app.camera", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void longPressOffersAppInfoAndUninstall() throws Exception {
        openDrawer();
        Menu menu = longPress("Alarm");
        // Menu item 0 is App info and item 1 is Uninstall, as the two halves of this test use
        // them.
        assertEquals("App info", menu.getItem(0).getTitle().toString());
        click(menu.getItem(0));
        Intent info = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals(Uri.parse("package:test.app.alarm"), info.getData());

        click(longPress("Alarm").getItem(1));
        ShadowActivity.IntentForResult uninstall = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals(Uri.parse("package:test.app.alarm"), uninstall.intent.getData());
        // The uninstaller is started for result with request code 1004.
        assertEquals(1004, uninstall.requestCode);
    }

    @Test
    public void aLockedAppIsUninstalledThroughTheLockAndLeavesTheLockList() throws Exception {
        // The key has the form package + ".MainActivity##" + package, here
        // "test.app.contacts.MainActivity##test.app.contacts".
        String key = lock("test.app.contacts");
        openDrawer();
        click(longPress("Contacts").getItem(1));
        ShadowActivity.IntentForResult lock = shadowOf(launcher).getNextStartedActivityForResult();
        // Uninstalling a locked app first asks for the lock with request code 1003, unlike the
        // 1002 used for launching.
        assertEquals(1003, lock.requestCode);
        assertEquals(LockScreenActivity.class.getName(), lock.intent.getComponent().getClassName());

        shadowOf(launcher).receiveResult(lock.intent, LockScreenActivity.RESULT_UNLOCKED, new Intent(lock.intent));
        // Only after the unlock result does the uninstaller start, with the same 1004 code as for
        // an unlocked app.
        ShadowActivity.IntentForResult uninstall = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(1004, uninstall.requestCode);
        assertEquals(Uri.parse("package:test.app.contacts"), uninstall.intent.getData());

        // The system uninstaller answers without the request's extras.
        shadowOf(launcher).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        // The lock entry goes away on the uninstall result even though that result has no extras
        // naming the app.
        assertFalse(LauncherState.lockedApps.contains(key));
        // A separate database handle shows that the removal was written, not only made in the
        // static list.
        AppDatabase db = new AppDatabase(launcher);
        db.open();
        assertFalse(db.getLockedApps().contains(key));
        db.close();
    }

    @Test
    public void theSettingsButtonShowsTheSheetThatOpensTheSettings() throws Exception {
        openDrawer();
        view(R.id.setting_icon_iv).performClick();
        TestApps.idle();
        // The settings sheet is shown inside the shared dialog container rather than as a separate
        // window.
        assertEquals(View.VISIBLE, LauncherState.dialogContainer.getVisibility());
        List<TextView> row = TestApps.findByText(LauncherState.dialogContainer, launcher.getString(R.string.settings));
        assertEquals(1, row.size());

        ((View) row.get(0).getParent()).performClick();
        Intent settings = nextStarted();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(View.GONE, LauncherState.dialogContainer.getVisibility());
        // Building SettingActivity from the recorded intent checks that it starts and does not
        // finish at once.
        assertFalse(Robolectric.buildActivity(SettingActivity.class, settings).setup().get().isFinishing());
    }

    @Test
    public void searchTypedWhileTheSettingsButtonReloadsTheAppsStillFindsThem() throws Exception {
        // The reload reads Dice's label while it refills the app list; the user types right then.
        final EditText[] typeInto = {null};
        // The value -1 means the hook below never ran, so the final assertion fails in that case.
        final int[] found = {-1};
        ComponentName dice = TestApps.install(RuntimeEnvironment.getApplication(), "test.app.dice", "Dice");
        // The installed activity's label is replaced by a CharSequence that spells "Dice". Its
        // length, charAt and subSequence have no side effect; only toString acts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dice).nonLocalizedLabel =
                new CharSequence() {
                    public int length() { return 4; }
                    public char charAt(int index) { return "Dice".charAt(index); }
                    public CharSequence subSequence(int start, int end) { return "Dice".subSequence(start, end); }

                    @Override
                    public String toString() {
                        // The hook runs only on the first toString after typeInto is set, because
                        // it clears typeInto at once.
                        if (typeInto[0] != null) {
                            typeInto[0].setText("dice");
                            typeInto[0] = null;
                            // The item count is read right after typing, while the reload that
                            // asked for the label is still running.
                            found[0] = ((RecyclerView) view(R.id.app_list_recycler_view)).getAdapter().getItemCount();
                        }
                        return "Dice";
                    }
                };
        openDrawer();
        // Set only after the search is open, so label reads made while opening the drawer do not
        // trigger the hook.
        typeInto[0] = openSearch();
        view(R.id.setting_icon_iv).performClick();
        TestApps.idle();
        // One result means the filter found Dice even though the text changed while the app list
        // was being refilled.
        assertEquals(1, found[0]);
    }

    @Test
    public void installingOrRemovingAPackageWhileShownUpdatesTheList() throws Exception {
        openDrawer();
        TestApps.install(launcher, "test.app.dice", "Dice");
        // The broadcast goes to the application context, where it reaches the drawer's package
        // receiver while the drawer is shown.
        launcher.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:test.app.dice")));
        TestApps.idle();
        assertTrue(letters(view(R.id.sideIndex)).contains("D"));
        assertEquals(1, TestApps.findByText(view(R.id.app_list_recycler_view), "Dice").size());

        // The Uninstall item only starts the uninstaller. The package itself is removed below
        // through the shadow package manager and a FULLY_REMOVED broadcast.
        click(longPress("Dice").getItem(1));
        shadowOf(launcher.getPackageManager()).deletePackage("test.app.dice");
        launcher.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:test.app.dice")));
        TestApps.idle();
        assertFalse(letters(view(R.id.sideIndex)).contains("D"));
        assertTrue(TestApps.findByText(view(R.id.app_list_recycler_view), "Dice").isEmpty());
    }

    @Test
    public void aHiddenAppShowsNeitherInTheListNorInSearch() throws Exception {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // The hidden entry is written before openDrawer, so the first load already leaves Calendar
        // out.
        db.addHiddenApp("test.app.calendar", "test.app.calendar.MainActivity");
        db.close();
        openDrawer();
        RecyclerView list = view(R.id.app_list_recycler_view);
        assertFalse(TestApps.findByText(list, "Calculator").isEmpty());
        assertTrue(TestApps.findByText(list, "Calendar").isEmpty());
        openSearch().setText("cal");
        TestApps.idle();
        // Only Calculator matches "cal", so the hidden app stays out of the search results too.
        assertEquals("[Calculator]", labels(list).toString());
    }

    @Test
    public void appsRemovedWhileAwayLeaveTheListAndTheRecentAppsOnReturn() throws Exception {
        openDrawer();
        cell("Camera").performClick();
        EditText search = openSearch();
        for (String label : new String[]{"Phone", "Weather Pro"}) {
            // A lower case query narrows the list so cell can find the app among the search
            // results.
            search.setText(label.toLowerCase());
            TestApps.idle();
            cell(label).performClick();
        }
        launcher.onBackPressed();
        // The removal broadcasts are sent while the launcher is paused; the checks come only after
        // resume.
        controller.pause();
        for (String pkg : new String[]{"test.app.phone", "test.app.weatherpro"}) {
            shadowOf(launcher.getPackageManager()).deletePackage(pkg);
            launcher.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:" + pkg)));
        }
        TestApps.idle();
        controller.resume();
        TestApps.idle();
        // P and W are gone from the eleven starting letters, because Phone and Weather Pro were
        // the only apps under them.
        assertEquals("[A, B, C, E, G, H, M, N, Z]", letters(view(R.id.sideIndex)).toString());
        AppDatabase db = new AppDatabase(launcher);
        db.open();
        List<com.alvaria.archightech.launcher.pro.appslistview.AppInfo> recent = db.getRecentApps(launcher);
        db.close();
        // The three tapped apps were recorded as recent, but only Camera survives in the database
        // after the other two were removed.
        assertEquals(1, recent.size());
        assertEquals("test.app.camera", recent.get(0).getPackageName());
    }

    // ---------------------------------------------------------------------------------------

    private void openDrawer() throws Exception {
        // Starts a new launcher and pages straight to index 2 without animation. Every test calls
        // this before its first view lookup, and afterwards controller and launcher refer to the
        // new activity.
        controller = TestApps.startLauncher();
        launcher = controller.get();
        LauncherState.viewHolder.getPager().setCurrentItem(2, false);
        TestApps.idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong type fails at the caller with a ClassCastException,
        // while a missing id fails here on assertNotNull.
        T found = (T) launcher.findViewById(id);
        assertNotNull(found);
        return found;
    }

    private String lock(String pkg) {
        // For example, "test.app.camera" gives "test.app.camera.MainActivity##test.app.camera".
        String key = pkg + ".MainActivity##" + pkg;
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.addLockedApp(pkg, pkg + ".MainActivity");
        db.close();
        // The same key is added to the static list that setUp empties, and it is returned so a
        // test can check its removal.
        LauncherState.lockedApps.add(key);
        return key;
    }

    private EditText openSearch() {
        // Clicking the searchViewBack view opens the search, which shows the field and sets the
        // static flag checked below.
        view(R.id.searchViewBack).performClick();
        TestApps.idle();
        EditText search = view(R.id.appsearchEt);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertTrue(LauncherState.isAppsSearchOpen);
        return search;
    }

    private void assertSearchClosed() {
        assertFalse(LauncherState.isAppsSearchOpen);
        assertEquals(View.GONE, view(R.id.appsearchEt).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.sideIndex).getVisibility());
        assertEquals(View.GONE, view(R.id.recentApps).getVisibility());
        RecyclerView list = view(R.id.app_list_recycler_view);
        // Eleven adapter items means the full drawer is back, not a filtered list.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /** The drawer cell (icon and label) of the app labelled label. */
    private LinearLayout cell(String label) {
        List<TextView> found = TestApps.findByText(view(R.id.app_list_recycler_view), label);
        // Exactly one match is required, and the label becomes the failure message. The label's
        // parent is taken as the whole cell.
        assertEquals(label, 1, found.size());
        return (LinearLayout) found.get(0).getParent();
    }

    private Menu longPress(String label) {
        // The long click must be consumed, and the popup it showed is taken as the latest one the
        // shadow saw.
        assertTrue(cell(label).performLongClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        return popup.getMenu();
    }

    private void click(android.view.MenuItem item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item's listener is called directly instead of through a touch on the popup, and it
        // must report the click as handled. This holds only for items of the latest popup.
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item));
        TestApps.idle();
    }

    private Intent nextStarted() {
        // Starts are read from the application shadow, so starts made from any context are seen.
        // Each call consumes one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    private void touch(View target, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up land at the same point, at the index's horizontal centre, 50 ms apart, which
        // the index handles as a tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, target.getWidth() / 2f, y, 0);
        target.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, target.getWidth() / 2f, y, 0);
        target.dispatchTouchEvent(up);
        TestApps.idle();
    }

    /** Texts of the side index letters. */
    private static List<String> letters(ViewGroup index) {
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < index.getChildCount(); i++) {
            // Every child of the index is read as a TextView.
            letters.add(((TextView) index.getChildAt(i)).getText().toString());
        }
        return letters;
    }

    /** Labels of the app cells shown in a list of single cells (search results, recent apps). */
    private static List<String> labels(View list) {
        List<String> labels = new ArrayList<>();
        RecyclerView rv = (RecyclerView) list;
        // Only attached children are read, so items scrolled out of view are missing. Child 1 of
        // each cell is read as its label.
        for (int i = 0; i < rv.getChildCount(); i++) {
            labels.add(((TextView) ((ViewGroup) rv.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return labels;
    }
}
