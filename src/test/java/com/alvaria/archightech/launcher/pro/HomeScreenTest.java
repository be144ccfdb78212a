/*
 * Robolectric tests that start the Launcher activity and check the terms gate, the three pager
 * pages and the edit bar that a long press opens. The tests read the launcher's state through
 * static fields on LauncherState, Launcher.settings and TermsDialogView, which the running
 * activity fills in. Every action is followed by TestApps.idle so that posted main-looper work
 * runs before anything is asserted.
 */
package com.alvaria.archightech.launcher.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.dialog.TermsDialogView;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 2: the launcher starts, shows the terms gate, then its three pages and the edit bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void termsGateBlocksBackUntilAcceptedAndStaysAccepted() throws Exception {
        // installAll is used here instead of startLauncher because startLauncher would already
        // accept the terms, and this test needs the gate still open.
        TestApps.installAll(RuntimeEnvironment.getApplication());
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        TestApps.idle();
        Launcher launcher = controller.get();
        SharedPreferences prefs = LauncherUtils.getLauncherPreferences(launcher);
        assertEquals(View.VISIBLE, LauncherState.dialogContainer.getVisibility());

        launcher.onBackPressed();
        TestApps.idle();
        assertEquals(View.VISIBLE, LauncherState.dialogContainer.getVisibility());
        // The default of true means this passes whether the flag is stored as true or was never
        // written, so pressing back must not store it as false.
        assertTrue(prefs.getBoolean("IS_TERM_CONDITION_DIALOG_OPEN", true));

        TermsDialogView.acceptButton.performClick();
        TestApps.idle();
        assertEquals(View.GONE, LauncherState.dialogContainer.getVisibility());
        // With a default of true, this passes only if accepting actually wrote false to the
        // preferences.
        assertFalse(prefs.getBoolean("IS_TERM_CONDITION_DIALOG_OPEN", true));

        // recreate makes a new Launcher instance, so the gate staying hidden here depends on the
        // stored flag rather than on anything held by the old instance.
        controller.recreate();
        TestApps.idle();
        assertEquals(View.GONE, LauncherState.dialogContainer.getVisibility());
    }

    @Test
    public void threePagesShowWidgetsIconsAndTheAppList() throws Exception {
        ActivityController<Launcher> controller = TestApps.startLauncher();
        // The adapter must report exactly three pages, and the pager must start on page 0.
        assertEquals(3, LauncherState.viewHolder.getPager().getAdapter().getCount());
        assertEquals(0, LauncherState.viewHolder.getPager().getCurrentItem());
        assertTrue(Launcher.settings.getClockWidget().isShown());
        assertTrue(Launcher.settings.getDateWidget().isShown());
        assertTrue(Launcher.settings.getBatteryWidget().isShown());
        assertTrue(Launcher.settings.getToggleWidget().isShown());

        // Passing false skips the smooth scroll, so the page becomes current at once without an
        // animation to wait through.
        LauncherState.viewHolder.getPager().setCurrentItem(1, false);
        TestApps.idle();
        assertTrue(Launcher.settings.getMinuteWidget().isShown());
        assertTrue(Launcher.settings.getWidgets().get(0).isShown());

        LauncherState.viewHolder.getPager().setCurrentItem(2, false);
        TestApps.idle();
        RecyclerView list = controller.get().findViewById(R.id.app_list_recycler_view);
        assertNotNull(list);
        assertTrue(list.isShown());
        // "Alarm" is the first of the TestApps labels that startLauncher installs, so it must
        // appear as a shown row of the app list.
        assertFalse(TestApps.findByText(list, "Alarm").isEmpty());
    }

    @Test
    public void longPressShowsTheEditBarAndTappingItRestores() throws Exception {
        ActivityController<Launcher> controller = TestApps.startLauncher();
        Launcher launcher = controller.get();
        View bar = launcher.findViewById(R.id.backgroundSetting);
        ViewGroup page = (ViewGroup) Launcher.settings.getClockWidget().getRootView();
        assertEquals(View.GONE, bar.getVisibility());

        // A long press on the clock widget is what shrinks the background and brings up the bar.
        Launcher.settings.getClockWidget().performLongClick();
        TestApps.idle();
        assertTrue(LauncherState.backgroundShrunk);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNotNull(page);

        // Tapping the bar itself undoes the shrink and hides the bar again.
        bar.performClick();
        TestApps.idle();
        assertFalse(LauncherState.backgroundShrunk);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
