package com.alvaria.archightech.launcher.pro.appslistview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent-apps strip shown while the drawer search is empty: the most recently launched apps
 * (AppDatabase.getRecentApps, newest first), one line of four. The cells are the drawer's app
 * cells in grid form, so a tap launches and a long press offers app info and uninstall.
 */
public class RecentAppsAdapter extends AppGridAdapter {
    /** The strip holds one line of the caller's 4-span grid. */
    private static final int MAX_RECENT_APPS = 4;

    /**
     * Parameters as AppGridAdapter's. listType only names the caller's mode: the strip always
     * draws grid cells (icon over label) in its 4-column manager.
     */
    public RecentAppsAdapter(Context context, Activity activity, List<AppInfo> recentApps, int screenWidth, String themeColor, SharedPreferences prefs, Typeface typeface, String listType, int shapeNumber, int fontSize, int shapeWidth, int imgWidth, int unit, String shapeColor, String fontColor, int labelSize) {
        super(context, activity, copyOf(recentApps), screenWidth, themeColor, prefs, typeface, "GRID_TYPE", shapeNumber, fontSize, shapeWidth, imgWidth, unit, shapeColor, fontColor, labelSize);
    }

    /** Shows these apps (newest first) and redraws the strip. */
    public void setRecentApps(List<AppInfo> recentApps) {
        setSearchResults(copyOf(recentApps));
    }

    private static ArrayList<AppInfo> copyOf(List<AppInfo> apps) {
        ArrayList<AppInfo> copy = new ArrayList<>();
        if (apps != null) {
            for (int i = 0; i < apps.size() && copy.size() < MAX_RECENT_APPS; i++) {
                AppInfo app = apps.get(i);
                if (app != null && app.getPackageName() != null && app.getActivityName() != null) {
                    copy.add(app);
                }
            }
        }
        return copy;
    }
}
