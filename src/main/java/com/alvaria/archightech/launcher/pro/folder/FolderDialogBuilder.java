/*
 * Builds the action dialog for one app inside an open folder: a snapshot preview, the app's name,
 * a "remove from folder" button and an "app info" button. The folder's app list and title are read
 * from tags on LauncherState.selectedIconView. Remove either deletes the entry and redraws the
 * folder header inside LauncherState.dialogContainer, using the sizes and styles held by
 * LauncherState.viewHolder, or, for a folder with one app, replaces the folder with that app. App
 * info opens the system details page for the package, closes the dialog and shows the pager again.
 */
package com.alvaria.archightech.launcher.pro.folder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.views.IconCache;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.widget.decor.OrnamentView;

import java.util.ArrayList;
import java.util.List;

public class FolderDialogBuilder {

    /**
     * position indexes the folder list tagged on LauncherState.selectedIconView. If appCount is 1, remove
     * delegates to IconArranger.replaceFolderWithApp; any other count removes the item and rebuilds the
     * folder header. The first child of iconHolder is used as the preview.
     */
    public static RelativeLayout buildFolderDialog(final Context context, Activity activity, int screenWidth, String colorCode, final AppInfo appInfo, Typeface typeface, final int appCount, final int position, LinearLayout iconHolder, int tileHeight, int textSize)
    {
        LauncherUtils.setSystemBarColors(activity,"D9000000","D9000000");
        int padding = screenWidth / 40;
        // Sizes derive from the screen width, e.g. 1080 px gives padding 27, a dialog of 900 ×
        // 855, and buttons of 720 × 128.
        int dialogWidth = (screenWidth - screenWidth/6);
        int dialogHeight = (dialogWidth * 95 ) / 100;
        int buttonWidth = dialogWidth - (dialogWidth/5);
        int buttonHeight =  dialogWidth/7;

        List<AppInfo> folderData =  new ArrayList<AppInfo>();
        String title = "";
        // If selectedIconView is null the list stays empty, and get(position) below throws. Callers must
        // set the folder list tag with an entry at position.
        if(LauncherState.selectedIconView!=null) {
           // The tagged list is used as is, not copied, so the removal in the click handler also
           // shortens the list stored on the folder icon; a missing tag leaves folderData null.
           folderData = (List<AppInfo>) LauncherState.selectedIconView.getTag(R.string.TAG_FOLDER_LIST);
           // The folder's title is kept so the rebuilt header after a removal shows the same name.
           title = (String) LauncherState.selectedIconView.getTag(R.string.TAG_APP_NAME);
       }
       final String folderTitle = title;

        RelativeLayout dialogLayout = new OrnamentView(context,dialogWidth, dialogHeight, colorCode);
        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
        dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        dialogLayout.setLayoutParams(dialogParams);

        dialogLayout.setClickable(true);
        dialogLayout.setBackgroundColor(Color.BLACK);

        ImageView iconPreview = new ImageView(context);

        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(tileHeight + padding, tileHeight + padding);
        previewParams.setMargins(0, padding * 2, 0, 0);
        previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        iconPreview.setLayoutParams(previewParams);
        Bitmap bitmap = captureBitmap(iconHolder.getChildAt(0));

        iconPreview.setImageBitmap(bitmap);
        dialogLayout.addView(iconPreview);


        TextView titleView = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The preview ends at tileHeight + 3 × padding, so this margin leaves one padding between
        // the preview and the title.
        titleParams.setMargins(padding, tileHeight + 4 * padding, padding, padding);
        titleView.setLayoutParams(titleParams);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The title comes from the folder list at position, not from appInfo, so the two must
        // describe the same app.
        titleView.setText(folderData.get(position).getAppName());
        titleView.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(titleView,16, textSize,"FFFFFF", typeface, Typeface.BOLD);
        dialogLayout.addView(titleView);

        LinearLayout removeButton = createButton(context, typeface, padding, dialogWidth, buttonWidth, buttonHeight, R.drawable.ic_delete, context.getResources().getString(R.string.remove_from_folder), colorCode, textSize);
        // Remove sits above App info, e.g. remove at 855 − 320 − 108 = 427 and ending at 555, with
        // info at 855 − 192 − 54 = 609, a gap of 2 × padding.
        removeButton.setY(dialogHeight- 2.5f*buttonHeight - 4*padding);
        dialogLayout.addView(removeButton);

        LinearLayout infoButton = createButton(context, typeface, padding, dialogWidth, buttonWidth, buttonHeight, R.drawable.ic_appinfo, context.getResources().getString(R.string.appInfo), colorCode, textSize);
        infoButton.setY(dialogHeight - buttonHeight*1.5f - padding*2);
        dialogLayout.addView(infoButton);

        final List<AppInfo> folderItems = folderData;
         removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(LauncherState.dialogContainer!=null) {
                    // The container is hidden first; the multi-app branch fills it again and shows
                    // it, while the single-app branch leaves it hidden with its old views in
                    // place.
                    LauncherState.dialogContainer.setVisibility(View.GONE);
                }
                if (appCount!=1) {
                    // The item is deleted from the database and the folder icon redrawn before the
                    // entry is removed here. The size check only covers an empty list, so position
                    // must still be in range.
                    IconArranger.removeFolderItem(context, activity, appInfo.getIconKey(), appInfo.getIconNumber());
                    if (folderItems.size() > 0) {
                        folderItems.remove(position);
                    }
                    LauncherState.dialogContainer.removeAllViews();
                    // The header is rebuilt from the shortened list, so LauncherState.viewHolder
                    // must be set by this point to provide the width, font, pager and cell size.
                    LauncherState.dialogContainer.addView(FolderHeader.createHeader(context, activity, LauncherState.viewHolder.getScreenWidth(), folderItems, folderTitle, colorCode, LauncherState.viewHolder.getTypeface(), LauncherState.viewHolder.getFontSize(), LauncherState.viewHolder.getFontColor(), LauncherState.viewHolder.getPager(), LauncherState.viewHolder.getCellSize()));

                    LauncherState.dialogContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    // With one app left, the folder itself is swapped for that app instead of
                    // being left holding a single entry.
                    IconArranger.replaceFolderWithApp(context,activity, appInfo.getAppName(),appInfo.getPackageName(),appInfo.getActivityName(),appInfo.getIconKey());
                }

            }
        });


        // Only the package name is captured for the info action.
        final String packageName = appInfo.getPackageName();
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LauncherUtils.openAppDetails(context,packageName);
                if(LauncherState.dialogContainer!=null) {
                    LauncherState.dialogContainer.removeAllViews();
                    LauncherState.dialogContainer.setVisibility(View.GONE);
                }
                if(LauncherState.dialogContainer!=null) {
                    LauncherState.dialogContainer.removeAllViews();
                    LauncherState.dialogContainer.setVisibility(View.GONE);
                }
                // The pager is shown again after the dialog closes, if one exists.
                if(LauncherState.viewHolder!=null && LauncherState.viewHolder.getPager()!=null) {
                    LauncherState.viewHolder.getPager().setVisibility(View.VISIBLE);
                }
            }
        });


        return dialogLayout;


    }

    // Horizontally centered dialog button with a white icon and a label
    private static LinearLayout createButton(Context context, Typeface typeface, int padding, int dialogWidth, int buttonWidth, int buttonHeight, int iconRes, String text, String colorCode, int textSize) {
        LinearLayout button = new IconCache(context, colorCode);
        button.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        button.setOrientation(LinearLayout.HORIZONTAL);
        // Centres the button horizontally, e.g. (900 − 720) / 2 = 90.
        button.setX(dialogWidth/2 - buttonWidth/2);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setBackgroundColor(Color.TRANSPARENT);

        ImageView icon = new ImageView(context);
        // The icon is a square one padding smaller than the button height, and its left padding
        // shrinks the drawn image further.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(buttonHeight - padding, buttonHeight - padding);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(iconParams);
        icon.setImageResource(iconRes);
        button.addView(icon);
        icon.setPadding(padding, 0, 0, 0);
        // The icon is tinted white whatever colours the drawable has.
        icon.setColorFilter(ContextCompat.getColor(context, R.color.white));

        TextView label = new TextView(context);
        label.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, buttonHeight));
        label.setText(text);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        label.setPadding(padding, 0, 0, 0);
        LauncherUtils.styleTextView(label,14, textSize,"FFFFFF", typeface, Typeface.BOLD);
        button.addView(label);
        return button;
    }

    // Copies the view's drawing cache into a standalone bitmap
    private static Bitmap captureBitmap(View v) {
        // Same capture as in FolderDeleteDialog; the view must be laid out, or there is no cache
        // to copy.
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

}
