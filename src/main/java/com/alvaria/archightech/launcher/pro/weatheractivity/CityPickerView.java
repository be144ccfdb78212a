package com.alvaria.archightech.launcher.pro.weatheractivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

/**
 * The "Change city" dialog shown in LauncherState.weatherDialogLayout. The user types a city and
 * searches; WeatherActivity.WeatherFetchTask (showDialog=true) asks the service and
 * WeatherActivity.showCityResult fills the static views below: the found name and condition with a
 * confirm question, or the not-found message with the retry and search controls. Confirming stores the
 * kept answer (WeatherActivity.cachedCityJson) as the current weather.
 */
public class CityPickerView {

    // Filled by WeatherActivity.showCityResult; they belong to the dialog built last.
    public static TextView cityNameView, conditionView, messageView;
    public static ProgressBar progressView;
    public static LinearLayout searchLayout, confirmLayout, retryLayout;
    public static EditText searchEditText;
    public static View searchButton, confirmButton, cancelButton;
    // The last name searched for, repeated by the retry button.
    private static String lastQuery = "";

    /**
     * Builds the dialog card. initialCity pre-fills the search field (null leaves it empty); the
     * colours are six hex digits without '#'.
     */
    public static View createView(final Context context, int screenWidth, String initialCity, Typeface typeface,
                                  final SharedPreferences preferences, final Activity activity, int fontSize,
                                  String textColor, String backgroundColor) {
        int margin = screenWidth / 40;
        int rowHeight = screenWidth / 8;
        lastQuery = "";

        LinearLayout card = new LinearLayout(context);
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(screenWidth - 4 * margin, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        card.setLayoutParams(cardParams);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(2 * margin, 2 * margin, 2 * margin, 2 * margin);
        LauncherUtils.setRoundedGroupBackground(card, backgroundColor, "80" + textColor, 2, 3 * margin / 2);
        // Taps on the card must not reach the backdrop, which closes the dialog.
        card.setClickable(true);

        TextView titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(context.getResources().getString(R.string.changeCity));
        LauncherUtils.styleTextView(titleView, 18, fontSize, textColor, typeface, Typeface.BOLD);
        card.addView(titleView);

        // Search row: the city field and a search icon.
        searchLayout = new LinearLayout(context);
        searchLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchLayout.setGravity(Gravity.CENTER_VERTICAL);
        card.addView(searchLayout);

        searchEditText = new EditText(context);
        searchEditText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        searchEditText.setSingleLine(true);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setHint(preferences.getString(LauncherState.WEATHER_CITY, LauncherState.DEFAULT_CITY));
        searchEditText.setHintTextColor(Color.parseColor("#80" + textColor));
        searchEditText.setTextColor(Color.parseColor("#" + textColor));
        if (typeface != null) {
            searchEditText.setTypeface(typeface);
        }
        if (initialCity != null) {
            searchEditText.setText(initialCity);
        }
        searchLayout.addView(searchEditText);

        ImageView searchIcon = new ImageView(context);
        int iconPadding = rowHeight / 4;
        searchIcon.setLayoutParams(new LinearLayout.LayoutParams(rowHeight, rowHeight));
        searchIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        searchIcon.setColorFilter(Color.parseColor("#" + textColor));
        searchLayout.addView(searchIcon);
        searchButton = searchIcon;

        // Answer area: spinner, found name (or message), its condition and the question under it.
        progressView = new ProgressBar(context);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(rowHeight, rowHeight);
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressView.setLayoutParams(progressParams);
        progressView.setVisibility(View.GONE);
        card.addView(progressView);

        cityNameView = new TextView(context);
        cityNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cityNameView.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(cityNameView, 20, fontSize, textColor, typeface, Typeface.NORMAL);
        // styleTextView keeps one line; the not-found and offline messages need more.
        cityNameView.setMaxLines(3);
        card.addView(cityNameView);

        conditionView = new TextView(context);
        conditionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        conditionView.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(conditionView, 16, fontSize, textColor, typeface, Typeface.NORMAL);
        card.addView(conditionView);

        messageView = new TextView(context);
        messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        messageView.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(messageView, 14, fontSize, "80" + textColor, typeface, Typeface.NORMAL);
        card.addView(messageView);

        // Confirm row: yes stores the found city, no goes back to the search.
        confirmLayout = addHiddenRow(context, card, rowHeight, margin);

        confirmButton = addButton(context, confirmLayout, context.getResources().getString(R.string.yes), margin, fontSize, textColor, typeface);
        cancelButton = addButton(context, confirmLayout, context.getResources().getString(R.string.no), margin, fontSize, textColor, typeface);

        // Retry row, shown with the search row after a failed lookup: repeats the last search.
        retryLayout = addHiddenRow(context, card, rowHeight, margin);

        View retryButton = addButton(context, retryLayout, context.getResources().getString(R.string.refresh), margin, fontSize, textColor, typeface);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(context, activity, preferences, searchEditText.getText().toString());
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    search(context, activity, preferences, searchEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(context, activity, preferences, lastQuery);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the answer already fetched for the shown city; no second request.
                WeatherActivity.applyWeatherJson(preferences, WeatherActivity.cachedCityJson);
                WeatherActivity.cachedCityJson = "";
                closeDialog(activity);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherActivity.cachedCityJson = "";
                cityNameView.setText("");
                conditionView.setText("");
                messageView.setText("");
                confirmLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            }
        });

