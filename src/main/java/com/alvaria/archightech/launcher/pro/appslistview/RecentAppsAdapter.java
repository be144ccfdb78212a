package com.alvaria.archightech.launcher.pro.appslistview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent-apps strip shown while the drawer search is empty: the most recently launched apps
 * (AppDatabase.getRecentApps, newest first), one line of four. The cells are the drawer's app
 * cells in grid form, so a tap launches and a long press offers app info and uninstall.
 */
public class RecentAppsAdapter extends RecyclerView.Adapter<RecentAppsAdapter.ViewHolder> {
    /** The strip holds one line of the caller's 4-span grid. */
    private static final int MAX_RECENT_APPS = 4;

    private final Context context;
    private final Activity activity;
    private List<AppInfo> recentApps;
    private final int screenWidth;
    private final String themeColor;
    private final SharedPreferences prefs;
    private final Typeface typeface;
    private final String listType;
    private final int shapeNumber;
    private final int fontSize;
    private final int shapeWidth;
    private final int imgWidth;
    private final int unit;
    private final String shapeColor;
    private final String fontColor;
    private final int labelSize;

    /**
     * Parameters as AppGridAdapter's. listType only names the caller's mode: the strip always
     * draws grid cells (icon over label) in its 4-column manager.
     */
    public RecentAppsAdapter(Context context, Activity activity, List<AppInfo> recentApps, int screenWidth, String themeColor, SharedPreferences prefs, Typeface typeface, String listType, int shapeNumber, int fontSize, int shapeWidth, int imgWidth, int unit, String shapeColor, String fontColor, int labelSize) {
        this.context = context;
        this.activity = activity;
        this.recentApps = copyOf(recentApps);
        this.screenWidth = screenWidth;
        this.themeColor = themeColor;
        this.prefs = prefs;
        this.typeface = typeface;
        this.listType = listType;
        this.shapeNumber = shapeNumber;
        this.fontSize = fontSize;
        this.shapeWidth = shapeWidth;
        this.imgWidth = imgWidth;
        this.unit = unit;
        this.shapeColor = shapeColor;
        this.fontColor = fontColor;
        this.labelSize = labelSize;
    }

    /** Shows these apps (newest first) and redraws the strip. */
    public void setRecentApps(List<AppInfo> recentApps) {
        this.recentApps = copyOf(recentApps);
        notifyDataSetChanged();
    }

    private static List<AppInfo> copyOf(List<AppInfo> apps) {
        List<AppInfo> copy = new ArrayList<>();
        if (apps != null) {
            for (int i = 0; i < apps.size() && copy.size() < MAX_RECENT_APPS; i++) {
                AppInfo app = apps.get(i);
                if (app != null && app.getPackageName() != null && app.getActivityName() != null) {
                    copy.add(app);
                }
            }
        }
        return copy;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout cell = AppGridAdapter.createAppView(context, true, screenWidth, unit, shapeNumber, shapeWidth, imgWidth, shapeColor, fontColor, labelSize, typeface);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppGridAdapter.bindAppView(context, activity, holder.itemView, recentApps.get(position));
    }

    @Override
    public int getItemCount() {
        return recentApps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
