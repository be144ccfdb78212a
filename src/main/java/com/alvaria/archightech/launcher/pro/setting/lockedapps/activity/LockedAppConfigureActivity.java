package com.alvaria.archightech.launcher.pro.setting.lockedapps.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.setting.SettingsStyledActivity;
import com.alvaria.archightech.launcher.pro.setting.recovery.PasswordRecoveryFragment;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

/**
 * First-time app-lock setup, built in code. Step 1 asks for the password and stores it as
 * SAVED_PASSWORD (IS_CONFIGURATION_DONE = true). Step 2 hosts PasswordRecoveryFragment, which
 * stores the security answer, sets IS_APP_LOCK_DONE, finishes this activity through
 * {@link #instance} and opens LockedAppsActivity. Leaving before step 2 is done leaves
 * IS_APP_LOCK_DONE false, so LockedAppsActivity sends the user here again.
 */
public class LockedAppConfigureActivity extends SettingsStyledActivity {
    /** The running setup screen; PasswordRecoveryFragment finishes it when setup is complete. */
    public static LockedAppConfigureActivity instance;

    /** Fixed id of the fragment container, so a restored fragment finds it after recreation. */
    private static final int CONTAINER_ID = 0x0A1C0001;

    private FrameLayout container;
    private EditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setupWindow(30);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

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

    /** Step 1: header, explanation, the password field and a Next button. */
    private LinearLayout createPasswordForm() {
        LinearLayout form = new LinearLayout(context);
        form.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        form.setOrientation(LinearLayout.VERTICAL);
        form.setGravity(Gravity.CENTER_HORIZONTAL);

        addHeader(form, getResources().getString(R.string.locked_app));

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

        form.addView(createButton(R.string.lock_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        }));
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

    /**
     * An empty password is refused with a message (the lock screen refuses an empty one).
     * Otherwise the password is stored and the recovery page replaces the form.
     */
    private void savePassword() {
        String password = passwordField.getText().toString();
        if (password.isEmpty()) {
            Toast.makeText(context, getResources().getString(R.string.lock_empty_password), Toast.LENGTH_SHORT).show();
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
