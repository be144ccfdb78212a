package com.alvaria.archightech.launcher.pro.appslistview;

import android.graphics.drawable.Drawable;

/**
 * One launchable activity as the app drawer, the app picker and the hidden/locked app screens show
 * it: its label, the "package" and "activity" pair that starts it, its icon (loaded once by the
 * LauncherUtils loaders) and the hidden / locked marks of the settings screens.
 */
public class AppInfo {
    private String appName;
    private String packageName;
    private String activityName;
    private Drawable icon;
    private boolean hidden;
    private boolean locked;

    public AppInfo() {
    }

    /** The label shown under the icon; never null, so callers can test isEmpty(). */
    public String getAppName() {
        return appName != null ? appName : "";
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Marks the app as in the locked-apps list (the lock mark). */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
