/*
 * Builds a password-recovery screen entirely in code, with no XML layout, where the user enters a
 * numeric answer to a security question. onCreateView first calls applyTheme, which loads the
 * shared preferences, screen metrics, typeface and colour scheme into fields. It then stacks the
 * header, the recovery form and a right-aligned Done button row into one vertical layout. Colours
 * are kept as hex strings without the leading '#', and each use prepends it before parsing.
 * Tapping Done with a non-empty answer saves it, marks the app lock as configured, finishes the
 * configure activity and opens LockedAppsActivity.
 */
package com.alvaria.archightech.launcher.pro.setting.recovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockedAppConfigureActivity;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockedAppsActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

public class PasswordRecoveryFragment extends Fragment {
    /**
     * Set by applyTheme from the dark-mode preference; decides whether light status and navigation
     * bar flags are added.
     */
    boolean darkTheme;
    private EditText answerField;
    private int fontSize;
    private Context context;
    /**
     * Six-digit RGB hex strings without '#', chosen in applyTheme: black, white and dark grey in
     * dark mode, or the reverse with light grey.
     */
    private String windowColor, layoutColor, textColor;
    private Typeface typeface;
    private SharedPreferences preferences;
    /**
     * Pixel sizes from the display metrics; padding is one thirtieth of the width, e.g. 36 for a
     * 1080-pixel-wide screen.
     */
    private int screenWidth, screenHeight, padding;

    /**
     * Needs applyTheme to have run, because it reads context, screenWidth, padding and the colour
     * fields. It also assigns answerField, which the Done click handler later reads. For a
     * 1080-pixel width: the title gets 72 px top padding, the question is 1008 px wide, and the
     * answer field is 972 px wide with a 54 px left margin.
     */
    private LinearLayout createRecoveryForm() {
        LinearLayout recoveryRun = new LinearLayout(context);
        recoveryRun.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recoveryRun.setOrientation(LinearLayout.VERTICAL);
        recoveryRun.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout divider = createDivider(context);

        recoveryRun.addView(divider);

        TextView titleText = new TextView(context);
        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setPadding(padding, screenWidth / 15, 0, padding);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(context.getResources().getString(R.string.password_recovery));
        titleText.setLayoutParams(titleTextParams);
        recoveryRun.addView(titleText);
        LauncherUtils.styleTextView(titleText, 18, fontSize, textColor, typeface, Typeface.NORMAL);

        TextView questionText = new TextView(context);
        LinearLayout.LayoutParams questionTextParams = new LinearLayout.LayoutParams(screenWidth - padding * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        questionText.setPadding(padding / 2, padding, padding, padding);
        questionText.setText(context.getResources().getString(R.string.lucky_number));
        questionText.setLayoutParams(questionTextParams);
        recoveryRun.addView(questionText);
        LauncherUtils.styleTextView(questionText, 14, fontSize, textColor, typeface, Typeface.NORMAL);

        answerField = new EditText(context);
        LinearLayout.LayoutParams answerFieldParams = new LinearLayout.LayoutParams(screenWidth - padding * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerFieldParams.setMargins(padding * 3 / 2, 0, padding, 0);
        answerField.setLayoutParams(answerFieldParams);
        answerField.setHint(R.string.writeAnswerHint);
        // The number input class brings up a digit keyboard, so the saved answer is a string of
        // digits.
        answerField.setInputType(InputType.TYPE_CLASS_NUMBER);
        answerField.setHintTextColor(Color.parseColor("#808080"));
        recoveryRun.addView(answerField);
        LauncherUtils.styleTextView(answerField, 14, fontSize, textColor, typeface, Typeface.NORMAL);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // The border takes the text colour, so it stays visible against either the black or the
        // white window background.
        gradientDrawable.setStroke(2, Color.parseColor("#" + textColor));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(5);
        answerField.setBackgroundDrawable(gradientDrawable);

        // Reuses the question's layout params for the note below the answer field
        TextView answerNote = new TextView(context);
        // Because one params object is attached to both views, these margins also apply to the
        // question text above.
        questionTextParams.setMargins(padding, 0, padding, 0);
        answerNote.setPadding(padding / 2, padding, 0, padding);
        answerNote.setText(context.getResources().getString(R.string.plsProvideAnswer));
        answerNote.setLayoutParams(questionTextParams);
        recoveryRun.addView(answerNote);
        LauncherUtils.styleTextView(answerNote, 12, fontSize, textColor, typeface, Typeface.NORMAL);
        answerNote.setMaxLines(2);

        return recoveryRun;

    }

    /**
     * Puts the section number in the arguments under key "val".
     */
    public static PasswordRecoveryFragment newInstance(int sectionNumber) {
        PasswordRecoveryFragment fragment = new PasswordRecoveryFragment();
        Bundle args = new Bundle();
        args.putInt("val", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills every field the builder methods read, so it must run before them; onCreateView calls
     * it first. The typeface falls back to a bundled asset path and the font size to 10 when the
     * preferences hold no value.
     */
    private void applyTheme() {
        context = getContext();
        Activity activity = getActivity();
        preferences = context.getSharedPreferences("com.alvaria.archightech.launcher.pro", Context.MODE_PRIVATE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        String selectedFont = preferences.getString("SELECTED_TYPEFACE", "fonts/FjallaOne-Regular.ttf");
        // Assumes the stored path names a font file present in the app's assets.
        typeface = Typeface.createFromAsset(activity.getAssets(), selectedFont);
        fontSize = preferences.getInt("FONT_SIZE", 10);
        LauncherUtils.applyLanguage(activity, preferences);
        if (preferences.getBoolean(LauncherState.DARK_MODE_KEY, false)) {
            windowColor = "000000";
            textColor = "FFFFFF";
            layoutColor = "282828";
            darkTheme = true;
        } else {
            windowColor = "FFFFFF";
            textColor = "000000";
            layoutColor = "E8E8E8";
            darkTheme = false;
        }

        // Light bar flags darken the status icons on API 23 and later, and the navigation icons on
        // API 26 and later. This keeps them readable on the white bars used when dark mode is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            // The flags are only ORed in, never cleared, so dark mode just keeps whatever bits the
            // decor view already had.
            if (!darkTheme) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(Color.parseColor("#" + windowColor));
            activity.getWindow().setNavigationBarColor(Color.parseColor("#" + windowColor));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.parseColor("#" + windowColor));
            window.setStatusBarColor(Color.parseColor("#" + windowColor));
        }

        // Assigned last, so every size derived from padding in the builder methods uses the
        // current screen width.
        padding = screenWidth / 30;
    }

    /**
     * The header takes 22% of the screen height, e.g. 514 px on a 2340-pixel-tall screen, and
     * centres its children. For a 1080-pixel width the icon is 216 px square, borderSize is 12,
     * the icon padding is 4 px and the app name's top margin is 36 px.
     */
    private LinearLayout createHeader() {
        LinearLayout header = new LinearLayout(context);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 22 / 100));
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.setBackgroundColor(Color.TRANSPARENT);

        int imageSize = screenWidth / 5;
        int borderSize = screenWidth / 90;

        RelativeLayout imageLayout = new RelativeLayout(context);
        imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
        header.addView(imageLayout);

        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        imageView.setLayoutParams(imageViewParams);
        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setPadding(borderSize / 3, borderSize / 3, borderSize / 3, borderSize / 3);
        imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher_round));
        imageLayout.addView(imageView);
        // Gives the icon's container a transparent fill with an oval outline in the text colour,
        // drawn at one hundredth of the screen width.
        LauncherUtils.setOvalGroupBackground(imageLayout, "00000000", textColor, screenWidth / 100);

