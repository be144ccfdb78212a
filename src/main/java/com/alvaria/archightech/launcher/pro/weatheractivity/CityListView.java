package com.alvaria.archightech.launcher.pro.weatheractivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

/**
 * The temperature unit chooser shown in LauncherState.weatherDialogLayout: Celsius or Fahrenheit.
 * Choosing one stores "C" or "F" under TEMPERATURE_UNIT, relabels WeatherActivity.unitView and
 * re-renders the stored Celsius values through WeatherActivity.refreshWeatherViews, with no network
 * call.
 */
public class CityListView {

    // The two choices of the chooser built last.
    public static TextView celsiusView, fahrenheitView;

    /**
     * dialogColor fills the card, backgroundColor is the screen's background; textColor is the
     * text colour. All are six hex digits without '#'.
     */
    public static View createView(final Context context, int screenWidth, String dialogColor, Typeface typeface,
                                  final SharedPreferences preferences, int fontSize, String textColor, String backgroundColor) {
        int margin = screenWidth / 40;
        int rowHeight = screenWidth / 8;

        LinearLayout card = new LinearLayout(context);
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(screenWidth - 4 * margin, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        card.setLayoutParams(cardParams);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(2 * margin, 2 * margin, 2 * margin, 2 * margin);
        LauncherUtils.setRoundedGroupBackground(card, dialogColor, "80" + textColor, 2, 3 * margin / 2);
        // Taps on the card must not reach the backdrop, which closes the dialog.
        card.setClickable(true);

        TextView titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(context.getResources().getString(R.string.tempUnit));
        LauncherUtils.styleTextView(titleView, 18, fontSize, textColor, typeface, Typeface.BOLD);
        card.addView(titleView);

        String unit = preferences.getString(LauncherState.TEMPERATURE_UNIT, LauncherState.DEFAULT_TEMPERATURE_UNIT);
        boolean celsius = "C".equalsIgnoreCase(unit);
        celsiusView = addChoice(context, card, context.getResources().getString(R.string.celsius), celsius, rowHeight, margin, fontSize, textColor, typeface);
        fahrenheitView = addChoice(context, card, context.getResources().getString(R.string.fahrenheit), !celsius, rowHeight, margin, fontSize, textColor, typeface);

        celsiusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseUnit(context, preferences, "C", R.string.celsius);
            }
        });
        fahrenheitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseUnit(context, preferences, "F", R.string.fahrenheit);
            }
        });
        return card;
    }

    private static void chooseUnit(Context context, SharedPreferences preferences, String unit, int labelId) {
        preferences.edit().putString(LauncherState.TEMPERATURE_UNIT, unit).apply();
        // The home temperature widget shows the unit too; this flag makes Launcher refresh it.
        preferences.edit().putBoolean(LauncherState.WEATHER_AVAILABLE, true).apply();
        if (WeatherActivity.unitView != null) {
            WeatherActivity.unitView.setText(context.getResources().getString(labelId));
        }
        WeatherActivity.refreshWeatherViews(preferences);
        if (context instanceof Activity) {
            CityPickerView.closeDialog((Activity) context);
        }
    }

    private static TextView addChoice(Context context, LinearLayout card, String text, boolean selected, int rowHeight,
                                      int margin, int fontSize, String textColor, Typeface typeface) {
        TextView choice = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        params.setMargins(0, margin / 2, 0, 0);
        choice.setLayoutParams(params);
        choice.setGravity(Gravity.CENTER_VERTICAL);
        choice.setPadding(2 * margin, 0, 2 * margin, 0);
        // The current unit is marked with a check and a filled row.
        choice.setText(selected ? "\u2713  " + text : text);
        LauncherUtils.styleTextView(choice, 16, fontSize, textColor, typeface, selected ? Typeface.BOLD : Typeface.NORMAL);
        LauncherUtils.setRoundedViewBackground(choice, selected ? "40" + textColor : "00" + textColor, "80" + textColor, 1, margin);
        choice.setClickable(true);
        card.addView(choice);
        return choice;
    }
}
