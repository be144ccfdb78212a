package com.alvaria.archightech.launcher.pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvaria.archightech.launcher.pro.dialog.TermsDialogView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs launchable apps in the host's package manager and starts the launcher as a user would. */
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

    /** Installs the apps, starts Launcher and accepts the terms dialog. */
    public static ActivityController<Launcher> startLauncher() throws Exception {
        return startLauncher(LABELS.length);
    }

    /** Installs the first appCount apps of LABELS, starts Launcher and accepts the terms dialog. */
    public static ActivityController<Launcher> startLauncher(int appCount) throws Exception {
        for (int i = 0; i < appCount; i++) {
            install(RuntimeEnvironment.getApplication(), packageOf(LABELS[i]), LABELS[i]);
        }
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        TermsDialogView.acceptButton.performClick();
        idle();
        // The home icons may still be loading on a worker thread.
        HomeIconsTest.until(() -> HomeIconsTest.slot(controller.get(), 0) != null);
        return controller;
    }

    /** Runs what the main looper has due, letting posted delays of up to two seconds pass. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The shown views under root whose text is exactly text. */
    public static List<TextView> findByText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
