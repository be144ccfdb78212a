package com.alvaria.archightech.launcher.pro.hiddenapps.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.model.AppLoader;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hidden-apps screen built entirely in code: a header and a list of every installed app with a
 * hidden mark. A tap on a row hides or shows that app. The set edited is the one the drawer leaves
 * out (AppDatabase hidden keys, "activity##package"), so the launcher is recreated and the
 * settings screen closes when the user goes back.
 */
public class HiddenAppsActivity extends AppCompatActivity {
    private String backgroundColor, dividerColor, subTextColor, textColor;
    private Activity activity;
    private Context context;
    private SharedPreferences prefs;
    private Typeface typeface;
    private int fontSize;
    private int screenWidth;
    private int padding;
    boolean darkMode;

    private AppToggleAdapter adapter;
    private TextView loadingText;
    private HashSet<String> hiddenKeys = new HashSet<>();

    /**
     * Same window setup as SettingActivity: no title, palette from DARK_MODE_KEY, bar colours,
     * typeface from SELECTED_TYPEFACE, FONT_SIZE and the stored language. Must run before
     * setContentView.
     */
    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        activity = this;
        prefs = context.getSharedPreferences("com.alvaria.archightech.launcher.pro", Context.MODE_PRIVATE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        padding = screenWidth / 60;
        typeface = loadTypeface(activity, prefs);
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
        applyBarColors(activity, backgroundColor, darkMode);
    }

