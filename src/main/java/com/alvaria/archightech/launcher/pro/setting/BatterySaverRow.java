/*
 * Builds one settings card for battery saver mode, holding a title, a status text and a switch,
 * and returns it for the caller to place. The switch starts from the stored BATTERY_SAVER_OFF_KEY
 * flag, which is inverted (true means off). Each toggle writes the inverted value back, updates
 * the status text and raises LauncherState.batterySaverChanged.
 */
package com.alvaria.archightech.launcher.pro.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

public class BatterySaverRow {
    /**
     * width sets every size on the card, and y pushes the title and status down. The colour
     * arguments are hex strings without '#'; the code adds it before each Color.parseColor call.
     */
    public static RelativeLayout createBatterySaverRow(Context context, Activity activity, int width, Typeface typeface, int y, int fontSize, String textColor, String backgroundColor) {
        SharedPreferences prefs = LauncherUtils.getLauncherPreferences(context);

        // Base spacing unit: with width 1080 this is 27 px, and the switch shift, text margins and
        // rounding value all derive from it.
        int viewMargin = width / 40;
        RelativeLayout.LayoutParams params;
        // The card is the width less a sixth, and half as tall as it is wide. With width 1080 that
        // is 1080 - 180 = 900 by 450 (integer division).
        int backgroundViewWidth = (width - (width / 6));
        int backgroundViewHeight = (backgroundViewWidth * 50) / 100;
        RelativeLayout backgroundLayout = new RelativeLayout(context);
        params = new RelativeLayout.LayoutParams(backgroundViewWidth, backgroundViewHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        backgroundLayout.setLayoutParams(params);
        backgroundLayout.setClickable(true);
        backgroundLayout.setBackgroundColor(Color.parseColor("#" + backgroundColor));
        LauncherUtils.setRoundedGroupBackground(backgroundLayout, backgroundColor, "FFFFFF", viewMargin / 10, 0);

        TextView title = new TextView(context);
        // The title gets 60% of the card width (540 of 900), which leaves the right side free for
        // the status text and the switch drawn over it.
        params = new RelativeLayout.LayoutParams((backgroundViewWidth * 60) / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(viewMargin, (y + (viewMargin * 3)), viewMargin, viewMargin);
        title.setLayoutParams(params);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setText(context.getResources().getString(R.string.battery_saver_mode));
        LauncherUtils.styleTextView(title, 16, fontSize, textColor, typeface, Typeface.NORMAL);
        backgroundLayout.addView(title);

        TextView status = new TextView(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(viewMargin, (y + (viewMargin * 3)), (viewMargin * 3) / 2, viewMargin);
        status.setLayoutParams(params);
        // Before layout the view's left and top are 0, so setY stores a vertical translation of y.
        // This is added to the margin-based position after layout.
        status.setY(y);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        status.setText(context.getResources().getString(R.string.disabled));
        LauncherUtils.styleTextView(status, 12, fontSize, textColor, typeface, Typeface.NORMAL);
        backgroundLayout.addView(status);

        final SwitchCompat switchCompat = new SwitchCompat(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchCompat.setLayoutParams(params);
        // Set before layout, when left is still 0, so this becomes a translation of -viewMargin.
        // The right-aligned switch sits viewMargin in from the edge.
        switchCompat.setX(-viewMargin);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        backgroundLayout.addView(switchCompat);

        // the stored flag is true while the battery saver is off
        if (prefs.getBoolean(LauncherState.BATTERY_SAVER_OFF_KEY, true)) {
            // A missing key reads as true, so a fresh install shows the switch off and keeps the
            // "disabled" text set above.
            switchCompat.setChecked(false);
        } else {
            status.setText(context.getResources().getString(R.string.enabled));
            switchCompat.setChecked(true);
        }

        // A plain light grey thumb. On API 21+ the state list set below replaces it.
        switchCompat.setThumbTintList(ColorStateList.valueOf(Color.LTGRAY));
        // A ColorStateList takes the first state set that matches, so the order matters. Disabled
        // gives blue, checked gives textColor, and anything else gives D0D0D0. The empty set
        // matches every state, so it must stay last.
        ColorStateList colorStates1 = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        Color.BLUE,
                        Color.parseColor("#" + textColor),
                        Color.parseColor("#D0D0D0")
                }
        );

        // The track stays grey whether checked or not; only the disabled state turns it blue.
        ColorStateList colorTrackStates1 = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        Color.BLUE,
                        Color.GRAY,
                        Color.GRAY
                }
        );

        // Drawable.setTintList exists from API 21. Older devices keep the single grey thumb tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchCompat.getThumbDrawable().setTintList(colorStates1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchCompat.getTrackDrawable().setTintList(colorTrackStates1);
        }

        // The listener is attached after the initial setChecked. Loading the stored state
        // therefore neither writes preferences nor raises batterySaverChanged.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    status.setText(context.getResources().getString(R.string.enabled));
                    // The stored flag is inverted: turning the switch on writes false to the "off"
                    // key.
                    prefs.edit().putBoolean(LauncherState.BATTERY_SAVER_OFF_KEY, false).apply();
                } else {
                    status.setText(context.getResources().getString(R.string.disabled));
                    prefs.edit().putBoolean(LauncherState.BATTERY_SAVER_OFF_KEY, true).apply();
                }
                // This is raised on every toggle, including one that returns to the starting
                // state.
                LauncherState.batterySaverChanged = Boolean.TRUE;
            }
        });
        return backgroundLayout;
    }
}
