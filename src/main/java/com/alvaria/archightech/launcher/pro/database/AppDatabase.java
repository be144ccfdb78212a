/*
 * Stores the launcher's state in one SQLite file that is reached through a single static
 * SQLiteOpenHelper. Every public method gets its connection from db(), which opens lazily, so any
 * method also works before open() or after close(). getAllApps first seeds missing home slots from
 * the installed apps through ensureSlots. It then joins the slot rows with the folder names and
 * each folder's items. Most writes that touch several rows run inside one transaction, and
 * saveTiles rewrites every slot row at once. The quotes table is filled with DEFAULT_QUOTES when
 * the tables are created, and again whenever fillQuotes finds it empty.
 */
package com.alvaria.archightech.launcher.pro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvaria.archightech.launcher.pro.folder.AppItem;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.model.AppLoader;
import com.alvaria.archightech.launcher.pro.notes.Note;
import com.alvaria.archightech.launcher.pro.quote.Quote;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The launcher's database: the home slots (app and folder rows), folder items and names, recently
 * launched apps, the hidden and the locked app sets ("activity##package" keys), notes and quotes.
 * Use as new AppDatabase(ctx), open(), calls, close(). All instances share one connection per
 * application, so a close() on one thread does not cut off another.
 */
public class AppDatabase {

    /**
     * The file name the helper opens; a different name starts from an empty database that onCreate
     * builds again.
     */
    public static final String DATABASE_NAME = "launcher.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, whose body is empty, so any change to
     * the schema has to be written there.
     */
    private static final int DATABASE_VERSION = 1;

    /** Number of slots the home pages place (HomeLayoutBuilder uses apps 0..9). */
    public static final int HOME_SLOT_COUNT = 10;
    /** How many recently launched apps are kept. */
    private static final int RECENT_LIMIT = 20;

    // Home slots: one row per slot number; a folder slot has slot_type TILE_TYPE_FOLDER and a key.
    static final String TABLE_SLOTS = "home_slots";
    /**
     * Primary key of home_slots, so each slot number has at most one row and CONFLICT_REPLACE
     * overwrites that slot's row.
     */
    static final String COL_SLOT = "slot_number";
    static final String COL_APP_NAME = "app_name";
    static final String COL_PACKAGE = "package_name";
    static final String COL_ACTIVITY = "activity_name";
    /**
     * Holds LauncherState.TILE_TYPE_APP or TILE_TYPE_FOLDER and is NOT NULL; getAllApps treats any
     * value other than the folder type as an app.
     */
    static final String COL_SLOT_TYPE = "slot_type";
    /**
     * App slots always store "" here (see appSlotValues); folder slots store the key that links
     * them to folder_items and folder_names.
     */
    static final String COL_FOLDER_KEY = "folder_key";
    // Apps inside folders
    static final String TABLE_FOLDER_ITEMS = "folder_items";
    /**
     * Position inside one folder, with no unique constraint; new items get MAX+1 from
     * nextItemIndex, and removals leave gaps.
     */
    static final String COL_ITEM_INDEX = "item_index";
    // Folder names
    static final String TABLE_FOLDER_NAMES = "folder_names";
    /**
     * folder_names is keyed by folder_key, so each folder has one stored name.
     */
    static final String COL_FOLDER_NAME = "folder_name";
    // Recently launched apps
    static final String TABLE_RECENT = "recent_apps";
    /**
     * Milliseconds from System.currentTimeMillis; recent rows sort by this, then by _id when two
     * launches share a time.
     */
    static final String COL_LAUNCH_TIME = "launch_time";
    // Hidden apps (left out of the drawer) and locked apps (launch through the lock screen)
    static final String TABLE_HIDDEN = "hidden_apps";
    static final String TABLE_LOCKED = "locked_apps";
    /**
     * Primary key of both hidden_apps and locked_apps, so a key appears at most once in each set.
     */
    static final String COL_APP_KEY = "app_key";
    // Notes
    static final String TABLE_NOTES = "notes";
    /**
     * AUTOINCREMENT id in folder_items, recent_apps, notes and quotes; ids are not reused after
     * rows are deleted.
     */
    static final String COL_ID = "_id";
    static final String COL_TITLE = "title";
    static final String COL_DESCRIPTION = "description";
    // Quotes
    static final String TABLE_QUOTES = "quotes";
    static final String COL_QUOTE_TEXT = "quote_text";
    static final String COL_AUTHOR = "author_name";

