/*
 * A Robolectric test that starts the launcher with the TestApps apps installed and saves PNG
 * renderings of its screens. It saves the terms gate first, then each of the three pager pages
 * after the terms are accepted. Native graphics mode and a fixed screen size are set so that
 * drawing the decor view produces real pixels.
 */
package com.alvaria.archightech.launcher.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alvaria.archightech.launcher.pro.dialog.TermsDialogView;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the launcher as a user would see it and writes PNGs of what it shows. Not part of the
 * default test run: start it with `mvn -q test -Dtest=StartLauncher` (folder: -Dscreenshot.dir=DIR,
 * default screenshots/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartLauncher {

    @Test
    public void start() throws Exception {
        // The apps are installed before the activity is built so that the app list page has
        // entries to draw.
        TestApps.installAll(RuntimeEnvironment.getApplication());
        // the host's storage, in 4 KiB blocks: 64 GB, of which 24 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * 262_144, 24 * 262_144, 24 * 262_144);
        try (ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup()) {
            Launcher launcher = controller.get();
            idle();
            // This is captured before acceptance, while the terms gate still covers the home page.
            save(launcher, "terms.png");
            TermsDialogView.acceptButton.performClick();
            idle();
            String[] names = {"page0-home.png", "page1-wheel.png", "page2-apps.png"};
            for (int page = 0; page < names.length; page++) {
                // The page switch skips the smooth scroll, so the page is current before the
                // capture, with no animation still running.
                LauncherState.viewHolder.getPager().setCurrentItem(page, false);
                idle();
                save(launcher, names[page]);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    private static void save(Launcher launcher, String name) throws Exception {
        View view = launcher.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the capture must happen after setup
        // and idling.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap is filled with a fixed opaque colour first, so areas that no view draws do
        // not come out transparent.
        bitmap.eraseColor(0xFF202020);
        view.draw(new Canvas(bitmap));
        // Output goes to the screenshot.dir system property if it is set, or to a relative
        // screenshots folder otherwise, and missing parent folders are created.
        File out = new File(System.getProperty("screenshot.dir", "screenshots"), name);
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect, and a false return from
            // compress fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("Screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + out.getAbsolutePath());
    }
}
