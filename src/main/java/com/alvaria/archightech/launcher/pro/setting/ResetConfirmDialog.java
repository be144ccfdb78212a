/*
 * Builds a confirmation panel for resetting the launcher: a rounded RelativeLayout with a bold
 * title, two centred message lines and Yes/No text buttons along the bottom edge. Yes sends the
 * user through the system device-credential screen when the lock screen is secure; otherwise it
 * sets LauncherState.resetRequested and finishes the activity passed in. No empties and hides the
 * static SettingActivity.overlayLayout. Sizing follows screenWidth like the dark-mode row, but the
 * panel is 70 percent as tall as it is wide.
 */
package com.alvaria.archightech.launcher.pro.setting;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

public class ResetConfirmDialog
{
    /**
     * Returns the panel without attaching it. Color.parseColor throws IllegalArgumentException if
     * backgroundColor is not valid hex once the '#' is prepended.
     */
    public static RelativeLayout buildResetConfirmDialog(final Context ctx, final Activity activity, final int screenWidth, final Typeface typeface, final int offset, final int fontSize, final String fontColour, final String backgroundColor)
    {
        LauncherUtils.getLauncherPreferences(ctx);

        int textSize;
        int padding = screenWidth / 40;
        final int groupViewWidth = screenWidth - (screenWidth / 6);
        // For screenWidth 1080: padding 27, panel width 900 and height 630.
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
        // With base textSize 10 the sizes are 18 for the title, 16 and 10 for the two message
        // lines, and 14 for each button.
        LauncherUtils.styleTextView(textViewTitle, textSize + 8, fontSize, fontColour, typeface, Typeface.BOLD);
        groupLayout.addView(textViewTitle);

        TextView textViewSubtitle1 = new TextView(ctx);
        RelativeLayout.LayoutParams textViewParamsSubtitle1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewSubtitle1.setLayoutParams(textViewParamsSubtitle1);
        textViewParamsSubtitle1.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewSubtitle1.setGravity(Gravity.CENTER_HORIZONTAL);
        // Both message lines use CENTER_IN_PARENT and would overlap without these shifts; this one
        // moves up by -(padding*7)/2, which is -94 for padding 27 because Java division truncates
        // toward zero, and the next moves down by padding.
        textViewSubtitle1.setY(-(padding*7)/2);
        textViewSubtitle1.setText(ctx.getResources().getString(R.string.do_you_want_reset_launcher));
        LauncherUtils.styleTextView(textViewSubtitle1, textSize + 6, fontSize, fontColour, typeface, Typeface.NORMAL);
        groupLayout.addView(textViewSubtitle1);

        final TextView textViewSubtitle = new TextView(ctx);
        RelativeLayout.LayoutParams textViewParamsSubtitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewSubtitle.setLayoutParams(textViewParamsSubtitle);
        textViewParamsSubtitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewSubtitle.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewSubtitle.setY(padding);
        textViewSubtitle.setPadding(padding, 0, padding, 0);
        textViewSubtitle.setText(ctx.getResources().getString(R.string.reset_msg));
        LauncherUtils.styleTextView(textViewSubtitle, textSize, fontSize, fontColour, typeface, Typeface.NORMAL);
        textViewSubtitle.setMaxLines(3);
        // Each line's height becomes 0.8 times normal plus 10 dp converted to pixels for this
        // display; with at most three lines this caps the block's height.
        textViewSubtitle.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, ctx.getResources().getDisplayMetrics()), 0.8f);
        groupLayout.addView(textViewSubtitle);

        TextView textViewApplyButton = new TextView(ctx);
        RelativeLayout.LayoutParams applyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        textViewApplyButton.setLayoutParams(applyLayoutParams);
        textViewApplyButton.setPadding(padding*2, padding, padding*2, padding);
        // Yes and No share the same bottom-centre rules. Opposite X shifts of twice offset
        // place them side by side instead of on top of each other.
        textViewApplyButton.setY(-offset);
        // The view is not laid out yet, so setX and setY store translations from the bottom-centre
        // spot: with offset 40 the Yes button moves 80 px left and 40 px up, off the bottom edge.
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

                // When the service lookup returns null the click has no effect at all: no flag is
                // set and the activity stays open.
                KeyguardManager mKeyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

                if (mKeyguardManager != null) {
                    if(mKeyguardManager.isKeyguardSecure())
                    {
                        // Ask the user to confirm the device credential before resetting
                        Intent intent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The two strings become the title and description on the system
                            // credential screen.
                            intent = mKeyguardManager.createConfirmDeviceCredentialIntent("Authentication required",
                                    "password");
                        }

                        // The outcome returns to this activity's onActivityResult under request
                        // code 1005; this branch itself neither sets resetRequested nor finishes.
                        activity.startActivityForResult(intent, 1005);
                    }
                    else
                    {
                        // With no secure lock screen there is no confirmation step: the static
                        // flag is set first, then finish() closes the activity.
                        LauncherState.resetRequested = true;
                        activity.finish();
                    }
                }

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
                // The null check covers the case where SettingActivity has not set its static
                // overlay; removeAllViews detaches this panel if it was placed there, and GONE
                // takes the overlay out of layout.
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
