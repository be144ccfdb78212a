package com.alvaria.archightech.launcher.pro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the installed icon packs and serves app icons from the chosen one.
 *
 * An icon pack is an app that answers one of the intents the common launchers use to find
 * themes (ADW, Nova, Apex, Go, Action, Atom). Its res/xml/appfilter.xml (or assets/appfilter.xml)
 * maps "ComponentInfo{package/activity}" to the name of a drawable in the pack. Apps the pack does
 * not map keep their own icon.
 */
public class IconPackManager {

    /** This launcher's own package: as ICON_PACKAGE it means the apps' own icons. */
    private static final String BUILT_IN_PACKAGE = "com.alvaria.archightech.launcher.pro";

    /** Actions an icon pack's activity answers. */
    private static final String[] ICON_PACK_ACTIONS = {
            "org.adw.launcher.THEMES",
            "org.adw.launcher.icons.ACTION_PICK_ICON",
            "com.novalauncher.THEME",
            "com.gau.go.launcherex.theme",
            "com.dlto.atom.launcher.THEME",
            "com.teslacoilsw.launcher.THEME"
    };

    /** Categories an icon pack's MAIN activity carries. */
    private static final String[] ICON_PACK_CATEGORIES = {
            "com.fede.launcher.THEME_ICONPACK",
            "com.anddoes.launcher.THEME",
            "com.teslacoilsw.launcher.THEME"
    };

    private static HashMap<String, AppIconCache> iconPacks;

