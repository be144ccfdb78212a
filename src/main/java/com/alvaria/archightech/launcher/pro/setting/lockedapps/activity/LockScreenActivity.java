/*
 * Builds the lock screen in code around a single input field that serves three states held in
 * mode: the password, the security answer and a new password. setMode is the one place that
 * changes the prompt, hint, input type and recovery-link visibility for a state. The keyboard's
 * Done action and the Done button both call submit, which checks the text against the stored
 * preference for the current state. The only path that sets RESULT_UNLOCKED is a matching
 * password, and it returns the extras read in onCreate unchanged so the caller can tell which app
 * was unlocked.
 */
package com.alvaria.archightech.launcher.pro.setting.lockedapps.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.setting.SettingsStyledActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

/**
 * Password gate for locked apps, built in code. Started for a result by LauncherUtils.launchGuarded
 * (request 1002) and uninstallGuarded (request 1003) with the extras "pkgName" and "activityName".
 * The stored password
 * (SAVED_PASSWORD) returns RESULT_UNLOCKED (1001) with the same extras; a wrong or empty password
 * is refused with a message and the result stays RESULT_CANCELED. "Forgot password?" asks the
 * security answer (SAVED_SECURITY_ANS) and, when it matches, lets the user store a new password.
 */
public class LockScreenActivity extends SettingsStyledActivity {
    /** Result code of a correct password; Launcher.onActivityResult acts on it. */
    public static final int RESULT_UNLOCKED = 1001;

    /**
     * Input states of the shared field; submit reads the field's text according to the current
     * one, and setMode keeps the prompt, hint and input type matched to it.
     */
    private static final int MODE_PASSWORD = 0;
    private static final int MODE_ANSWER = 1;
    private static final int MODE_NEW_PASSWORD = 2;

    /**
     * Read from the launching intent and echoed in the result; either may be null, and then the
     * header shows the launcher's own icon and name.
     */
    private String pkgName;
    private String activityName;
    private int mode = MODE_PASSWORD;

