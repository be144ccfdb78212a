/*
 * Holds one launchable app's display name, package name, activity name, icon key, an optional
 * loaded icon and a selection flag, as a plain mutable bean. AppSelectAdapter reads these values
 * to fill a list row, writes the flag when the row is tapped, and stores the icon once it has been
 * loaded.
 */
package com.alvaria.archightech.launcher.pro.folder;

import android.graphics.drawable.Drawable;

public class AppItem {

    private String appName, packageName, activityName, iconKey;
    /**
     * Set by AppSelectAdapter on each row tap and read back on every bind, so it is the lasting
     * record of whether the row is checked.
     */
    private boolean selected ;

    /**
     * Stays null until AppSelectAdapter loads the icon on a background thread and stores it here;
     * a non-null value lets later binds skip the load.
     */
    private Drawable icon;
    //getter and setters

    public String getActivityName() {
        return activityName;
    }

    public String getAppName() {
        return appName;
    }
    public String getIconKey() {
        return iconKey;
    }
    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setIconKey(String iconKey) {
        this.iconKey = iconKey;
    }
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
