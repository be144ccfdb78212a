/*
 * Static helpers for a home-screen launcher. They read device state (screen, storage, battery,
 * network, radios), open system settings screens, start and uninstall apps behind an app-lock
 * check, build sorted lists of launchable activities, and construct icon views and wallpapers.
 * Apps are matched everywhere by the key activity + "##" + package, which is how hidden keys,
 * locked keys, installed keys and folder membership are compared. Shared state lives in
 * LauncherState (locked apps, the pending icon view, the app list, the app being uninstalled) and
 * in the launcher's private SharedPreferences. Icon views are built by createIconLayout, filled by
 * populateIconLayout with a shape, an image loaded on a background thread or a folder arrangement,
 * an optional label, listeners and view tags, and retargeted later by updateAppShortcut.
 */
package com.alvaria.archightech.launcher.pro.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.alvaria.archightech.launcher.pro.Launcher;
import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.appslistview.AppInfo;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.folder.AppItem;
import com.alvaria.archightech.launcher.pro.folder.IconArranger;
import com.alvaria.archightech.launcher.pro.iconshape.factory.IconShapeFactory;
import com.alvaria.archightech.launcher.pro.setting.SettingActivity;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockScreenActivity;
import com.alvaria.archightech.launcher.pro.ui.iconstyle.WindowStyleLayout;
import com.alvaria.archightech.launcher.pro.ui.wallpaper.LayoutFactory;
import com.alvaria.archightech.launcher.pro.weatheractivity.WeatherActivity;

import java.lang.reflect.Method;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Holds no instance state: every member is static, and the two Collator comparators are its only
 * fields.
 */
public class LauncherUtils {

  /**
   * Height of the current display metrics in pixels; this follows the resources' configuration, so
   * it changes with rotation, unlike the real metrics read in saveIconSettings.
   */
  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  /**
   * Width counterpart of getScreenHeight, from the same resource display metrics.
   */
  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * Every preference key written in this file goes to this one private file; startAppActivity
   * opens the same file name directly when Launcher.preferences is null.
   */
  public static SharedPreferences getLauncherPreferences(Context context) {
    return context.getSharedPreferences("com.alvaria.archightech.launcher.pro", Context.MODE_PRIVATE);
  }

