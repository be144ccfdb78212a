/*
 * Turns the drawer's letter sections into RecyclerView rows. onCreateViewHolder builds only a
 * fixed skeleton per holder, a bold header over an empty vertical container. onBindViewHolder sets
 * the header text and refills the container with the section's apps on every bind, splitting them
 * into horizontal lines. Each cell is built by AppGridAdapter.createAppView and wired by
 * bindAppView, so drawer cells here act as they do in the search results and recent strip. Sizes,
 * shape and typeface come from the constructor fields, fixed for the adapter's lifetime.
 */
package com.alvaria.archightech.launcher.pro.appslistview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The drawer's main list: one row per letter section built by AllAppsView.buildSideIndex, so the
 * side index's k-th letter is adapter position k. A row is the section's letter followed by its
 * apps, four to a line in grid mode ("GRID_TYPE") or one per line in list mode ("LIST_TYPE").
 * Each section map holds "SECTION_ALPHABET" (String), "SECTION_LIST" (List of AppInfo) and
 * "ALPHABET_SECTION_INDEX" (position of its first app in the full list).
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    /**
     * Cells per line in grid mode; a section of 9 apps makes lines of 4, 4 and 1.
     */
    private static final int GRID_COLUMNS = 4;

    private final Context context;
    private final Activity activity;
    /**
     * Kept by reference, not copied, and a null argument becomes an empty list, so getItemCount
     * then returns 0.
     */
    private final List<HashMap<String, Object>> sections;
    private final int screenWidth;
    private final Typeface typeface;
    private final String listType;
    private final int shapeNumber;
    /**
     * Used only for the section headers; the app labels are sized by labelSize.
     */
    private final int fontSize;
    private final int shapeWidth;
    private final int imgWidth;
    private final int unit;
    private final String shapeColor;
    private final int labelSize;

    /** Parameters as AppGridAdapter's, with the sections in place of the app list. */
    public AppListAdapter(Context context, Activity activity, List<HashMap<String, Object>> sections, int screenWidth, String themeColor, SharedPreferences prefs, Typeface typeface, String listType, int shapeNumber, int fontSize, int shapeWidth, int imgWidth, int unit, String shapeColor, String fontColor, int labelSize) {
        this.context = context;
        this.activity = activity;
        this.sections = sections != null ? sections : new ArrayList<HashMap<String, Object>>();
        this.screenWidth = screenWidth;
        this.typeface = typeface;
        this.listType = listType;
        this.shapeNumber = shapeNumber;
        this.fontSize = fontSize;
        this.shapeWidth = shapeWidth;
        this.imgWidth = imgWidth;
        this.unit = unit;
        this.shapeColor = shapeColor;
        this.labelSize = labelSize;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Built once per holder; the per-section cells are added in onBindViewHolder, not here.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView header = new TextView(context);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(unit, unit, unit, unit / 2);
        header.setLayoutParams(headerParams);
        header.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Headers share the app labels' white, in bold, so letters stand out from the labels on
        // the dark scrim.
        LauncherUtils.styleTextView(header, 12, fontSize, AppGridAdapter.LABEL_COLOR, typeface, Typeface.BOLD);
        row.addView(header);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(content);
        return new ViewHolder(row, header, content);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, Object> section = sections.get(position);
        holder.header.setText(String.valueOf(section.get("SECTION_ALPHABET")));
        List<AppInfo> sectionApps = (List<AppInfo>) section.get("SECTION_LIST");
        // A recycled holder still holds the previous section's cells, so the container is emptied
        // first; a section with no list then shows only its letter.
        holder.content.removeAllViews();
        if (sectionApps == null) {
            return;
        }
        boolean grid = "GRID_TYPE".equals(listType);
        LinearLayout line = null;
        for (int i = 0; i < sectionApps.size(); i++) {
            // List mode starts a line for every app, grid mode only at indices 0, 4, 8 and so on;
            // index 0 always starts one, so line is set before addView runs.
            if (!grid || i % GRID_COLUMNS == 0) {
                line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                // Four equal weights keep a short last line aligned with the full ones.
                line.setWeightSum(grid ? GRID_COLUMNS : 1);
                line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.content.addView(line);
            }
            LinearLayout cell = AppGridAdapter.createAppView(context, grid, screenWidth, unit, shapeNumber, shapeWidth, imgWidth, shapeColor, labelSize, typeface);
            // Zero width with weight 1 gives each cell an equal share of the weight sum: a quarter
            // of the line in grid mode, all of it in list mode.
            cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            AppGridAdapter.bindAppView(context, activity, cell, sectionApps.get(i));
            line.addView(cell);
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * Holds the header and container so binding reaches them without searching the row's children.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final LinearLayout content;

        ViewHolder(View itemView, TextView header, LinearLayout content) {
            super(itemView);
            this.header = header;
            this.content = content;
        }
    }
}
