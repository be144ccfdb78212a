package com.alvaria.archightech.launcher.pro.setting.lockedapps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.hiddenapps.activities.HiddenAppsActivity;
import com.alvaria.archightech.launcher.pro.setting.recovery.PasswordRecoveryFragment;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

/**
 * First-time app-lock setup, built in code. Step 1 asks for the password twice and stores it as
 * SAVED_PASSWORD (IS_CONFIGURATION_DONE = true). Step 2 hosts PasswordRecoveryFragment, which
 * stores the security answer, sets IS_APP_LOCK_DONE, finishes this activity through
 * {@link #instance} and opens LockedAppsActivity. Leaving before step 2 is done leaves
 * IS_APP_LOCK_DONE false, so LockedAppsActivity sends the user here again.
 */
public class LockedAppConfigureActivity extends AppCompatActivity {
    /** The running setup screen; PasswordRecoveryFragment finishes it when setup is complete. */
    public static LockedAppConfigureActivity instance;

    /** Fixed id of the fragment container, so a restored fragment finds it after recreation. */
    private static final int CONTAINER_ID = 0x0A1C0001;

    private String backgroundColor, dividerColor, textColor;
    private Activity activity;
    private Context context;
    private SharedPreferences prefs;
    private Typeface typeface;
    private int fontSize;
    private int screenWidth;
    private int padding;
    private boolean darkMode;

    private FrameLayout container;
    private EditText passwordField;
    private EditText confirmField;

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        activity = this;
        prefs = context.getSharedPreferences("com.alvaria.archightech.launcher.pro", Context.MODE_PRIVATE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        padding = screenWidth / 30;
        typeface = HiddenAppsActivity.loadTypeface(activity, prefs);
        fontSize = prefs.getInt("FONT_SIZE", 10);
        LauncherUtils.applyLanguage(activity, prefs);

        darkMode = prefs.getBoolean(LauncherState.DARK_MODE_KEY, false);
        if (darkMode) {
            backgroundColor = "000000";
            textColor = "FFFFFF";
            dividerColor = "282828";
        } else {
            backgroundColor = "FFFFFF";
            textColor = "000000";
            dividerColor = "E8E8E8";
        }
        HiddenAppsActivity.applyBarColors(activity, backgroundColor, darkMode);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setupWindow();

        container = new FrameLayout(context);
        container.setId(CONTAINER_ID);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(Color.parseColor("#" + backgroundColor));
        setContentView(container);

        // After a recreation in step 2 the fragment manager puts the recovery page back itself.
        if (getSupportFragmentManager().findFragmentById(CONTAINER_ID) == null) {
            container.addView(createPasswordForm());
        }
    }

    /** Step 1: header, explanation, password and confirmation fields and a Next button. */
    private LinearLayout createPasswordForm() {
        LinearLayout form = new LinearLayout(context);
        form.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        form.setOrientation(LinearLayout.VERTICAL);
        form.setGravity(Gravity.CENTER_HORIZONTAL);

        HiddenAppsActivity.addHeader(activity, form, getResources().getString(R.string.locked_app), screenWidth, fontSize, textColor, dividerColor, typeface);

        TextView messageText = new TextView(context);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(screenWidth - padding * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(0, screenWidth / 15, 0, padding);
        messageText.setLayoutParams(messageParams);
        messageText.setGravity(Gravity.CENTER);
        messageText.setText(R.string.lock_set_password);
        LauncherUtils.styleTextView(messageText, 16, fontSize, textColor, typeface, Typeface.NORMAL);
        messageText.setMaxLines(3);
        form.addView(messageText);

        passwordField = createField(R.string.lock_enter_password);
        form.addView(passwordField);
        confirmField = createField(R.string.lock_confirm_password);
        form.addView(confirmField);

        TextView nextButton = new TextView(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, padding * 2, 0, padding);
        nextButton.setLayoutParams(buttonParams);
        nextButton.setPadding(padding * 3, padding, padding * 3, padding);
        nextButton.setText(R.string.lock_next);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setBackground(createBorder());
        LauncherUtils.styleTextView(nextButton, 14, fontSize, textColor, typeface, Typeface.NORMAL);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
        form.addView(nextButton);
        return form;
    }

    private EditText createField(int hint) {
        EditText field = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth - padding * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, padding, 0, 0);
        field.setLayoutParams(params);
        field.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        field.setGravity(Gravity.CENTER);
        field.setHint(hint);
        field.setHintTextColor(Color.parseColor("#808080"));
        LauncherUtils.styleTextView(field, 16, fontSize, textColor, typeface, Typeface.NORMAL);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        field.setBackground(createBorder());
        return field;
    }

    private GradientDrawable createBorder() {
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setStroke(2, Color.parseColor("#" + textColor));
        border.setCornerRadius(5);
        return border;
    }

    /**
     * An empty password or a confirmation that differs is refused with a message. Otherwise the
     * password is stored and the recovery page replaces the form.
     */
    private void savePassword() {
        String password = passwordField.getText().toString();
        String confirmation = confirmField.getText().toString();
        if (password.isEmpty()) {
            Toast.makeText(context, getResources().getString(R.string.lock_empty_password), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(confirmation)) {
            confirmField.setText("");
            Toast.makeText(context, getResources().getString(R.string.lock_password_mismatch), Toast.LENGTH_SHORT).show();
            return;
        }
        prefs.edit().putString("SAVED_PASSWORD", password).apply();
        prefs.edit().putBoolean("IS_CONFIGURATION_DONE", true).apply();
        LauncherUtils.hideKeyboard(activity);

        container.removeAllViews();
        getSupportFragmentManager().beginTransaction()
                .replace(CONTAINER_ID, PasswordRecoveryFragment.newInstance(1))
                .commit();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