        return card;
    }

    /**
     * Starts a lookup of city. Every answer control is reset first, so whichever branch of
     * WeatherActivity.showCityResult runs only has to show its own controls.
     */
    private static void search(Context context, Activity activity, SharedPreferences preferences, String city) {
        final String query = city == null ? "" : city.trim();
        if (query.isEmpty()) {
            return;
        }
        lastQuery = query;
        LauncherUtils.hideKeyboard(activity);
        WeatherActivity.cachedCityJson = "";
        confirmLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        conditionView.setText("");
        messageView.setText("");
        if (!LauncherUtils.isNetworkConnected(context)) {
            // Offline: say so and leave the search open.
            cityNameView.setText(context.getResources().getString(R.string.connectToInternet));
            progressView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            return;
        }
        cityNameView.setText(query);
        searchLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // Feeds the picker only; the weather is stored when the user confirms.
        new WeatherActivity.WeatherFetchTask(context, preferences, false, true).execute(query);
    }

    /**
     * Closes the shared dialog overlay the same way a tap on its backdrop does.
     */
    static void closeDialog(Activity activity) {
        if (LauncherState.weatherDialogLayout != null) {
            LauncherState.weatherDialogLayout.setBackgroundColor(Color.parseColor("#D9000000"));
            LauncherState.weatherDialogLayout.setVisibility(View.GONE);
            LauncherState.weatherDialogLayout.removeAllViews();
        }
        LauncherUtils.hideKeyboard(activity);
    }

    /**
     * A hidden horizontal button row below the card's last view.
     */
    private static LinearLayout addHiddenRow(Context context, LinearLayout card, int rowHeight, int margin) {
        LinearLayout row = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        params.setMargins(0, margin, 0, 0);
        row.setLayoutParams(params);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setVisibility(View.GONE);
        card.addView(row);
        return row;
    }

    /**
     * One rounded text button sharing its row equally with the others.
     */
    static TextView addButton(Context context, LinearLayout row, String text, int margin, int fontSize, String textColor, Typeface typeface) {
        TextView button = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(margin / 2, 0, margin / 2, 0);
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        LauncherUtils.styleTextView(button, 16, fontSize, textColor, typeface, Typeface.NORMAL);
        LauncherUtils.setRoundedViewBackground(button, "26" + textColor, "80" + textColor, 2, margin);
        button.setClickable(true);
        row.addView(button);
        return button;
    }
}
