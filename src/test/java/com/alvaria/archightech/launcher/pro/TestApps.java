package com.alvaria.archightech.launcher.pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowPackageManager;

/** Installs launchable apps in the host's package manager for a run. */
public final class TestApps {

    public static final String[] LABELS = {"Alarm", "Browser", "Calculator", "Calendar", "Camera", "Contacts",
            "Email", "Gallery", "Maps", "Music", "Notes", "Phone", "Weather Pro", "Zoom Meet"};

    private TestApps() {
    }

    /** Installs every app of LABELS (package "test.app.&lt;label&gt;", activity ".MainActivity"). */
    public static void installAll(Context context) throws Exception {
        for (String label : LABELS) {
            install(context, packageOf(label), label);
        }
    }

    public static String packageOf(String label) {
        return "test.app." + label.toLowerCase().replace(" ", "");
    }

    public static ComponentName install(Context context, String pkg, String label) throws Exception {
        ShadowPackageManager spm = shadowOf(context.getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        spm.installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
        ActivityInfo activity = spm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(component, filter);
        return component;
    }
}
