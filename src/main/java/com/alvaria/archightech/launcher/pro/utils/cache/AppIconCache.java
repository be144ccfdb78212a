package com.alvaria.archightech.launcher.pro.utils.cache;

import android.content.Context;

import com.alvaria.archightech.launcher.pro.utils.IconPackManager;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

/**
 * Start-up hook for the icon cache: Launcher calls initCache before any icon is drawn, so that
 * LauncherUtils.loadAppIcon serves icons from the icon pack the preferences name.
 */
public class AppIconCache {

    /**
     * Selects the pack stored under ICON_PACKAGE (this launcher's package, the default, means the
     * apps' own icons). The pack's appfilter is read lazily, on the first icon asked for.
     */
    public static void initCache(Context context) {
        String iconPackage = LauncherUtils.getLauncherPreferences(context).getString("ICON_PACKAGE", "com.alvaria.archightech.launcher.pro");
        IconPackManager.AppIconCache.select(context, iconPackage);
    }
}
