/*
 * Builds a weather screen in code on top of an inflated layout. It shows the stored city,
 * temperature, condition and a min–max range, and adds three tappable rows for refreshing,
 * changing the city and choosing the temperature unit. loadSettings reads settings and weather
 * values from shared preferences, and onCreate then runs the view builders in a fixed order, since
 * each one reads fields set before it. A nested AsyncTask fetches current-weather JSON off the
 * main thread. Its result is either stored and pushed into the visible views, or handed to the
 * city-picker dialog. Several views and the preferences object are static, so the static helpers
 * and the task can reach them; nothing in this class clears them.
 */
package com.alvaria.archightech.launcher.pro.weatheractivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends AppCompatActivity {

    /**
     * Both this and activity point to this same activity. loadSettings assigns them, so nothing
     * may use them before it runs.
     */
    private Context context;
    private Activity activity;
    /**
     * Static so the static update helpers share the store that the views here read. loadSettings
     * opens it under the launcher's private preferences name.
     */
    static SharedPreferences preferences;
    /**
     * Set in loadSettings. screenHeight excludes the status bar, and margin is a fortieth of the
     * width; every size and offset below is derived from these three.
     */
    int screenWidth, screenHeight, margin, fontSize;
    /**
     * The font chosen in settings, or Typeface.DEFAULT when that asset path can't be loaded. It is
     * passed to every styled view and to the dialog views.
     */
    private static Typeface typeface;
    /**
     * Colours are held as six hex digits without a leading '#'. Every use prepends '#' before
     * Color.parseColor, or prepends two more digits for the faded secondary text.
     */
    private String cityName = "", textColor, iconColor, backgroundColor, dividerColor, weatherDescription = "", temperatureUnit = "";
    /**
     * Held in Celsius as stored. addWeatherInfo overwrites it with the Fahrenheit value when the
     * unit is not "C".
     */
    private int temperature;
    /**
     * Null until setupProgressBar runs. The fetch task shows it before a request and hides it
     * afterwards, and onBackPressed hides it first.
     */
    private static RelativeLayout progressLayout;
    /**
     * Holds the raw JSON of the last city lookup that parsed, as stored by showCityResult. It is
     * package-visible so other classes in this package can read it.
     */
    static String cachedCityJson = "";
    /**
     * Created by addWeatherInfo and the bottom rows. They are static so that saveWeatherJson,
     * applyWeatherJson and refreshWeatherViews can rewrite them; those helpers null-check them
     * before writing text.
     */
    private static TextView locationView, descriptionView, rangeView, temperatureView, lastRefreshView, cityView;
    /**
     * Public and static, so code outside this class can reach the unit label after addUnitRow
     * creates it.
     */
    public static TextView unitView;
    boolean isDarkTheme;
    /**
     * Passed to CityPickerView.createView each time the change-city row opens the dialog.
     */
    private static String savedCity;

    /**
     * Back closes one layer at a time: the progress overlay if it is visible, else the shared
     * weather dialog if it is visible, else the activity. super is not called, so finishing
     * happens only through the explicit finish here.
     */
    @Override
    public void onBackPressed() {
        if (progressLayout != null && progressLayout
                .getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        } else {
            if (LauncherState.weatherDialogLayout != null && LauncherState.weatherDialogLayout
                    .getVisibility() == View.VISIBLE) {
                LauncherState.weatherDialogLayout.setVisibility(View.GONE);
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Must run before setContentView. requestWindowFeature only works before content is set, and
     * every builder reads the context, sizes, colours, typeface and weather values assigned here.
     */
    private void loadSettings() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        activity = this;
        preferences = getSharedPreferences("com.alvaria.archightech.launcher.pro", MODE_PRIVATE);

        // The status bar height is subtracted so offsets computed from screenHeight fit the area
        // below it. The locals shadow the fields until they are copied just below.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels - LauncherUtils.getStatusBarHeight(context);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // For example, a 1080 px wide screen gives a margin of 27 px, so the 10*margin offsets
        // used below come to 270 px.
        margin = screenWidth / 40;

        String selectedFont = preferences.getString("SELECTED_TYPEFACE", "fonts/FjallaOne-Regular.ttf");
        // A font path that is not in the assets falls back to the plain typeface, as Launcher does.
        try {
            typeface = Typeface.createFromAsset(getAssets(), selectedFont);
        } catch (RuntimeException e) {
            typeface = Typeface.DEFAULT;
        }
        // The base size each view passes to LauncherUtils.styleTextView together with its own size
        // value; it defaults to 10 when unset.
        fontSize = preferences.getInt("FONT_SIZE", 10);
        // Runs before any builder reads a string resource, so whatever it applies is in place when
        // labels are filled.
        LauncherUtils.applyLanguage(activity, preferences);

        // The dark palette uses a lighter grey for icons than for text. The light palette uses
        // black for both.
        boolean darkMode = preferences.getBoolean(LauncherState.DARK_MODE_KEY, false);
        if (darkMode) {
            backgroundColor = "000000";
            textColor = "FFFFFF";
            iconColor = "D3D3D3";
            dividerColor = "282828";
            isDarkTheme = true;
        } else {
            backgroundColor = "FFFFFF";
            textColor = "000000";
            iconColor = "000000";
            dividerColor = "E8E8E8";
            isDarkTheme = false;
        }
        // The current decor flags are read and ORed, so flags already set are kept. The light-bar
        // flags are added only in the light theme, so the system draws dark icons on the white
        // bars. The navigation-bar flag exists only from O on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            if(!isDarkTheme){
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(Color.parseColor("#"+backgroundColor));
            activity.getWindow().setNavigationBarColor(Color.parseColor("#"+backgroundColor));
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.parseColor("#"+backgroundColor));
            window.setStatusBarColor(Color.parseColor("#"+backgroundColor));
        }

        // These are the last stored values, with defaults from LauncherState. Temperature is in
        // Celsius, and the unit string decides how addWeatherInfo displays it.
        cityName = preferences.getString(LauncherState.WEATHER_CITY, LauncherState.DEFAULT_CITY);
        weatherDescription = preferences.getString(LauncherState.WEATHER_DESCRIPTION, LauncherState.DEFAULT_WEATHER_DESCRIPTION);
        temperatureUnit = preferences.getString(LauncherState.TEMPERATURE_UNIT, LauncherState.DEFAULT_TEMPERATURE_UNIT);
        temperature = preferences.getInt(LauncherState.TEMPERATURE, LauncherState.DEFAULT_TEMPERATURE);

    }

    /**
     * Publishes the dialog container through LauncherState so the row handlers and onBackPressed
     * all act on the same instance. It starts hidden and is shown only when a row fills it.
     */
    private void setupDialog() {
        LauncherState.weatherDialogLayout = findViewById(R.id.weatherActivityDialogLayout);
        // A tap on the container closes it: the backdrop colour is reset, the container is hidden
        // and emptied, and the keyboard is dismissed. The reset runs on every close, so the next
        // opening starts from this backdrop.
        LauncherState.weatherDialogLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LauncherState.weatherDialogLayout.setBackgroundColor(Color.parseColor("#D9000000"));
                LauncherState.weatherDialogLayout.setVisibility(View.GONE);
                // Emptying on close means a closed dialog holds no views. The row handlers also
                // clear it before adding, so at most one dialog view is present.
                LauncherState.weatherDialogLayout.removeAllViews();
                LauncherUtils.hideKeyboard(activity);
            }
        });
        LauncherState.weatherDialogLayout.setVisibility(View.GONE);
    }

    /**
     * The listener does nothing, but a clickable overlay consumes taps, so rows underneath can't
     * be pressed while a fetch is in progress.
     */
    private void setupProgressBar() {
        progressLayout = findViewById(R.id.weatherProgBarLay);
        progressLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            }
        });
    }

    /**
     * Header height is an eighth of the width, for example 135 px on a 1080 px screen, with a
     * square back icon padded by a quarter of that, 33 px. The divider goes straight into the
     * RelativeLayout and is placed with setY, because children there start at the top-left unless
     * given rules.
     */
    private void addHeader(Context context, RelativeLayout layout) {

        int headerHeight = screenWidth / 8;

        LinearLayout headerView = new LinearLayout(context);
        LinearLayout.LayoutParams headerLay = new LinearLayout.LayoutParams(screenWidth, headerHeight);
        headerView.setLayoutParams(headerLay);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(headerView);

        int backPadding = headerHeight / 4;
        ImageView backView = new ImageView(context);
        LinearLayout.LayoutParams backLay = new LinearLayout.LayoutParams(headerHeight, headerHeight);
        backView.setLayoutParams(backLay);
        backView.setPadding(backPadding, backPadding, backPadding, backPadding);
        backView.setImageResource(R.drawable.ic_back);
        backView.setColorFilter(Color.parseColor("#" + iconColor));
        headerView.addView(backView);
        // Finishes directly rather than going through onBackPressed, so an open dialog or overlay
        // does not block leaving from this icon.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        TextView titleView = new TextView(context);
        // The right margin equals the back icon's width, which keeps the centred title in the
        // middle of the screen rather than in the space after the icon.
        LinearLayout.LayoutParams titleLay = new LinearLayout.LayoutParams(screenWidth, headerHeight, 1);
        titleLay.setMargins(0, 0, headerHeight, 0);
        titleView.setLayoutParams(titleLay);
        titleView.setText(context.getResources().getString(R.string.weather));
        LauncherUtils.styleTextView(titleView, 18, fontSize, textColor, typeface, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        headerView.addView(titleView);

        RelativeLayout divider = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams dividerLayParams = new RelativeLayout.LayoutParams(screenWidth, 1);
        divider.setLayoutParams(dividerLayParams);
        divider.setBackgroundColor(Color.parseColor("#"+dividerColor));
        divider.setY(headerHeight);
        layout.addView(divider);
    }

    /**
     * Every block is placed on the RelativeLayout with setY, so positions are absolute offsets
     * from screen size and margin. For a 1080×2000 area with margin 27, the blocks fall at these
     * heights: location at 270, temperature at 333.3+135=468.3, description at
     * 333.3+400+270=1003.3, and range at 333+400+77+270=1080.
     */
    private void addWeatherInfo(RelativeLayout layout) {

        LinearLayout locationLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams layParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        locationLayout.setLayoutParams(layParams1);
        locationLayout.setGravity(Gravity.CENTER);
        locationLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The location row is centred horizontally by its gravity and sits 10 margins below the
        // top.
        locationLayout.setY(10*margin);
        layout.addView(locationLayout);

        ImageView locationLogo = new ImageView(this.context);
        RelativeLayout.LayoutParams layParams2 = new RelativeLayout.LayoutParams(screenWidth / 14, screenWidth / 14);
        locationLogo.setLayoutParams(layParams2);
        locationLogo.setImageResource(R.drawable.location);
        locationLayout.addView(locationLogo);
        locationLogo.setColorFilter(Color.parseColor("#" + iconColor));

        locationView = new TextView(this.context);
        LinearLayout.LayoutParams layParams22 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        locationView.setLayoutParams(layParams22);
        locationView.setGravity(Gravity.CENTER);
        locationView.setText(cityName);
        locationView.setTextColor(Color.BLACK);
        LauncherUtils.styleTextView(locationView, 20, fontSize, textColor, typeface, Typeface.NORMAL);
        locationLayout.addView(locationView);

        temperatureView = new TextView(this.context);
        RelativeLayout.LayoutParams layParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        temperatureView.setLayoutParams(layParams4);
        temperatureView.setGravity(Gravity.CENTER);
        // The temperature block starts a sixth of the height down, plus five margins.
        temperatureView.setY(screenHeight / 6f + 5 * margin);
        LauncherUtils.styleTextView(temperatureView, 100, fontSize, textColor, typeface, Typeface.NORMAL);
        layout.addView(temperatureView);

        // Stored values are Celsius, and any unit other than "C" in any case is converted. For
        // example, a stored 20 with unit "F" goes through celsiusToFahrenheit before "°F" is
        // appended. The conversion overwrites the temperature field.
        if ("C".equalsIgnoreCase(temperatureUnit)) {
            String temperatureText = temperature + "\u00b0" + temperatureUnit;
            temperatureView.setText(temperatureText);
        } else {
            temperature = LauncherUtils.celsiusToFahrenheit(temperature);
            String temperatureText = temperature + "\u00b0" + temperatureUnit;
            temperatureView.setText(temperatureText);
        }

        descriptionView = new TextView(this.context);
        // The height, a fourteenth of the width, matches the location icon, so a longer
        // description is clipped to one short line.
        LinearLayout.LayoutParams layParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 14);
        descriptionView.setLayoutParams(layParams5);
        descriptionView.setText(weatherDescription);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setY(screenHeight/6f + screenHeight/5f + 10*margin);
        LauncherUtils.styleTextView(descriptionView, 20, fontSize, textColor, typeface, Typeface.NORMAL);
        layout.addView(descriptionView);

        // Min and max are read here rather than in loadSettings, because only this method and the
        // static helpers use them.
        int minimumTemperature = preferences.getInt(LauncherState.MIN_TEMPERATURE, LauncherState.DEFAULT_MIN_TEMPERATURE);
        int maximumTemperature = preferences.getInt(LauncherState.MAX_TEMPERATURE, LauncherState.DEFAULT_MAX_TEMPERATURE);

        rangeView = new TextView(this.context);
        RelativeLayout.LayoutParams layParams6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rangeView.setLayoutParams(layParams6);
        rangeView.setGravity(Gravity.CENTER);
        rangeView.setTextColor(Color.WHITE);
        // This sum uses integer division, unlike the float offsets above. It places the range just
        // under the description, whose height is width/14.
        rangeView.setY(screenHeight / 6 + screenHeight / 5 + screenWidth / 14 + 10*margin);
        LauncherUtils.styleTextView(rangeView, 22, fontSize, textColor, typeface, Typeface.NORMAL);
        layout.addView(rangeView);

        // Uses the same unit rule as the main temperature, so the text reads "min - max°C" or the
        // two converted ends followed by the stored unit.
        if ("C".equalsIgnoreCase(temperatureUnit)) {
            String rangeText = minimumTemperature + " - " + maximumTemperature + "\u00b0" + temperatureUnit;
            rangeView.setText(rangeText);
        } else {
            int min = LauncherUtils.celsiusToFahrenheit(minimumTemperature);
            int max = LauncherUtils.celsiusToFahrenheit(maximumTemperature);
            String rangeText = min + " - " + max + "\u00b0" + temperatureUnit;
            rangeView.setText(rangeText);
        }
    }

    /**
     * The container is pinned to the bottom of the screen. rowHeight is a third of the height, and
     * each of the three rows takes a third of that minus width/200. With 2000 px and 1080 px this
     * gives rowHeight 666, rows of 222−5=217 px each, and about 654 px for all three plus their 1
     * px dividers.
     */
    private void addBottomRows(RelativeLayout layout) {
        RelativeLayout bottomRow = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomRow.setLayoutParams(param);
        // The rule goes onto the params object already attached to the view, which still takes
        // effect because the view keeps that same object.
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomRow.setGravity(Gravity.CENTER);
        layout.addView(bottomRow);

        LinearLayout bottomColumn = new LinearLayout(this.context);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomColumn.setLayoutParams(param2);
        bottomColumn.setOrientation(LinearLayout.VERTICAL);
        bottomColumn.setGravity(Gravity.CENTER);
        bottomRow.addView(bottomColumn);

        int rowHeight = screenHeight / 3;

        // The call order fixes the top-to-bottom order of the rows within the vertical column.
        addRefreshRow(layout, bottomColumn, rowHeight);
        addCityRow(layout, bottomColumn, rowHeight);
        addUnitRow(layout, bottomColumn, rowHeight);
    }

    private void addRefreshRow(RelativeLayout layout, LinearLayout parent, int rowHeight) {
        addDivider(parent, this.context, screenWidth - 4 * margin);
        LinearLayout rootRow = new LinearLayout(this.context);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(screenWidth - 4 * margin, rowHeight / 3 - screenWidth / 200);
        rootRow.setLayoutParams(layParams);
        rootRow.setGravity(Gravity.CENTER);
        rootRow.setOrientation(LinearLayout.VERTICAL);
        parent.addView(rootRow);
        // Offline, the tap only shows a message. Online with data older than two hours, it starts
        // a fetch for the stored city that stores the result. Online with fresh data, there is no
        // request: only the last-refresh time is stamped and the current values flip.
        rootRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (LauncherUtils.isNetworkConnected(context)) {
                    // Staleness is judged on WEATHER_UPDATE_TIME, not on the LAST_REFRESH_TIME
                    // stamped below, so refresh taps without a fetch do not push back the two-hour
                    // window.
                    if (isDataStale(preferences)) {
                        String city = preferences.getString(LauncherState.WEATHER_CITY, LauncherState.DEFAULT_CITY);
                        new WeatherFetchTask(context, preferences, true, false).execute(city);
                    } else {
                        Date currentTime = Calendar.getInstance().getTime();
                        // Must match the pattern and Locale.ENGLISH that isDataStale parses, or
                        // stored times would fail to parse. The English locale keeps the AM/PM
                        // marker the same on every device language.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa", Locale.ENGLISH);
                        String strDate = sdf.format(currentTime);
                        preferences.edit().putString(LauncherState.LAST_REFRESH_TIME, strDate).apply();
                        lastRefreshView.setText(strDate);
                        animateScaleFlip(temperatureView, descriptionView, rangeView);
                    }
                } else {
                    String message = context.getResources().getString(R.string.connectToInternet);
                    // From LOLLIPOP_MR1 on, the message goes to LauncherUtils.showSnackbar with
                    // the root layout and background colour. Earlier versions get a short Toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        LauncherUtils.showSnackbar(context, layout, message, backgroundColor);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        TextView refreshLabel = new TextView(this.context);
        // The label takes three fifths of the row's inner height and is bottom-aligned, so it sits
        // just above the sub-line.
        LinearLayout.LayoutParams labelLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (rowHeight / 3 - 3) * 3 / 5);
        refreshLabel.setLayoutParams(labelLayParams);
        refreshLabel.setText(this.context.getResources().getString(R.string.refresh));
        refreshLabel.setPadding(20, 0, 0, 0);
        refreshLabel.setGravity(Gravity.BOTTOM);
        refreshLabel.setEllipsize(TextUtils.TruncateAt.END);
        refreshLabel.setMaxLines(1);
        LauncherUtils.styleTextView(refreshLabel, 20, fontSize, textColor, typeface, Typeface.NORMAL);
        rootRow.addView(refreshLabel);

        LinearLayout refreshLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams containerLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (rowHeight / 3 - 3) * 2 / 5);
        refreshLayout.setLayoutParams(containerLayParams);
        refreshLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootRow.addView(refreshLayout);

        TextView lastRefresh = new TextView(this.context);
        LinearLayout.LayoutParams lastRefreshLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lastRefreshLayParams.setMargins(25, 0, 0, 0);
        lastRefresh.setLayoutParams(lastRefreshLayParams);
        lastRefresh.setText(this.context.getResources().getString(R.string.lastRefresh));
        lastRefresh.setGravity(Gravity.CENTER_VERTICAL);
        // Prefixing "80" turns the six-digit colour into the eight-digit, alpha-first form, which
        // styleTextView receives for the dimmer secondary text.
        LauncherUtils.styleTextView(lastRefresh, 12, fontSize, "80" + textColor, typeface, Typeface.NORMAL);
        refreshLayout.addView(lastRefresh);

        // Shows LauncherState's default until a refresh or a fetch writes a time.
        String refreshTime = preferences.getString(LauncherState.LAST_REFRESH_TIME, LauncherState.DEFAULT_REFRESH_TIME);

        // Kept in a static field so the fresh-data branch of the tap handler and the JSON helpers
        // can rewrite it.
        lastRefreshView = new TextView(this.context);
        LinearLayout.LayoutParams refreshTimeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshTimeParams.setMargins(10, 0, 0, 0);
        lastRefreshView.setLayoutParams(refreshTimeParams);
        lastRefreshView.setText(refreshTime);
        lastRefreshView.setGravity(Gravity.CENTER_VERTICAL);
        LauncherUtils.styleTextView(lastRefreshView, 12, fontSize, "80" + textColor, typeface, Typeface.NORMAL);
        refreshLayout.addView(lastRefreshView);
    }

    /**
     * Uses the same divider and geometry as the refresh row. When online, a tap replaces the
     * dialog content with a fresh CityPickerView and shows it; the content is cleared first so
     * only one picker is present. When offline, it shows the same message as the refresh row.
     */
    private void addCityRow(RelativeLayout layout, LinearLayout parent, int rowHeight) {
        addDivider(parent, this.context, screenWidth - 4 * margin);
        LinearLayout rootRow = new LinearLayout(this.context);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(screenWidth - 4 * margin, rowHeight / 3 - screenWidth / 200);
        rootRow.setLayoutParams(layParams);
        rootRow.setGravity(Gravity.CENTER);
        rootRow.setOrientation(LinearLayout.VERTICAL);
        parent.addView(rootRow);
        rootRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LauncherUtils.isNetworkConnected(context)) {
                    LauncherState.weatherDialogLayout.removeAllViews();
                    LauncherState.weatherDialogLayout.addView(CityPickerView.createView(context, screenWidth, savedCity, typeface, preferences, activity, fontSize, textColor, backgroundColor));
                    LauncherState.weatherDialogLayout.setVisibility(View.VISIBLE);
                } else {
                    String message = context.getResources().getString(R.string.connectToInternet);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        LauncherUtils.showSnackbar(context, layout, message, backgroundColor);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        TextView cityLabel = new TextView(this.context);
        LinearLayout.LayoutParams labelLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (rowHeight / 3 - 3) * 3 / 5);
        cityLabel.setLayoutParams(labelLayParams);
        cityLabel.setText(this.context.getResources().getString(R.string.changeCity));
        cityLabel.setPadding(20, 0, 0, 0);
        cityLabel.setGravity(Gravity.BOTTOM);
        cityLabel.setEllipsize(TextUtils.TruncateAt.END);
        cityLabel.setMaxLines(1);
        LauncherUtils.styleTextView(cityLabel, 20, fontSize, textColor, typeface, Typeface.NORMAL);
        rootRow.addView(cityLabel);

        LinearLayout cityLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams containerLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (rowHeight / 3 - 3) * 2 / 5);
        cityLayout.setLayoutParams(containerLayParams);
        cityLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootRow.addView(cityLayout);

        // Starts with the stored city. applyWeatherJson later overwrites it with the name the
        // service returns.
        cityView = new TextView(this.context);
        LinearLayout.LayoutParams cityViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cityViewParams.setMargins(25, 0, 0, 0);
        cityView.setLayoutParams(cityViewParams);
        cityView.setText(cityName);
        cityView.setGravity(Gravity.CENTER_VERTICAL);
        LauncherUtils.styleTextView(cityView, 12, fontSize, "80" + textColor, typeface, Typeface.NORMAL);
        cityLayout.addView(cityView);
    }

    /**
     * Uses the same geometry as the other rows. When online, a tap fills the shared dialog with a
     * CityListView and shows it. When offline, it shows the connect message.
     */
    private void addUnitRow(RelativeLayout layout, LinearLayout parent, int rowHeight) {
        addDivider(parent, this.context, screenWidth - 4 * margin);
        LinearLayout rootRow = new LinearLayout(this.context);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(screenWidth - 4 * margin, rowHeight / 3 - screenWidth / 200);
        rootRow.setLayoutParams(layParams);
        rootRow.setGravity(Gravity.CENTER);
        rootRow.setOrientation(LinearLayout.VERTICAL);
        parent.addView(rootRow);
        rootRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LauncherUtils.isNetworkConnected(context)) {
                    LauncherState.weatherDialogLayout.removeAllViews();
                    LauncherState.weatherDialogLayout.addView(CityListView.createView(context, screenWidth, backgroundColor, typeface, preferences, fontSize, textColor, backgroundColor));
                    LauncherState.weatherDialogLayout.setVisibility(View.VISIBLE);
                } else {
                    String message = context.getResources().getString(R.string.connectToInternet);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        LauncherUtils.showSnackbar(context, layout, message, backgroundColor);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        TextView unitLabel = new TextView(this.context);
        LinearLayout.LayoutParams labelLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (rowHeight / 3 - 3) * 3 / 5);
        unitLabel.setLayoutParams(labelLayParams);
        unitLabel.setText(this.context.getResources().getString(R.string.tempUnit));
        unitLabel.setEllipsize(TextUtils.TruncateAt.END);
        unitLabel.setMaxLines(1);
        unitLabel.setPadding(20, 0, 0, 0);
        unitLabel.setGravity(Gravity.BOTTOM);
        LauncherUtils.styleTextView(unitLabel, 20, fontSize, textColor, typeface, Typeface.NORMAL);
        rootRow.addView(unitLabel);

        LinearLayout unitLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams containerLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (rowHeight / 3 - 3) * 2 / 5);
        unitLayout.setLayoutParams(containerLayParams);
        unitLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootRow.addView(unitLayout);

        unitView = new TextView(this.context);
        LinearLayout.LayoutParams unitViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        unitViewParams.setMargins(25, 0, 0, 0);
        unitView.setLayoutParams(unitViewParams);
        // The label reads Celsius only when the stored unit equals "C" exactly. Every other value
        // shows the Fahrenheit string.
        if ("C".equals(preferences.getString(LauncherState.TEMPERATURE_UNIT, LauncherState.DEFAULT_TEMPERATURE_UNIT))) {
            unitView.setText(this.context.getResources().getString(R.string.celsius));
        } else {
            unitView.setText(this.context.getResources().getString(R.string.fahrenheit));
        }
        unitView.setGravity(Gravity.CENTER_VERTICAL);
        LauncherUtils.styleTextView(unitView, 12, fontSize, "80" + textColor, typeface, Typeface.NORMAL);
        unitLayout.addView(unitView);
    }

    /**
     * Adds a 1 px tall bar of the given width in the divider colour. The rows pass screenWidth
     * minus four margins so it matches their width.
     */
    private void addDivider(LinearLayout layout, Context context, int width) {
        RelativeLayout divider = new RelativeLayout(context);
        RelativeLayout.LayoutParams dividerLayParams = new RelativeLayout.LayoutParams(width, 1);
        divider.setLayoutParams(dividerLayParams);
        divider.setBackgroundColor(Color.parseColor("#" + dividerColor));
        layout.addView(divider);
    }

    // Weather data counts as stale once the last update is more than two hours old.
    public static boolean isDataStale(SharedPreferences preferences) {
        // The cutoff is now minus two hours. It is formatted and parsed back so it has the same
        // seconds precision as the stored string. Data counts as stale only when the cutoff is
        // strictly after the update time. For example, with an update at 10:00:00 AM, 12:30 gives
        // a 10:30 cutoff and is stale, while 11:45 gives 09:45 and is fresh. A stored string the
        // pattern can't parse leaves the result true.
        String updateTime = preferences.getString(LauncherState.WEATHER_UPDATE_TIME, LauncherState.DEFAULT_REFRESH_TIME);
        boolean isStale = true;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa", Locale.ENGLISH);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR, -2);
            Date cutoffTime = c.getTime();
            String strDate = sdf.format(cutoffTime);
            Date cutoffDate = sdf.parse(strDate);
            Date updateDate = sdf.parse(updateTime);
            if (cutoffDate != null && cutoffDate.compareTo(updateDate) > 0) {
                isStale = true;
            } else {
                isStale = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isStale;
    }

    /**
     * Each view squeezes horizontally to zero width in 100 ms, and its end listener then starts a
     * 100 ms grow back to full width. All three pairs start together, so the flip lasts about 200
     * ms. The shrink decelerates and the grow eases in and out.
     */
    public static void animateScaleFlip(final View first, final View second, final View third) {
        final ObjectAnimator firstShrink = ObjectAnimator.ofFloat(first, "scaleX", 1f, 0f);
        final ObjectAnimator firstGrow = ObjectAnimator.ofFloat(first, "scaleX", 0f, 1f);
        firstShrink.setInterpolator(new DecelerateInterpolator());
        firstShrink.setDuration(100);
        firstGrow.setDuration(100);
        firstGrow.setInterpolator(new AccelerateDecelerateInterpolator());
        firstShrink.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                firstGrow.start();
            }
        });
        firstShrink.start();

        final ObjectAnimator secondShrink = ObjectAnimator.ofFloat(second, "scaleX", 1f, 0f);
        final ObjectAnimator secondGrow = ObjectAnimator.ofFloat(second, "scaleX", 0f, 1f);
        secondShrink.setInterpolator(new DecelerateInterpolator());
        secondShrink.setDuration(100);
        secondGrow.setDuration(100);
        secondGrow.setInterpolator(new AccelerateDecelerateInterpolator());
        secondShrink.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                secondGrow.start();
            }
        });
        secondShrink.start();

        final ObjectAnimator thirdShrink = ObjectAnimator.ofFloat(third, "scaleX", 1f, 0f);
        final ObjectAnimator thirdGrow = ObjectAnimator.ofFloat(third, "scaleX", 0f, 1f);
        thirdShrink.setInterpolator(new DecelerateInterpolator());
        thirdShrink.setDuration(100);
        thirdGrow.setDuration(100);
        thirdGrow.setInterpolator(new AccelerateDecelerateInterpolator());
        thirdShrink.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                thirdGrow.start();
            }
        });
        thirdShrink.start();
    }

    /**
     * An empty result, which the task returns when offline or on any failure, is ignored. The
     * name, the first weather entry's "main" text and main.temp are all parsed before anything is
     * written. A response missing any of them throws JSONException, so nothing is stored from it.
     */
    private static void saveWeatherJson(SharedPreferences preferences, String result) {
        if (!result.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                String city = jsonObj.get("name").toString();
                String desc = ((JSONObject) jsonObj.getJSONArray("weather").get(0)).get("main").toString();
                JSONObject main = (JSONObject) jsonObj.get("main");
                // getInt truncates a decimal reading toward zero, so 21.7 is stored as 21.
                int actualTemperature = main.getInt("temp");
                // The range is not read from the response. Both ends come from the LauncherUtils
                // offset helpers applied to the current temperature.
                int minimumTemperature = LauncherUtils.subtractRandomOffset(actualTemperature);
                int maximumTemperature = LauncherUtils.addRandomOffset(actualTemperature);

                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa", Locale.ENGLISH);
                String strDate = sdf.format(currentTime.getTime());

                // WEATHER_UPDATE_TIME and LAST_REFRESH_TIME get the same stamp, which restarts the
                // two-hour staleness window. apply updates the in-memory values at once, so the
                // read-back below sees strDate.
                preferences.edit().putString(LauncherState.WEATHER_CITY, city).apply();
                preferences.edit().putString(LauncherState.WEATHER_DESCRIPTION, desc).apply();
                preferences.edit().putInt(LauncherState.TEMPERATURE, actualTemperature).apply();
                preferences.edit().putInt(LauncherState.MIN_TEMPERATURE, minimumTemperature).apply();
                preferences.edit().putInt(LauncherState.MAX_TEMPERATURE, maximumTemperature).apply();
                preferences.edit().putString(LauncherState.WEATHER_UPDATE_TIME, strDate).apply();
                preferences.edit().putString(LauncherState.LAST_REFRESH_TIME, strDate).apply();
                preferences.edit().putBoolean(LauncherState.WEATHER_AVAILABLE, true).apply();

                // The views exist only after the activity has built them; otherwise the stored
                // values are shown the next time the screen is built.
                if (lastRefreshView != null
                        && temperatureView != null
                        && descriptionView != null
                        && rangeView != null) {

                    String unit = preferences.getString(LauncherState.TEMPERATURE_UNIT, LauncherState.DEFAULT_TEMPERATURE_UNIT);

                    // Here only "F" in any case is converted, and the stored unit letter is
                    // appended either way.
                    if ("F".equalsIgnoreCase(unit)) {
                        actualTemperature = LauncherUtils.celsiusToFahrenheit(actualTemperature);
                        minimumTemperature = LauncherUtils.celsiusToFahrenheit(minimumTemperature);
                        maximumTemperature = LauncherUtils.celsiusToFahrenheit(maximumTemperature);
                    }

                    String temperatureText = actualTemperature + "\u00b0" + unit;
                    temperatureView.setText(temperatureText);

                    descriptionView.setText(desc);

                    String rangeText = minimumTemperature + " - " + maximumTemperature + "\u00b0" + unit;
                    rangeView.setText(rangeText);

                    lastRefreshView.setText(preferences.getString(LauncherState.LAST_REFRESH_TIME, LauncherState.DEFAULT_REFRESH_TIME));
                }

                // Runs whether or not the text was updated, so the current values flip to mark the
                // refresh.
                animateScaleFlip(temperatureView, descriptionView, rangeView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills CityPickerView's static views, so the picker must already have been created. On
     * success it shows the city and its condition with a confirmation prompt, hides progress and
     * retry, and keeps the raw JSON in cachedCityJson. An empty result shows the not-found text,
     * blanks the message and reveals the retry and search areas.
     */
    private static void showCityResult(Context context, String result) {
        if (!result.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                String city = jsonObj.get("name").toString();
                CityPickerView.cityNameView.setText(city);
                CityPickerView.conditionView.setText(((JSONObject) jsonObj.getJSONArray("weather").get(0)).get("main").toString());
                CityPickerView.messageView.setText(context.getResources().getString(R.string.is_this_correct));
                CityPickerView.confirmLayout.setVisibility(View.VISIBLE);
                CityPickerView.progressView.setVisibility(View.GONE);
                CityPickerView.retryLayout.setVisibility(View.GONE);

                cachedCityJson = result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CityPickerView.cityNameView.setText(context.getResources().getString(R.string.unableToFindCity));
            CityPickerView.messageView.setText("");
            CityPickerView.progressView.setVisibility(View.GONE);
            CityPickerView.retryLayout.setVisibility(View.VISIBLE);
            CityPickerView.searchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static nested, so it holds no implicit reference to the activity. The two flags choose what
     * happens to the result: saveResult stores it and updates the screen, and showDialog feeds the
     * city picker. Both may be set, in which case storing runs first. The refresh row uses saving
     * only.
     */
    public static class WeatherFetchTask extends AsyncTask<String, String, String> {
        @SuppressLint("StaticFieldLeak")
        Context context;
        SharedPreferences preferences;
        boolean saveResult, showDialog;

        WeatherFetchTask(Context context, SharedPreferences preferences, boolean saveResult, boolean showDialog) {
            this.context = context;
            this.preferences = preferences;
            this.saveResult = saveResult;
            this.showDialog = showDialog;
        }

        /**
         * Uses only the first parameter, as the city query. Returns "" when offline or on any
         * exception. HttpURLConnection's getInputStream throws on an error status such as 404 for
         * an unknown city, so that case also yields "", which showCityResult reports as not found.
         */
        @Override
        protected String doInBackground(final String... params) {

            String result = "";

            boolean isConnected = LauncherUtils.isNetworkConnected(context);
            if (isConnected) {
                HttpURLConnection httpURLConnection = null;
                try {
                    // The city is URL-encoded so spaces and commas survive in the query, so "New
                    // York" becomes "New+York". units=metric makes the service return Celsius,
                    // which is the unit every stored temperature uses. The service's base address
                    // and the APPID key are preferences, so a run can point them elsewhere.
                    String baseUrl = preferences.getString(LauncherState.WEATHER_BASE_URL, LauncherState.DEFAULT_WEATHER_BASE_URL);
                    String apiKey = preferences.getString(LauncherState.WEATHER_API_KEY, LauncherState.DEFAULT_WEATHER_API_KEY);
                    String apiUrl = baseUrl + "/data/2.5/weather?q=" + URLEncoder.encode(params[0], "UTF-8") + "&units=metric&APPID=" + apiKey;
                    URL url = new URL(apiUrl);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.connect();

                    InputStream inputStream = httpURLConnection.getInputStream();

                    BufferedReader rd;

                    // The StandardCharsets constant needs KITKAT. Earlier versions name the same
                    // charset by string, so decoding is the same on both paths.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        rd = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    } else {
                        rd = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    }

                    // Each line is rejoined with "\n". The added whitespace does not affect
                    // JSONObject parsing.
                    StringBuffer sb = new StringBuffer();
                    String line;

                    while ((line = rd.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    result = sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Releases the socket and the streams, whether the read ended or failed.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
            return result;
        }

        /**
         * Runs on the main thread. The overlay is hidden first, so an empty or failed result still
         * clears it.
         */
        protected void onPostExecute(String result) {
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
            if (saveResult) {
                saveWeatherJson(preferences, result);
            }
            if (showDialog) {
                showCityResult(context, result);
            }
        }

        /**
         * Shows the blocking overlay on the main thread before the request starts. The check
         * covers a task started before this screen has set up the overlay.
         */
        protected void onPreExecute() {

            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Public counterpart of saveWeatherJson with the same parsing, stored keys and empty-result
     * rule. It also writes the returned city into locationView and cityView, and it touches the
     * screen only when all six views exist.
     */
    public static void applyWeatherJson(SharedPreferences preferences, String result) {
        if (!result.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                String city = jsonObj.get("name").toString();
                String desc = ((JSONObject) jsonObj.getJSONArray("weather").get(0)).get("main").toString();
                JSONObject main = (JSONObject) jsonObj.get("main");
                int actualTemperature = main.getInt("temp");
                int minimumTemperature = LauncherUtils.subtractRandomOffset(actualTemperature);
                int maximumTemperature = LauncherUtils.addRandomOffset(actualTemperature);

                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa", Locale.ENGLISH);
                String strDate = sdf.format(currentTime.getTime());

                preferences.edit().putString(LauncherState.WEATHER_CITY, city).apply();
                preferences.edit().putString(LauncherState.WEATHER_DESCRIPTION, desc).apply();
                preferences.edit().putInt(LauncherState.TEMPERATURE, actualTemperature).apply();
                preferences.edit().putInt(LauncherState.MIN_TEMPERATURE, minimumTemperature).apply();
                preferences.edit().putInt(LauncherState.MAX_TEMPERATURE, maximumTemperature).apply();
                preferences.edit().putString(LauncherState.WEATHER_UPDATE_TIME, strDate).apply();
                preferences.edit().putString(LauncherState.LAST_REFRESH_TIME, strDate).apply();
                preferences.edit().putBoolean(LauncherState.WEATHER_AVAILABLE, true).apply();

                if (lastRefreshView != null
                        && temperatureView != null
                        && descriptionView != null
                        && rangeView != null
                        && locationView != null && cityView != null) {

                    String unit = preferences.getString(LauncherState.TEMPERATURE_UNIT, LauncherState.DEFAULT_TEMPERATURE_UNIT);

                    if ("F".equalsIgnoreCase(unit)) {
                        actualTemperature = LauncherUtils.celsiusToFahrenheit(actualTemperature);
                        minimumTemperature = LauncherUtils.celsiusToFahrenheit(minimumTemperature);
                        maximumTemperature = LauncherUtils.celsiusToFahrenheit(maximumTemperature);
                    }

                    String temperatureText = actualTemperature + "\u00b0" + unit;
                    temperatureView.setText(temperatureText);

                    locationView.setText(city);
                    cityView.setText(city);

                    descriptionView.setText(desc);

                    String rangeText = minimumTemperature + " - " + maximumTemperature + "\u00b0" + unit;
                    rangeView.setText(rangeText);

                    lastRefreshView.setText(preferences.getString(LauncherState.LAST_REFRESH_TIME, LauncherState.DEFAULT_REFRESH_TIME));
                }

                animateScaleFlip(temperatureView, descriptionView, rangeView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws the temperature and range from the stored Celsius values in the current unit,
     * without a request. Any unit other than "C" in any case is converted. The description text is
     * left as is but still flips with the others.
     */
    public static void refreshWeatherViews(SharedPreferences preferences) {

        String unit = preferences.getString(LauncherState.TEMPERATURE_UNIT, LauncherState.DEFAULT_TEMPERATURE_UNIT);
        int actualTemperature = preferences.getInt(LauncherState.TEMPERATURE, LauncherState.DEFAULT_TEMPERATURE);
        int minimumTemperature = preferences.getInt(LauncherState.MIN_TEMPERATURE, LauncherState.DEFAULT_MIN_TEMPERATURE);
        int maximumTemperature = preferences.getInt(LauncherState.MAX_TEMPERATURE, LauncherState.DEFAULT_MAX_TEMPERATURE);

        if (temperatureView != null && rangeView != null) {

            if ("C".equalsIgnoreCase(unit)) {
                String temperatureText = actualTemperature + "\u00b0" + unit;
                temperatureView.setText(temperatureText);
                String rangeText = minimumTemperature + " - " + maximumTemperature + "\u00b0" + unit;
                rangeView.setText(rangeText);
            } else {
                actualTemperature = LauncherUtils.celsiusToFahrenheit(actualTemperature);
                minimumTemperature = LauncherUtils.celsiusToFahrenheit(minimumTemperature);
                maximumTemperature = LauncherUtils.celsiusToFahrenheit(maximumTemperature);
                String temperatureText = actualTemperature + "\u00b0" + unit;
                temperatureView.setText(temperatureText);
                String rangeText = minimumTemperature + " - " + maximumTemperature + "\u00b0" + unit;
                rangeView.setText(rangeText);
            }
        }
        animateScaleFlip(temperatureView, descriptionView, rangeView);
    }

    /**
     * The order matters. loadSettings comes before setContentView, and the dialog and overlay are
     * set up before the builders that reference them. The builders then add header, weather info
     * and bottom rows to the background in turn, so later children draw above earlier ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadSettings();
        setContentView(R.layout.activity_weather);
        RelativeLayout background = findViewById(R.id.weatherBackground);
        background.setBackgroundColor(Color.parseColor("#" + backgroundColor));

        setupDialog();
        setupProgressBar();

        addHeader(this.context, background);
        addWeatherInfo(background);
        addBottomRows(background);
    }
}