        TextView appName = new TextView(context);
        RelativeLayout.LayoutParams appNameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appName.setLayoutParams(appNameParams);
        // The margins are set on a RelativeLayout params object, but the view is added to a
        // LinearLayout header.
        appNameParams.setMargins(0, borderSize * 3, 0, 0);
        appName.setText(R.string.app_name);
        LauncherUtils.styleTextView(appName, 18, fontSize, textColor, typeface, Typeface.NORMAL);
        header.addView(appName);

        return header;
    }

    /**
     * Draws a one-pixel line across the full width, in the layout colour, to separate the header
     * from the form. The local padding shadows the field with the same value.
     */
    private RelativeLayout createDivider(Context context) {
        int padding = screenWidth / 30;
        RelativeLayout divider = new RelativeLayout(context);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(dividerParams);
        divider.setPadding(0, padding, 0, padding);
        divider.setBackgroundColor(Color.parseColor("#" + layoutColor));
        return divider;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int sectionNumber = getArguments().getInt("val");
        }
    }

    /**
     * The returned root fills its parent and has no inflated layout, so the inflater and container
     * go unused.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        applyTheme();

        LinearLayout baseLayout = new LinearLayout(context);
        baseLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setBackgroundColor(Color.parseColor("#" + windowColor));

        baseLayout.addView(createHeader());
        baseLayout.addView(createRecoveryForm());

        LinearLayout layout = new LinearLayout(context);
        // The button row is 1.5 paddings narrower than the screen and right-aligned, which keeps
        // the Done button off the right edge.
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(screenWidth - padding * 3 / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonRowParams.setMargins(0, padding, 0, 0);
        layout.setLayoutParams(buttonRowParams);
        layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        baseLayout.addView(layout);

        TextView doneButton = new TextView(context);
        LinearLayout.LayoutParams doneButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(2, Color.parseColor("#" + textColor));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(5);
        doneButton.setLayoutParams(doneButtonParams);
        doneButton.setEllipsize(TextUtils.TruncateAt.END);
        doneButton.setPadding(padding * 3, padding, padding * 3, padding);
        doneButton.setText(R.string.done);
        doneButton.setMaxLines(1);
        doneButton.setGravity(Gravity.END);
        layout.addView(doneButton);
        // Uses the same outlined rectangle style as the answer field, so the two controls match.
        doneButton.setBackgroundDrawable(gradientDrawable);
        LauncherUtils.styleTextView(doneButton, 14, fontSize, textColor, typeface, Typeface.NORMAL);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact empty string is rejected and shows the prompt again. Any other
                // text, digits entered through the number keyboard, goes on to be saved.
                if (answerField.getText().toString().equals("")) {
                    Toast.makeText(context, context.getResources().getString(R.string.plsProvideAnswer), Toast.LENGTH_LONG).show();
                } else {
                    // Each apply() commits its edit to memory at once and writes to disk in the
                    // background, so the answer and the lock-done flag can land in separate
                    // writes.
                    preferences.edit().putString("SAVED_SECURITY_ANS", answerField.getText().toString()).apply();
                    Toast.makeText(context, context.getResources().getString(R.string.savedSuccessfully), Toast.LENGTH_LONG).show();
                    preferences.edit().putBoolean("IS_APP_LOCK_DONE", true).apply();
                    // Sets a static flag on LauncherState so other code can tell that the lock
                    // configuration changed.
                    LauncherState.appLockChanged = true;
                    // Reaches the configure activity through its static instance field and
                    // finishes it. Only then does it open the locked-apps list from the fragment's
                    // context.
                    LockedAppConfigureActivity.instance.finish();
                    context.startActivity(new Intent(context, LockedAppsActivity.class));
                }
            }
        });
        return baseLayout;
    }
}
