package com.alvaria.archightech.launcher.pro.bindappactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.appslistview.AppGridAdapter;
import com.alvaria.archightech.launcher.pro.appslistview.AppInfo;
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
     * Sizes are the home icon's, in px; the cells (AppGridAdapter.createAppCell, as the drawer's)
     * scale them down to fit a quarter of the screen (grid) or a seventh (list), keeping their
     * proportions.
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
        LinearLayout cell = AppGridAdapter.createAppCell(context, "GRID_TYPE".equals(listType), screenWidth, margin, iconShapeNumber, iconShapeWidth, iconShapeHeight, iconImgWidth, iconImgHeight, iconShapeColor, fontSize, typeface);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AppInfo app = apps.get(position);
        AppGridAdapter.showApp(context, holder.itemView, app);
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
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
