/*
 * Builds in code the yes/no confirmation shown before a folder is deleted: a black ornamented
 * panel with a snapshot of the selected folder icon, a message and two buttons. While the dialog
 * is up the system bars are recoloured, and each button sets them to another pair of values. Both
 * buttons close the dialog by emptying and hiding LauncherState.dialogContainer, so the dialog
 * only goes away when it has been placed in that container. The snapshot comes from
 * LauncherState.selectedIconView, so that view must be set before this is called.
 */
package com.alvaria.archightech.launcher.pro.folder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.views.IconCache;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.widget.decor.OrnamentView;

public class FolderDeleteDialog {

    /**
     * Returns a RelativeLayout centred in its parent. "No" only closes the dialog. "Yes" passes
     * the app's details to IconArranger.replaceFolderWithApp and then closes the same way. Both restore
     * the system bar colours.
     */
    public static RelativeLayout buildDeleteDialog(final Context context, Activity activity, int screenWidth, String colorCode, Typeface typeface, final AppInfo appInfo, final String folderKey, int tileHeight, int textSize)
    {
        LauncherUtils.setSystemBarColors(activity,"D9000000","D9000000");
        // Sizes derive from the screen width, e.g. 1080 px gives padding 27, a dialog width of 972
        // and a height of 729 (75% of the width).
        int padding = screenWidth / 40;

        int dialogWidth = screenWidth - 4 * padding;
        int dialogHeight = (dialogWidth*75)/100;

        RelativeLayout dialogLayout = new OrnamentView(context, dialogWidth, dialogHeight, colorCode);
        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
        dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        dialogLayout.setLayoutParams(dialogParams);

        // A clickable panel takes in the taps that land on it, so they do not reach the views
        // behind the dialog.
        dialogLayout.setClickable(true);
        dialogLayout.setBackgroundColor(Color.BLACK);

        ImageView folderPreview = new ImageView(context);

        // The preview is a square of tileHeight + padding, placed 2 × padding below the top of the
        // panel.
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(tileHeight + padding, tileHeight + padding);
        previewParams.setMargins(0, padding * 2, 0, 0);
        previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        folderPreview.setLayoutParams(previewParams);
        // LauncherState.selectedIconView must be non-null and laid out, because its drawing cache is
        // copied for the preview.
        Bitmap bitmap = captureBitmap(LauncherState.selectedIconView);

        folderPreview.setImageBitmap(bitmap);
        dialogLayout.addView(folderPreview);


        TextView messageView = new TextView(context);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams((dialogWidth*80)/100, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The preview ends at tileHeight + 3 × padding, so a top margin of tileHeight + 5 ×
        // padding leaves a gap of 2 × padding between the preview and the message.
        messageParams.setMargins(padding, tileHeight + 5 * padding, padding, padding);
        messageView.setLayoutParams(messageParams);
        // The rule is added after setLayoutParams, but it goes on the same params object, so it
        // still applies at layout.
        messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageView.setText(context.getResources().getString(R.string.delete_folder));
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(5, 0, 5, 0);
        LauncherUtils.styleTextView(messageView,16, textSize,"FFFFFF", typeface, Typeface.BOLD);
        // The message may wrap onto as many lines as it needs.
        messageView.setMaxLines(Integer.MAX_VALUE);
        dialogLayout.addView(messageView);


        LinearLayout noButton = new IconCache(context, colorCode);
        // Each button is 3/8 of the dialog width wide and 1/8 of it tall, e.g. 365 × 121 px for a
        // width of 972 (486 − 121 = 365).
        noButton.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth/2 - dialogWidth/8, dialogWidth/8));
        noButton.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons sit 1.5 button heights plus 2 × padding above the bottom, e.g. 729 − 181.5 − 54
        // = 493.5; dialogWidth/8 is divided as an int before the float multiply.
        noButton.setY(dialogHeight - dialogWidth/8*1.5f - padding*2);
        // The No button ends one padding left of centre, e.g. 486 − 365 − 27 = 94, and Yes starts
        // one padding right of centre at 513, leaving a gap of 2 × padding.
        noButton.setX(dialogWidth/2 - (dialogWidth/2 - dialogWidth/8) - padding);
        noButton.setGravity(Gravity.CENTER_VERTICAL);
        noButton.setBackgroundColor(Color.TRANSPARENT);
        dialogLayout.addView(noButton);


        TextView noText = new TextView(context);
        noText.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth/2 - dialogWidth/8, dialogWidth/8));
        noText.setText(context.getResources().getString(R.string.no));
        noText.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(noText,16, textSize,"FFFFFF", typeface, Typeface.BOLD);
        noButton.addView(noText);

        // The listener is on the label, which has the same size as its button, so the whole button
        // area responds.
        noText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LauncherState.dialogContainer != null) {
                    LauncherState.dialogContainer.removeAllViews();
                    LauncherState.dialogContainer.setVisibility(View.GONE);
                }
                // Closing sets the bars to the values used when no dialog is up.
                LauncherUtils.setSystemBarColors(activity,"00000000","02000000");


            }
        });

        LinearLayout yesButton = new IconCache(context, colorCode);
        yesButton.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth/2 - dialogWidth/8, dialogWidth/8));
        yesButton.setOrientation(LinearLayout.HORIZONTAL);
        yesButton.setY(dialogHeight - dialogWidth/8*1.5f - padding*2);
        yesButton.setX(dialogWidth/2 + padding);
        yesButton.setGravity(Gravity.CENTER_VERTICAL);
        yesButton.setBackgroundColor(Color.TRANSPARENT);
        dialogLayout.addView(yesButton);


        TextView yesText = new TextView(context);
        yesText.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth/2 - dialogWidth/8, dialogWidth/8));
        yesText.setText(context.getResources().getString(R.string.yes));
        yesText.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(yesText,16, textSize,"FFFFFF", typeface, Typeface.BOLD);
        yesButton.addView(yesText);

        yesText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The app's name, package, activity and icon key go to IconArranger.replaceFolderWithApp
                // before the popup container is cleared.
                IconArranger.replaceFolderWithApp(context,activity, appInfo.getAppName(),appInfo.getPackageName(),appInfo.getActivityName(),appInfo.getIconKey());

                if (LauncherState.dialogContainer != null) {
                    LauncherState.dialogContainer.removeAllViews();
                    LauncherState.dialogContainer.setVisibility(View.GONE);
                }

                LauncherUtils.setSystemBarColors(activity,"00000000","02000000");

            }
        });

        return dialogLayout;


    }

    // Copies the view's drawing cache into a standalone bitmap
    private static Bitmap captureBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        // The cache is switched off right after the capture, whatever its state was before.
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

}
