/*
 * Builds, in code, the settings row for one stored boolean: a fixed-size rounded RelativeLayout
 * with a title on the left and a status label plus SwitchCompat on the right. The switch and label
 * are first set from the value in the launcher preferences. A listener then keeps the label, the
 * stored value and the shared LauncherState.settingsChanged flag in step with each toggle. Every
 * size derives from screenWidth, so the row scales with the width passed in.
 */
package com.alvaria.archightech.launcher.pro.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

/**
 * Holds no fields, so each call to the static builder returns a new, unattached view tree that the
 * caller must add to a parent.
 */
public class DarkModeToggleBuilder
{
    /**
     * Returns a rounded group holding a title, a status label and a switch bound to
     * LauncherState.DARK_MODE_KEY. backgroundColor and fontColour are hex strings without the leading "#".
     * Color.parseColor throws on malformed input.
     */
    public static RelativeLayout buildDarkModeRow(final Context ctx, final Activity activity, final int screenWidth, final Typeface typeface, final int offset, final int fontSize, final String fontColour, final String backgroundColor)
    {
        int textSize;
        final SharedPreferences appPrefs;

        appPrefs = LauncherUtils.getLauncherPreferences(ctx);

        // For screenWidth 1080 this gives padding 27, groupViewWidth 1080 - 180 = 900 and
        // groupViewHeight 450, half the width; integer division drops any remainder.
        int padding = screenWidth / 40;
        final int groupViewWidth = screenWidth - (screenWidth / 6);
        final int groupViewHeight = (groupViewWidth * 50) / 100;
        textSize = 10;

        final RelativeLayout groupLayout = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams groupLayoutParams = new RelativeLayout.LayoutParams(groupViewWidth, groupViewHeight);
        groupLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        groupLayout.setLayoutParams(groupLayoutParams);
        // Clickable so taps on empty parts of the row are consumed by it instead of falling
        // through to views behind it.
        groupLayout.setClickable(true);
        groupLayout.setBackgroundColor(Color.parseColor("#"+backgroundColor));

        // padding/10 is 2 for padding 27 and becomes 0 once screenWidth is below 400.
        LauncherUtils.setRoundedGroupBackground(groupLayout, backgroundColor, "FFFFFF", padding/10, 0);

        TextView textViewTitle = new TextView(ctx);
        // The title takes 60 percent of the row width (540 px of 900), so a long string wraps
        // before it reaches the label and switch on the right.
        RelativeLayout.LayoutParams textViewParamsTitle = new RelativeLayout.LayoutParams((groupViewWidth * 60) / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParamsTitle.setMargins(padding, offset + (padding * 3), padding, padding);
        textViewTitle.setLayoutParams(textViewParamsTitle);
        textViewParamsTitle.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewTitle.setText(ctx.getResources().getString(R.string.dark_mode));
        LauncherUtils.styleTextView(textViewTitle, 16, fontSize, fontColour, typeface, Typeface.NORMAL);
        groupLayout.addView(textViewTitle);

        final TextView textViewSubtitle = new TextView(ctx);
        final RelativeLayout.LayoutParams textViewParamsSubtitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParamsSubtitle.setMargins(padding, offset + (padding * 3), (padding * 3) / 2, padding);
        textViewSubtitle.setLayoutParams(textViewParamsSubtitle);
        // setY runs before layout, while the view's top is still 0, so it acts as a downward shift
        // of offset from wherever the layout rules place the label.
        textViewSubtitle.setY(offset);
        textViewParamsSubtitle.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewParamsSubtitle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Starts as the disabled text and is replaced below only when the stored value is true.
        textViewSubtitle.setText(ctx.getResources().getString(R.string.disabled));
        LauncherUtils.styleTextView(textViewSubtitle, textSize + 2, fontSize, fontColour, typeface, Typeface.NORMAL);
        groupLayout.addView(textViewSubtitle);

        final SwitchCompat switchCompat = new SwitchCompat(ctx);
        final RelativeLayout.LayoutParams switchCompatLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        switchCompat.setLayoutParams(switchCompatLayoutParams);
        switchCompat.setX(-padding);
        switchCompatLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchCompatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        groupLayout.addView(switchCompat);

        switchCompat.setTextOff(ctx.getResources().getString(R.string.off));
        switchCompat.setTextOn(ctx.getResources().getString(R.string.on));

        // A missing key reads as false, so with nothing stored the switch starts off and the label
        // stays disabled.
        if(appPrefs.getBoolean(LauncherState.DARK_MODE_KEY, false))
        {
            switchCompat.setChecked(true);
            textViewSubtitle.setText(ctx.getResources().getString(R.string.enabled));
        }
        else
        {
            switchCompat.setChecked(false);
        }

        switchCompat.setThumbTintList(ColorStateList.valueOf(Color.LTGRAY));

        // ColorStateList uses the first row whose states all match: a disabled switch gets blue,
        // an enabled checked one gets the font colour on the thumb and gray on the track, and the
        // empty set catches the rest with #D0D0D0 thumb and gray track.
        int states[][] = {{-android.R.attr.state_enabled}, {android.R.attr.state_checked}, {}};
        int colors[] = {Color.BLUE, Color.parseColor("#" + fontColour), Color.parseColor("#D0D0D0")};
        int colors2[] = {Color.BLUE, Color.GRAY, Color.GRAY};

        ColorStateList thumbColors = new ColorStateList(states, colors);
        ColorStateList trackColors = new ColorStateList(states, colors2);

        // Tinting the drawables directly needs API 21; on older devices only the light-grey thumb
        // tint set above is applied.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            switchCompat.getThumbDrawable().setTintList(thumbColors);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            switchCompat.getTrackDrawable().setTintList(trackColors);

        // Attached after the initial setChecked, so loading the stored value neither writes it
        // back nor raises settingsChanged; only later checked-state changes do.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    textViewSubtitle.setText(ctx.getResources().getString(R.string.enabled));
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the handler does not block the UI thread.
                    appPrefs.edit().putBoolean(LauncherState.DARK_MODE_KEY, true).apply();
                }
                else {
                    textViewSubtitle.setText(ctx.getResources().getString(R.string.disabled));
                    appPrefs.edit().putBoolean(LauncherState.DARK_MODE_KEY, false).apply();
                }
                // Raised on every change, even one that returns the switch to its starting value,
                // and never cleared here.
                LauncherState.settingsChanged = true;
            }
        });

        return groupLayout;
    }

}