    /** The quotes the quote page starts with and returns to on reset: {text, author}. */
    private static final String[][] DEFAULT_QUOTES = {
            {"Dream, dream, dream. Dreams transform into thoughts and thoughts result in action.", "A. P. J. Abdul Kalam"},
            {"Whatever you are, be a good one.", "Abraham Lincoln"},
            {"Imagination is more important than knowledge.", "Albert Einstein"},
            {"We are what we repeatedly do. Excellence, then, is not an act, but a habit.", "Aristotle"},
            {"Well done is better than well said.", "Benjamin Franklin"},
            {"Be water, my friend.", "Bruce Lee"},
            {"Peace comes from within. Do not seek it without.", "Buddha"},
            {"When something is important enough, you do it even if the odds are not in your favor.", "Elon Musk"},
            {"Whether you think you can, or you think you can't, you're right.", "Henry Ford"},
            {"Discipline is the bridge between goals and accomplishment.", "Jim Rohn"},
            {"Be the change that you wish to see in the world.", "Mahatma Gandhi"},
            {"Darkness cannot drive out darkness; only light can do that.", "Martin Luther King Jr"},
            {"Peace begins with a smile.", "Mother Teresa"},
            {"Whatever the mind can conceive and believe, it can achieve.", "Napoleon Hill"},
            {"It always seems impossible until it's done.", "Nelson Mandela"},
            {"Be yourself; everyone else is already taken.", "Oscar Wilde"},
            {"The beginning is the most important part of the work.", "Plato"},
            {"In three words I can sum up everything I've learned about life: it goes on.", "Robert Frost"},
            {"Talent is cheaper than table salt.", "Stephen King"},
            {"Stay hungry, stay foolish.", "Steve Jobs"},
            {"Arise, awake, and stop not till the goal is reached.", "Swami Vivekananda"},
            {"Genius is one percent inspiration and ninety-nine percent perspiration.", "Thomas Edison"},
            {"Keep your face always toward the sunshine, and shadows will fall behind you.", "Walt Whitman"},
            {"We know what we are, but know not what we may be.", "William Shakespeare"}
    };

    /**
     * Process-wide helper, read and replaced only inside the synchronized helper(), so threads
     * creating it at the same time end up with a single instance.
     */
    private static DatabaseHelper sharedHelper;

    /**
     * The application context whenever one exists; every instance then passes the same object to
     * helper(), which keeps one shared helper.
     */
    private final Context context;
    /**
     * Null until open() or the first db() call; close() sets it back to null.
     */
    private SQLiteDatabase db;