    /**
     * Typeface from the asset path in SELECTED_TYPEFACE; null (the default face in
     * styleTextView) when the asset cannot be read.
     */
    public static Typeface loadTypeface(Activity activity, SharedPreferences prefs) {
        try {
            return Typeface.createFromAsset(activity.getAssets(), prefs.getString("SELECTED_TYPEFACE", "fonts/FjallaOne-Regular.ttf"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Status and navigation bars in the screen colour, with dark icons in light mode. */
    public static void applyBarColors(Activity activity, String color, boolean darkMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            if (!darkMode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(Color.parseColor("#" + color));
            activity.getWindow().setNavigationBarColor(Color.parseColor("#" + color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.parseColor("#" + color));
            window.setStatusBarColor(Color.parseColor("#" + color));
        }
    }

    /**
     * Header like SettingActivity's: a back button that finishes the activity, a centred title
     * and a 1-px divider. The header is one eighth of the screen width high.
     */
    public static void addHeader(final Activity activity, LinearLayout parent, String title, int screenWidth,
                                 int fontSize, String textColor, String dividerColor, Typeface typeface) {
        int headerHeight = screenWidth / 8;
        int margin = headerHeight / 4;

        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, headerHeight));
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(headerLayout);

        ImageView backBtn = new ImageView(activity);
        backBtn.setLayoutParams(new LinearLayout.LayoutParams(headerHeight, headerHeight));
        backBtn.setPadding(margin, margin, margin, margin);
        backBtn.setImageResource(R.drawable.ic_back);
        backBtn.setColorFilter(Color.parseColor("#" + textColor));
        headerLayout.addView(backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        TextView titleView = new TextView(activity);
        // Weight 1 plus a right margin of the button's width keeps the title centred on the screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, headerHeight, 1);
        params.setMargins(0, 0, headerHeight, 0);
        titleView.setLayoutParams(params);
        titleView.setText(title);
        LauncherUtils.styleTextView(titleView, 18, fontSize, textColor, typeface, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        headerLayout.addView(titleView);

        RelativeLayout divider = new RelativeLayout(activity);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(Color.parseColor("#" + dividerColor));
        parent.addView(divider);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#" + backgroundColor));
        setContentView(linearLayout);

        addHeader(activity, linearLayout, getResources().getString(R.string.hiddenApps), screenWidth, fontSize, textColor, dividerColor, typeface);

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
        recyclerView.addItemDecoration(AppToggleAdapter.createDivider(context, dividerColor));
        adapter = new AppToggleAdapter(context, screenWidth, typeface, fontSize, textColor,
                new AppToggleAdapter.Listener() {
                    @Override
                    public void onToggle(AppInfo app, boolean marked) {
                        setHidden(app, marked);
                    }
                });
        recyclerView.setAdapter(adapter);
        linearLayout.addView(recyclerView);

        loadApps();
    }

    /** Loads the installed apps, their icons and the hidden set off the main thread. */
    private void loadApps() {
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> apps = AppToggleAdapter.sortedApps(new AppLoader().load(appContext));
                final HashMap<String, Drawable> icons = AppToggleAdapter.loadIcons(appContext, apps);
                AppDatabase database = new AppDatabase(appContext);
                database.open();
                final HashSet<String> keys = database.getHiddenKeys();
                database.close();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        hiddenKeys = keys != null ? keys : new HashSet<String>();
                        loadingText.setVisibility(View.GONE);
                        adapter.setApps(apps, icons, hiddenKeys);
                    }
                });
            }
        }).start();
    }

    /**
     * Adds the app to or removes it from the hidden set, then raises the flags that recreate the
     * launcher (so the drawer and its search reload without it), refresh the settings' cached
     * app list and close settings when the user returns there.
     */
    private void setHidden(AppInfo app, boolean hide) {
        AppDatabase database = new AppDatabase(context);
        database.open();
        if (hide) {
            database.addHiddenApp(app.getPackageName(), app.getActivityName());
        } else {
            database.removeHiddenApp(app.getPackageName(), app.getActivityName());
        }
        HashSet<String> keys = database.getHiddenKeys();
        database.close();
        hiddenKeys = keys != null ? keys : new HashSet<String>();
        adapter.setMarked(hiddenKeys);

        LauncherState.pendingReload = true;
        LauncherState.reloadCachedApps = true;
        LauncherState.closeSettingsOnDismiss = true;
    }

    /**
     * Rows of installed apps (icon, name, check mark) for the hidden-apps and locked-apps screens.
     * The mark shows whether the app's "activity##package" key is in the given set; a tap on the
     * row reports the wanted new state to the listener, which stores it and calls setMarked.
     */
    public static class AppToggleAdapter extends RecyclerView.Adapter<AppToggleAdapter.RowHolder> {

        /** Receives the app tapped and whether it should now be marked. */
        public interface Listener {
            void onToggle(AppInfo app, boolean marked);
        }

        private final Context context;
        private final int screenWidth;
        private final Typeface typeface;
        private final int fontSize;
        private final String textColor;
        private final Listener listener;
        private List<AppInfo> apps = new ArrayList<>();
        private HashMap<String, Drawable> icons = new HashMap<>();
        private Set<String> markedKeys = new HashSet<>();

        public AppToggleAdapter(Context context, int screenWidth, Typeface typeface, int fontSize,
                                String textColor, Listener listener) {
            this.context = context;
            this.screenWidth = screenWidth;
            this.typeface = typeface;
            this.fontSize = fontSize;
            this.textColor = textColor;
            this.listener = listener;
        }

        /** A 1-px line between rows, in the palette's divider colour. */
        public static RecyclerView.ItemDecoration createDivider(Context context, String dividerColor) {
            GradientDrawable line = new GradientDrawable();
            line.setColor(Color.parseColor("#" + dividerColor));
            line.setSize(1, 1);
            DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            decoration.setDrawable(line);
            return decoration;
        }

        /** The "activity##package" key both app sets use. */
        public static String keyOf(AppInfo app) {
            return app.getActivityName() + "##" + app.getPackageName();
        }

        /** A copy of the list sorted by name, ignoring case; an empty list for null. */
        public static List<AppInfo> sortedApps(List<AppInfo> loaded) {
            List<AppInfo> apps = new ArrayList<>();
            if (loaded != null) {
                for (AppInfo app : loaded) {
                    if (app != null && app.getPackageName() != null && app.getActivityName() != null) {
                        apps.add(app);
                    }
                }
            }
            Collections.sort(apps, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo a, AppInfo b) {
                    String nameA = a.getAppName() != null ? a.getAppName() : "";
                    String nameB = b.getAppName() != null ? b.getAppName() : "";
                    return nameA.compareToIgnoreCase(nameB);
                }
            });
            return apps;
        }

        /** Icons by key, through LauncherUtils.loadAppIcon (icon pack first). Slow: not on the main thread. */
        public static HashMap<String, Drawable> loadIcons(Context context, List<AppInfo> apps) {
            HashMap<String, Drawable> icons = new HashMap<>();
            for (AppInfo app : apps) {
                icons.put(keyOf(app), LauncherUtils.loadAppIcon(context, app.getActivityName(), app.getPackageName(), context.getPackageManager(), null));
            }
            return icons;
        }

        public void setApps(List<AppInfo> apps, HashMap<String, Drawable> icons, Set<String> markedKeys) {
            this.apps = apps != null ? apps : new ArrayList<AppInfo>();
            this.icons = icons != null ? icons : new HashMap<String, Drawable>();
            setMarked(markedKeys);
        }

        public void setMarked(Set<String> markedKeys) {
            this.markedKeys = markedKeys != null ? markedKeys : new HashSet<String>();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int rowHeight = screenWidth / 6;
            int iconSize = screenWidth / 9;
            int margin = screenWidth / 20;

            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(margin, 0, margin, 0);

            ImageView icon = new ImageView(context);
            icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
            row.addView(icon);

            TextView name = new TextView(context);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            nameParams.setMargins(margin, 0, margin, 0);
            name.setLayoutParams(nameParams);
            LauncherUtils.styleTextView(name, 14, fontSize, textColor, typeface, Typeface.NORMAL);
            row.addView(name);

            // The row takes the tap; the box only shows the state.
            CheckBox mark = new CheckBox(context);
            mark.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mark.setClickable(false);
            mark.setFocusable(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mark.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#" + textColor)));
            }
            row.addView(mark);

            final RowHolder holder = new RowHolder(row, icon, name, mark);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= apps.size()) {
                        return;
                    }
                    AppInfo app = apps.get(position);
                    boolean marked = !markedKeys.contains(keyOf(app));
                    holder.mark.setChecked(marked);
                    if (listener != null) {
                        listener.onToggle(app, marked);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            AppInfo app = apps.get(position);
            holder.name.setText(app.getAppName());
            Drawable icon = icons.get(keyOf(app));
            if (icon != null) {
                holder.icon.setImageDrawable(icon);
            } else {
                holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            }
            holder.mark.setChecked(markedKeys.contains(keyOf(app)));
            holder.itemView.setContentDescription(app.getAppName());
        }

        public static class RowHolder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView name;
            final CheckBox mark;

            RowHolder(View itemView, ImageView icon, TextView name, CheckBox mark) {
                super(itemView);
                this.icon = icon;
                this.name = name;
                this.mark = mark;
            }
        }
    }
}