  /**
   * Looks up the platform dimension status_bar_height by name; getIdentifier returns 0 when no
   * such resource exists, so such builds get a height of 0 instead of an exception.
   */
  public static int getStatusBarHeight(Context context) {
    int statusBarHeight = 0;
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
    }
    return statusBarHeight;
  }

  /**
   * Total bytes of the data partition as block count times block size; both are held as long
   * before multiplying, so the product does not overflow an int on large storage.
   */
  public static long getTotalStorageSize() {
    StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
    long blockSize = statFs.getBlockSize();
    long totalBlocks = statFs.getBlockCount();
    return totalBlocks * blockSize;
  }

  /**
   * Reads versionCode of this launcher's own package name; if the lookup throws
   * NameNotFoundException the empty catch leaves the result at 0.
   */
  public static int getAppVersionCode(Context context) {
    int appVersionCode = 0;
    try {
      PackageInfo pinfo = context.getPackageManager().getPackageInfo("com.alvaria.archightech.launcher.pro", 0);
      appVersionCode = pinfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return appVersionCode;
  }

  /**
   * Only WIFI_STATE_ENABLED counts as on; the enabling, disabling and unknown states all give
   * false, and any exception while getting or querying the service also gives false.
   */
  public static boolean isWifiEnabled(Context context) {
    boolean wifiOn = false;
    try {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) wifiOn = true;
    } catch (Exception e) {
    }
    return wifiOn;
  }

  /**
   * Hides the soft keyboard for whichever view has focus. With no focused view a new View is
   * created only so getWindowToken has an object to be called on; that view is not attached, so
   * its token is null.
   */
  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    View view = activity.getCurrentFocus();
    if (view == null) {
      view = new View(activity);
    }
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Persists every icon, font, theme and wallpaper field of the provider under fixed preference
   * keys, then draws the matching wallpaper layout off screen and sets it as the system wallpaper.
   * Each key is written through its own editor and apply, so every write is asynchronous and lands
   * separately rather than as one commit.
   */
  public static void saveIconSettings(Context context, Activity activity, BaseLayoutProvider setterGetterIconSettings, SharedPreferences preferences) {
    preferences.edit().putInt("ICON_BASE_WIDTH_PER", setterGetterIconSettings.baseWidthPer).apply();
    preferences.edit().putInt("ICON_BASE_HEIGHT_PER", setterGetterIconSettings.baseHeightPer).apply();
    preferences.edit().putString("ICON_DESIGN_TYPE", setterGetterIconSettings.designType).apply();
    preferences.edit().putInt("ICON_SHAPE_WIDTH_PER", setterGetterIconSettings.shapeWidthPer).apply();
    preferences.edit().putInt("ICON_SHAPE_HEIGHT_PER", setterGetterIconSettings.shapeHeightPer).apply();
    preferences.edit().putInt("ICON_IMG_WIDTH_PER", setterGetterIconSettings.imgWidthPer).apply();
    preferences.edit().putInt("ICON_IMG_HEIGHT_PER", setterGetterIconSettings.imgHeightPer).apply();
    preferences.edit().putInt("ICON_FOLDER_SIZE_PER", setterGetterIconSettings.folderSizePer).apply();
    preferences.edit().putInt("ICON_SHAPE_NUMBER", setterGetterIconSettings.shapeNumber).apply();
    preferences.edit().putString("ICON_SHAPE_COLOR", setterGetterIconSettings.shapeColor).apply();
    preferences.edit().putString("ICON_PACKAGE", setterGetterIconSettings.iconPackage).apply();
    preferences.edit().putString("FONT_COLOR", setterGetterIconSettings.fontColor).apply();
    preferences.edit().putInt("FONT_SIZE",setterGetterIconSettings.fontSize).apply();
    preferences.edit().putString("SELECTED_TYPEFACE", setterGetterIconSettings.selectedTypeface).apply();
    preferences.edit().putString("THEME_COLOR", setterGetterIconSettings.themeColor).apply();
    preferences.edit().putInt("WALLPAPER_NUMBER", setterGetterIconSettings.wallpaperNumber).apply();
    preferences.edit().putInt("WALLPAPER_COLOR_INDEX", setterGetterIconSettings.wallpaperColorIndex).apply();
    preferences.edit().putString("THEME_NAME",setterGetterIconSettings.themeName).apply();

    // The drawing size starts from the real display metrics, which include areas behind the system
    // bars, and the status bar height is added to the height so the rendered layout covers the
    // full screen.
    try {
      android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
      int screenWidth = displayMetrics.widthPixels;
      int screenHeight = displayMetrics.heightPixels;
      int scaleFactor = screenWidth / screenHeight;
      int wallpaperDrawingHeight = screenHeight + LauncherUtils.getStatusBarHeight(context);
      int wallpaperDrawingWidth = screenWidth + (scaleFactor * LauncherUtils.getStatusBarHeight(context));
      // LayoutFactory builds the layout for the provider's layout type, sized to the drawing area
      // and coloured with the theme colour and the wallpaper colour index; the layout itself is
      // made transparent so only its children draw over the black fill of captureViewBitmap.
      RelativeLayout parentLayout = LayoutFactory.createLayout(setterGetterIconSettings.getLayoutType(), context, wallpaperDrawingWidth, wallpaperDrawingHeight, setterGetterIconSettings.themeColor, activity, setterGetterIconSettings.wallpaperColorIndex);
      parentLayout.setLayoutParams(new RelativeLayout.LayoutParams(wallpaperDrawingWidth, wallpaperDrawingHeight));
      parentLayout.setBackgroundColor(Color.TRANSPARENT);
      LauncherUtils.setWallpaperFromLayout(parentLayout, context, wallpaperDrawingWidth, wallpaperDrawingHeight);
    } catch (Exception e) {
      android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
      int screenWidth = displayMetrics.widthPixels;
      int screenHeight = displayMetrics.heightPixels;
      int scaleFactor = screenWidth / screenHeight;
      int wallpaperDrawingHeight = screenHeight + LauncherUtils.getStatusBarHeight(context);
      int wallpaperDrawingWidth = screenWidth + (scaleFactor * LauncherUtils.getStatusBarHeight(context));
      RelativeLayout parentLayout = LayoutFactory.createLayout(1, context, wallpaperDrawingWidth, wallpaperDrawingHeight, setterGetterIconSettings.themeColor, activity, 0);
      parentLayout.setLayoutParams(new RelativeLayout.LayoutParams(wallpaperDrawingWidth, wallpaperDrawingHeight));
      parentLayout.setBackgroundColor(Color.TRANSPARENT);
      LauncherUtils.setWallpaperFromLayout(parentLayout, context, wallpaperDrawingWidth, wallpaperDrawingHeight);
    }
  }

  /**
   * Reports charging when the battery status is CHARGING or the plug type is USB or AC; a wireless
   * plug alone counts only if the status also says CHARGING. Registering a null receiver returns
   * the last sticky ACTION_BATTERY_CHANGED intent without keeping any registration.
   */
  public static boolean isCharging(Context context) {
    Intent batteryStatus = context.registerReceiver(null, new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
    // With no sticky intent both extras are taken as 0, which matches neither the CHARGING status
    // nor a plug constant, so the method then returns false.
    int status = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : 0;
    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
    int plugged = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : 0;
    boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
    boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
    if (usbCharge || acCharge) {
      isCharging = true;
    }
    return isCharging;
  }

  /**
   * Calls getMobileDataEnabled on the ConnectivityManager's runtime class by reflection.
   * getDeclaredMethod only finds it if that exact class declares it; a missing method, refused
   * access or a null result (which fails when unboxed) all land in the catch and leave the answer
   * false.
   */
  public static boolean isMobileDataEnabled(Context context) {
    boolean mobileDataEnabled = false;
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    try {
      Class cmClass = Class.forName(cm.getClass().getName());
      Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
      method.setAccessible(true);
      mobileDataEnabled = (Boolean) method.invoke(cm);
    } catch (Exception e) {
    }
    return mobileDataEnabled;
  }

  /**
   * Connected means only that an active network object exists; its connection state and internet
   * reachability are not checked. Any exception, such as a null service, gives false.
   */
  public static boolean isNetworkConnected(Context context) {
    boolean connected = false;
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      connected = networkInfo != null;
    } catch (Exception e) {
    }
    return connected;
  }

  /**
   * Uses the package lookup as the test: a NameNotFoundException means not installed; no flags are
   * requested because only existence matters.
   */
  public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
    try {
      packageManager.getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * When the activity##package key is in LauncherState.lockedApps, the lock screen is started for
   * result with request code 1002 and the package and activity as extras, and nothing is launched
   * here. Otherwise the pager, if given, is made visible again and the app is started at once.
   */
  public static void launchGuarded(Context context, Activity activity, String pkgName, String activityClass, CustomViewPager viewPager) {
    if (LauncherState.lockedApps != null && LauncherState.lockedApps.size() > 0 && LauncherState.lockedApps.contains(activityClass + "##" + pkgName)) {
      Intent intent = new Intent(context, LockScreenActivity.class);
      intent.putExtra("pkgName", pkgName);
      intent.putExtra("activityName", activityClass);
      activity.startActivityForResult(intent, 1002);
    } else {
      if (viewPager != null) {
        viewPager.setVisibility(View.VISIBLE);
      }
      startAppActivity(context, pkgName, activityClass);
    }
  }

  /**
   * Records the launch in AppDatabase first, then starts the exact launcher component in a new
   * task. Because recordAppLaunch runs inside the same try, a database failure also sends control
   * to the launch-intent fallback, so the app can still start.
   */
  public static void startAppActivity(Context context, String pkgName, String activityClass) {
    boolean launched = false;
    try {
      recordAppLaunch(context, pkgName, activityClass);
      Intent i = new Intent(Intent.ACTION_MAIN);
      i.addCategory(Intent.CATEGORY_LAUNCHER);
      i.setComponent(new ComponentName(pkgName, activityClass));
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(i);
      launched = true;
    } catch (Exception e1) {
      try {
        // This path is taken when the explicit component can't be started, for example when the
        // caller passes an empty class name. A package with no launch intent returns null here,
        // and the resulting exception leaves launched false.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        launched = true;
      } catch (Exception e2) {
      }
    }
    // Only a start that returned without throwing sets CAN_SHOW_ADS; the Launcher's preferences
    // object is used when present, otherwise the same file is opened by name.
    if (launched) {
      if (Launcher.preferences != null){
        Launcher.preferences.edit().putBoolean("CAN_SHOW_ADS", true).apply();
      }
      else{
        context.getSharedPreferences("com.alvaria.archightech.launcher.pro", Context.MODE_PRIVATE).edit().putBoolean("CAN_SHOW_ADS", true).apply();
      }
    }
  }

  /**
   * Splits milliseconds into hours, minutes and seconds; hours appear only when non-zero and only
   * seconds are zero-padded. Example: 3,725,000 ms gives 1 h, remainder 125,000 → 2 min, remainder
   * 5,000 → 5 s, so "1:2:05"; 65,000 ms gives "1:05".
   */
  public static String formatDuration(long durationMs) {
    long hours = durationMs / (60 * 60 * 1000);
    long minutes = (durationMs % (60 * 60 * 1000)) / (60 * 1000);
    long seconds = ((durationMs % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
    return (hours > 0 ? hours + ":" : "") + minutes + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
  }

  /**
   * Starts the airplane-mode settings only if some activity resolves the action, so a device
   * without that screen gets a silent no-op; any other exception is swallowed too.
   */
  public static void openAirplaneSettings(Context context) {
    try {
      Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (context.getPackageManager().resolveActivity(intent, 0) != null) context.startActivity(intent);
    } catch (Exception e) {
    }
  }

  /**
   * Opens the system app-info page for one package through a package: URI. Only
   * ActivityNotFoundException is caught, and it falls back to the general application list; an
   * exception from that fallback is not caught.
   */
  public static void openAppDetails(Context context, String pkgName) {
    try {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      Uri uri = Uri.parse("package:" + pkgName);
      intent.setData(uri);
      context.startActivity(intent);
    } catch (ActivityNotFoundException anf) {
      Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
      context.startActivity(intent);
    }
  }

  /**
   * Battery usage summary behind the same resolve check as the other settings helpers, but without
   * a catch, so an exception from startActivity reaches the caller.
   */
  public static void openPowerUsage(Context context) {
    Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (context.getPackageManager().resolveActivity(intent, 0) != null) context.startActivity(intent);
  }

  /**
   * Bluetooth settings with the resolve check; failures are swallowed like the airplane and Wi-Fi
   * helpers.
   */
  public static void openBluetoothSettings(Context context) {
    try {
      Intent intent = new Intent();
      intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (context.getPackageManager().resolveActivity(intent, 0) != null) context.startActivity(intent);
    } catch (Exception e) {
    }
  }

  public static void launchCalendar(Context context, Activity activity) {
    // LinkedHashMap keeps the packages in the order they are put, so the loop tries them in
    // exactly this listing order.
    Map<String, String> map = new LinkedHashMap<>();
    map.put("com.google.android.calendar", "Calendar");
    map.put("com.android.calendar", "Calendar");
    map.put("com.samsung.android.calendar", "Calendar");
    map.put("com.bbk.calendar", "Calendar");
    try {
      PackageManager packageManager = context.getPackageManager();
      for (Map.Entry<String, String> entry : map.entrySet()) {
        String pkgName = entry.getKey();
        if (LauncherUtils.isPackageInstalled(pkgName, packageManager)) {
          // The first installed package in the map, in insertion order, is launched and the loop
          // stops. Its launcher activity is resolved so the app-lock key "activity##package" can
          // match; with no launch intent the empty class name sends startAppActivity to its
          // launch-intent path.
          Intent launchIntent = packageManager.getLaunchIntentForPackage(pkgName);
          String activityClass = (launchIntent != null && launchIntent.getComponent() != null) ? launchIntent.getComponent().getClassName() : "";
          LauncherUtils.launchGuarded(context, activity, pkgName, activityClass, null);
          break;
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * From KitKat on, the alarm list is shown; ACTION_SHOW_ALARMS exists only from that release, so
   * older systems open the set-alarm screen instead. The resolve check makes this a no-op when no
   * clock app handles the action, and there is no catch.
   */
  public static void openAlarmClock(Context context) {
    Intent intent;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
    } else {
      intent = new Intent(AlarmClock.ACTION_SET_ALARM);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (context.getPackageManager().resolveActivity(intent, 0) != null) context.startActivity(intent);
  }

  /**
   * Internal storage settings behind the resolve check; no catch, so a start failure reaches the
   * caller.
   */
  public static void openStorageSettings(Context context) {
    Intent intent = new Intent();
    intent.setAction(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (context.getPackageManager().resolveActivity(intent, 0) != null) context.startActivity(intent);
  }

  /**
   * Starts the launcher's own settings screen without FLAG_ACTIVITY_NEW_TASK, so the context is
   * expected to be an Activity.
   */
  public static void openSettingsActivity(Context context) {
    Intent intent = new Intent(context, SettingActivity.class);
    context.startActivity(intent);
  }

  /**
   * Date and time settings with the resolve check; failures are swallowed.
   */
  public static void openDateSettings(Context context) {
    try {
      Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (context.getPackageManager().resolveActivity(intent, 0) != null) context.startActivity(intent);
    } catch (Exception e) {
    }
  }

  /**
   * Starts the weather screen the same way as openSettingsActivity, with no task flag.
   */
  public static void openWeatherActivity(Context context) {
    Intent intent = new Intent(context, WeatherActivity.class);
    context.startActivity(intent);
  }

  /**
   * Stores the launch with the application-level label from getAppLabel, which is "Unknown" for a
   * package the system cannot find; the database is opened just for this one insert and closed
   * after it.
   */
  private static void recordAppLaunch(Context context, String pkgName, String activityClass) {
    String appName = getAppLabel(pkgName, context);
    AppDatabase appDatabase = new AppDatabase(context);
    appDatabase.open();
    appDatabase.insertApp(context, appName, pkgName, activityClass);
    appDatabase.close();
  }

  /**
   * Wi-Fi settings with the resolve check; failures are swallowed.
   */
  public static void openWifiSettings(Context context) {
    try {
      Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (context.getPackageManager().resolveActivity(intent, 0) != null) context.startActivity(intent);
    } catch (Exception e) {
    }
  }

  /**
   * Applies a saved LANGUAGE_CODE to the JVM default locale and to this activity's resources;
   * nothing changes when the key was never set. The code is used directly as a language, except
   * zh-rTW and zh-rCN, which map to the traditional and simplified Chinese locales because new
   * Locale would treat the whole string as one language tag.
   */
  public static void applyLanguage(Activity activity, SharedPreferences preferences) {
    // "NOT_FOUND" serves as the default that marks an unset key; the value itself is read again on
    // the next line.
    if (!"NOT_FOUND".equals(preferences.getString("LANGUAGE_CODE", "NOT_FOUND"))) {
      String languageCode = preferences.getString("LANGUAGE_CODE", "NOT_FOUND");
      Locale locale = new Locale(languageCode);
      if (languageCode != null) {
        if (languageCode.equals("zh-rTW")) {
          locale = Locale.TRADITIONAL_CHINESE;
        } else if (languageCode.equals("zh-rCN")) {
          locale = Locale.SIMPLIFIED_CHINESE;
        }
      }
      Locale.setDefault(locale);
      Configuration config = new Configuration();
      config.locale = locale;
      activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }
  }

  /**
   * Drops value to whole thousands, takes percent of that count, truncates, and scales back.
   * Example: 50% of 12,345 → 12 thousands → 6.0 → 6000; 30% of 5,500 → 5 × 0.3 = 1.5 → 1 → 1000.
   */
  public static int percentOfThousands(int percent, int value) {
    int thousands = value / 1000;
    return (int) (percent / 100.0 * thousands) * 1000;
  }

  /**
   * Integer math multiplies before dividing and truncates toward zero: 25 → 225/5 = 45 + 32 = 77;
   * 21 → 189/5 = 37 + 32 = 69; -10 → -90/5 = -18 + 32 = 14.
   */
  public static int celsiusToFahrenheit(int celsius) {
    return celsius * 9 / 5 + 32;
  }

  /**
   * A null view is ignored; an invalid hex colour makes Color.parseColor throw
   * IllegalArgumentException, which is not caught here.
   */
  public static void styleTextView(TextView textView, int base, int offset, String color, Typeface typeface, int style) {
    if (textView != null) {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, base + offset);
      // The color is passed without '#'. The text size is base + offset in sp, and `style` is the
      // style applied with a custom typeface.
      textView.setTextColor(Color.parseColor("#" + color));
      textView.setMaxLines(1);
      textView.setEllipsize(TextUtils.TruncateAt.END);
      // With no custom typeface the platform default is set and the style argument is not applied.
      if (typeface != null) {
        textView.setTypeface(typeface, style);
      } else {
        textView.setTypeface(Typeface.DEFAULT);
      }
    }
  }

  /**
   * Looks in IconPackManager.AppIconCache first; when that returns null, loads the activity's own
   * icon, resolving the component itself if no ResolveInfo was passed and using the context's
   * package manager if none was passed. Any exception, including a component that does not resolve
   * (null ResolveInfo), yields the platform default app icon. addIconImage calls this from a
   * background thread.
   */
  public static Drawable loadAppIcon(Context context, String activityName, String pkgName, PackageManager packageManager, ResolveInfo resolveInfo) {
    Drawable iconDrawable = null;
    try {
      iconDrawable = IconPackManager.AppIconCache.getCachedIcon(context, pkgName, activityName);
      if (iconDrawable == null) {
        if (packageManager == null) {
          packageManager = context.getPackageManager();
        }
        if (resolveInfo == null) {
          Intent intent = new Intent();
          intent.setComponent(new ComponentName(pkgName, activityName));
          ResolveInfo info = packageManager.resolveActivity(intent, 0);
          iconDrawable = info.activityInfo.loadIcon(packageManager);
        } else {
          iconDrawable = resolveInfo.activityInfo.loadIcon(packageManager);
        }
      }
    } catch (Exception e) {
      iconDrawable = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    }
    return iconDrawable;
  }

  /**
   * Oval fill in colour with a stroke of borderSize pixels in borderColor; both colours are hex
   * strings without '#'.
   */
  public static void setOvalGroupBackground(ViewGroup viewGroup, String color, String borderColor, int borderSize) {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.OVAL);
    gradientDrawable.setColor(Color.parseColor("#" + color));
    gradientDrawable.setStroke(borderSize, Color.parseColor("#" + borderColor));
    viewGroup.setBackground(gradientDrawable);
  }

  /**
   * Reads the global AIRPLANE_MODE_ON setting; a missing value is taken as 0, which means off.
   */
  public static boolean isAirplaneModeOn(Context context) {
    return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
  }

  /**
   * TextView version of setOvalGroupBackground, with the same colour rules.
   */
  public static void setOvalTextBackground(TextView textView, String color, String borderColor, int borderSize) {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.OVAL);
    gradientDrawable.setColor(Color.parseColor("#" + color));
    gradientDrawable.setStroke(borderSize, Color.parseColor("#" + borderColor));
    textView.setBackground(gradientDrawable);
  }

  /**
   * False when the device has no Bluetooth adapter, since getDefaultAdapter then returns null, and
   * false when the adapter is switched off.
   */
  public static boolean isBluetoothEnabled(Context context) {
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter == null) {
      return false;
    } else if (mBluetoothAdapter.isEnabled()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Orders AppInfo by label with a locale-aware Collator, so case and accents compare the way the
   * locale expects rather than by raw code point. The collator is built once when the class
   * initialises, using the default locale at that moment; a later Locale.setDefault from
   * applyLanguage does not change it.
   */
  private static final Comparator<AppInfo> appNameComparator = new Comparator<com.alvaria.archightech.launcher.pro.appslistview.AppInfo>() {
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(AppInfo object1, AppInfo object2) {
      return collator.compare(object1.getAppName(), object2.getAppName());
    }
  };

  /**
   * Clears the caller's list and refills it with every launcher activity whose key is not hidden,
   * each with label and icon, then sorts it by label and logs the elapsed milliseconds under
   * AllAppsLoadingTime.
   */
  public static void loadAllApps(Context context, ArrayList<AppInfo> appsInfoList) {
    long milliStartTime = System.currentTimeMillis();
    if (appsInfoList == null) {
      appsInfoList = new ArrayList<>();
    } else {
      appsInfoList.clear();
    }
    PackageManager packageManager = context.getPackageManager();
    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    // One entry comes back per launchable activity, so a package with two launcher activities
    // appears twice, under two different keys.
    List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
    AppDatabase appDatabase = new AppDatabase(context);
    appDatabase.open();
    // The hidden keys are read once and the database closed before the loop, so each check is an
    // in-memory set lookup; a null set means nothing is hidden.
    HashSet<String> hiddenKeysSet = appDatabase.getHiddenKeys();
    appDatabase.close();
    for (ResolveInfo resolveInfo : pkgAppsList) {
      // The try is per activity: a failing label or icon load drops only that one entry and the
      // loop goes on.
      try {
        String pkg = resolveInfo.activityInfo.packageName;
        String cls = resolveInfo.activityInfo.name;
        if (hiddenKeysSet == null || !hiddenKeysSet.contains(cls + "##" + pkg)) {
          String appName = resolveInfo.activityInfo.loadLabel(packageManager).toString();
          if (appName.isEmpty()) {
            // An empty label is replaced by a long run of late-alphabet letters, so that under the
            // collator such activities sort after named ones.
            appName = "zzzzzzzzzzzzzzzzzzzzyyyyxxxwwwvvvuuutttsss";
          }
          AppInfo appInfo = new AppInfo();
          appInfo.setAppName(appName);
          appInfo.setPackageName(pkg);
          appInfo.setActivityName(cls);
          // The icon is loaded on the calling thread from the cache or from the ResolveInfo
          // already at hand, so no second resolve is needed.
          appInfo.setIcon(LauncherUtils.loadAppIcon(context, cls, pkg, packageManager, resolveInfo));
          appsInfoList.add(appInfo);
        }
      } catch (Exception e) {
      }
    }
    Collections.sort(appsInfoList, appNameComparator);
    Log.d("AllAppsLoadingTime", "" + (System.currentTimeMillis() - milliStartTime));
  }

  /**
   * Rounded rectangle fill and stroke for any View; below Jelly Bean the older
   * setBackgroundDrawable is used because setBackground only exists from API 16.
   */
  public static void setRoundedViewBackground(View view, String color, String borderColor, int borderSize, int radius) {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    gradientDrawable.setColor(Color.parseColor("#" + color));
    gradientDrawable.setStroke(borderSize, Color.parseColor("#" + borderColor));
    gradientDrawable.setCornerRadius(radius);
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackground(gradientDrawable);
    } else {
      //noinspection deprecation
      view.setBackgroundDrawable(gradientDrawable);
    }
  }

  /**
   * nextInt(6) is 0 to 5, so the result is value minus 2 to 7; for 100 it is 93 to 98.
   */
  public static int subtractRandomOffset(int value) {
    return value - 2 - new Random().nextInt(6);
  }

  /**
   * Result is value plus 3 to 8; for 100 it is 103 to 108. A new Random is created on each call.
   */
  public static int addRandomOffset(int value) {
    return value + 3 + new Random().nextInt(6);
  }

  /**
   * Maps a saved choice from 1 to 8 to a fresh transformer instance; any other value, including 0
   * or a negative, returns null.
   */
  public static ViewPager.PageTransformer createPageTransformer(int pageTransformationChoice) {
    ViewPager.PageTransformer pageTransformer = null;
    switch (pageTransformationChoice) {
      case 1: {
        pageTransformer = new DepthPageTransformer();
        break;
      }
      case 2: {
        pageTransformer = new FadePageTransformer();
        break;
      }
      case 3: {
        pageTransformer = new ZoomPageTransformer();
        break;
      }
      case 4: {
        pageTransformer = new CubePageTransformer();
        break;
      }
      case 5: {
        pageTransformer = new StackPageTransformer();
        break;
      }
      case 6: {
        pageTransformer = new RotatePageTransformer();
        break;
      }
      case 7: {
        pageTransformer = new FlipPageTransformer();
        break;
      }
      case 8: {
        pageTransformer = new AccordionPageTransformer();
        break;
      }
    }
    return pageTransformer;
  }

  /**
   * Percentage computed on whole thousands of both values, each truncated before dividing as
   * double. Example: count 2,500 and total 10,999 become 2 and 10, giving 0.2 × 100 = 20.
   */
  public static int percentOf(long count, long total) {
    return (int) ((double) (int) (count / 1000L) / (int) (total / 1000L) * 100.0);
  }

  /**
   * Uniform value from 0 to num − 1; nextInt throws IllegalArgumentException when num is 0 or
   * negative.
   */
  public static int randomInt(int num) {
    return new Random().nextInt(num);
  }

  /**
   * Returns the application-level label, which can differ from the activity labels used in the app
   * lists; an unknown package prints the stack trace and gives "Unknown".
   */
  public static String getAppLabel(String packageName, Context context) {
    String appLabel;
    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
      appLabel = context.getPackageManager().getApplicationLabel(ai).toString();
    } catch (final PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      appLabel = "Unknown";
    }
    return appLabel;
  }



  /**
   * Battery percentage as level / scale × 100, so level 45 on a scale of 50 gives 90. A null
   * context, no sticky battery intent, a missing extra or any exception all give 50.
   */
  public static float getBatteryLevel(Context context) {
    if (context == null) {
      return 50f;
    }
    try {
      Intent batteryStatus = context.registerReceiver(null, new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
      if (batteryStatus != null) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return (level != -1 && scale != -1) ? (level / (float) scale) * 100 : 50f;
      } else {
        return 50f;
      }
    } catch (Exception e) {
    }
    return 50f;
  }

  /**
   * Name of the network operator the device is registered on, as reported by TelephonyManager;
   * this can be an empty string when there is no registration.
   */
  public static String getNetworkOperatorName(Context context) {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return manager.getNetworkOperatorName();
  }

  /**
   * ViewGroup version of setRoundedViewBackground, with corner radius in pixels and colours
   * without '#'.
   */
  public static void setRoundedGroupBackground(ViewGroup viewGroup, String color, String borderColor, int borderSize, int radius) {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    gradientDrawable.setColor(Color.parseColor("#" + color));
    gradientDrawable.setStroke(borderSize, Color.parseColor("#" + borderColor));
    gradientDrawable.setCornerRadius(radius);
    viewGroup.setBackground(gradientDrawable);
  }

  /**
   * Works like loadAllApps, without the timing log, and also clears and fills installedKeysSet
   * with the key of every launchable activity, giving the full installed set alongside the visible
   * list.
   */
  public static void loadAppsAndInstalledKeys(Context context, ArrayList<AppInfo> appsInfoList, HashSet<String> installedKeysSet) {
    if (appsInfoList == null) {
      appsInfoList = new ArrayList<>();
    } else {
      appsInfoList.clear();
    }
    if (installedKeysSet == null) {
      installedKeysSet = new HashSet<>();
    } else {
      installedKeysSet.clear();
    }
    PackageManager packageManager = context.getPackageManager();
    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
    AppDatabase appDatabase = new AppDatabase(context);
    appDatabase.open();
    HashSet<String> hiddenKeysSetDatabase = appDatabase.getHiddenKeys();
    appDatabase.close();
    for (ResolveInfo resolveInfo : pkgAppsList) {
      try {
        String pkg = resolveInfo.activityInfo.packageName;
        String cls = resolveInfo.activityInfo.name;
        // The key is added before the hidden check, so hidden activities are in the installed set
        // but not in the list.
        installedKeysSet.add(cls + "##" + pkg);
        if (hiddenKeysSetDatabase == null || !hiddenKeysSetDatabase.contains(cls + "##" + pkg)) {
          String appName = resolveInfo.activityInfo.loadLabel(packageManager).toString();
          if (appName.isEmpty()) {
            appName = "zzzzzzzzzzzzzzzzzzzzyyyyxxxwwwvvvuuutttsss";
          }
          AppInfo appInfo = new AppInfo();
          appInfo.setAppName(appName);
          appInfo.setPackageName(pkg);
          appInfo.setActivityName(cls);
          appInfo.setIcon(LauncherUtils.loadAppIcon(context, cls, pkg, packageManager, resolveInfo));
          appsInfoList.add(appInfo);
        }
      } catch (Exception e) {
      }
    }
    Collections.sort(appsInfoList, appNameComparator);
  }

  /**
   * Lollipop and later only; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the bar colours to
   * be drawn by the window. On older releases the bars are left as they are.
   */
  public static void setSystemBarColors(Activity activity, String statusBarColor, String navBarColor) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = activity.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.parseColor("#" + statusBarColor));
      window.setNavigationBarColor(Color.parseColor("#" + navBarColor));
    }
  }

  /**
   * Bytes free for apps on the data partition: available blocks times block size, again multiplied
   * as long.
   */
  public static long getAvailableStorageSize() {
    StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
    long blockSize = statFs.getBlockSize();
    long availableBlocks = statFs.getAvailableBlocks();
    return availableBlocks * blockSize;
  }

  /**
   * Same locale-aware ordering as appNameComparator, for the AppItem entries of the folder picker.
   */
  private static final Comparator<AppItem> entryNameComparator = new Comparator<AppItem>() {
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(AppItem object1, AppItem object2) {
      return collator.compare(object1.getAppName(), object2.getAppName());
    }
  };

  /**
   * Stores each value as a keyed view tag, using string resource ids as keys since keyed setTag
   * needs an application resource id. Null strings, a null list, a null spec and an icon number of
   * -1 are skipped, so any tag already stored under that key stays.
   */
  public static void setLayoutTags(RelativeLayout layout, String appName, String pkgName, String activityName, int iconNumber, String iconType, String folderId, List<com.alvaria.archightech.launcher.pro.model.AppInfo> folderObj, IconSpec spec) {
    if (appName != null) {
      layout.setTag(R.string.TAG_APP_NAME, appName);
    }
    if (pkgName != null) {
      layout.setTag(R.string.TAG_APP_PACKAGE_NAME, pkgName);
    }
    if (activityName != null) {
      layout.setTag(R.string.TAG_APP_ACTIVITY_NAME, activityName);
    }
    if (-1 != iconNumber) {
      layout.setTag(R.string.TAG_ICON_NUM, iconNumber);
    }
    if (iconType != null) {
      layout.setTag(R.string.TAG_ICON_TYPE, iconType);
    }
    if (folderId != null) {
      layout.setTag(R.string.TAG_FOLDER_ID, folderId);
    }
    if (folderObj != null) {
      layout.setTag(R.string.TAG_FOLDER_LIST, folderObj);
    }
    if (spec != null) {
      layout.setTag(R.string.TAG_ICON_SPEC, spec);
    }
  }

  /**
   * Creates the outer icon container at the spec's size, adds each of the spec's RelativeLayout
   * rules, places it at the spec's absolute x and y, then fills it through populateIconLayout.
   */
  public static RelativeLayout createIconLayout(Context context, Activity activity, com.alvaria.archightech.launcher.pro.model.AppInfo appInfo, IconSpec spec) {
    RelativeLayout layout = new RelativeLayout(context);
    RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(spec.getWidth(), spec.getHeight());
    if (spec.getRules() != null) {
      for (int i = 0; i < spec.getRules().length; i++) {
        iconLayoutParams.addRule(spec.getRules()[i]);
      }
    }
    layout.setLayoutParams(iconLayoutParams);
    layout.setX(spec.getX());
    layout.setY(spec.getY());
    populateIconLayout(context, activity, appInfo, spec, layout);
    return layout;
  }

  /**
   * Long snackbar whose background is the colour code prefixed with alpha BF, about 75 % opaque,
   * so colorCode must be six hex digits to form a valid #AARRGGBB. The action, labelled with the
   * dismiss string, closes it.
   */
  public static void showSnackbar(Context context, View view, String displayText, String colorCode) {
    Snackbar snackbar = Snackbar.make(view, displayText, Snackbar.LENGTH_LONG);
    snackbar.setActionTextColor(Color.WHITE);
    View snackbarView = snackbar.getView();
    snackbarView.setBackgroundColor(Color.parseColor("#BF" + colorCode));
    snackbar.setAction(context.getResources().getString(R.string.dismiss), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        snackbar.dismiss();
      }
    });
    snackbar.show();
  }

  /**
   * Retargets the icon held in LauncherState.pendingIconView to another app: swaps its image, name
   * tags and label, updates the stored row for its icon number, and reloads LauncherState.apps.
   * The pending view is cleared in every case, so a second call with no new pending view does
   * nothing.
   */
  public static void updateAppShortcut(Context context, Activity activity, String pkgName, String appName, String activityName) {
    if (LauncherState.pendingIconView != null) {
      // The icon-number tag written by setLayoutTags selects the database row; it must be present,
      // since a missing tag fails when unboxed to int.
      int iconNumber = ((int) LauncherState.pendingIconView.getTag(R.string.TAG_ICON_NUM));
      RelativeLayout iconLayout = (RelativeLayout) LauncherState.pendingIconView;
      // Expects the image as the first child of the first child layout, which is the order
      // populateIconLayout adds views in; the instanceof checks leave the image untouched if the
      // structure differs.
      if (iconLayout.getChildCount() > 0 && iconLayout.getChildAt(0) instanceof RelativeLayout) {
        RelativeLayout iconLayoutInner = (RelativeLayout) iconLayout.getChildAt(0);
        if (iconLayoutInner.getChildCount() > 0 && iconLayoutInner.getChildAt(0) instanceof ImageView) {
          ImageView iconImgView = (ImageView) iconLayoutInner.getChildAt(0);
          iconImgView.setImageDrawable(LauncherUtils.loadAppIcon(context, activityName, pkgName, null, null));
        }
      }
      iconLayout.setTag(R.string.TAG_APP_NAME, appName);
      iconLayout.setTag(R.string.TAG_APP_PACKAGE_NAME, pkgName);
      iconLayout.setTag(R.string.TAG_APP_ACTIVITY_NAME, activityName);
      // The label populateIconLayout added beside the shape shows the new app's name.
      for (int i = 0; i < iconLayout.getChildCount(); i++) {
        if (iconLayout.getChildAt(i) instanceof TextView) {
          ((TextView) iconLayout.getChildAt(i)).setText(appName);
        }
      }
      // The app list in LauncherState is re-read while the database is still open, right after the
      // update, so it already holds the new row.
      AppDatabase appDatabase = new AppDatabase(context);
      appDatabase.open();
      appDatabase.updateApp(context, iconNumber, appName, pkgName, activityName);
      LauncherState.apps = appDatabase.getAllApps(context);
      appDatabase.close();
    }
    LauncherState.pendingIconView = null;
  }

  public static Bitmap captureViewBitmap(View view, Context context, int width, int height) {
    // ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888, at lower colour depth; the canvas is
    // filled black first, so transparent parts of the view come out black.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
    // A view built off screen has never been measured or laid out; doing both at the bitmap size
    // lets its child views draw too.
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.BLACK);
    view.draw(canvas);
    return bitmap;
  }

  /**
   * Renders the layout to a bitmap and sets it as the system wallpaper, which needs the
   * SET_WALLPAPER permission. The bitmap is recycled only after a successful set; a failure is
   * only printed.
   */
  public static void setWallpaperFromLayout(RelativeLayout parentLayout, Context context, int width, int height) {
    Bitmap bitmap = LauncherUtils.captureViewBitmap(parentLayout, context, width, height);
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
    try {
      wallpaperManager.setBitmap(bitmap);
      bitmap.recycle();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same lock check as launchGuarded, but with request code 1003, so a lock result for an
   * uninstall can be told apart from one for a launch; unlocked apps go straight to
   * uninstallPackage.
   */
  public static void uninstallGuarded(Context context, Activity activity, String pkgName, String activityClass) {
    if (LauncherState.lockedApps != null && LauncherState.lockedApps.size() > 0 && LauncherState.lockedApps.contains(activityClass + "##" + pkgName)) {
      Intent intent = new Intent(context, LockScreenActivity.class);
      intent.putExtra("pkgName", pkgName);
      intent.putExtra("activityName", activityClass);
      activity.startActivityForResult(intent, 1003);
    } else {
      uninstallPackage(context, activity, pkgName, activityClass);
    }
  }

  /**
   * Starts the system uninstall dialog for result with EXTRA_RETURN_RESULT, so the returned result
   * code tells whether the removal went through; the package and activity extras are also attached
   * to the intent.
   */
  public static void uninstallPackage(Context context, Activity activity, String pkgName, String activityClass) {
    Uri packageUri = Uri.parse("package:" + pkgName);
    Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
    uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
    uninstallIntent.putExtra("pkgName", pkgName);
    uninstallIntent.putExtra("activityName", activityClass);
    // The system uninstaller does not echo these extras in its result, so the app being removed
    // is also kept here for Launcher's 1004 handler.
    LauncherState.uninstallPkgName = pkgName;
    LauncherState.uninstallActivityName = activityClass;
    activity.startActivityForResult(uninstallIntent, 1004);
    // IS_PACKAGE_REMOVED is written as soon as the dialog starts, before the user confirms or
    // cancels, and the pending layout is hidden at the same moment.
    LauncherUtils.getLauncherPreferences(context).edit().putBoolean("IS_PACKAGE_REMOVED", true).apply();
    if (LauncherState.pendingLayout != null) {
      LauncherState.pendingLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Keeps the rating prompt's counters: step 0 stores the current count, steps 1 and 4 set the
   * target to 20 and reset the count, step 2 sets the target to 40 and resets it, step 3 marks
   * rating as done, and any other step writes nothing.
   */
  public static void updateRaterState(int count, int step, SharedPreferences sharedPreferences) {
    if (step == 0) {
      sharedPreferences.edit().putInt("APP_RATER_RUNNING_INDEX", count).apply();
    } else if (step == 1) {
      sharedPreferences.edit().putInt("APP_RATER_TARGET_INDEX", 20).apply();
      sharedPreferences.edit().putInt("APP_RATER_RUNNING_INDEX", 0).apply();
    } else if (step == 2) {
      sharedPreferences.edit().putInt("APP_RATER_TARGET_INDEX", 40).apply();
      sharedPreferences.edit().putInt("APP_RATER_RUNNING_INDEX", 0).apply();
    } else if (step == 3) {
      sharedPreferences.edit().putBoolean("IS_RATING_DONE", true).apply();
    } else if (step == 4) {
      sharedPreferences.edit().putInt("APP_RATER_TARGET_INDEX", 20).apply();
      sharedPreferences.edit().putInt("APP_RATER_RUNNING_INDEX", 0).apply();
    }
  }

  /**
   * Full-screen clickable overlay, so touches do not reach the views beneath it. Unlike most
   * helpers here, both colour strings are parsed as given and must include '#'. The spinner is one
   * sixth of the width, centred and lifted by a twelfth, half its own size: at 1080 px it is 180
   * px and raised 90 px.
   */
  public static RelativeLayout createLoadingLayout(Context context, int screenWidth, int spacing, String text, String dialogBgColor, String textColor) {
    RelativeLayout relativeLayout = new RelativeLayout(context);
    relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    relativeLayout.setBackgroundColor(Color.parseColor(dialogBgColor));
    relativeLayout.setClickable(true);
    ProgressBar progressBar = new ProgressBar(context);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    // MULTIPLY tints the spinner's indeterminate drawable toward the text colour while keeping its
    // alpha.
    progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.MULTIPLY);
    progressBar.setLayoutParams(params);
    progressBar.setY(-(screenWidth / 12));
    relativeLayout.addView(progressBar);
    TextView textView = new TextView(context);
    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    textView.setLayoutParams(params);
    textView.setText(text);
    textView.setTextColor(Color.parseColor(textColor));
    textView.setGravity(Gravity.CENTER);
    textView.setTextSize(16);
    // The label is pushed down by width/12 plus the caller's spacing unit, just below the
    // spinner. For example, width 1080 with a unit of 18 gives 90 + 18 = 108 px.
    textView.setY(screenWidth / 12 + spacing);
    relativeLayout.addView(textView);
    return relativeLayout;
  }

  /**
   * Picks the unit from log base 1024 of the size and keeps at most one decimal. Example: 1,536 →
   * log ratio ≈ 1.06 → group 1 → 1536 / 1024 = 1.5 → "1.5 KB"; 1,000 stays in group 0 → "1000 B".
   * Zero and negative sizes return "0" with no unit.
   */
  public static String formatFileSize(long size) {
    if (size <= 0) return "0";
    final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
    int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
    return new DecimalFormat("###0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
  }

  /**
   * Lists every launchable activity for the folder picker, hidden ones included, marks those
   * already among the folder's apps as selected, and sorts by label.
   */
  public static void loadAppsForFolderPicker(Context context, List<AppItem> appsInfoList, List<com.alvaria.archightech.launcher.pro.model.AppInfo> appsObj) {
    if (appsInfoList == null) {
      appsInfoList = new ArrayList<>();
    } else {
      appsInfoList.clear();
    }
    // The folder's app keys go into a set once, so each activity's membership is a constant-time
    // lookup; the set is cleared when the method ends.
    HashSet<String> appsSet = new HashSet<>();
    for (int i = 0; i < appsObj.size(); i++) {
      appsSet.add(appsObj.get(i).getAppKey());
    }
    PackageManager packageManager = context.getPackageManager();
    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
    for (ResolveInfo resolveInfo : pkgAppsList) {
      try {
        String pkg = resolveInfo.activityInfo.packageName;
        String cls = resolveInfo.activityInfo.name;
        String key = cls + "##" + pkg;
        String appName = resolveInfo.activityInfo.loadLabel(packageManager).toString();
        if (appName.isEmpty()) {
          appName = "zzzzzzzzzzzzzzzzzzzzyyyyxxxwwwvvvuuutttsss";
        }
        AppItem appItem = new AppItem();
        appItem.setAppName(appName);
        appItem.setPackageName(pkg);
        appItem.setActivityName(cls);
        // Every item carries the icon key taken from the first entry of appsObj, the same key
        // populateIconLayout tags as the folder id.
        appItem.setIconKey(appsObj.get(0).getIconKey());
        appItem.setIcon(LauncherUtils.loadAppIcon(context, cls, pkg, packageManager, resolveInfo));
        if (appsSet.contains(key)) {
          appItem.setSelected(true);
        } else {
          appItem.setSelected(false);
        }
        appsInfoList.add(appItem);
      } catch (Exception e) {
      }
    }
    Collections.sort(appsInfoList, entryNameComparator);
    appsSet.clear();
  }

  /**
   * Clears and refills the caller's list with every launchable activity, sorts it by label and
   * logs the load time under the same tag as loadAllApps.
   */
  public static void loadAppsWithLockedFlag(Context context, ArrayList<AppInfo> appsInfoList) {
    long milliStartTime = System.currentTimeMillis();
    if (appsInfoList == null) {
      appsInfoList = new ArrayList<>();
    } else {
      appsInfoList.clear();
    }
    PackageManager packageManager = context.getPackageManager();
    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
    AppDatabase appDatabase = new AppDatabase(context);
    appDatabase.open();
    // The locked flag marks the locked apps ("activity##package" keys from getLockedApps). Unlike
    // loadAllApps, every launchable activity is kept and only flagged.
    Collection<String> lockedKeysSet = appDatabase.getLockedApps();
    appDatabase.close();
    for (ResolveInfo resolveInfo : pkgAppsList) {
      try {
        String pkg = resolveInfo.activityInfo.packageName;
        String cls = resolveInfo.activityInfo.name;
        String appName = resolveInfo.activityInfo.loadLabel(packageManager).toString();
        if (appName.isEmpty()) {
          appName = "zzzzzzzzzzzzzzzzzzzzyyyyxxxwwwvvvuuutttsss";
        }
        AppInfo appInfo = new AppInfo();
        appInfo.setAppName(appName);
        appInfo.setPackageName(pkg);
        appInfo.setActivityName(cls);
        appInfo.setIcon(LauncherUtils.loadAppIcon(context, cls, pkg, packageManager, resolveInfo));
        // A null locked set leaves every entry unlocked.
        if (lockedKeysSet == null || !lockedKeysSet.contains(cls + "##" + pkg)) {
          appInfo.setLocked(false);
        } else {
          appInfo.setLocked(true);
        }
        appsInfoList.add(appInfo);
      } catch (Exception e) {
      }
    }
    Collections.sort(appsInfoList, appNameComparator);
    Log.d("AllAppsLoadingTime", "" + (System.currentTimeMillis() - milliStartTime));
  }

  /**
   * Adds the app's icon, centred at the given size, to the icon layout. The icon is loaded off
   * the UI thread and applied once ready.
   */
  private static void addIconImage(Context context, final Activity activity, final com.alvaria.archightech.launcher.pro.model.AppInfo appInfo, RelativeLayout iconLayoutRL, int imgWidth, int imgHeight) {
    // The view is added before it has a drawable, so the slot is empty until the background thread
    // posts the icon.
    final ImageView iconImgView = new ImageView(context);
    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
    imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    iconImgView.setLayoutParams(imgParams);
    iconLayoutRL.addView(iconImgView);
    // One new thread per icon keeps cache and package-manager lookups off the UI thread; the
    // drawable is applied through runOnUiThread because views may only be changed on the UI
    // thread. The image is set even if the view has since been removed.
    new Thread(new Runnable() {
      public void run() {
        final Drawable icon = LauncherUtils.loadAppIcon(context, appInfo.getActivityName(), appInfo.getPackageName(), null, null);
        activity.runOnUiThread(new Runnable() {
          public void run() {
            iconImgView.setImageDrawable(icon);
          }
        });
      }
    }).start();
  }

  /**
   * Clears the container and rebuilds it for the spec's design type; any other design type leaves
   * it empty apart from the listeners and tags added at the end.
   */
  public static void populateIconLayout(Context context, Activity activity, com.alvaria.archightech.launcher.pro.model.AppInfo appInfo, IconSpec spec, RelativeLayout iconLayout) {
    iconLayout.removeAllViews();
    if ("ICON_DESIGN_NORMAL_STYLE".equals(spec.getDesignType())) {
      // Normal style: shape width and height are both percentages of the spec width, so the shape
      // is square when the two percentages match, and the image is a percentage of the shape.
      // Example: width 200, shape 80 %/80 %, image 60 %/60 % gives a 160 × 160 shape holding a 96
      // × 96 image.
      int iconWidth = spec.getWidth() * spec.getShapeWidthPer() / 100;
      int iconHeight = spec.getWidth() * spec.getShapeHeightPer() / 100;
      int imgWidth = iconWidth * spec.getImgWidthPer() / 100;
      int imgHeight = iconHeight * spec.getImgHeightPer() / 100;
      RelativeLayout iconLayoutRL = IconShapeFactory.createShape(context, spec.getShapeNumber(), iconWidth, iconHeight, spec.getMargin(), spec.getShapeColor(), spec.getShapeColor());
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
      // With a label the shape is only centred horizontally, so it stays at the top with the label
      // below; without one it is centred both ways.
      if (spec.isLabelVisible()) {
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
      } else {
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      }
      iconLayoutRL.setLayoutParams(layoutParams);
      iconLayout.addView(iconLayoutRL);
      // Folder tiles get their member icons drawn into the shape by IconArranger instead of a
      // single app image.
      if (appInfo.getIconType().equals(LauncherState.TILE_TYPE_FOLDER)) {
        IconArranger.arrangeIcons(context, activity, iconLayoutRL, appInfo.getFolderList(), appInfo, spec);
      } else {
        addIconImage(context, activity, appInfo, iconLayoutRL, imgWidth, imgHeight);
      }
      if (spec.isLabelVisible()) {
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label's top margin is the shape width plus the spec margin, which places it just
        // under the shape.
        textViewParams.setMargins(0, iconWidth + spec.getMargin(), 0, 0);
        textView.setLayoutParams(textViewParams);
        textView.setText(appInfo.getAppName());
        textView.setGravity(Gravity.CENTER);
        // Label text size is 9 sp plus the spec's font-size offset, on one ellipsized line.
        LauncherUtils.styleTextView(textView, 9, spec.getFontSize(), spec.getFontColor(), spec.getTypeface(), Typeface.NORMAL);
        iconLayout.addView(textView);
      }
    } else if ("ICON_DESIGN_WINDOW_STYLE".equals(spec.getDesignType())) {
      // Window style uses the spec's width and height separately, and the image is scaled from the
      // shorter side of the tile so it always fits. Example: a 300 × 150 tile with 50 % image
      // gives 150 × 50 / 100 = 75, a 75 × 75 image.
      int iconWidth = spec.getWidth() * spec.getShapeWidthPer() / 100;
      int iconHeight = spec.getHeight() * spec.getShapeHeightPer() / 100;
      int imgWidth = 0;
      int imgHeight = 0;
      if (iconHeight <= iconWidth) {
        imgWidth = iconHeight * spec.getImgWidthPer() / 100;
        imgHeight = iconHeight * spec.getImgHeightPer() / 100;
      } else {
        imgWidth = iconWidth * spec.getImgWidthPer() / 100;
        imgHeight = iconWidth * spec.getImgHeightPer() / 100;
      }
      RelativeLayout iconLayoutRL = null;
      if (appInfo.getIconType().equals(LauncherState.TILE_TYPE_FOLDER)) {
        // Folder and app tiles differ only in the boolean passed to WindowStyleLayout and in being
        // filled by IconArranger instead of one image; both get half the spec's corner radius and
        // margin.
        iconLayoutRL = new WindowStyleLayout(context, iconWidth, iconHeight, spec.getCornerRadius() / 2, true, spec.getShapeColor(), spec.getMargin() / 2, spec.getThemeColor());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        iconLayoutRL.setLayoutParams(layoutParams);
        // The centring rule is added after setLayoutParams; it still applies because it changes
        // the same params object the view now holds, before any layout pass.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        iconLayoutRL.setBackgroundColor(Color.TRANSPARENT);
        IconArranger.arrangeIcons(context, activity, iconLayoutRL, appInfo.getFolderList(), appInfo, spec);
      } else {
        iconLayoutRL = new WindowStyleLayout(context, iconWidth, iconHeight, spec.getCornerRadius() / 2, false, spec.getShapeColor(), spec.getMargin() / 2, spec.getThemeColor());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        iconLayoutRL.setLayoutParams(layoutParams);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        iconLayoutRL.setBackgroundColor(Color.TRANSPARENT);
        addIconImage(context, activity, appInfo, iconLayoutRL, imgWidth, imgHeight);
      }
      iconLayout.addView(iconLayoutRL);
      if (spec.isLabelVisible()) {
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The window-style label is pinned to the bottom of the container, centred, with the spec
        // margin beneath it.
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        textViewParams.setMargins(0, 0, 0, spec.getMargin());
        textView.setLayoutParams(textViewParams);
        textView.setText(appInfo.getAppName());
        textView.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(textView, 9, spec.getFontSize(), spec.getFontColor(), spec.getTypeface(), Typeface.NORMAL);
        iconLayout.addView(textView);
      }
    }
    // Preview icons stay inert: listeners and tags are attached only to real icons. Click and long
    // click each get their own TouchListener, and the icon key is passed to setLayoutTags as the
    // folder id.
    if (!spec.isPreview()) {
      iconLayout.setOnClickListener(new TouchListener(context, activity));
      iconLayout.setOnLongClickListener(new TouchListener(context, activity));
      setLayoutTags(iconLayout, appInfo.getAppName(), appInfo.getPackageName(), appInfo.getActivityName(), appInfo.getIconNumber(), appInfo.getIconType(), appInfo.getIconKey(), appInfo.getFolderList(), spec);
    }
  }

  /**
   * Works like loadAppsWithLockedFlag, but the flag is the hidden state and no load time is
   * logged.
   */
  public static void loadAppsWithHiddenFlag(Context context, ArrayList<AppInfo> appsInfoList) {
    if (appsInfoList == null) {
      appsInfoList = new ArrayList<>();
    } else {
      appsInfoList.clear();
    }
    PackageManager packageManager = context.getPackageManager();
    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
    AppDatabase appDatabase = new AppDatabase(context);
    appDatabase.open();
    // Every activity is kept. The hidden flag comes from getHiddenKeys, the same set loadAllApps
    // filters on.
    HashSet<String> hiddenKeysSet = appDatabase.getHiddenKeys();
    appDatabase.close();
    for (ResolveInfo resolveInfo : pkgAppsList) {
      try {
        String pkg = resolveInfo.activityInfo.packageName;
        String cls = resolveInfo.activityInfo.name;
        String appName = resolveInfo.activityInfo.loadLabel(packageManager).toString();
        if (appName.isEmpty()) {
          appName = "zzzzzzzzzzzzzzzzzzzzyyyyxxxwwwvvvuuutttsss";
        }
        AppInfo appInfo = new AppInfo();
        appInfo.setAppName(appName);
        appInfo.setPackageName(pkg);
        appInfo.setActivityName(cls);
        appInfo.setIcon(LauncherUtils.loadAppIcon(context, cls, pkg, packageManager, resolveInfo));
        // A null hidden set leaves every entry visible.
        if (hiddenKeysSet == null || !hiddenKeysSet.contains(cls + "##" + pkg)) {
          appInfo.setHidden(false);
        } else {
          appInfo.setHidden(true);
        }
        appsInfoList.add(appInfo);
      } catch (Exception e) {
      }
    }
    Collections.sort(appsInfoList, appNameComparator);
  }
}
