/*
 * Checks that a home app slot starts its app, that a locked app first starts LockScreenActivity
 * and launches only after the right password's result comes back, and that long-pressing a slot
 * opens BindAppActivity whose choice rebinds the slot and survives recreation and a new launcher.
 * Slots are located by walking the view tree for the TAG_ICON_NUM tag, and until pumps the main
 * looper so results posted from worker threads arrive before assertions. The static helpers hold
 * no state of their own; they read Robolectric's application, package manager and main looper.
 */
package com.alvaria.archightech.launcher.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.bindappactivity.BindAppActivity;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockScreenActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedLooper;

/** Issue 5: home app slots launch their app (through the app lock) and can be bound to another app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeIconsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * apps is set to an empty list rather than null, and the folder and icon-selection statics are
     * cleared so no slot or folder from an earlier test is still selected.
     */
    @Before
    public void freshProcessState() {
        // Statics outlive a test in the same class loader; a new process starts without them.
        LauncherState.apps = new ArrayList<>();
        LauncherState.lockedApps = new ArrayList<>();
        LauncherState.pendingIconView = null;
        LauncherState.selectedIconView = null;
        LauncherState.folderOpen = false;
    }

    /** The home slot view whose TAG_ICON_NUM is num, or null. */
    static View slot(View root, int num) {
        // Boxing num lets equals match the Integer tag; a tag of any other type never matches, and
        // the first match found depth-first wins.
        if (Integer.valueOf(num).equals(root.getTag(R.string.TAG_ICON_NUM))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = slot(((ViewGroup) root).getChildAt(i), num);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View slot(Launcher launcher, int num) {
        return slot(launcher.getWindow().getDecorView(), num);
    }

    /** Runs the main looper until cond holds, waiting for posts from worker threads in between. */
    static void until(BooleanSupplier cond) {
        // At most 100 rounds, each idling and then polling up to 50 ms, about five seconds in all;
        // a last idle and the assert fail the test if cond still does not hold.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            TestApps.idle();
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(50);
        }
        TestApps.idle();
        assertTrue(cond.getAsBoolean());
    }

    static ComponentName component(String label) {
        // A label's activity is its package from TestApps followed by ".MainActivity".
        String pkg = TestApps.packageOf(label);
        return new ComponentName(pkg, pkg + ".MainActivity");
    }

    static void assertLaunched(ComponentName expected) {
        // Reads the next activity start recorded on the application and fails if there is none.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(expected, started.getComponent());
    }

    /**
     * Slot 2 holds a test app under "test.app."; tapping it starts that app's activity and sets
     * CAN_SHOW_ADS to true.
     */
    @Test
    public void tappingAnAppSlotLaunchesItsApp() throws Exception {
        Launcher launcher = TestApps.startLauncher().get();
        View slot = slot(launcher, 2);
        assertTrue(slot.isShown());
        String pkg = (String) slot.getTag(R.string.TAG_APP_PACKAGE_NAME);
        assertTrue(pkg.startsWith("test.app."));
        slot.performClick();
        assertLaunched(new ComponentName(pkg, (String) slot.getTag(R.string.TAG_APP_ACTIVITY_NAME)));
        assertTrue(LauncherUtils.getLauncherPreferences(launcher).getBoolean("CAN_SHOW_ADS", false));
    }

    @Test
    public void lockedAppAsksForThePasswordAndOnlyTheRightOneLaunchesIt() throws Exception {
        ActivityController<Launcher> controller = TestApps.startLauncher();
        Launcher launcher = controller.get();
        // The password goes straight into preferences, and the slot's app is added to the database
        // lock list and loaded into LauncherState.lockedApps, which the slot click consults.
        LauncherUtils.getLauncherPreferences(launcher).edit().putString("SAVED_PASSWORD", "2468").apply();
        View slot = slot(launcher, 2);
        String pkg = (String) slot.getTag(R.string.TAG_APP_PACKAGE_NAME);
        String cls = (String) slot.getTag(R.string.TAG_APP_ACTIVITY_NAME);
        AppDatabase db = new AppDatabase(launcher);
        db.addLockedApp(pkg, cls);
        LauncherState.lockedApps = db.getLockedApps();

        slot.performClick();
        // The click starts the lock screen for request 1002; assertSame with the following
        // assertNull shows this is the only start, so the app itself did not launch.
        ShadowActivity.IntentForResult lock = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(1002, lock.requestCode);
        assertEquals(LockScreenActivity.class.getName(), lock.intent.getComponent().getClassName());
        assertSame(lock.intent, shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());

        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock.intent).setup().get();
        EditText input = findEditText(screen.getWindow().getDecorView());
        View done = TestApps.findByText(screen.getWindow().getDecorView(), screen.getString(R.string.done)).get(0);
        // "1111" leaves the screen open, while "2468" finishes it with RESULT_UNLOCKED.
        input.setText("1111");
        done.performClick();
        assertFalse(screen.isFinishing());
        input.setText("2468");
        done.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(LockScreenActivity.RESULT_UNLOCKED, shadowOf(screen).getResultCode());

        // Passing that result back to the launcher is what starts the locked app.
        shadowOf(launcher).receiveResult(lock.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertLaunched(new ComponentName(pkg, cls));
    }

    @Test
    public void longPressPicksAnotherAppForTheSlotAndTheChoiceSurvivesRestarts() throws Exception {
        ActivityController<Launcher> controller = TestApps.startLauncher();
        Launcher launcher = controller.get();
        // Zoom Meet gets its own icon so the later assertSame can prove the slot shows exactly
        // that drawable.
        Drawable zoomIcon = giveIcon(component("Zoom Meet"));
        View slot = slot(launcher, 2);
        assertTrue(slot.performLongClick());
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(BindAppActivity.class.getName(), pick.getComponent().getClassName());

        BindAppActivity picker = Robolectric.buildActivity(BindAppActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.app_list_recycler_view);
        until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The default picker is a 4-column grid with an alphabet side index that includes A and Z.
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        LinearLayout index = picker.findViewById(R.id.sideIndex);
        assertFalse(TestApps.findByText(index, "A").isEmpty());
        assertFalse(TestApps.findByText(index, "Z").isEmpty());

        picker.findViewById(R.id.searchViewBack).performClick();
        ((EditText) picker.findViewById(R.id.appsearchEt)).setText("zoom");
        TestApps.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, index.getVisibility());
        View row = TestApps.findByText(list, "Zoom Meet").get(0);
        ((View) row.getParent()).performClick();
        assertTrue(picker.isFinishing());

        // The slot is rebound in place, keeps the binding through recreate, and a new launcher
        // started after apps is emptied still shows it, so the choice is persisted.
        assertSlotIs(slot(launcher, 2), "Zoom Meet");
        assertSame(zoomIcon, iconOf(slot(launcher, 2)));
        controller.recreate();
        TestApps.idle();
        assertSlotIs(slot(controller.get(), 2), "Zoom Meet");

        LauncherState.apps = new ArrayList<>();
        controller.pause().stop().destroy();
        Launcher fresh = Robolectric.buildActivity(Launcher.class).setup().get();
        until(() -> slot(fresh, 2) != null);
        assertSlotIs(slot(fresh, 2), "Zoom Meet");
    }

    @Test
    public void pickerInListModeLeftWithBackKeepsTheSlot() throws Exception {
        Launcher launcher = TestApps.startLauncher().get();
        // LIST_TYPE makes the picker a 1-column list; leaving it with back keeps the slot's app on
        // screen and in the database.
        LauncherUtils.getLauncherPreferences(launcher).edit().putString("LIST_SELECTED_TYPE", "LIST_TYPE").apply();
        View slot = slot(launcher, 2);
        String before = (String) slot.getTag(R.string.TAG_APP_NAME);
        slot.performLongClick();
        BindAppActivity picker = Robolectric.buildActivity(BindAppActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        RecyclerView list = picker.findViewById(R.id.app_list_recycler_view);
        until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(before, slot(launcher, 2).getTag(R.string.TAG_APP_NAME));
        AppDatabase db = new AppDatabase(launcher);
        assertEquals(before, db.getAllApps(launcher).get(2).getAppName());
    }

    /** Gives the app its own launcher icon and returns it. */
    static Drawable giveIcon(ComponentName component) {
        // addActivityIfNotPresent registers the activity, and addDrawableResolution maps its
        // package and icon id to this drawable, so loading the icon yields the same object.
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo info = spm.addActivityIfNotPresent(component);
        info.icon = 0x01080093; // any id: the package manager resolves it to the drawable below
        Drawable icon = new ColorDrawable(0xFF3366CC);
        spm.addDrawableResolution(component.getPackageName(), info.icon, icon);
        return icon;
    }

    /** The drawable of the slot's icon image (slot, shape, image). */
    static Drawable iconOf(View slot) {
        // Assumes the slot's first child is the shape and the shape's first child is the
        // ImageView.
        View shape = ((ViewGroup) slot).getChildAt(0);
        return ((ImageView) ((ViewGroup) shape).getChildAt(0)).getDrawable();
    }

    static void assertSlotIs(View slot, String label) {
        // All three tags must match: name, package and activity.
        assertEquals(label, slot.getTag(R.string.TAG_APP_NAME));
        assertEquals(component(label).getPackageName(), slot.getTag(R.string.TAG_APP_PACKAGE_NAME));
        assertEquals(component(label).getClassName(), slot.getTag(R.string.TAG_APP_ACTIVITY_NAME));
    }

    static EditText findEditText(View root) {
        // Depth-first search returning the first EditText, or null if the tree has none.
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
