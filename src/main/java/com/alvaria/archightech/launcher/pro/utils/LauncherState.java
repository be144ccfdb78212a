package com.alvaria.archightech.launcher.pro.utils;

import android.view.View;
import android.widget.RelativeLayout;

import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.notes.Note;
import com.alvaria.archightech.launcher.pro.quote.Quote;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state shared by the launcher's screens: preference keys and their defaults,
 * the view holder Launcher fills, and the flags one screen sets for another to act on.
 */
public class LauncherState {

    // Preference keys written on first run and on reset (Launcher)
    public static final String timeFormatKey = "timeFormatKey";
    public static final String wallpaperKey = "wallpaperKey";
    public static final String setupDoneKey = "setupDoneKey";
    public static final String adsEnabledKey = "adsEnabledKey";
    public static final String themeColorKey = "themeColorKey";
    public static final String fontKey = "fontKey";
    public static final String iconSizeKey = "iconSizeKey";
    public static final String iconShapeKey = "iconShapeKey";
    public static final String pagerKey = "pagerKey";
    public static final String pagerCountKey = "pagerCountKey";
    public static final String pagerStringKey = "pagerStringKey";
    public static final String disableShadowKey = "disableShadowKey";
    public static final String disableGradientKey = "disableGradientKey";
    public static final String keyboardSuggestion = "keyboardSuggestion";
    public static final String quoteIndexKey = "quoteIndexKey";
    public static final String themeColorValue = "000000";
    public static final String fontValue = "fonts/Alata-Regular.ttf";
    public static final int iconSizeValue = 100;
    public static final String iconShapeValue = "ICON_DESIGN_NORMAL_STYLE";
    public static final int pagerValue = 9;
    public static final int pagerCountValue = 3;
    public static final String pagerStringValue = "NONE";

    // Settings screen
    public static final String DARK_MODE_KEY = "DARK_MODE_KEY";
    public static final String BATTERY_SAVER_OFF_KEY = "BATTERY_SAVER_OFF_KEY";

    // Weather (weather screen writes, temperature widget reads)
    public static final String WEATHER_CITY = "WEATHER_CITY";
    public static final String WEATHER_DESCRIPTION = "WEATHER_DESCRIPTION";
    public static final String TEMPERATURE_UNIT = "TEMPERATURE_UNIT";
    public static final String TEMPERATURE = "TEMPERATURE";
    public static final String MIN_TEMPERATURE = "MIN_TEMPERATURE";
    public static final String MAX_TEMPERATURE = "MAX_TEMPERATURE";
    public static final String LAST_REFRESH_TIME = "LAST_REFRESH_TIME";
    public static final String WEATHER_UPDATE_TIME = "WEATHER_UPDATE_TIME";
    /** Set true when a new reading is stored; Launcher refreshes the widgets and clears it. */
    public static final String WEATHER_AVAILABLE = "WEATHER_AVAILABLE";
    public static final String WEATHER_API_KEY = "WEATHER_API_KEY";
    /** Preference key of the weather service's base address (scheme and host, no path). */
    public static final String WEATHER_BASE_URL = "WEATHER_BASE_URL";
    public static final String DEFAULT_WEATHER_BASE_URL = "https://api.openweathermap.org";
    /** No key ships with the app: WEATHER_API_KEY is a preference, empty until the user sets one. */
    public static final String DEFAULT_WEATHER_API_KEY = "";
    public static final String DEFAULT_CITY = "London";
    public static final String DEFAULT_WEATHER_DESCRIPTION = "Clear";
    public static final String DEFAULT_TEMPERATURE_UNIT = "C";
    public static final int DEFAULT_TEMPERATURE = 20;
    public static final int DEFAULT_MIN_TEMPERATURE = 15;
    public static final int DEFAULT_MAX_TEMPERATURE = 25;
    public static final String DEFAULT_REFRESH_TIME = "--";

    /** Delay in ms before a widget reads its values after a refresh request. */
    public static final int REFRESH_DELAY = 300;

    // Slot types of the home icons
    public static final String TILE_TYPE_APP = "TILE_TYPE_APP";
    public static final String TILE_TYPE_FOLDER = "TILE_TYPE_FOLDER";

    // Shared views and data
    public static LauncherViewHolder viewHolder;
    public static RelativeLayout dialogContainer;
    public static RelativeLayout activeOverlay;
    public static RelativeLayout weatherDialogLayout;
    public static RelativeLayout popupLayout;
    public static RelativeLayout shareLayout;
    public static View pendingLayout;
    public static View pendingIconView;
    public static View selectedIconView;
    public static View defaultLauncherBanner;
    public static List<AppInfo> apps = new ArrayList<>();
    public static List<AppInfo> cachedApps;
    public static List<String> lockedApps = new ArrayList<>();
    /** The app LauncherUtils.uninstallPackage asked the system to remove (request 1004). */
    public static String uninstallPkgName;
    public static String uninstallActivityName;
    public static ArrayList<Note> notesList;
    public static ArrayList<Quote> quotes;

    // Flags
    public static boolean keyboardVisible;
    public static boolean backgroundShrunk;
    public static boolean isAppsSearchOpen;
    public static boolean closeAppsOnPageChange = true;
    public static boolean folderOpen;
    public static boolean folderChanged;
    public static boolean launchedFromIntent;
    public static boolean panelExpandBlocked;
    public static boolean ignorePackageRemoved;
    public static boolean iconsReady;
    public static boolean isEditingNote;
    public static boolean appListChanged;
    public static boolean appLockChanged;
    public static boolean batterySaverChanged;
    public static boolean settingsChanged;
    public static boolean reloadCachedApps;
    public static boolean resetRequested;
    public static boolean pendingIconReload;
    public static boolean pendingUpdate;
    public static boolean pendingLabelReload;
    public static boolean pendingAppLoad;
    public static boolean pendingRecreateY;
    public static boolean pendingSettingsReload;
    public static boolean pendingRecreate;
    public static boolean pendingReloadAll;
    public static boolean pendingReload;
    public static boolean pendingLayoutReload;
    public static boolean pendingSearchReload;
    /** Set by a screen that changed what the launcher shows; SettingActivity closes and clears it. */
    public static boolean closeSettingsOnDismiss;
}
