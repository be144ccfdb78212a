/*
 * Builds the restart confirmation panel in code, laid out from screenWidth like the reset panel:
 * rounded frame at 70 percent height, bold title, one centred question and two bottom buttons.
 * Unlike reset, confirming asks for no device credential. Dismissal goes through the same static
 * SettingActivity.overlayLayout.
 */
package com.alvaria.archightech.launcher.pro.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

/**
 * Holds no fields; each call returns a new view tree for the caller to attach.
 */
public class RestartConfirmDialog
{
    /**
     * Same layout as the reset panel, but with a single message line. Yes sets the Launcher's
     * recreate flag (pendingRecreate, read in Launcher.onResume) and finishes the activity. No only closes the overlay.
     */
    public static RelativeLayout buildRestartConfirmDialog(final Context ctx, final Activity activity, final int screenWidth, final Typeface typeface, final int offset, final int fontSize, final String fontColour, final String backgroundColor)
    {
        LauncherUtils.getLauncherPreferences(ctx);

        int textSize;
        int padding = screenWidth / 40;
        final int groupViewWidth = screenWidth - (screenWidth / 6);
        // For screenWidth 1080: padding 27 and a 900 by 630 px panel, the same box as the reset
        // panel even though it holds one message line instead of two.
        final int groupViewHeight = (groupViewWidth * 70) / 100;
        textSize = 10;

        final RelativeLayout groupLayout = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams groupLayoutParams = new RelativeLayout.LayoutParams(groupViewWidth, groupViewHeight);
        groupLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        groupLayout.setLayoutParams(groupLayoutParams);
        groupLayout.setClickable(true);
        groupLayout.setBackgroundColor(Color.parseColor("#"+backgroundColor));

        LauncherUtils.setRoundedGroupBackground(groupLayout, backgroundColor, "FFFFFF", padding/10, 0);

        TextView textViewTitle = new TextView(ctx);
        RelativeLayout.LayoutParams textParamsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT) ;
        textParamsTitle.setMargins(padding, offset, padding, padding);
        textViewTitle.setLayoutParams(textParamsTitle);
        textParamsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewTitle.setText(ctx.getResources().getString(R.string.are_you_sure));
        LauncherUtils.styleTextView(textViewTitle, textSize + 8, fontSize, fontColour, typeface, Typeface.BOLD);
        groupLayout.addView(textViewTitle);

        TextView textViewSubtitle1 = new TextView(ctx);
        RelativeLayout.LayoutParams textViewParamsSubtitle1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewSubtitle1.setLayoutParams(textViewParamsSubtitle1);
        textViewParamsSubtitle1.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewSubtitle1.setGravity(Gravity.CENTER_HORIZONTAL);
        // With a single message line it is lifted only by padding (27 px for width 1080) above
        // centre, against -94 on the reset panel.
        textViewSubtitle1.setY(-padding);
        textViewSubtitle1.setText(ctx.getResources().getString(R.string.do_you_want_restart_launcher));
        // textSize + 4 = 14, matching the buttons, while the title is 18.
        LauncherUtils.styleTextView(textViewSubtitle1, textSize + 4, fontSize, fontColour, typeface, Typeface.NORMAL);
        groupLayout.addView(textViewSubtitle1);

        TextView textViewApplyButton = new TextView(ctx);
        RelativeLayout.LayoutParams applyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        textViewApplyButton.setLayoutParams(applyLayoutParams);
        textViewApplyButton.setPadding(padding*2, padding, padding*2, padding);
        // Yes and No share the same bottom-centre rules. Opposite X shifts of twice offset
        // place them side by side instead of on top of each other.
        textViewApplyButton.setY(-offset);
        // Applied before layout, so these act as translations: with offset 40 the Yes button sits
        // 80 px left of and 40 px above the bottom-centre spot, and No below moves 80 px right.
        textViewApplyButton.setX((-offset)*2);
        applyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        applyLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewApplyButton.setText(ctx.getResources().getString(R.string.yes));
        LauncherUtils.styleTextView(textViewApplyButton, textSize + 4, fontSize, fontColour, typeface, Typeface.NORMAL);
        groupLayout.addView(textViewApplyButton);

        LauncherUtils.setRoundedViewBackground(textViewApplyButton, "00000000", fontColour, padding/5, 5);

        textViewApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is set before finish(), so it is already true by the time the
                // activity closes.
                LauncherState.pendingRecreate = true;
                activity.finish();
            }
        });

        TextView textViewCancelButton = new TextView(ctx);
        RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        textViewCancelButton.setLayoutParams(cancelLayoutParams);
        textViewCancelButton.setPadding(padding*2, padding, padding*2, padding);
        textViewCancelButton.setY(-offset);
        textViewCancelButton.setX(offset*2);
        cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewCancelButton.setText(ctx.getResources().getString(R.string.no));
        LauncherUtils.styleTextView(textViewCancelButton, textSize + 4, fontSize, fontColour, typeface, Typeface.NORMAL);
        groupLayout.addView(textViewCancelButton);

        LauncherUtils.setRoundedViewBackground(textViewCancelButton, "00000000", fontColour, padding/5, 5);

        textViewCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal acts on the static overlay, not on this panel's own parent; when the
                // overlay is null the click does nothing.
                if(SettingActivity.overlayLayout != null)
                {
                    SettingActivity.overlayLayout.removeAllViews();
                    SettingActivity.overlayLayout.setVisibility(View.GONE);
                }
            }
        });

        return  groupLayout;
    }
}
