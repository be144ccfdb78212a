package com.alvaria.archightech.launcher.pro.setting.lockedapps.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.hiddenapps.activities.AppToggleListActivity;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Locked-apps screen built in code. While IS_APP_LOCK_DONE is false it sends the user to
 * LockedAppConfigureActivity first. Otherwise every installed app is listed with a lock mark. A tap
 * locks or unlocks the app in the locked set (AppDatabase locked-apps table, "activity##package"),
 * and LauncherState.lockedApps, which the launch and uninstall gates read, follows at once.
 */
public class LockedAppsActivity extends AppToggleListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow(60);

        // The lock is set up first: password, then the recovery answer.
        if (!prefs.getBoolean("IS_APP_LOCK_DONE", false)) {
            startActivity(new Intent(context, LockedAppConfigureActivity.class));
            finish();
            return;
        }

        buildAppList(getResources().getString(R.string.locked_app));
    }

    @Override
    protected Set<String> loadMarkedKeys(AppDatabase database) {
        List<String> locked = database.getLockedApps();
        return locked != null ? new HashSet<>(locked) : new HashSet<String>();
    }

    /**
     * Adds the app to or removes it from the locked set, then hands the new set to the launcher's
     * gates at once and raises the flag that makes the Launcher reload it when it resumes.
     */
    @Override
    protected void onToggle(AppInfo app, boolean lock) {
        AppDatabase database = new AppDatabase(context);
        database.open();
        if (lock) {
            database.addLockedApp(app.getPackageName(), app.getActivityName());
        } else {
            database.removeLockedApp(app.getPackageName(), app.getActivityName());
        }
        List<String> locked = database.getLockedApps();
        database.close();

        LauncherState.lockedApps = locked != null ? locked : new ArrayList<String>();
        LauncherState.pendingAppLoad = true;
        adapter.setMarked(new HashSet<>(LauncherState.lockedApps));
    }
}
