package com.alvaria.archightech.launcher.pro.model;

import java.util.List;

/**
 * One home slot or one app inside a folder slot. A slot is either an app (type
 * LauncherState.TILE_TYPE_APP) or a folder (TILE_TYPE_FOLDER) whose apps are in the folder list;
 * the folder grid also appends an "ADD" entry (all other fields null) for its "+" tile.
 */
public class AppInfo {

    private final int iconNumber;
    private final String appName;
    private final String packageName;
    private final String activityName;
    private final String iconType;
    private final String iconKey;
    private final List<AppInfo> folderList;

    /**
     * @param iconNumber   slot number on the home pages, or the item index inside its folder
     * @param appName      app label; for a folder slot the folder name
     * @param packageName  app package (empty for a folder slot)
     * @param activityName launcher activity class (empty for a folder slot)
     * @param iconType     TILE_TYPE_APP, TILE_TYPE_FOLDER or "ADD"
     * @param iconKey      the folder key: of this folder slot, or of the folder an item belongs to;
     *                     empty for a plain app slot
     * @param folderList   the apps of a folder slot (mutable), null for apps
     */
    public AppInfo(int iconNumber, String appName, String packageName, String activityName, String iconType, String iconKey, List<AppInfo> folderList) {
        this.iconNumber = iconNumber;
        this.appName = appName;
        this.packageName = packageName;
        this.activityName = activityName;
        this.iconType = iconType;
        this.iconKey = iconKey;
        this.folderList = folderList;
    }

    public int getIconNumber() {
        return iconNumber;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getIconType() {
        return iconType;
    }

    public String getIconKey() {
        return iconKey;
    }

    public List<AppInfo> getFolderList() {
        return folderList;
    }

    /**
     * The "activity##package" key the hidden and locked sets use.
     */
    public String getAppKey() {
        return activityName + "##" + packageName;
    }
}
