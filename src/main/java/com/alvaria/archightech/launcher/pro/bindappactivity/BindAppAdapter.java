package com.alvaria.archightech.launcher.pro.bindappactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.appslistview.AppInfo;
import com.alvaria.archightech.launcher.pro.iconshape.factory.IconShapeFactory;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.util.ArrayList;

/**
 * The app picker's list: one cell per installed app, four to a row ("GRID_TYPE", the activity's
 * 4-span manager) or one per row ("LIST_TYPE"), drawn in the home icons' shape. Picking an app
 * binds it to the home slot that opened the picker (LauncherState.pendingIconView): the slot's
 * icon, label, tags and database row change (LauncherUtils.updateAppShortcut) and the picker
 * closes.
 */
public class BindAppAdapter extends RecyclerView.Adapter<BindAppAdapter.ViewHolder> {
    private final Context context;
    private final Activity activity;
    private ArrayList<AppInfo> apps;
    private final int screenWidth;
    private final String listType;
    private final int iconShapeWidth;
    private final int iconShapeHeight;
    private final int iconShapeNumber;
    private final int margin;
    private final String iconShapeColor;
    private final int iconImgWidth;
    private final int iconImgHeight;
    private final int fontSize;
    private final Typeface typeface;

    /**
     * Sizes are the home icon's, in px; cells scale them down to fit a quarter of the screen
     * (grid) or a seventh (list), keeping their proportions.
     */
    public BindAppAdapter(Context context, Activity activity, ArrayList<AppInfo> apps, int screenWidth, String listType, int iconShapeWidth, int iconShapeHeight, int iconShapeNumber, int margin, String iconShapeColor, int iconImgWidth, int iconImgHeight, int fontSize, Typeface typeface) {
        this.context = context;
        this.activity = activity;
        this.apps = apps != null ? new ArrayList<>(apps) : new ArrayList<AppInfo>();
        this.screenWidth = screenWidth;
        this.listType = listType;
        this.iconShapeWidth = iconShapeWidth;
        this.iconShapeHeight = iconShapeHeight;
        this.iconShapeNumber = iconShapeNumber;
        this.margin = margin;
        this.iconShapeColor = iconShapeColor;
        this.iconImgWidth = iconImgWidth;
        this.iconImgHeight = iconImgHeight;
        this.fontSize = fontSize;
        this.typeface = typeface;
    }

    /** Shows these apps (the full list or the search matches); a copy is kept. */
    public void updateAppList(ArrayList<AppInfo> apps) {
        this.apps = apps != null ? new ArrayList<>(apps) : new ArrayList<AppInfo>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        boolean grid = "GRID_TYPE".equals(listType);
        // E.g. 1080 px wide, margin 18: a grid cell is 270 px, so the shape is at most 234 px.
        int maxShape = grid ? (screenWidth / 4) - (2 * margin) : screenWidth / 7;
        int shapeWidth = iconShapeWidth > 0 ? Math.min(iconShapeWidth, maxShape) : maxShape;
        int shapeHeight = iconShapeWidth > 0 && iconShapeHeight > 0 ? iconShapeHeight * shapeWidth / iconShapeWidth : shapeWidth;
        int imgWidth = iconShapeWidth > 0 && iconImgWidth > 0 ? iconImgWidth * shapeWidth / iconShapeWidth : shapeWidth * 80 / 100;
        int imgHeight = iconShapeWidth > 0 && iconImgHeight > 0 ? iconImgHeight * shapeWidth / iconShapeWidth : imgWidth;

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        cell.setGravity(grid ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
        cell.setPadding(margin, margin / 2, margin, margin / 2);
        cell.setClickable(true);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout shape = IconShapeFactory.createShape(context, iconShapeNumber, shapeWidth, shapeHeight, margin, iconShapeColor, iconShapeColor);
        shape.setLayoutParams(new LinearLayout.LayoutParams(shapeWidth, shapeHeight));
        ImageView iconView = new ImageView(context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView.setLayoutParams(imgParams);
        shape.addView(iconView);
        cell.addView(shape);

        TextView label = new TextView(context);
        LinearLayout.LayoutParams labelParams;
        if (grid) {
            labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.setMargins(0, margin / 3, 0, 0);
            label.setGravity(Gravity.CENTER);
            LauncherUtils.styleTextView(label, 9, fontSize, "FFFFFF", typeface, Typeface.NORMAL);
        } else {
            labelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            labelParams.setMargins(margin, 0, 0, 0);
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            LauncherUtils.styleTextView(label, 11, fontSize, "FFFFFF", typeface, Typeface.NORMAL);
        }
        label.setLayoutParams(labelParams);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        cell.addView(label);
        return new ViewHolder(cell, iconView, label);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AppInfo app = apps.get(position);
        holder.label.setText(app.getAppName());
        if (app.getIcon() == null && app.getPackageName() != null && app.getActivityName() != null) {
            app.setIcon(LauncherUtils.loadAppIcon(context, app.getActivityName(), app.getPackageName(), null, null));
        }
        holder.icon.setImageDrawable(app.getIcon());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinds the pending home slot (icon, label, tags, database row); nothing changes
                // when no slot is pending. The picker closes either way.
                LauncherUtils.updateAppShortcut(context, activity, app.getPackageName(), app.getAppName(), app.getActivityName());
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        ViewHolder(View itemView, ImageView icon, TextView label) {
            super(itemView);
            this.icon = icon;
            this.label = label;
        }
    }
}
