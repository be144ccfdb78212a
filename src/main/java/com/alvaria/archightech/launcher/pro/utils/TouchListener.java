package com.alvaria.archightech.launcher.pro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.bindappactivity.BindAppActivity;
import com.alvaria.archightech.launcher.pro.folder.FolderDeleteDialog;
import com.alvaria.archightech.launcher.pro.folder.FolderHeader;
import com.alvaria.archightech.launcher.pro.model.AppInfo;

import java.util.List;

/**
 * Tap and long-press handler of a home slot (attached by LauncherUtils.populateIconLayout, which
 * also sets the slot's tags). Tap: an app slot launches its app through the app-lock gate; a
 * folder slot opens the folder popup. Long press: an app slot opens the app picker to bind another
 * app to it; a folder slot offers to delete the folder (it becomes its first app).
 */
public class TouchListener implements View.OnClickListener, View.OnLongClickListener {

    /** TAG_WHICH_DIALOG value of the dialog container while a folder is open. */
    private static final String DIALOG_FOLDER_LIST = "DIALOG_FOLDER_LIST";

    private final Context context;
    private final Activity activity;

    public TouchListener(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    private static boolean isFolder(View view) {
        return LauncherState.TILE_TYPE_FOLDER.equals(view.getTag(R.string.TAG_ICON_TYPE));
    }

    @SuppressWarnings("unchecked")
    private static List<AppInfo> folderList(View view) {
        Object list = view.getTag(R.string.TAG_FOLDER_LIST);
        return list instanceof List ? (List<AppInfo>) list : null;
    }

    private static CustomViewPager pager() {
        return LauncherState.viewHolder != null ? LauncherState.viewHolder.getPager() : null;
    }

    @Override
    public void onClick(View view) {
        if (isFolder(view)) {
            openFolder(view);
            return;
        }
        String pkgName = (String) view.getTag(R.string.TAG_APP_PACKAGE_NAME);
        String activityName = (String) view.getTag(R.string.TAG_APP_ACTIVITY_NAME);
        if (pkgName == null || activityName == null) {
            return;
        }
        // Locked apps go to the lock screen (request 1002); others start at once.
        LauncherUtils.launchGuarded(context, activity, pkgName, activityName, pager());
    }

    /**
     * Shows the folder popup (name row and app grid) in the dialog container over a hidden pager.
     * The tapped slot becomes LauncherState.selectedIconView, which the folder screens read.
     */
    private void openFolder(View view) {
        List<AppInfo> items = folderList(view);
        RelativeLayout container = LauncherState.dialogContainer;
        LauncherViewHolder holder = LauncherState.viewHolder;
        // The popup needs at least one app (it names the folder through the first one).
        if (items == null || items.isEmpty() || container == null || holder == null) {
            return;
        }
        LauncherState.selectedIconView = view;
        // Set only once the folder's app picker opens (the "+" tile), so Back applies the picker.
        LauncherState.folderOpen = false;

        container.removeAllViews();
        container.setBackgroundColor(Color.parseColor("#33000000"));
        container.setTag(R.string.TAG_WHICH_DIALOG, DIALOG_FOLDER_LIST);
        container.addView(FolderHeader.createHeader(context, activity, holder.getScreenWidth(), items,
                (String) view.getTag(R.string.TAG_APP_NAME), holder.getThemeColor(), holder.getTypeface(),
                holder.getFontSize(), holder.getFontColor(), holder.getPager(), holder.getCellSize()));
        container.setVisibility(View.VISIBLE);
        if (holder.getPager() != null) {
            holder.getPager().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (isFolder(view)) {
            return offerFolderDelete(view);
        }
        if (view.getTag(R.string.TAG_ICON_NUM) == null) {
            return false;
        }
        // The picker binds the chosen app to this slot (LauncherUtils.updateAppShortcut).
        LauncherState.pendingIconView = view;
        Intent intent = new Intent(context, BindAppActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Shows the delete-folder dialog; "Yes" turns the slot into the folder's first app.
     */
    private boolean offerFolderDelete(View view) {
        List<AppInfo> items = folderList(view);
        RelativeLayout container = LauncherState.dialogContainer;
        LauncherViewHolder holder = LauncherState.viewHolder;
        if (items == null || container == null || holder == null) {
            return false;
        }
        AppInfo firstApp = null;
        for (AppInfo item : items) {
            // Skips the "+" entry the folder grid may have left in the list.
            if (item.getAppName() != null && item.getPackageName() != null) {
                firstApp = item;
                break;
            }
        }
        if (firstApp == null) {
            return false;
        }
        LauncherState.selectedIconView = view;
        container.removeAllViews();
        container.setTag(R.string.TAG_WHICH_DIALOG, null);
        container.addView(FolderDeleteDialog.buildDeleteDialog(context, activity, holder.getScreenWidth(),
                holder.getThemeColor(), holder.getTypeface(), firstApp, firstApp.getIconKey(),
                holder.getCellSize(), holder.getFontSize()));
        container.setVisibility(View.VISIBLE);
        return true;
    }
}
