package com.alvaria.archightech.launcher.pro.setting.language;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.setting.SettingChoiceActivity;

import java.util.Locale;

/**
 * Language chooser, opened from the settings row "LANGUAGE". Offers the device default
 * (LANGUAGE_CODE "NOT_FOUND", which LauncherUtils.applyLanguage leaves alone) and each language
 * the app has strings for: English (the default strings) and every candidate below whose
 * resources hold a translation. The stored code is marked. A choice stores LANGUAGE_CODE and
 * IS_LANGUAGE_CHANGED (Launcher.onResume clears it and recreates in the new language; the
 * settings screen closes on it), then finishes.
 */
public class LanguageSetting extends SettingChoiceActivity {

    private static final String DEVICE_DEFAULT = "NOT_FOUND";

    /**
     * Codes in the form applyLanguage reads: a language, or "zh-rCN"/"zh-rTW" (resource
     * qualifier form, mapped there to the Chinese locales).
     */
    private static final String[] CANDIDATES = {
            "ar", "bn", "de", "es", "fa", "fr", "hi", "in", "it", "ja", "ko", "ms", "nl", "pl",
            "pt", "ru", "th", "tr", "uk", "ur", "vi", "zh-rCN", "zh-rTW"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        LinearLayout root = buildScreen(getResources().getString(R.string.language));
        LinearLayout list = addChoiceList(root);

        String current = prefs.getString("LANGUAGE_CODE", DEVICE_DEFAULT);
        addLanguageRow(list, getResources().getString(R.string.device_default), DEVICE_DEFAULT, current);
        // The default strings (values/) are English.
        addLanguageRow(list, displayName("en"), "en", current);
        String[] defaultTexts = stringsFor(Locale.ROOT);
        for (String code : CANDIDATES) {
            String[] texts = stringsFor(toLocale(code));
            if (texts != null && defaultTexts != null
                    && (!texts[0].equals(defaultTexts[0]) || !texts[1].equals(defaultTexts[1]))) {
                addLanguageRow(list, displayName(code), code, current);
            }
        }
    }

    private void addLanguageRow(LinearLayout list, String label, final String code, String current) {
        addChoiceRow(list, label, null, 14, null, code.equals(current), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLanguage(code);
            }
        });
    }

    /** Same mapping as LauncherUtils.applyLanguage. */
    private static Locale toLocale(String code) {
        if ("zh-rTW".equals(code)) {
            return Locale.TRADITIONAL_CHINESE;
        } else if ("zh-rCN".equals(code)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        return new Locale(code);
    }

    /** The language's name in itself, first letter upper case, e.g. "Deutsch". */
    private static String displayName(String code) {
        Locale locale = toLocale(code);
        String name = locale.getDisplayName(locale);
        if (name.length() > 0) {
            name = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
        }
        return name;
    }

    /** Two of the app's strings as resolved for the locale, or null if that fails. */
    private String[] stringsFor(Locale locale) {
        try {
            Configuration config = new Configuration(getResources().getConfiguration());
            config.setLocale(locale);
            Resources resources = createConfigurationContext(config).getResources();
            return new String[]{resources.getString(R.string.settings), resources.getString(R.string.language)};
        } catch (Exception e) {
            return null;
        }
    }

    private void chooseLanguage(String code) {
        prefs.edit()
                .putString("LANGUAGE_CODE", code)
                .putBoolean("IS_LANGUAGE_CHANGED", true)
                .apply();
        if (DEVICE_DEFAULT.equals(code)) {
            // applyLanguage changes nothing for the device default, so the locale an earlier
            // choice set for this process is put back to the system's here.
            Locale system = Resources.getSystem().getConfiguration().locale;
            Locale.setDefault(system);
            Configuration config = new Configuration(getResources().getConfiguration());
            config.locale = system;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            getApplicationContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        finishWithChange();
    }
}