    /**
     * Kept as fields because setMode and submit change these views after onCreate has built them.
     */
    private TextView promptText;
    private EditText inputField;
    private TextView forgotText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same base unit as PasswordRecoveryFragment, e.g. 36 px on a 1080 px wide screen.
        setupWindow(30);
        // The "Forgot password?" link is a darker grey than the settings' in light mode.
        if (!darkMode) {
            // Set before forgotText is styled below, because styleTextView takes the colour value
            // at the time it is called.
            subTextColor = "404040";
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Set first, so any exit before a correct password reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        // With no intent or no extra, both names stay null and addAppHeader uses its fallback.
        pkgName = intent != null ? intent.getStringExtra("pkgName") : null;
        activityName = intent != null ? intent.getStringExtra("activityName") : null;

        LinearLayout baseLayout = new LinearLayout(context);
        baseLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The top padding of a fifth of the screen width pushes the content down, e.g. 216 px on a
        // 1080 px wide screen.
        baseLayout.setPadding(padding, screenWidth / 5, padding, padding);
        baseLayout.setBackgroundColor(Color.parseColor("#" + backgroundColor));
        setContentView(baseLayout);

        addAppHeader(baseLayout);

        promptText = new TextView(context);
        LinearLayout.LayoutParams promptParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        promptParams.setMargins(0, padding * 2, 0, padding);
        promptText.setLayoutParams(promptParams);
        promptText.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(promptText, 14, fontSize, textColor, typeface, Typeface.NORMAL);
        promptText.setMaxLines(3);
        baseLayout.addView(promptText);

        inputField = new EditText(context);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(screenWidth - padding * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputField.setLayoutParams(inputParams);
        inputField.setGravity(Gravity.CENTER);
        inputField.setSingleLine(true);
        inputField.setHintTextColor(Color.parseColor("#808080"));
        inputField.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        LauncherUtils.styleTextView(inputField, 16, fontSize, textColor, typeface, Typeface.NORMAL);
        inputField.setBackground(createBorder());
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done on the keyboard submits just like the button; returning true marks it handled, and
        // other actions fall back to default handling.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        baseLayout.addView(inputField);

        baseLayout.addView(createButton(R.string.done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        }));

        forgotText = new TextView(context);
        LinearLayout.LayoutParams forgotParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        forgotParams.setMargins(0, padding, 0, 0);
        forgotText.setLayoutParams(forgotParams);
        forgotText.setPadding(padding, padding / 2, padding, padding / 2);
        forgotText.setText(R.string.lock_forgot_password);
        LauncherUtils.styleTextView(forgotText, 12, fontSize, subTextColor, typeface, Typeface.NORMAL);
        // The underline is ORed into the existing paint flags so the text still draws with its
        // other settings.
        forgotText.setPaintFlags(forgotText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(MODE_ANSWER);
            }
        });
        baseLayout.addView(forgotText);

        // Must run after forgotText exists, because it sets that view's visibility; it also gives
        // the field its first prompt, hint and input type.
        setMode(MODE_PASSWORD);
        // Together with SOFT_INPUT_STATE_VISIBLE, the focus opens the keyboard on the field as
        // soon as the screen shows.
        inputField.requestFocus();
    }

    /** The locked app's icon in an oval border and its name; this launcher's own when none is given. */
    private void addAppHeader(LinearLayout parent) {
        // On a 1080 px wide screen the icon square is 216 px and borderSize is 12 px, so the image
        // sits 24 px inside the ring.
        int imageSize = screenWidth / 5;
        int borderSize = screenWidth / 90;

        RelativeLayout imageLayout = new RelativeLayout(context);
        imageLayout.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        parent.addView(imageLayout);

        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(imageViewParams);
        imageView.setPadding(borderSize * 2, borderSize * 2, borderSize * 2, borderSize * 2);
        String label;
        // Loading the icon needs both names; if either is empty, the launcher's own round icon and
        // app name are shown instead.
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(activityName)) {
            imageView.setImageDrawable(LauncherUtils.loadAppIcon(context, activityName, pkgName, getPackageManager(), null));
            label = LauncherUtils.getAppLabel(pkgName, context);
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher_round);
            label = getResources().getString(R.string.app_name);
        }
        imageLayout.addView(imageView);
        // The fill is transparent and the ring is drawn in the text colour with a stroke of
        // screenWidth / 100, e.g. 10 px at 1080 px.
        LauncherUtils.setOvalGroupBackground(imageLayout, "00000000", textColor, screenWidth / 100);

        TextView appName = new TextView(context);
        LinearLayout.LayoutParams appNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appNameParams.setMargins(0, borderSize * 3, 0, 0);
        appName.setLayoutParams(appNameParams);
        appName.setText(label != null ? label : "");
        LauncherUtils.styleTextView(appName, 18, fontSize, textColor, typeface, Typeface.NORMAL);
        parent.addView(appName);
    }

    /** Switches between asking the password, the security answer and a new password. */
    private void setMode(int newMode) {
        mode = newMode;
        // Clearing the field on every switch keeps text typed in one state from being submitted in
        // the next.
        inputField.setText("");
        if (mode == MODE_ANSWER) {
            promptText.setText(R.string.lucky_number);
            inputField.setHint(R.string.writeAnswerHint);
            // The answer is typed on a number keypad, but submit still compares it as an exact
            // string.
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (mode == MODE_NEW_PASSWORD) {
            promptText.setText(R.string.lock_new_password);
            inputField.setHint(R.string.lock_new_password);
            inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            promptText.setText(R.string.lock_enter_password);
            inputField.setHint(R.string.lock_enter_password);
            inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Recovery is offered only when a security answer has been stored.
        boolean canRecover = !TextUtils.isEmpty(prefs.getString("SAVED_SECURITY_ANS", null));
        // Checked again on every switch, so the link shows only in password mode and only once an
        // answer is stored.
        forgotText.setVisibility(mode == MODE_PASSWORD && canRecover ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        String input = inputField.getText().toString();
        if (mode == MODE_ANSWER) {
            // An answer of only spaces counts as empty, but a non-blank answer is compared
            // untrimmed, so " 7" does not match a stored "7".
            if (input.trim().isEmpty()) {
                showMessage(getResources().getString(R.string.plsProvideAnswer));
            } else if (input.equals(prefs.getString("SAVED_SECURITY_ANS", null))) {
                setMode(MODE_NEW_PASSWORD);
            } else {
                inputField.setText("");
                showMessage(getResources().getString(R.string.lock_wrong_answer));
            }
        } else if (mode == MODE_NEW_PASSWORD) {
            if (input.isEmpty()) {
                showMessage(getResources().getString(R.string.lock_empty_password));
            } else {
                // apply updates the in-memory preferences at once, so the password check after the
                // switch to password mode already sees the new value.
                prefs.edit().putString("SAVED_PASSWORD", input).apply();
                showMessage(getResources().getString(R.string.savedSuccessfully));
                // After saving, the user is sent back to the password prompt and must enter the
                // new password to unlock.
                setMode(MODE_PASSWORD);
            }
        } else {
            if (input.isEmpty()) {
                showMessage(getResources().getString(R.string.lock_empty_password));
            } else if (input.equals(prefs.getString("SAVED_PASSWORD", "aaaaa"))) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // caller.
                LauncherUtils.hideKeyboard(activity);
                Intent result = new Intent();
                result.putExtra("pkgName", pkgName);
                result.putExtra("activityName", activityName);
                // The echoed names tell the caller which app to launch or uninstall for this
                // request.
                setResult(RESULT_UNLOCKED, result);
                finish();
            } else {
                // A wrong password clears the field, and the screen stays in password mode for
                // another try.
                inputField.setText("");
                showMessage(getResources().getString(R.string.lock_wrong_password));
            }
        }
    }

    private void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Back from recovery returns to the password; back from the password cancels. */
    @Override
    public void onBackPressed() {
        // In the answer or new-password state, back returns to the password prompt without leaving
        // the screen.
        if (mode != MODE_PASSWORD) {
            setMode(MODE_PASSWORD);
        } else {
            // Repeats the cancel result from onCreate, so leaving from the password prompt always
            // reports RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
