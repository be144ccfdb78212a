package com.alvaria.archightech.launcher.pro.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

/**
 * The terms-and-conditions gate Launcher shows in LauncherState.dialogContainer while the
 * preference IS_TERM_CONDITION_DIALOG_OPEN is true (its default). Accepting is the only way to
 * store false; Back does nothing while the flag is true and the panel comes back on every resume.
 */
public class TermsDialogView {

    public static final String TERMS_KEY = "IS_TERM_CONDITION_DIALOG_OPEN";

    /** The accept button of the panel built last. */
    public static TextView acceptButton;

    /**
     * width and height size the panel (the screen size; a value of 0 or less falls back to the
     * display), padding is the inner padding and spacing the gap between the parts, in px.
     */
    public static View createView(Context context, final Activity activity, final SharedPreferences preferences,
                                  int width, int height, int padding, int spacing) {
        if (width <= 0) {
            width = LauncherUtils.getScreenWidth(context);
        }
        if (height <= 0) {
            height = LauncherUtils.getScreenHeight(context);
        }
        if (padding <= 0) {
            padding = width / 20;
        }
        if (spacing <= 0) {
            spacing = width / 40;
        }
        String themeColor = "000000";
        Typeface typeface = null;
        if (LauncherState.viewHolder != null) {
            if (LauncherState.viewHolder.getThemeColor() != null) {
                themeColor = LauncherState.viewHolder.getThemeColor();
            }
            typeface = LauncherState.viewHolder.getTypeface();
        }

        // The panel fills the container and takes every tap, so a tap beside the card cannot reach
        // the container's own dismiss listener: only Accept closes the gate.
        RelativeLayout panel = new RelativeLayout(context);
        panel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        panel.setClickable(true);

        LinearLayout card = new LinearLayout(context);
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(width * 5 / 6, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        card.setLayoutParams(cardParams);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(padding, padding, padding, padding);
        card.setClickable(true);
        LauncherUtils.setRoundedGroupBackground(card, "FFFFFF", "80" + themeColor, 2, spacing);
        panel.addView(card);

        TextView titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(context.getResources().getString(R.string.terms_title));
        LauncherUtils.styleTextView(titleView, 20, 0, "000000", typeface, Typeface.BOLD);
        card.addView(titleView);

        ScrollView scrollView = new ScrollView(context);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 2);
        scrollParams.setMargins(0, spacing, 0, spacing);
        scrollView.setLayoutParams(scrollParams);
        card.addView(scrollView);

        TextView bodyView = new TextView(context);
        bodyView.setLayoutParams(new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
        bodyView.setText(context.getResources().getString(R.string.terms_body));
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bodyView.setTextColor(Color.DKGRAY);
        if (typeface != null) {
            bodyView.setTypeface(typeface);
        }
        scrollView.addView(bodyView);

        acceptButton = new TextView(context);
        acceptButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 8));
        acceptButton.setGravity(Gravity.CENTER);
        acceptButton.setText(context.getResources().getString(R.string.terms_accept));
        LauncherUtils.styleTextView(acceptButton, 16, 0, "FFFFFF", typeface, Typeface.BOLD);
        LauncherUtils.setRoundedViewBackground(acceptButton, "FF" + themeColor, "FF" + themeColor, 0, spacing);
        acceptButton.setClickable(true);
        card.addView(acceptButton);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one place the gate is cleared. commit() so a recreate right after still sees it.
                preferences.edit().putBoolean(TERMS_KEY, false).commit();
                if (LauncherState.dialogContainer != null) {
                    LauncherState.dialogContainer.removeAllViews();
                    LauncherState.dialogContainer.setVisibility(View.GONE);
                    LauncherState.dialogContainer.setBackgroundColor(Color.parseColor("#D9000000"));
                }
                if (activity != null) {
                    LauncherUtils.hideKeyboard(activity);
                }
            }
        });
        return panel;
    }
}
