/*
 * Two paths give app lists: load asks the package manager for every MAIN/LAUNCHER activity, sorts
 * the label, package and activity triples by the locale's collation and numbers them in that
 * order, while loadAll reads the stored home slots from AppDatabase. Neither keeps state between
 * calls.
 */
package com.alvaria.archightech.launcher.pro.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the installed launchable apps (MAIN/LAUNCHER activities) as app slots, sorted by label.
 */
public class AppLoader {

    /**
     * The ten home slots as the database holds them, seeded from the installed apps when empty
     * (AppDatabase.getAllApps), as a first start loads them.
     */
    public List<AppInfo> loadAll(Context context) {
        // Each call opens its own database handle and closes it after the one read.
        AppDatabase database = new AppDatabase(context);
        database.open();
        List<AppInfo> slots = database.getAllApps(context);
        database.close();
        return slots;
    }

    /**
     * The index of each app in the result equals its iconNumber; nothing installed gives an empty
     * list. It calls the package manager and loads labels, so callers run it off the main thread.
     */
    public List<AppInfo> load(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);

        final List<String[]> entries = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            // Package and class names both come from activityInfo, so an entry without it is
            // skipped.
            if (resolveInfo.activityInfo == null) {
                continue;
            }
            CharSequence label = resolveInfo.activityInfo.loadLabel(packageManager);
            // A null label becomes "" so the comparator is never handed null.
            entries.add(new String[]{label == null ? "" : label.toString(),
                    resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name});
        }
        // A Collator for the default locale orders labels as readers expect, e.g. "éclair" next to
        // "eclair" rather than after "zoo" as String.compareTo would.
        final Collator collator = Collator.getInstance();
        Collections.sort(entries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return collator.compare(a[0], b[0]);
            }
        });

        List<AppInfo> apps = new ArrayList<>();
        // Numbers are given after sorting, so the first label in order gets 0; iconKey "" and a
        // null folder list mark a plain app slot.
        for (int i = 0; i < entries.size(); i++) {
            String[] e = entries.get(i);
            apps.add(new AppInfo(i, e[0], e[1], e[2], LauncherState.TILE_TYPE_APP, "", null));
        }
        return apps;
    }
}
