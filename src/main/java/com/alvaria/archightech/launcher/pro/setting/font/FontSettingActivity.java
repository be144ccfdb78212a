package com.alvaria.archightech.launcher.pro.setting.font;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.setting.SettingChoiceActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Font settings with two tabs, opened from the settings rows "FONT_TYPE" (int extra TAB_NO 0)
 * and "FONT_SIZE" (TAB_NO 1). The font type tab lists the font files in assets/fonts/, each
 * in its own face, and stores the chosen asset path as SELECTED_TYPEFACE. The font size tab
 * lists size offsets (added to each label's base size) and stores FONT_SIZE. The current value is
 * marked; a choice asks the launcher to redraw its labels and closes settings.
 */
public class FontSettingActivity extends SettingChoiceActivity {

    private static final String FONT_DIR = "fonts";
    /** FONT_SIZE offsets offered, in sp; 10 is the default. */
    private static final int[] FONT_SIZES = {4, 6, 8, 10, 12, 14, 16};

    private LinearLayout list;
    private TextView[] tabViews;
    private View[] tabIndicators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        LinearLayout root = buildScreen(getResources().getString(R.string.font_settings));
        addTabs(root);
        list = addChoiceList(root);

        int tab = getIntent().getIntExtra("TAB_NO", 0);
        showTab(tab == 1 ? 1 : 0);
    }

    /** Two equal tabs under the header; the open one is bold and underlined. */
    private void addTabs(LinearLayout root) {
        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (rowHeight * 70) / 100));
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(tabBar);

        String[] titles = {getResources().getString(R.string.font_type), getResources().getString(R.string.font_size)};
        tabViews = new TextView[titles.length];
        tabIndicators = new View[titles.length];
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(context);
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setClickable(true);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            tabBar.addView(tab);

            TextView title = new TextView(context);
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            title.setGravity(Gravity.CENTER);
            title.setText(titles[i]);
            tab.addView(title);
            tabViews[i] = title;

            View indicator = new View(context);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(2, padding / 3)));
            tab.addView(indicator);
            tabIndicators[i] = indicator;
        }
        addDivider(root);
    }

    private void showTab(int tab) {
        for (int i = 0; i < tabViews.length; i++) {
            boolean open = i == tab;
            LauncherUtils.styleTextView(tabViews[i], 14, fontSize, open ? textColor : "A9A9A9", typeface, open ? Typeface.BOLD : Typeface.NORMAL);
            tabIndicators[i].setBackgroundColor(open ? Color.parseColor("#" + textColor) : Color.TRANSPARENT);
            tabViews[i].setSelected(open);
        }
        list.removeAllViews();
        if (tab == 1) {
            showFontSizes();
        } else {
            showFontTypes();
        }
    }

    /** Font files in assets/fonts/, sorted by name, each row drawn in its own face. */
    private void showFontTypes() {
        String current = prefs.getString("SELECTED_TYPEFACE", LauncherState.fontValue);
        List<String> files = new ArrayList<>();
        try {
            String[] names = getAssets().list(FONT_DIR);
            if (names != null) {
                files.addAll(Arrays.asList(names));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
        for (String file : files) {
            String lower = file.toLowerCase(Locale.US);
            if (!lower.endsWith(".ttf") && !lower.endsWith(".otf")) {
                continue;
            }
            final String path = FONT_DIR + "/" + file;
            addChoiceRow(list, fontLabel(file), loadTypeface(path), 14, null, path.equals(current), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putString("SELECTED_TYPEFACE", path).apply();
                    LauncherState.pendingLabelReload = true;
                    finishWithChange();
                }
            });
        }
    }

    /** "FjallaOne-Regular.ttf" gives "FjallaOne Regular". */
    private static String fontLabel(String file) {
        int dot = file.lastIndexOf('.');
        String name = dot > 0 ? file.substring(0, dot) : file;
        return name.replace('-', ' ').replace('_', ' ');
    }

    /** Size offsets, each row's sample drawn at that size in the current font. */
    private void showFontSizes() {
        int current = prefs.getInt("FONT_SIZE", 10);
        List<Integer> sizes = new ArrayList<>();
        for (int size : FONT_SIZES) {
            sizes.add(size);
        }
        if (!sizes.contains(current)) {
            sizes.add(current);
            Collections.sort(sizes);
        }
        Typeface launcherFace = loadTypeface(prefs.getString("SELECTED_TYPEFACE", LauncherState.fontValue));
        String sample = getResources().getString(R.string.font_sample);
        for (final Integer size : sizes) {
            LinearLayout row = addChoiceRow(list, size + "   " + sample, launcherFace, 14, null, size == current, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putInt("FONT_SIZE", size).apply();
                    LauncherState.pendingLabelReload = true;
                    finishWithChange();
                }
            });
            // The sample shows the size itself, not the screen's own font size.
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof TextView) {
                    LauncherUtils.styleTextView((TextView) row.getChildAt(i), 10, size, textColor, launcherFace,
                            size == current ? Typeface.BOLD : Typeface.NORMAL);
                }
            }
        }
    }
}
