package com.alvaria.archightech.launcher.pro.setting.icon;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.setting.SettingChoiceActivity;
import com.alvaria.archightech.launcher.pro.utils.IconPackManager;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Icon pack chooser, opened from the settings row "ICONPACK". Lists the built-in icons (this
 * app's package name, i.e. the apps' own icons) and every installed icon pack
 * IconPackManager finds, each with its icon; the pack in ICON_PACKAGE is marked. A tap stores
 * ICON_PACKAGE, switches the icon cache to that pack, asks the launcher to reload its icons and
 * closes settings.
 */
public class IconPackActivity extends SettingChoiceActivity {

    private LinearLayout list;
    private String currentPack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        LinearLayout root = buildScreen(getResources().getString(R.string.icon_pack));
        list = addChoiceList(root);

        currentPack = prefs.getString("ICON_PACKAGE", getPackageName());
        // "SYSTEM" is the other name AllAppsView accepts for the apps' own icons.
        boolean builtInSelected = getPackageName().equals(currentPack) || "SYSTEM".equals(currentPack);
        Drawable ownIcon = getApplicationInfo().loadIcon(getPackageManager());
        addChoiceRow(list, getResources().getString(R.string.built_in_icons), null, 14, ownIcon, builtInSelected, chooseListener(getPackageName()));

        // The pack query and the packs' icons read the package manager; they load off the main
        // thread, and the rows are added when they return.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IconPackManager.AppIconCache> packs = new ArrayList<>();
                try {
                    HashMap<String, IconPackManager.AppIconCache> found = new IconPackManager().getIconPacks(context, true);
                    packs.addAll(found.values());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Collections.sort(packs, new Comparator<IconPackManager.AppIconCache>() {
                    @Override
                    public int compare(IconPackManager.AppIconCache a, IconPackManager.AppIconCache b) {
                        return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
                    }
                });
                final List<Drawable> icons = new ArrayList<>();
                for (IconPackManager.AppIconCache pack : packs) {
                    icons.add(pack.getPackIcon(context));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        for (int i = 0; i < packs.size(); i++) {
                            IconPackManager.AppIconCache pack = packs.get(i);
                            boolean selected = pack.packageName.equalsIgnoreCase(currentPack);
                            addChoiceRow(list, pack.name, null, 14, icons.get(i), selected, chooseListener(pack.packageName));
                        }
                    }
                });
            }
        }).start();
    }

    private View.OnClickListener chooseListener(final String packPackage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePack(packPackage);
            }
        };
    }

    private void choosePack(String packPackage) {
        prefs.edit().putString("ICON_PACKAGE", packPackage).apply();
        IconPackManager.AppIconCache.select(context, packPackage);
        LauncherState.pendingIconReload = true;
        finishWithChange();
    }
}