    public AppDatabase(Context context) {
        // Falls back to the given context when getApplicationContext() returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first call on a new file creates it and runs DatabaseHelper.onCreate, which builds every
     * table and inserts the default quotes.
     */
    public void open() {
        db = helper(context).getWritableDatabase();
    }

    /**
     * Releases this instance's handle. The shared connection stays open for other instances.
     */
    public void close() {
        // Only drops this instance's reference; the next method call reopens through db(), so a
        // closed instance can still be used.
        db = null;
    }

    private static synchronized DatabaseHelper helper(Context appContext) {
        // Compares context objects by identity; with application contexts the helper is built
        // once, and any other object closes the current helper before a new one is made.
        if (sharedHelper == null || sharedHelper.appContext != appContext) {
            if (sharedHelper != null) {
                sharedHelper.close();
            }
            sharedHelper = new DatabaseHelper(appContext);
        }
        return sharedHelper;
    }

    /**
     * Every query and write goes through here, so callers never see a null database even if they
     * skipped open().
     */
    private SQLiteDatabase db() {
        if (db == null) {
            open();
        }
        return db;
    }

    /**
     * Activity first: key("p.app", "p.app.Main") gives "p.app.Main##p.app"; a null argument is
     * concatenated as the text "null".
     */
    private static String key(String pkgName, String activityName) {
        return activityName + "##" + pkgName;
    }

    /**
     * Returns null both when the cursor lacks the column (getColumnIndex gives -1) and when the
     * stored value is NULL.
     */
    private static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    /**
     * Returns 0 for a missing column or a NULL value, so callers cannot tell those cases from a
     * stored 0.
     */
    private static int integer(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    // ---------------------------------------------------------------------------------------
    // Home slots and folders
    // ---------------------------------------------------------------------------------------

    /**
     * The home slots in slot order, numbered 0..N-1. A folder slot carries its name (as app name),
     * its key (getIconKey) and its apps (getFolderList, item index as icon number). On first use,
     * or when fewer than HOME_SLOT_COUNT slots exist, the missing slots are filled from the
     * installed launchable apps (repeating them when there are fewer apps than slots).
     */
    public List<AppInfo> getAllApps(Context context) {
        // Seeding comes first, so the very first call already returns filled slots instead of an
        // empty list.
        ensureSlots(context);
        SQLiteDatabase database = db();

        // All folder names are read in one query up front rather than one lookup per folder slot.
        Map<String, String> folderNames = new HashMap<>();
        Cursor names = database.query(TABLE_FOLDER_NAMES, null, null, null, null, null, null);
        try {
            while (names.moveToNext()) {
                folderNames.put(str(names, COL_FOLDER_KEY), str(names, COL_FOLDER_NAME));
            }
        } finally {
            names.close();
        }

        List<AppInfo> slots = new ArrayList<>();
        // Each AppInfo takes its slot number from its row, so the list position equals the slot
        // only when the numbers have no gaps.
        Cursor c = database.query(TABLE_SLOTS, null, null, null, null, null, COL_SLOT + " ASC");
        try {
            while (c.moveToNext()) {
                int slot = integer(c, COL_SLOT);
                String type = str(c, COL_SLOT_TYPE);
                String folderKey = str(c, COL_FOLDER_KEY);
                if (folderKey == null) {
                    // Normalised to "" so the name lookup, loadFolderItems and the AppInfo never
                    // receive a null key.
                    folderKey = "";
                }
                if (LauncherState.TILE_TYPE_FOLDER.equals(type)) {
                    // containsKey rather than a null check, because a stored name may itself be
                    // NULL; with no folder_names row, the slot's app_name column is used instead.
                    String name = folderNames.containsKey(folderKey) ? folderNames.get(folderKey) : str(c, COL_APP_NAME);
                    // One extra query per folder slot loads that folder's items.
                    slots.add(new AppInfo(slot, name, str(c, COL_PACKAGE), str(c, COL_ACTIVITY),
                            LauncherState.TILE_TYPE_FOLDER, folderKey, loadFolderItems(folderKey)));
                } else {
                    // App slots carry no folder list (null), but do keep the stored key, normally
                    // "".
                    slots.add(new AppInfo(slot, str(c, COL_APP_NAME), str(c, COL_PACKAGE), str(c, COL_ACTIVITY),
                            LauncherState.TILE_TYPE_APP, folderKey, null));
                }
            }
        } finally {
            c.close();
        }
        return slots;
    }

    /**
     * The same slot rows as getAllApps (the settings screen keeps them as LauncherState.cachedApps).
     */
    public List<AppInfo> getApps() {
        // Uses the context kept by the constructor, which is the application context when
        // available.
        return getAllApps(context);
    }

    private List<AppInfo> loadFolderItems(String folderKey) {
        List<AppInfo> items = new ArrayList<>();
        // Each item's icon number is its stored item_index, so after a removal the numbers can
        // skip, for example 0 and 2.
        Cursor c = db().query(TABLE_FOLDER_ITEMS, null, COL_FOLDER_KEY + " = ?", new String[]{folderKey},
                null, null, COL_ITEM_INDEX + " ASC");
        try {
            while (c.moveToNext()) {
                items.add(new AppInfo(integer(c, COL_ITEM_INDEX), str(c, COL_APP_NAME), str(c, COL_PACKAGE),
                        str(c, COL_ACTIVITY), LauncherState.TILE_TYPE_APP, folderKey, null));
            }
        } finally {
            c.close();
        }
        return items;
    }

    private void ensureSlots(Context context) {
        SQLiteDatabase database = db();
        // Collects the slot numbers that already have rows; the rows themselves are not read.
        HashSet<Integer> present = new HashSet<>();
        Cursor c = database.query(TABLE_SLOTS, new String[]{COL_SLOT}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                present.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        // This counts rows, not the numbers 0..9, so ten or more rows of any slot numbers skip
        // seeding.
        if (present.size() >= HOME_SLOT_COUNT) {
            return;
        }
        List<AppInfo> installed = new AppLoader().load(context);
        if (installed.isEmpty()) {
            // With no launchable apps nothing is written, and the next getAllApps tries to seed
            // again.
            return;
        }
        // One transaction, so either every missing slot is seeded or none is.
        database.beginTransaction();
        try {
            for (int slot = 0; slot < HOME_SLOT_COUNT; slot++) {
                if (present.contains(slot)) {
                    continue;
                }
                // Apps repeat by modulo: with 3 installed apps and no rows, slots 0..9 get apps
                // 0,1,2,0,1,2,0,1,2,0 (9 % 3 = 0); a single missing slot 5 gets app 5 % 3 = 2.
                AppInfo app = installed.get(slot % installed.size());
                database.insertWithOnConflict(TABLE_SLOTS, null,
                        appSlotValues(slot, app.getAppName(), app.getPackageName(), app.getActivityName()),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Builds a complete app-slot row: type TILE_TYPE_APP and folder key "", so a replaced folder
     * slot leaves no key behind.
     */
    private static ContentValues appSlotValues(int slot, String appName, String pkgName, String activityName) {
        ContentValues values = new ContentValues();
        values.put(COL_SLOT, slot);
        values.put(COL_APP_NAME, appName);
        values.put(COL_PACKAGE, pkgName);
        values.put(COL_ACTIVITY, activityName);
        values.put(COL_SLOT_TYPE, LauncherState.TILE_TYPE_APP);
        values.put(COL_FOLDER_KEY, "");
        return values;
    }

    /**
     * Binds slot iconNumber to an app (the slot becomes an app slot). If it was a folder, the
     * folder's items and name go with it.
     */
    public void updateApp(Context context, int iconNumber, String appName, String pkgName, String activityName) {
        SQLiteDatabase database = db();
        // Reading the old slot, deleting its folder and replacing the row happen together, so a
        // failure leaves the slot as it was.
        database.beginTransaction();
        try {
            String oldFolderKey = null;
            Cursor c = database.query(TABLE_SLOTS, new String[]{COL_SLOT_TYPE, COL_FOLDER_KEY}, COL_SLOT + " = ?",
                    new String[]{String.valueOf(iconNumber)}, null, null, null);
            try {
                // A missing row or an app row leaves oldFolderKey null, and nothing besides the
                // slot row is touched.
                if (c.moveToFirst() && LauncherState.TILE_TYPE_FOLDER.equals(c.getString(0))) {
                    oldFolderKey = c.getString(1);
                }
            } finally {
                c.close();
            }
            // The empty key is skipped, so an app slot's "" key never triggers deletes.
            if (oldFolderKey != null && oldFolderKey.length() > 0) {
                deleteFolder(database, oldFolderKey);
            }
            // Creates the row if slot iconNumber had none, or overwrites it; any slot number is
            // accepted, not only 0..9.
            database.insertWithOnConflict(TABLE_SLOTS, null, appSlotValues(iconNumber, appName, pkgName, activityName),
                    SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Turns folder slot iconNumber into a plain app slot and drops folder folderKey's items and
     * name.
     */
    public void updateIconFolder(int iconNumber, String appName, String pkgName, String activityName, String folderKey) {
        SQLiteDatabase database = db();
        database.beginTransaction();
        try {
            // The key comes from the caller, and the slot's current type is not checked; null
            // skips the delete, while "" still deletes items and names stored under "".
            if (folderKey != null) {
                deleteFolder(database, folderKey);
            }
            database.insertWithOnConflict(TABLE_SLOTS, null, appSlotValues(iconNumber, appName, pkgName, activityName),
                    SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Leaves the slot row in place; both callers then overwrite it with an app row in the same
     * transaction.
     */
    private static void deleteFolder(SQLiteDatabase database, String folderKey) {
        database.delete(TABLE_FOLDER_ITEMS, COL_FOLDER_KEY + " = ?", new String[]{folderKey});
        database.delete(TABLE_FOLDER_NAMES, COL_FOLDER_KEY + " = ?", new String[]{folderKey});
    }

    /**
     * Removes the item with index itemIndex from folder folderKey. The other items keep their
     * indices, since apps still held in memory refer to them.
     */
    public void removeFolderItem(int itemIndex, String folderKey) {
        // Indices are not renumbered: items 0,1,2 with 1 removed leave 0 and 2, and the next
        // insertFolderItems gives 3 because it takes MAX+1. A null key is bound as the text
        // "null".
        db().delete(TABLE_FOLDER_ITEMS, COL_FOLDER_KEY + " = ? AND " + COL_ITEM_INDEX + " = ?",
                new String[]{String.valueOf(folderKey), String.valueOf(itemIndex)});
    }

    /**
     * Stores (inserts or replaces) the name of folder folderKey.
     */
    public void saveFolderName(String folderKey, String folderName) {
        SQLiteDatabase database = db();
        ContentValues values = new ContentValues();
        values.put(COL_FOLDER_KEY, folderKey);
        values.put(COL_FOLDER_NAME, folderName);
        // Replace on the folder_key primary key, so renaming swaps the one stored name.
        database.insertWithOnConflict(TABLE_FOLDER_NAMES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        ContentValues slotValues = new ContentValues();
        slotValues.put(COL_APP_NAME, folderName);
        // The name is mirrored into app_name of folder-type slot rows with this key, so
        // getAllApps' fallback matches; these two writes are not in a transaction.
        database.update(TABLE_SLOTS, slotValues, COL_FOLDER_KEY + " = ? AND " + COL_SLOT_TYPE + " = ?",
                new String[]{String.valueOf(folderKey), LauncherState.TILE_TYPE_FOLDER});
    }

    /**
     * Deletes every item of folder folderKey (its name and slot stay).
     */
    public void clearFolder(String folderKey) {
        // With every item gone, MAX is NULL and the next insertFolderItems numbers this folder
        // from 0 again.
        db().delete(TABLE_FOLDER_ITEMS, COL_FOLDER_KEY + " = ?", new String[]{String.valueOf(folderKey)});
    }

    /**
     * Appends the items to the folders named by their icon keys, indexed in list order after any
     * items already there.
     */
    public void insertFolderItems(List<AppItem> items) {
        if (items == null) {
            return;
        }
        SQLiteDatabase database = db();
        // Caches the next index per folder, so only the first item of each folder queries MAX;
        // later items just count up.
        Map<String, Integer> nextIndex = new HashMap<>();
        database.beginTransaction();
        try {
            for (AppItem item : items) {
                String folderKey = item.getIconKey();
                if (folderKey == null) {
                    // Items without a key are skipped and use up no index.
                    continue;
                }
                Integer index = nextIndex.get(folderKey);
                if (index == null) {
                    // Example: folder f holds 0..2 and items [a(f), b(g), c(f)] arrive with g
                    // empty: a gets 3, b gets 0, c gets 4.
                    index = nextItemIndex(database, folderKey);
                }
                ContentValues values = new ContentValues();
                values.put(COL_FOLDER_KEY, folderKey);
                values.put(COL_ITEM_INDEX, index);
                values.put(COL_APP_NAME, item.getAppName());
                values.put(COL_PACKAGE, item.getPackageName());
                values.put(COL_ACTIVITY, item.getActivityName());
                // A plain insert; item_index has no unique constraint, so the cached counter is
                // what keeps the indices of one call apart.
                database.insert(TABLE_FOLDER_ITEMS, null, values);
                nextIndex.put(folderKey, index + 1);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * MAX over one folder's items; SQLite gives NULL for a folder with no rows, which becomes 0.
     */
    private static int nextItemIndex(SQLiteDatabase database, String folderKey) {
        Cursor c = database.rawQuery("SELECT MAX(" + COL_ITEM_INDEX + ") FROM " + TABLE_FOLDER_ITEMS
                + " WHERE " + COL_FOLDER_KEY + " = ?", new String[]{folderKey});
        try {
            // isNull guards the empty-folder case, where moveToFirst still succeeds on one NULL
            // row.
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getInt(0) + 1;
            }
            return 0;
        } finally {
            c.close();
        }
    }

    /**
     * Writes the whole slot list back: slot i is tiles.get(i); a folder tile also rewrites its
     * items (indexed in list order, "ADD" entries skipped) and keeps its name.
     */
    public void saveTiles(List<AppInfo> tiles) {
        // A null list changes nothing, while an empty list deletes every slot row, and the next
        // getAllApps seeds them again.
        if (tiles == null) {
            return;
        }
        SQLiteDatabase database = db();
        database.beginTransaction();
        try {
            // Every row goes first, so slots beyond tiles.size() disappear; folder_items and
            // folder_names rows of folders no longer listed are kept.
            database.delete(TABLE_SLOTS, null, null);
            for (int i = 0; i < tiles.size(); i++) {
                AppInfo tile = tiles.get(i);
                if (LauncherState.TILE_TYPE_FOLDER.equals(tile.getIconType())) {
                    // Same null-to-"" rule as getAllApps, so reading and writing use the same key.
                    String folderKey = tile.getIconKey() == null ? "" : tile.getIconKey();
                    ContentValues values = new ContentValues();
                    values.put(COL_SLOT, i);
                    // Only app_name in the slot row is written; folder_names is untouched, and
                    // getAllApps shows the stored name whenever one exists.
                    values.put(COL_APP_NAME, tile.getAppName());
                    values.put(COL_PACKAGE, tile.getPackageName());
                    values.put(COL_ACTIVITY, tile.getActivityName());
                    values.put(COL_SLOT_TYPE, LauncherState.TILE_TYPE_FOLDER);
                    values.put(COL_FOLDER_KEY, folderKey);
                    database.insert(TABLE_SLOTS, null, values);
                    // This folder's items are replaced completely; if two tiles share a key, the
                    // later tile's children are what remain.
                    database.delete(TABLE_FOLDER_ITEMS, COL_FOLDER_KEY + " = ?", new String[]{folderKey});
                    List<AppInfo> children = tile.getFolderList();
                    // Counts only stored children, so indices are compact: children [A, ADD, B]
                    // are stored as A=0 and B=1.
                    int index = 0;
                    if (children != null) {
                        for (AppInfo child : children) {
                            if ("ADD".equals(child.getIconType())) {
                                continue;
                            }
                            ContentValues item = new ContentValues();
                            item.put(COL_FOLDER_KEY, folderKey);
                            item.put(COL_ITEM_INDEX, index++);
                            item.put(COL_APP_NAME, child.getAppName());
                            item.put(COL_PACKAGE, child.getPackageName());
                            item.put(COL_ACTIVITY, child.getActivityName());
                            database.insert(TABLE_FOLDER_ITEMS, null, item);
                        }
                    }
                } else {
                    // Any tile not of folder type, including a null type, is stored as an app
                    // slot; a plain insert is enough because the table was just emptied.
                    database.insert(TABLE_SLOTS, null,
                            appSlotValues(i, tile.getAppName(), tile.getPackageName(), tile.getActivityName()));
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Recently launched apps
    // ---------------------------------------------------------------------------------------

    /**
     * Records a launch: the app moves to the front of the recent apps (oldest beyond the limit
     * are dropped).
     */
    public void insertApp(Context context, String appName, String pkgName, String activityName) {
        SQLiteDatabase database = db();
        // Delete, insert and prune run together, so the list never holds a duplicate or more than
        // RECENT_LIMIT rows between them.
        database.beginTransaction();
        try {
            // Drops earlier entries of the same package and activity, so each app appears once;
            // null values are bound as the text "null".
            database.delete(TABLE_RECENT, COL_PACKAGE + " = ? AND " + COL_ACTIVITY + " = ?",
                    new String[]{String.valueOf(pkgName), String.valueOf(activityName)});
            ContentValues values = new ContentValues();
            values.put(COL_APP_NAME, appName);
            values.put(COL_PACKAGE, pkgName);
            values.put(COL_ACTIVITY, activityName);
            values.put(COL_LAUNCH_TIME, System.currentTimeMillis());
            database.insert(TABLE_RECENT, null, values);
            // Keeps the RECENT_LIMIT newest rows, with _id breaking ties in launch time; after a
            // 21st distinct app is added, the oldest row is deleted.
            database.execSQL("DELETE FROM " + TABLE_RECENT + " WHERE " + COL_ID + " NOT IN (SELECT " + COL_ID
                    + " FROM " + TABLE_RECENT + " ORDER BY " + COL_LAUNCH_TIME + " DESC, " + COL_ID
                    + " DESC LIMIT ?)", new Object[]{RECENT_LIMIT});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The recently launched apps, newest first, without icons (the strip loads the icons of the
     * few it shows). Apps uninstalled since are included (the drawer removes them with deleteApp).
     */
    public List<com.alvaria.archightech.launcher.pro.appslistview.AppInfo> getRecentApps(Context context) {
        List<com.alvaria.archightech.launcher.pro.appslistview.AppInfo> recent = new ArrayList<>();
        // Same order as the pruning step, so the list matches what was kept.
        Cursor c = db().query(TABLE_RECENT, null, null, null, null, null,
                COL_LAUNCH_TIME + " DESC, " + COL_ID + " DESC");
        try {
            while (c.moveToNext()) {
                // This is the appslistview AppInfo, not the model AppInfo used for slots; only the
                // name, package and activity are set.
                com.alvaria.archightech.launcher.pro.appslistview.AppInfo app =
                        new com.alvaria.archightech.launcher.pro.appslistview.AppInfo();
                app.setAppName(str(c, COL_APP_NAME));
                app.setPackageName(str(c, COL_PACKAGE));
                app.setActivityName(str(c, COL_ACTIVITY));
                recent.add(app);
            }
        } finally {
            c.close();
        }
        return recent;
    }

    /**
     * Removes every recent-apps entry of the package.
     */
    public void deleteApp(String pkgName) {
        // Removes every activity of the package, unlike insertApp, which matches package and
        // activity together.
        db().delete(TABLE_RECENT, COL_PACKAGE + " = ?", new String[]{String.valueOf(pkgName)});
    }

    // ---------------------------------------------------------------------------------------
    // Hidden apps: the set the drawer leaves out ("activity##package")
    // ---------------------------------------------------------------------------------------

    public HashSet<String> getHiddenKeys() {
        // The keys as stored, in "activity##package" form, in a new set on each call.
        return readKeys(TABLE_HIDDEN);
    }

    public void addHiddenApp(String pkgName, String activityName) {
        // Adding a key that is already present is ignored (see addKey).
        addKey(TABLE_HIDDEN, key(pkgName, activityName));
    }

    public void removeHiddenApp(String pkgName, String activityName) {
        // Builds the same key as when adding, so both package and activity must match exactly.
        db().delete(TABLE_HIDDEN, COL_APP_KEY + " = ?", new String[]{key(pkgName, activityName)});
    }

    public void clearHiddenApps() {
        db().delete(TABLE_HIDDEN, null, null);
    }

    // ---------------------------------------------------------------------------------------
    // Locked apps: launched and uninstalled through the lock screen ("activity##package")
    // ---------------------------------------------------------------------------------------

    public List<String> getLockedApps() {
        // Copied out of a HashSet, so the list order is not defined.
        return new ArrayList<>(readKeys(TABLE_LOCKED));
    }

    public void addLockedApp(String pkgName, String activityName) {
        addKey(TABLE_LOCKED, key(pkgName, activityName));
    }

    public void removeLockedApp(String pkgName, String activityName) {
        db().delete(TABLE_LOCKED, COL_APP_KEY + " = ?", new String[]{key(pkgName, activityName)});
    }

    public void clearLockedApps() {
        db().delete(TABLE_LOCKED, null, null);
    }

    private HashSet<String> readKeys(String table) {
        HashSet<String> keys = new HashSet<>();
        // Only app_key is selected, so column 0 is that key.
        Cursor c = db().query(table, new String[]{COL_APP_KEY}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return keys;
    }

    private void addKey(String table, String appKey) {
        ContentValues values = new ContentValues();
        values.put(COL_APP_KEY, appKey);
        // CONFLICT_IGNORE leaves an existing key unchanged instead of throwing on the primary key.
        db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // ---------------------------------------------------------------------------------------
    // Reset
    // ---------------------------------------------------------------------------------------

    /**
     * Back to the first-run state of the home: slots (re-seeded on the next getAllApps), folders
     * and recent apps are cleared. Notes, quotes and the hidden and locked sets are not touched.
     */
    public void resetDefaults() {
        SQLiteDatabase database = db();
        // One transaction, so all four tables are cleared together or not at all.
        database.beginTransaction();
        try {
            database.delete(TABLE_SLOTS, null, null);
            database.delete(TABLE_FOLDER_ITEMS, null, null);
            database.delete(TABLE_FOLDER_NAMES, null, null);
            database.delete(TABLE_RECENT, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Restores the default quotes.
     */
    public void resetQuotes() {
        SQLiteDatabase database = db();
        database.beginTransaction();
        try {
            // AUTOINCREMENT ids keep counting after the delete, so the reinserted quotes get new,
            // higher ids but stay in array order.
            database.delete(TABLE_QUOTES, null, null);
            insertDefaultQuotes(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Quotes
    // ---------------------------------------------------------------------------------------

    /**
     * Appends every stored quote to the list (the defaults are stored first if none are).
     */
    public void fillQuotes(ArrayList<Quote> quotes) {
        // A null list is ignored; otherwise quotes are appended without clearing, so a second call
        // adds every quote again.
        if (quotes == null) {
            return;
        }
        SQLiteDatabase database = db();
        // An empty table is refilled with the defaults before reading, so the list always receives
        // at least the default quotes.
        if (android.database.DatabaseUtils.queryNumEntries(database, TABLE_QUOTES) == 0) {
            resetQuotes();
        }
        // _id ascending gives insertion order, which for defaults is the DEFAULT_QUOTES order.
        Cursor c = database.query(TABLE_QUOTES, null, null, null, null, null, COL_ID + " ASC");
        try {
            while (c.moveToNext()) {
                quotes.add(new Quote(str(c, COL_QUOTE_TEXT), str(c, COL_AUTHOR)));
            }
        } finally {
            c.close();
        }
    }

    /**
     * No transaction of its own; both callers run it inside one (resetQuotes' and onCreate's).
     */
    private static void insertDefaultQuotes(SQLiteDatabase database) {
        for (String[] quote : DEFAULT_QUOTES) {
            ContentValues values = new ContentValues();
            values.put(COL_QUOTE_TEXT, quote[0]);
            values.put(COL_AUTHOR, quote[1]);
            database.insert(TABLE_QUOTES, null, values);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Notes
    // ---------------------------------------------------------------------------------------

    /**
     * Clears the list and refills it with every note, newest first.
     */
    public void loadNotes(ArrayList<Note> notes) {
        // A null list is ignored; otherwise its contents are replaced, unlike fillQuotes, which
        // appends.
        if (notes == null) {
            return;
        }
        notes.clear();
        // Newest first relies on _id growing with every insert, which AUTOINCREMENT guarantees.
        Cursor c = db().query(TABLE_NOTES, null, null, null, null, null, COL_ID + " DESC");
        try {
            while (c.moveToNext()) {
                Note note = new Note();
                // _id is never NULL, so integer's 0 fallback does not occur here.
                note.setId(integer(c, COL_ID));
                note.setTitle(str(c, COL_TITLE));
                note.setDescription(str(c, COL_DESCRIPTION));
                notes.add(note);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Stores a note: id -1 inserts a new note, any other id updates that note.
     */
    public void saveNote(int id, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(COL_TITLE, title);
        values.put(COL_DESCRIPTION, description);
        // -1 marks a new note; any other id updates in place, and an id with no row changes
        // nothing.
        if (id == -1) {
            db().insert(TABLE_NOTES, null, values);
        } else {
            db().update(TABLE_NOTES, values, COL_ID + " = ?", new String[]{String.valueOf(id)});
        }
    }

    public void deleteNote(int id) {
        // An id with no matching row deletes nothing.
        db().delete(TABLE_NOTES, COL_ID + " = ?", new String[]{String.valueOf(id)});
    }

    // ---------------------------------------------------------------------------------------

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * helper() compares this by identity to decide whether the shared helper can be reused.
         */
        final Context appContext;

        DatabaseHelper(Context appContext) {
            // No cursor factory; the file name and version come from the outer class's constants.
            super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
            this.appContext = appContext;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Runs only when the database file is new, inside the transaction that
            // SQLiteOpenHelper opens for onCreate.
            database.execSQL("CREATE TABLE " + TABLE_SLOTS + " (" + COL_SLOT + " INTEGER PRIMARY KEY, "
                    + COL_APP_NAME + " TEXT, " + COL_PACKAGE + " TEXT, " + COL_ACTIVITY + " TEXT, "
                    + COL_SLOT_TYPE + " TEXT NOT NULL, " + COL_FOLDER_KEY + " TEXT NOT NULL DEFAULT '')");
            // folder_key and item_index are NOT NULL, but no constraint ties items to a slot or to
            // a name.
            database.execSQL("CREATE TABLE " + TABLE_FOLDER_ITEMS + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_FOLDER_KEY + " TEXT NOT NULL, " + COL_ITEM_INDEX + " INTEGER NOT NULL, "
                    + COL_APP_NAME + " TEXT, " + COL_PACKAGE + " TEXT, " + COL_ACTIVITY + " TEXT)");
            database.execSQL("CREATE TABLE " + TABLE_FOLDER_NAMES + " (" + COL_FOLDER_KEY + " TEXT PRIMARY KEY, "
                    + COL_FOLDER_NAME + " TEXT)");
            // Recent rows have no unique constraint; insertApp's delete step is what keeps one row
            // per app.
            database.execSQL("CREATE TABLE " + TABLE_RECENT + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_APP_NAME + " TEXT, " + COL_PACKAGE + " TEXT, " + COL_ACTIVITY + " TEXT, "
                    + COL_LAUNCH_TIME + " INTEGER)");
            // hidden_apps and locked_apps have the same one-column shape, which lets readKeys and
            // addKey serve both.
            database.execSQL("CREATE TABLE " + TABLE_HIDDEN + " (" + COL_APP_KEY + " TEXT PRIMARY KEY)");
            database.execSQL("CREATE TABLE " + TABLE_LOCKED + " (" + COL_APP_KEY + " TEXT PRIMARY KEY)");
            database.execSQL("CREATE TABLE " + TABLE_NOTES + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_TITLE + " TEXT, " + COL_DESCRIPTION + " TEXT)");
            database.execSQL("CREATE TABLE " + TABLE_QUOTES + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_QUOTE_TEXT + " TEXT, " + COL_AUTHOR + " TEXT)");
            // The first open therefore already has quotes, and fillQuotes finds the table
            // non-empty.
            insertDefaultQuotes(database);
        }

        /**
         * Empty body: raising DATABASE_VERSION leaves the existing tables as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }
    }
}
