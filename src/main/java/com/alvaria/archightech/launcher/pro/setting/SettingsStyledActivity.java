package com.alvaria.archightech.launcher.pro.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

/**
 * Base of the settings sub-screens built in code (the choice screens, hidden and locked apps,
 * the lock screens): SettingActivity's window setup and palette, its header, and the bordered
 * buttons of the lock screens. Colours are six-digit hex strings without '#'.
 */
public abstract class SettingsStyledActivity extends AppCompatActivity {
    protected String backgroundColor, dividerColor, subTextColor, textColor;
    protected Activity activity;
    protected Context context;
    protected SharedPreferences prefs;
    protected Typeface typeface;
    protected int fontSize;
    protected int screenWidth;
    protected int padding;
    protected boolean darkMode;

    /**
     * Same window setup as SettingActivity: no title, palette from DARK_MODE_KEY, bar colours,
     * typeface from SELECTED_TYPEFACE, FONT_SIZE and the stored language. The padding is the
     * screen width divided by paddingDivisor. Must run before setContentView.
     */
    protected void setupWindow(int paddingDivisor) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        activity = this;
        prefs = context.getSharedPreferences("com.alvaria.archightech.launcher.pro", Context.MODE_PRIVATE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        padding = screenWidth / paddingDivisor;
        typeface = loadTypeface(prefs.getString("SELECTED_TYPEFACE", "fonts/FjallaOne-Regular.ttf"));
        fontSize = prefs.getInt("FONT_SIZE", 10);
        LauncherUtils.applyLanguage(activity, prefs);

        darkMode = prefs.getBoolean(LauncherState.DARK_MODE_KEY, false);
        if (darkMode) {
            backgroundColor = "000000";
            textColor = "FFFFFF";
            subTextColor = "D3D3D3";
            dividerColor = "282828";
        } else {
            backgroundColor = "FFFFFF";
            textColor = "000000";
            subTextColor = "000000";
            dividerColor = "E8E8E8";
        }
        applyBarColors();
    }

    /**
     * Loads a font from the assets; a path that names no asset gives the plain sans-serif face
     * instead of a crash.
     */
    protected Typeface loadTypeface(String assetPath) {
        try {
            return Typeface.createFromAsset(getAssets(), assetPath);
        } catch (Exception e) {
            return Typeface.create("sans-serif", Typeface.NORMAL);
        }
    }

    /** Status and navigation bars in the background colour, with dark icons in light mode. */
    private void applyBarColors() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            if (!darkMode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(Color.parseColor("#" + backgroundColor));
            activity.getWindow().setNavigationBarColor(Color.parseColor("#" + backgroundColor));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.parseColor("#" + backgroundColor));
            window.setStatusBarColor(Color.parseColor("#" + backgroundColor));
        }
    }

    /**
     * Header like SettingActivity's: a back button that finishes the activity, a centred title
     * and a 1-px divider. The header is one eighth of the screen width high.
     */
    protected void addHeader(LinearLayout parent, String title) {
        int headerHeight = screenWidth / 8;
        int margin = headerHeight / 4;

        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, headerHeight));
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(headerLayout);

        ImageView backBtn = new ImageView(activity);
        backBtn.setLayoutParams(new LinearLayout.LayoutParams(headerHeight, headerHeight));
        backBtn.setPadding(margin, margin, margin, margin);
        backBtn.setImageResource(R.drawable.ic_back);
        backBtn.setColorFilter(Color.parseColor("#" + textColor));
        headerLayout.addView(backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        TextView titleView = new TextView(activity);
        // Weight 1 plus a right margin of the button's width keeps the title centred on the screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, headerHeight, 1);
        params.setMargins(0, 0, headerHeight, 0);
        titleView.setLayoutParams(params);
        titleView.setText(title);
        LauncherUtils.styleTextView(titleView, 18, fontSize, textColor, typeface, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        headerLayout.addView(titleView);

        addDivider(parent);
    }

    /** A one-pixel line in the divider colour across parent. */
    protected void addDivider(LinearLayout parent) {
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(Color.parseColor("#" + dividerColor));
        parent.addView(divider);
    }

    /** A text button in a border of the text colour; the caller adds it to its column. */
    protected TextView createButton(int text, View.OnClickListener listener) {
        TextView button = new TextView(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, padding * 2, 0, padding);
        button.setLayoutParams(buttonParams);
        button.setPadding(padding * 3, padding, padding * 3, padding);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setBackground(createBorder());
        LauncherUtils.styleTextView(button, 14, fontSize, textColor, typeface, Typeface.NORMAL);
        button.setOnClickListener(listener);
        return button;
    }

    /** A 2-px rectangle of the text colour with slightly rounded corners. */
    protected GradientDrawable createBorder() {
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setStroke(2, Color.parseColor("#" + textColor));
        border.setCornerRadius(5);
        return border;
    }
}
