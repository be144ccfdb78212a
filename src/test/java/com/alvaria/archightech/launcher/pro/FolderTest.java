/*
 * Tests a home folder kept in slot 0, using Robolectric. Setup writes a folder tile holding Notes,
 * Phone and Weather Pro into the database and then starts the launcher. Tests open the folder by
 * clicking its slot, which fills LauncherState.dialogContainer. They then act on the folder's
 * tiles, name field, "+" picker and long-press menus, and check the slot's tags, the shown views
 * and what a fresh AppDatabase returns. The helpers reuse static helpers from HomeIconsTest and
 * find shown items by their label text.
 */
package com.alvaria.archightech.launcher.pro;

import static com.alvaria.archightech.launcher.pro.HomeIconsTest.assertLaunched;
import static com.alvaria.archightech.launcher.pro.HomeIconsTest.component;
import static com.alvaria.archightech.launcher.pro.HomeIconsTest.findEditText;
import static com.alvaria.archightech.launcher.pro.HomeIconsTest.slot;
import static com.alvaria.archightech.launcher.pro.HomeIconsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Issue 5: a home folder slot (preview, open, launch, rename, pick apps, remove, delete). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FolderTest {

    /**
     * The folder's apps in stored order; their ids are their positions, 0 to 2.
     */
    private static final List<String> FOLDER = Arrays.asList("Notes", "Phone", "Weather Pro");

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    /** Puts folder "Work" (Notes, Phone, Weather Pro) into home slot 0, then starts the launcher. */
    @Before
    public void startWithFolder() throws Exception {
        // Clears the shared process state before anything is written, so each test starts from the
        // same database and static fields.
        new HomeIconsTest().freshProcessState();
        TestApps.installAll(app);
        AppDatabase db = new AppDatabase(app);
        // Reads the saved tiles and replaces only index 0, so the other slots keep their contents.
        List<AppInfo> tiles = db.getAllApps(app);
        List<AppInfo> items = new ArrayList<>();
        for (String label : FOLDER) {
            // items.size() is read before each add, giving the ids 0, 1 and 2. The key "work" ties
            // each item to the folder.
            items.add(new AppInfo(items.size(), label, component(label).getPackageName(), component(label).getClassName(),
                    LauncherState.TILE_TYPE_APP, "work", null));
        }
        tiles.set(0, new AppInfo(0, "Work", "", "", LauncherState.TILE_TYPE_FOLDER, "work", items));
        db.saveTiles(tiles);
        // The folder name is stored under the same "work" key as the tile and its items.
        db.saveFolderName("work", "Work");
        controller = TestApps.startLauncher();
        launcher = controller.get();
    }

    private View folderSlot() {
        return slot(launcher, 0);
    }

    private ViewGroup open() {
        folderSlot().performClick();
        // An open folder is shown in the shared dialog container, which must be visible after the
        // click.
        TestApps.idle();
        assertEquals(View.VISIBLE, LauncherState.dialogContainer.getVisibility());
        return LauncherState.dialogContainer;
    }

    /** The apps the database holds for the folder. */
    private List<String> stored() {
        List<String> names = new ArrayList<>();
        // A new AppDatabase on each call means the result reflects what was saved, not a cached
        // view. Index 0 is the folder's slot.
        for (AppInfo item : new AppDatabase(app).getAllApps(app).get(0).getFolderList()) {
            names.add(item.getAppName());
        }
        return names;
    }

    private static RecyclerView grid(View root) {
        // Depth-first search that returns the first RecyclerView in child order, or null if there
        // is none.
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = grid(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown row or tile (the label's parent) labelled text. */
    private static View item(String text) {
        // Takes the first match only, and assumes the label's parent is the tappable row or tile.
        return (View) TestApps.findByText(LauncherState.dialogContainer, text).get(0).getParent();
    }

    private static void assertShows(String... labels) {
        for (String label : labels) {
            assertFalse(label, TestApps.findByText(LauncherState.dialogContainer, label).isEmpty());
        }
    }

    /** Taps "+" in the open folder and waits for the picker's list. */
    private RecyclerView openPicker() {
        RecyclerView tiles = grid(LauncherState.dialogContainer);
        // The last attached child of the folder grid is the "+" tile, and its first child is the
        // button.
        ViewGroup plus = (ViewGroup) tiles.getChildAt(tiles.getChildCount() - 1);
        assertEquals(View.VISIBLE, plus.getChildAt(0).getVisibility());
        plus.getChildAt(0).performClick();
        assertTrue(LauncherState.folderOpen);
        // The picker is found under child 1 of the dialog container. until polls because its list
        // fills in after the click.
        RecyclerView picker = grid(LauncherState.dialogContainer.getChildAt(1));
        until(() -> picker.getAdapter() != null && picker.getChildCount() > 0);
        return picker;
    }

    private static boolean checked(String label) {
        // Child 2 of a picker row is read as its checkbox.
        return ((CheckBox) ((ViewGroup) item(label)).getChildAt(2)).isChecked();
    }

    private static int previewIcons(View slot) {
        // The slot's first child holds one view per preview icon, so the count equals the number
        // of previewed apps.
        return ((ViewGroup) ((ViewGroup) slot).getChildAt(0)).getChildCount();
    }

    @Test
    public void folderSlotPreviewsItsAppsAndOpensWithThemAndPlusToLaunchOne() {
        List<Drawable> icons = new ArrayList<>();
        for (String label : FOLDER) {
            // The icons are set before the recreate so the rebuilt slot loads them. assertSame
            // then proves each preview shows exactly the Drawable given for its app, in folder
            // order.
            icons.add(HomeIconsTest.giveIcon(component(label)));
        }
        controller.recreate();
        launcher = controller.get();
        View slot = folderSlot();
        assertEquals(LauncherState.TILE_TYPE_FOLDER, slot.getTag(R.string.TAG_ICON_TYPE));
        assertEquals("Work", slot.getTag(R.string.TAG_APP_NAME));
        ViewGroup preview = (ViewGroup) ((ViewGroup) slot).getChildAt(0);
        assertEquals(3, preview.getChildCount());
        until(() -> ((ImageView) preview.getChildAt(0)).getDrawable() != null
                && ((ImageView) preview.getChildAt(1)).getDrawable() != null
                && ((ImageView) preview.getChildAt(2)).getDrawable() != null);
        for (int i = 0; i < 3; i++) {
            assertSame(icons.get(i), ((ImageView) preview.getChildAt(i)).getDrawable());
        }

        ViewGroup folder = open();
        // While the folder is shown, the pager is made invisible behind it.
        assertEquals(View.INVISIBLE, LauncherState.viewHolder.getPager().getVisibility());
        assertEquals("Work", findEditText(folder).getText().toString());
        assertShows("Notes", "Phone", "Weather Pro");
        RecyclerView tiles = grid(folder);
        // The three apps plus the "+" tile, which sits at position 3 with view type 1.
        assertEquals(4, tiles.getAdapter().getItemCount());
        assertEquals(1, tiles.getAdapter().getItemViewType(3));

        item("Phone").performClick();
        assertLaunched(component("Phone"));
        // Launching from the folder closes it and shows the pager again.
        assertEquals(View.GONE, LauncherState.dialogContainer.getVisibility());
        assertEquals(View.VISIBLE, LauncherState.viewHolder.getPager().getVisibility());
    }

    @Test
    public void renamingTheFolderShowsAndKeepsTheNewName() {
        EditText name = findEditText(open());
        long now = SystemClock.uptimeMillis();
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(name.requestFocus());
        // Back leaves the rename; a new tap starts another.
        name.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(name.isFocused());
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(name.requestFocus());
        // The confirm button is child 1 of the name field's parent, and it shows while a rename is
        // in progress.
        ImageView confirm = (ImageView) ((ViewGroup) name.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        name.setText("Projects");
        confirm.performClick();
        assertTrue(name.isEnabled());
        assertEquals(View.INVISIBLE, confirm.getVisibility());
        assertEquals("Projects", folderSlot().getTag(R.string.TAG_APP_NAME));
        // The new name is saved as the tile's app name in the database, not only on the slot's
        // tag.
        assertEquals("Projects", new AppDatabase(app).getAllApps(app).get(0).getAppName());

        launcher.onBackPressed();
        controller.recreate();
        launcher = controller.get();
        assertEquals("Projects", folderSlot().getTag(R.string.TAG_APP_NAME));
        // Clearing the static app list before building a new Launcher makes the new one load from
        // the database, as a new process would.
        LauncherState.apps = new ArrayList<>();
        controller.pause().stop().destroy();
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The slot appears only once the new launcher has loaded its tiles, so the test polls for
        // it.
        until(() -> folderSlot() != null);
        assertEquals("Projects", findEditText(open()).getText().toString());
    }

    /** Each shown tile's label mapped to its icon (null while it loads); the "+" tile is left out. */
    private static Map<String, Drawable> tileIcons(RecyclerView tiles) {
        Map<String, Drawable> shown = new HashMap<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            ViewGroup tile = (ViewGroup) tiles.getChildAt(i);
            // App tiles have exactly two children, icon holder and label; the "+" tile does not,
            // so it is skipped.
            if (tile.getChildCount() == 2) {
                shown.put(((TextView) tile.getChildAt(1)).getText().toString(),
                        ((ImageView) ((ViewGroup) tile.getChildAt(0)).getChildAt(0)).getDrawable());
            }
        }
        return shown;
    }

    @Test
    public void scrollingABigFolderShowsEachTileWithItsOwnIconOrNoneWhileItLoads() throws Exception {
        Map<String, Drawable> icons = new HashMap<>();
        List<AppInfo> items = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // Forty extra apps, "App 0" to "App 39", each given its own icon, make the folder long
            // enough to scroll.
            ComponentName app40 = TestApps.install(app, "test.app.more" + i, "App " + i);
            icons.put("App " + i, HomeIconsTest.giveIcon(app40));
            items.add(new AppInfo(i, "App " + i, app40.getPackageName(), app40.getClassName(), LauncherState.TILE_TYPE_APP, "work", null));
        }
        AppDatabase db = new AppDatabase(app);
        List<AppInfo> tiles = db.getAllApps(app);
        tiles.set(0, new AppInfo(0, "Work", "", "", LauncherState.TILE_TYPE_FOLDER, "work", items));
        db.saveTiles(tiles);
        // Clears the static app list so the recreated launcher reads the 40-app folder from the
        // database.
        LauncherState.apps = new ArrayList<>();
        controller.recreate();
        launcher = controller.get();
        RecyclerView grid = grid(open());
        until(() -> !tileIcons(grid).containsValue(null));
        // Scrolling by one grid height rebinds recycled tiles to later positions, and the last
        // app, App 39, must then be shown.
        grid.scrollBy(0, grid.getHeight());
        Map<String, Drawable> shown = tileIcons(grid);
        assertTrue(shown.containsKey("App 39"));
        for (Map.Entry<String, Drawable> tile : shown.entrySet()) {
            // A rebound tile may be blank while its icon loads, but it must never show an icon
            // that belongs to another app.
            assertTrue(tile.getKey(), tile.getValue() == null || tile.getValue() == icons.get(tile.getKey()));
        }
        until(() -> !tileIcons(grid).containsValue(null));
        for (Map.Entry<String, Drawable> tile : tileIcons(grid).entrySet()) {
            assertSame(tile.getKey(), icons.get(tile.getKey()), tile.getValue());
        }
    }

    @Test
    public void plusShowsThePickerWithTheFolderAppsCheckedAndUpdateSavesTheChoice() {
        open();
        openPicker();
        // The popup layout stays hidden while the picker is shown.
        assertEquals(View.GONE, LauncherState.popupLayout.getVisibility());
        assertFalse(checked("Alarm"));
        item("Alarm").performClick();
        RecyclerView picker = grid(LauncherState.dialogContainer.getChildAt(1));
        // Scrolls to the end so the rows for the folder's apps, which come after Alarm, are
        // attached when checked looks them up.
        picker.scrollToPosition(picker.getAdapter().getItemCount() - 1);
        TestApps.idle();
        for (String label : FOLDER) {
            assertTrue(label, checked(label));
        }
        item(launcher.getString(R.string.update)).performClick();
        TestApps.idle();
        assertFalse(LauncherState.folderOpen);
        // The saved list is in A to Z order, with Alarm ahead of the original three, not appended
        // after them.
        assertEquals(Arrays.asList("Alarm", "Notes", "Phone", "Weather Pro"), stored());
        assertShows("Work", "Alarm", "Notes", "Phone", "Weather Pro");
        // The slot's preview grows to four icons to match the saved choice.
        assertEquals(4, previewIcons(folderSlot()));
    }

    @Test
    public void backInThePickerSavesTheChoiceAndAnEmptyChoiceLeavesOneApp() {
        open();
        RecyclerView picker = openPicker();
        picker.scrollToPosition(picker.getAdapter().getItemCount() - 1);
        TestApps.idle();
        // Unchecking Phone and then pressing back saves the choice, just as the Update button
        // does.
        item("Phone").performClick();
        launcher.onBackPressed();
        TestApps.idle();
        assertFalse(LauncherState.folderOpen);
        assertEquals(Arrays.asList("Notes", "Weather Pro"), stored());
        assertShows("Notes", "Weather Pro");
        assertTrue(TestApps.findByText(LauncherState.dialogContainer, "Phone").isEmpty());

        picker = openPicker();
        picker.scrollToPosition(picker.getAdapter().getItemCount() - 1);
        TestApps.idle();
        // Unchecks both remaining apps, leaving nothing chosen. After Update the slot becomes a
        // plain app tile for Notes instead of an empty folder.
        item("Notes").performClick();
        item("Weather Pro").performClick();
        item(launcher.getString(R.string.update)).performClick();
        assertEquals(View.GONE, LauncherState.dialogContainer.getVisibility());
        assertEquals(LauncherState.TILE_TYPE_APP, folderSlot().getTag(R.string.TAG_ICON_TYPE));
        HomeIconsTest.assertSlotIs(folderSlot(), "Notes");
    }

    @Test
    public void longPressOnAFolderAppOffersAppInfoAndRemoveUntilTheLastAppTakesTheSlot() {
        open();
        assertTrue(item("Notes").performLongClick());
        // The long-press menu is drawn inside the dialog container, next to the app's own label.
        assertShows("Notes", launcher.getString(R.string.remove_from_folder), launcher.getString(R.string.appInfo));
        item(launcher.getString(R.string.appInfo)).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen is opened for the long-pressed app's package.
        assertEquals("package:test.app.notes", details.getDataString());
        assertEquals(View.GONE, LauncherState.dialogContainer.getVisibility());

        open();
        String remove = launcher.getString(R.string.remove_from_folder);
        item("Notes").performLongClick();
        item(remove).performClick();
        TestApps.idle();
        assertEquals(Arrays.asList("Phone", "Weather Pro"), stored());
        assertShows("Phone", "Weather Pro");
        assertTrue(TestApps.findByText(LauncherState.dialogContainer, "Notes").isEmpty());
        // The slot preview shrinks along with the stored list.
        assertEquals(2, previewIcons(folderSlot()));

        item("Phone").performLongClick();
        item(remove).performClick();
        TestApps.idle();
        assertEquals(Arrays.asList("Weather Pro"), stored());
        item("Weather Pro").performLongClick();
        item(remove).performClick();
        // Removing the last app turns the slot back into that app's tile.
        assertEquals(LauncherState.TILE_TYPE_APP, folderSlot().getTag(R.string.TAG_ICON_TYPE));
        HomeIconsTest.assertSlotIs(folderSlot(), "Weather Pro");
        // The database records the slot as an app tile as well.
        assertEquals(LauncherState.TILE_TYPE_APP, new AppDatabase(app).getAllApps(app).get(0).getIconType());
    }

    @Test
    public void longPressOnTheFolderSlotOffersDeleteWhichLeavesItsFirstApp() {
        assertTrue(folderSlot().performLongClick());
        assertShows(launcher.getString(R.string.delete_folder));
        // Answering no closes the dialog and leaves the slot a folder.
        TestApps.findByText(LauncherState.dialogContainer, launcher.getString(R.string.no)).get(0).performClick();
        assertEquals(View.GONE, LauncherState.dialogContainer.getVisibility());
        assertEquals(LauncherState.TILE_TYPE_FOLDER, folderSlot().getTag(R.string.TAG_ICON_TYPE));

        folderSlot().performLongClick();
        TestApps.findByText(LauncherState.dialogContainer, launcher.getString(R.string.yes)).get(0).performClick();
        assertEquals(View.GONE, LauncherState.dialogContainer.getVisibility());
        // Deleting the folder leaves its first app, Notes, in the slot, both on screen and in the
        // database.
        HomeIconsTest.assertSlotIs(folderSlot(), "Notes");
        AppInfo stored = new AppDatabase(app).getAllApps(app).get(0);
        assertEquals(LauncherState.TILE_TYPE_APP, stored.getIconType());
        assertEquals("Notes", stored.getAppName());
        assertNotNull(folderSlot());
        // The slot now launches Notes directly instead of opening a folder.
        folderSlot().performClick();
        assertLaunched(component("Notes"));
    }
}
