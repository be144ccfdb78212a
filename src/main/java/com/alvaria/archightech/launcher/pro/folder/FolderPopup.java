/*
 * Builds the full-screen picker that chooses which apps a folder holds, and applies that choice.
 * createView reads the folder's current apps from selectedIconView and adds the list, an update
 * bar and a loading overlay. It then starts LoadAppsTask, which fills folderItems in the
 * background and shows it through AppSelectAdapter. applyFolderChanges, run from the update bar,
 * collects the selected items. It either rebuilds the folder popup with them or, when none are
 * selected, replaces the folder with its first original app. Views and lists live in static
 * fields, so these methods act on the picker built last.
 */
package com.alvaria.archightech.launcher.pro.folder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.utils.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class FolderPopup {

    private static RecyclerView recyclerView;
    /**
     * The folder's apps as tagged on the slot. They feed the picker load and supply the fallback
     * app when nothing is selected.
     */
    private static List<AppInfo> apps;
    private static RoundedBorderView updateButton;
    private static RelativeLayout loadingLayout;
    /**
     * Replaced by a new list in every onPreExecute. doInBackground fills it, and
     * applyFolderChanges reads the selection flags from it.
     */
    private static List<AppItem> folderItems = new ArrayList<>();

    public static RelativeLayout createView(final Context context, final Activity activity) {

        LauncherUtils.setSystemBarColors(activity,"D9000000","D9000000");

        RelativeLayout rl=new RelativeLayout(context);
        RelativeLayout.LayoutParams frnp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(frnp);
        // Taps beside the list stay in the picker instead of closing the dialog container.
        rl.setClickable(true);

        recyclerView = new RecyclerView(context);
        RelativeLayout.LayoutParams ldrp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(ldrp);
        recyclerView.setY(0);
        // Bottom padding equals the update bar's height (172 on a 1080 screen). With clipping off,
        // the last rows can scroll up from behind the bar.
        recyclerView.setPadding(0,0, 0, LauncherState.viewHolder.getScreenWidth() * 16/100);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.setClipToPadding(false);

        rl.addView(recyclerView);

        View view = LauncherState.selectedIconView;
        if(view!=null){
            // When selectedIconView is null, apps keeps whatever the previous popup left in it.
            apps = (List<AppInfo>) view.getTag(R.string.TAG_FOLDER_LIST);
        }

        RelativeLayout updateBar = createUpdateBar(context, activity);
        rl.addView(updateBar);

        loadingLayout = LauncherUtils.createLoadingLayout(context, LauncherState.viewHolder.getScreenWidth(), LauncherState.viewHolder.getUnit(), context.getResources().getString(R.string.please_wait), "#80000000", "#FFFFFF");
        loadingLayout.setVisibility(View.GONE);
        rl.addView(loadingLayout);

        // Must run after updateButton and loadingLayout are assigned. execute() calls
        // onPreExecute at once on this thread, and onPreExecute touches both views.
        new LoadAppsTask(context, activity).execute();

        return rl;
    }

    private static RelativeLayout createUpdateBar(final Context context, final Activity activity) {

        // 90 by 16 percent of the screen width, 972 by 172 on a 1080-pixel screen.
        int updateBarWidth = LauncherState.viewHolder.getScreenWidth() * 90/100;
        int updateBarHeight = LauncherState.viewHolder.getScreenWidth() * 16/100;
        updateButton = new RoundedBorderView(context,  LauncherState.viewHolder.getThemeColor());
        RelativeLayout.LayoutParams rvlp = new RelativeLayout.LayoutParams(updateBarWidth, updateBarHeight);
        rvlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        updateButton.setLayoutParams(rvlp);
        updateButton.setGravity(Gravity.CENTER_VERTICAL);
        updateButton.setBackgroundColor(Color.TRANSPARENT);

        TextView updateBar = new TextView(context);
        RelativeLayout.LayoutParams updateBarLP = new RelativeLayout.LayoutParams(updateBarWidth, updateBarHeight);
        updateBar.setLayoutParams(updateBarLP);
        updateBar.setText(context.getResources().getString(R.string.update));
        updateBar.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(updateBar, 16, LauncherState.viewHolder.getFontSize(), "FFFFFF", LauncherState.viewHolder.getTypeface(), Typeface.BOLD);
        updateButton.addView(updateBar);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFolderChanges(context, activity);
            }
        });
        return updateButton;
    }

    public static void applyFolderChanges(final Context context, final Activity activity){

        // Reads the folder's id and name from the slot's tags, so selectedIconView must be non-null
        // here. The picker is closed from here on, so a later Back does not apply it again.
        LauncherState.folderOpen = false;
        // Both tags are read from the slot that opened the folder.
        String folderId = (String) LauncherState.selectedIconView.getTag(R.string.TAG_FOLDER_ID);
        String folderName = (String) LauncherState.selectedIconView.getTag(R.string.TAG_APP_NAME);

        LauncherState.folderChanged = false;
        List<AppItem> appItems = new ArrayList<>();
        // Only selected entries are copied, each keyed to this folder's id.
        for(int i=0;i<folderItems.size();i++){
            if(folderItems.get(i).isSelected()){
                AppItem appItem = new AppItem();
                appItem.setIconKey(folderId);
                appItem.setAppName(folderItems.get(i).getAppName());
                appItem.setPackageName(folderItems.get(i).getPackageName());
                appItem.setActivityName(folderItems.get(i).getActivityName());
                appItems.add(appItem);
            }
        }
        if(appItems.size()>0){
            // At least one app is selected, so the folder popup is rebuilt with these items.
            IconArranger.showFolderPopup(context, activity, appItems, folderId, folderName);
        }
        else{
            // Nothing is selected, so the folder gives way to the first app of its original list,
            // which needs apps to hold at least one entry.
            IconArranger.replaceFolderWithApp(context, activity, apps.get(0).getAppName(), apps.get(0).getPackageName(), apps.get(0).getActivityName(), folderId);
            apps.clear();
            LauncherState.popupLayout.setVisibility(View.GONE);
            if(LauncherState.dialogContainer != null){
                LauncherState.dialogContainer.removeAllViews();
                LauncherState.dialogContainer.setVisibility(View.GONE);
                // The container is left hidden, with its dark background restored for the next
                // dialog.
                LauncherState.dialogContainer.setBackgroundColor(Color.parseColor("#D9000000"));
            }
        }

    }

    private static  class LoadAppsTask extends AsyncTask<String, Void, String> {

        Context context;
        Activity activity;

        LoadAppsTask(Context context, Activity activity){
            this.context = context;
            this.activity = activity;
        }
        @Override
        protected String doInBackground(String... params) {
            // Fills folderItems from apps on a worker thread; no views are touched here.
            LauncherUtils.loadAppsForFolderPicker(context, folderItems, apps);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Back on the UI thread, the loading overlay goes away and the update bar returns.
            loadingLayout.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            LauncherUtils.setSystemBarColors(activity,"00000000","02000000");

            // One column, scrolling vertically.
            LinearLayoutManager layoutManager = new WrapContentGridLayoutManager(context, 1);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // Uses the cell size for icon width and height and 60 percent of it for the badge. It
            // gets the same folderItems list whose selection flags applyFolderChanges later reads.
            AppSelectAdapter appSelectAdapter = new AppSelectAdapter(context, activity, folderItems, LauncherState.viewHolder.getScreenWidth(), LauncherState.viewHolder.getCellSize(), LauncherState.viewHolder.getCellSize(),
                    LauncherState.viewHolder.getShapeNumber(), LauncherState.viewHolder.getUnit(), LauncherState.viewHolder.getThemeColor(), LauncherState.viewHolder.getCellSize() * 60 / 100, LauncherState.viewHolder.getCellSize() * 60 / 100,
                    LauncherState.viewHolder.getFontSize(), LauncherState.viewHolder.getTypeface());
            recyclerView.setAdapter(appSelectAdapter);
        }

        @Override
        protected void onPreExecute() {
            updateButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            // A fresh list for each load, so entries from an earlier picker are not reused.
            folderItems = new ArrayList<>();
            LauncherUtils.setSystemBarColors(activity,"80000000","80000000");
        }


    }

}