    /**
     * Returns the installed icon packs keyed "package##label". The list is kept after the first
     * query; forceReload asks the package manager again (a pack may have been installed or
     * removed since).
     */
    public HashMap<String, AppIconCache> getIconPacks(Context context, boolean forceReload) {
        synchronized (IconPackManager.class) {
            if (iconPacks != null && !forceReload) {
                return new HashMap<>(iconPacks);
            }
            HashMap<String, AppIconCache> packs = new HashMap<>();
            HashMap<String, Boolean> seenPackages = new HashMap<>();
            PackageManager packageManager = context.getPackageManager();
            for (String action : ICON_PACK_ACTIONS) {
                addPacks(packageManager, packageManager.queryIntentActivities(new Intent(action), PackageManager.GET_META_DATA), packs, seenPackages);
            }
            for (String category : ICON_PACK_CATEGORIES) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(category);
                addPacks(packageManager, packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA), packs, seenPackages);
            }
            iconPacks = packs;
            return new HashMap<>(packs);
        }
    }

    private static void addPacks(PackageManager packageManager, List<ResolveInfo> infos, HashMap<String, AppIconCache> packs, HashMap<String, Boolean> seenPackages) {
        if (infos == null) {
            return;
        }
        for (ResolveInfo info : infos) {
            if (info.activityInfo == null) {
                continue;
            }
            String packageName = info.activityInfo.packageName;
            // One entry per package, whichever intent found it first; this launcher is no pack.
            if (packageName == null || BUILT_IN_PACKAGE.equals(packageName) || seenPackages.containsKey(packageName)) {
                continue;
            }
            seenPackages.put(packageName, true);
            String label;
            try {
                label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                label = packageName;
            }
            packs.put(packageName + "##" + label, new AppIconCache(packageName, label));
        }
    }

    /**
     * One icon pack, and (statically) the pack whose icons the launcher currently shows.
     */
    public static class AppIconCache {

        /** True while a chosen, installed pack supplies icons; false means the apps' own icons. */
        public static boolean enabled = false;

        /** The pack chosen through ICON_PACKAGE, or null for the apps' own icons. */
        private static AppIconCache selectedPack;

        public final String packageName;
        public final String name;

        /** "package/activity" -> drawable name, from the pack's appfilter. */
        private HashMap<String, String> componentDrawables;
        private final HashMap<String, Drawable.ConstantState> drawableCache = new HashMap<>();
        private Resources packResources;

        public AppIconCache(String packageName, String name) {
            this.packageName = packageName;
            this.name = name;
        }

        /** The pack's own app icon, for listing it. */
        public Drawable getPackIcon(Context context) {
            try {
                return context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        /**
         * Makes packPackage the pack icons come from. This launcher's package, "SYSTEM", an empty
         * name or a pack that is not installed switch the pack off (the apps' own icons).
         */
        public static synchronized void select(Context context, String packPackage) {
            selectedPack = null;
            enabled = false;
            if (packPackage == null || packPackage.length() == 0 || BUILT_IN_PACKAGE.equals(packPackage) || "SYSTEM".equals(packPackage)) {
                return;
            }
            try {
                context.getPackageManager().getApplicationInfo(packPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            selectedPack = new AppIconCache(packPackage, packPackage);
            enabled = true;
        }

        /**
         * The chosen pack's icon for the activity, or null when no pack is enabled or the pack
         * does not map it (the caller then shows the app's own icon).
         */
        public static Drawable getCachedIcon(Context context, String pkgName, String activityName) {
            AppIconCache pack;
            synchronized (AppIconCache.class) {
                pack = enabled ? selectedPack : null;
            }
            if (pack == null || pkgName == null || activityName == null) {
                return null;
            }
            return pack.getIcon(context, pkgName, activityName);
        }

        /** The pack's drawable mapped to package/activity, or null. */
        public synchronized Drawable getIcon(Context context, String pkgName, String activityName) {
            String key = pkgName + "/" + activityName;
            Drawable.ConstantState state = drawableCache.get(key);
            if (state != null) {
                return state.newDrawable(packResources);
            }
            if (componentDrawables == null) {
                loadAppFilter(context);
            }
            String drawableName = componentDrawables.get(key);
            if (drawableName == null || packResources == null) {
                return null;
            }
            try {
                int id = packResources.getIdentifier(drawableName, "drawable", packageName);
                if (id == 0) {
                    id = packResources.getIdentifier(drawableName, "mipmap", packageName);
                }
                if (id == 0) {
                    return null;
                }
                @SuppressWarnings("deprecation")
                Drawable drawable = packResources.getDrawable(id);
                if (drawable != null && drawable.getConstantState() != null) {
                    drawableCache.put(key, drawable.getConstantState());
                }
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }

        /** Reads the pack's appfilter (res/xml first, then assets) into componentDrawables. */
        private void loadAppFilter(Context context) {
            componentDrawables = new HashMap<>();
            InputStream inputStream = null;
            try {
                packResources = context.getPackageManager().getResourcesForApplication(packageName);
                XmlPullParser parser = null;
                int xmlId = packResources.getIdentifier("appfilter", "xml", packageName);
                if (xmlId > 0) {
                    parser = packResources.getXml(xmlId);
                } else {
                    try {
                        inputStream = packResources.getAssets().open("appfilter.xml");
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        parser = factory.newPullParser();
                        parser.setInput(inputStream, "utf-8");
                    } catch (Exception e) {
                        parser = null;
                    }
                }
                if (parser == null) {
                    return;
                }
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                        String component = parser.getAttributeValue(null, "component");
                        String drawable = parser.getAttributeValue(null, "drawable");
                        String key = componentKey(component);
                        if (key != null && drawable != null && !componentDrawables.containsKey(key)) {
                            componentDrawables.put(key, drawable);
                        }
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                // An unreadable pack maps nothing: every app keeps its own icon.
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        /** "ComponentInfo{pkg/.Main}" -> "pkg/pkg.Main"; null when it is not a component. */
        private static String componentKey(String component) {
            if (component == null) {
                return null;
            }
            int start = component.indexOf('{');
            int end = component.indexOf('}');
            if (start < 0 || end <= start) {
                return null;
            }
            String inner = component.substring(start + 1, end).trim();
            int slash = inner.indexOf('/');
            if (slash <= 0 || slash == inner.length() - 1) {
                return null;
            }
            String pkg = inner.substring(0, slash);
            String activity = inner.substring(slash + 1);
            if (activity.startsWith(".")) {
                activity = pkg + activity;
            }
            return pkg + "/" + activity;
        }
    }
}
