package com.alvaria.archightech.launcher.pro.hiddenapps.activities;

import android.os.Bundle;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

import java.util.HashSet;
import java.util.Set;

/**
 * Hidden-apps screen built entirely in code: a header and a list of every installed app with a
 * hidden mark. A tap on a row hides or shows that app. The set edited is the one the drawer leaves
 * out (AppDatabase hidden keys, "activity##package"), so the launcher is recreated and the
 * settings screen closes when the user goes back.
 */
public class HiddenAppsActivity extends AppToggleListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow(60);
        buildAppList(getResources().getString(R.string.hiddenApps));
    }

    @Override
    protected Set<String> loadMarkedKeys(AppDatabase database) {
        return database.getHiddenKeys();
    }

    /**
     * Adds the app to or removes it from the hidden set, then raises the flags that recreate the
     * launcher (so the drawer and its search reload without it), refresh the settings' cached
     * app list and close settings when the user returns there.
     */
    @Override
    protected void onToggle(AppInfo app, boolean hide) {
        AppDatabase database = new AppDatabase(context);
        database.open();
        if (hide) {
            database.addHiddenApp(app.getPackageName(), app.getActivityName());
        } else {
            database.removeHiddenApp(app.getPackageName(), app.getActivityName());
        }
        HashSet<String> keys = database.getHiddenKeys();
        database.close();
        adapter.setMarked(keys != null ? keys : new HashSet<String>());

        LauncherState.pendingReload = true;
        LauncherState.reloadCachedApps = true;
        LauncherState.closeSettingsOnDismiss = true;
    }
}
