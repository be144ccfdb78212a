package com.alvaria.archightech.launcher.pro.hiddenapps.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.model.AppLoader;
import com.alvaria.archightech.launcher.pro.setting.SettingsStyledActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the hidden-apps and locked-apps screens: a header and a list of every installed app with
 * a mark. The subclass reads the set of marked keys ("activity##package") and stores a tap; the
 * apps, their icons and the set are loaded off the main thread.
 */
public abstract class AppToggleListActivity extends SettingsStyledActivity {
    protected AppToggleAdapter adapter;
    private TextView loadingText;

    /** The keys of the apps to mark; called off the main thread with the database open. */
    protected abstract Set<String> loadMarkedKeys(AppDatabase database);

    /** Stores the wanted new state of the tapped app and hands the new set to adapter.setMarked. */
    protected abstract void onToggle(AppInfo app, boolean marked);

    /**
     * Sets the content after setupWindow: the header with this title, a "please wait" line until
     * the apps are loaded, then the list.
     */
    protected void buildAppList(String title) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#" + backgroundColor));
        setContentView(linearLayout);

        addHeader(linearLayout, title);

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
                        AppToggleListActivity.this.onToggle(app, marked);
                    }
                });
        recyclerView.setAdapter(adapter);
        linearLayout.addView(recyclerView);

        loadApps();
    }

    /** Loads the installed apps, their icons and the marked set off the main thread. */
    private void loadApps() {
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // AppLoader lists the apps sorted by label.
                final List<AppInfo> apps = new AppLoader().load(appContext);
                final HashMap<String, Drawable> icons = AppToggleAdapter.loadIcons(appContext, apps);
                AppDatabase database = new AppDatabase(appContext);
                database.open();
                final Set<String> keys = loadMarkedKeys(database);
                database.close();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        loadingText.setVisibility(View.GONE);
                        adapter.setApps(apps, icons, keys);
                    }
                });
            }
        }).start();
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

        /** Icons by key, through LauncherUtils.loadAppIcon (icon pack first). Slow: not on the main thread. */
        public static HashMap<String, Drawable> loadIcons(Context context, List<AppInfo> apps) {
            HashMap<String, Drawable> icons = new HashMap<>();
            for (AppInfo app : apps) {
                icons.put(app.getAppKey(), LauncherUtils.loadAppIcon(context, app.getActivityName(), app.getPackageName(), context.getPackageManager(), null));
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
                    boolean marked = !markedKeys.contains(app.getAppKey());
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
            Drawable icon = icons.get(app.getAppKey());
            if (icon != null) {
                holder.icon.setImageDrawable(icon);
            } else {
                holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            }
            holder.mark.setChecked(markedKeys.contains(app.getAppKey()));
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
