package com.alvaria.archightech.launcher.pro.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaria.archightech.launcher.pro.R;

/**
 * The sheet the app drawer's settings button slides up from the bottom of the launcher's dialog
 * container (LauncherState.dialogContainer). Its row opens the launcher's settings screen
 * (setting.SettingActivity). The sheet is the container's active overlay, so a tap beside it slides
 * it down (Launcher.dismissOverlay) and Back closes it like the launcher's other dialogs.
 */
public class SettingsSheet {
    private static SettingsSheet instance;

    private RelativeLayout sheet;

    private SettingsSheet() {
    }

    public static SettingsSheet getInstance() {
        if (instance == null) {
            instance = new SettingsSheet();
        }
        return instance;
    }

    /** Builds the sheet for the current launcher window; does nothing before Launcher has set it up. */
    public void prepare() {
        sheet = null;
        if (LauncherState.dialogContainer == null) {
            return;
        }
        final Context context = LauncherState.dialogContainer.getContext();
        LauncherViewHolder holder = LauncherState.viewHolder;
        int screenWidth = holder != null && holder.getScreenWidth() > 0 ? holder.getScreenWidth() : LauncherUtils.getScreenWidth(context);
        int unit = holder != null && holder.getUnit() > 0 ? holder.getUnit() : screenWidth / 60;
        String themeColor = holder != null && holder.getThemeColor() != null ? holder.getThemeColor() : LauncherState.themeColorValue;
        String fontColor = holder != null && holder.getFontColor() != null ? holder.getFontColor() : "FFFFFF";
        Typeface typeface = holder != null ? holder.getTypeface() : null;
        int fontSize = holder != null ? holder.getFontSize() : 0;

        sheet = new RelativeLayout(context);
        RelativeLayout.LayoutParams sheetParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheetParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sheet.setLayoutParams(sheetParams);
        // Taps on the sheet itself must not reach the container, which would dismiss it.
        sheet.setClickable(true);
        LauncherUtils.setRoundedGroupBackground(sheet, "E6" + themeColor, themeColor, unit / 5, unit * 2);

        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(unit * 2, unit * 2, unit * 2, unit * 4);
        rows.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sheet.addView(rows);

        // Row: the launcher's settings screen
        LinearLayout settingsRow = new LinearLayout(context);
        settingsRow.setOrientation(LinearLayout.HORIZONTAL);
        settingsRow.setGravity(Gravity.CENTER_VERTICAL);
        settingsRow.setPadding(unit, unit, unit, unit);
        settingsRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 7));
        ImageView settingsIcon = new ImageView(context);
        settingsIcon.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 12, screenWidth / 12));
        settingsIcon.setImageResource(R.drawable.settings);
        settingsIcon.setColorFilter(Color.parseColor("#FFFFFF"));
        settingsRow.addView(settingsIcon);
        TextView settingsText = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        textParams.setMargins(unit * 2, 0, 0, 0);
        settingsText.setLayoutParams(textParams);
        settingsText.setText(context.getResources().getString(R.string.settings));
        LauncherUtils.styleTextView(settingsText, 12, fontSize, fontColor, typeface, Typeface.NORMAL);
        settingsText.setTextColor(Color.parseColor("#FFFFFF"));
        settingsRow.addView(settingsText);
        settingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                LauncherUtils.openSettingsActivity(context);
            }
        });
        rows.addView(settingsRow);
    }

    /** Slides the prepared sheet up over the launcher. */
    public void show() {
        if (sheet == null || LauncherState.dialogContainer == null) {
            return;
        }
        RelativeLayout container = LauncherState.dialogContainer;
        container.removeAllViews();
        container.setTag(R.string.TAG_WHICH_DIALOG, "DIALOG_SETTINGS_SHEET");
        container.addView(sheet);
        LauncherState.activeOverlay = sheet;
        container.setVisibility(View.VISIBLE);
        Animation slideUp = AnimationUtils.loadAnimation(container.getContext(), R.anim.bottom_up);
        sheet.startAnimation(slideUp);
    }

    /** Closes the sheet at once (before the settings screen opens over it). */
    private void dismiss() {
        RelativeLayout container = LauncherState.dialogContainer;
        if (container != null && sheet != null && sheet.getParent() == container) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
        if (LauncherState.activeOverlay == sheet) {
            LauncherState.activeOverlay = null;
        }
    }
}
