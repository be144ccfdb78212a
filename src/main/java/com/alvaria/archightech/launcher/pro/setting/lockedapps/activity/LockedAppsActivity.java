package com.alvaria.archightech.launcher.pro.setting.lockedapps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.hiddenapps.activities.HiddenAppsActivity;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.model.AppLoader;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Locked-apps screen built in code. While IS_APP_LOCK_DONE is false it sends the user to
 * LockedAppConfigureActivity first. Otherwise every installed app is listed with a lock mark. A tap
 * locks or unlocks the app in the locked set (AppDatabase rated-apps table, "activity##package"),
 * and LauncherState.lockedApps, which the launch and uninstall gates read, follows at once.
 */
public class LockedAppsActivity extends AppCompatActivity {
    private String backgroundColor, dividerColor, subTextColor, textColor;
    private Activity activity;
    private Context context;
    private SharedPreferences prefs;
    private Typeface typeface;
    private int fontSize;
    private int screenWidth;
    private int padding;
    private boolean darkMode;

    private HiddenAppsActivity.AppToggleAdapter adapter;
    private TextView loadingText;

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        activity = this;
        prefs = context.getSharedPreferences("com.alvaria.archightech.launcher.pro", Context.MODE_PRIVATE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        padding = screenWidth / 60;
        typeface = HiddenAppsActivity.loadTypeface(activity, prefs);
        fontSize = prefs.getInt("FONT_SIZE", 10);
        LauncherUtils.applyLanguage(activity, prefs);

        darkMode = prefs.getBoolean(LauncherState.DARK_MODE_KEY, false);
        if (darkMode) {
            backgroundColor = "000000";
            textColor = "FFFFFF";
            subTextColor = "D3D3D3";
            dividerColor = "282828";
        } else {
            backgroundColor = "FFFFFF";
            textColor = "000000";
            subTextColor = "000000";
            dividerColor = "E8E8E8";
        }
        HiddenAppsActivity.applyBarColors(activity, backgroundColor, darkMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        // The lock is set up first: password, then the recovery answer.
        if (!prefs.getBoolean("IS_APP_LOCK_DONE", false)) {
            startActivity(new Intent(context, LockedAppConfigureActivity.class));
            finish();
            return;
        }

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#" + backgroundColor));
        setContentView(linearLayout);

        HiddenAppsActivity.addHeader(activity, linearLayout, getResources().getString(R.string.locked_app), screenWidth, fontSize, textColor, dividerColor, typeface);

        loadingText = new TextView(context);
        loadingText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingText.setPadding(padding, screenWidth / 15, padding, padding);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setText(R.string.please_wait);
        LauncherUtils.styleTextView(loadingText, 14, fontSize, subTextColor, typeface, Typeface.NORMAL);
        linearLayout.addView(loadingText);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, 0, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(HiddenAppsActivity.AppToggleAdapter.createDivider(context, dividerColor));
        adapter = new HiddenAppsActivity.AppToggleAdapter(context, screenWidth, typeface, fontSize, textColor,
                new HiddenAppsActivity.AppToggleAdapter.Listener() {
                    @Override
                    public void onToggle(AppInfo app, boolean marked) {
                        setLocked(app, marked);
                    }
                });
        recyclerView.setAdapter(adapter);
        linearLayout.addView(recyclerView);

        loadApps();
    }

    /** Loads the installed apps, their icons and the locked set off the main thread. */
    private void loadApps() {
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> apps = HiddenAppsActivity.AppToggleAdapter.sortedApps(new AppLoader().load(appContext));
                final HashMap<String, Drawable> icons = HiddenAppsActivity.AppToggleAdapter.loadIcons(appContext, apps);
                AppDatabase database = new AppDatabase(appContext);
                database.open();
                final List<String> locked = database.getRatedApps();
                database.close();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        loadingText.setVisibility(View.GONE);
                        adapter.setApps(apps, icons, locked != null ? new HashSet<>(locked) : new HashSet<String>());
                    }
                });
            }
        }).start();
    }

    /**
     * Adds the app to or removes it from the locked set, then hands the new set to the launcher's
     * gates at once and raises the flags that make the Launcher reload it when it resumes.
     */
    private void setLocked(AppInfo app, boolean lock) {
        AppDatabase database = new AppDatabase(context);
        database.open();
        if (lock) {
            database.addRatedApp(app.getPackageName(), app.getActivityName());
        } else {
            database.removeRatedApp(app.getPackageName(), app.getActivityName());
        }
        List<String> locked = database.getRatedApps();
        database.close();

        LauncherState.lockedApps = locked != null ? locked : new ArrayList<String>();
        LauncherState.appLockChanged = true;
        LauncherState.pendingAppLoad = true;
        adapter.setMarked(new HashSet<>(LauncherState.lockedApps));
    }
}
