package com.alvaria.archightech.launcher.pro.setting.themecolor;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.setting.SettingChoiceActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Theme colour chooser, opened from the launcher's edit bar and from the settings row "THEME".
 * Shows a grid of colour swatches with the current THEME_COLOR ringed. A tap stores the colour
 * (six hex digits, no '#'), redraws the generated wallpaper in it (unless a gallery image is the
 * wallpaper, WALLPAPER_NUMBER -1), asks the launcher to recreate and closes settings.
 */
public class ThemeColorActivity extends SettingChoiceActivity {

    /** Swatches offered, six hex digits each. */
    private static final String[] COLORS = {
            "000000", "FFFFFF", "9E9E9E", "607D8B", "795548",
            "F44336", "E91E63", "9C27B0", "673AB7", "3F51B5",
            "2196F3", "03A9F4", "00BCD4", "009688", "4CAF50",
            "8BC34A", "CDDC39", "FFEB3B", "FFC107", "FF9800",
            "FF5722", "00FF00", "00E5FF", "FF1744", "D500F9"
    };
    private static final int COLUMNS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        LinearLayout root = buildScreen(getResources().getString(R.string.themeColor));
        LinearLayout list = addChoiceList(root);

        String current = prefs.getString("THEME_COLOR", LauncherState.themeColorValue).toUpperCase(Locale.US);
        List<String> colors = new ArrayList<>();
        // A stored colour outside the palette is still offered (first), so it can be seen marked.
        boolean inPalette = false;
        for (String color : COLORS) {
            inPalette |= color.equals(current);
        }
        if (!inPalette && current.matches("[0-9A-F]{6}")) {
            colors.add(current);
        }
        for (String color : COLORS) {
            colors.add(color);
        }

        int sidePadding = screenWidth / 15;
        int cellSize = (screenWidth - 2 * sidePadding) / COLUMNS;
        LinearLayout gridRow = null;
        for (int i = 0; i < colors.size(); i++) {
            if (i % COLUMNS == 0) {
                gridRow = new LinearLayout(context);
                gridRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellSize));
                gridRow.setOrientation(LinearLayout.HORIZONTAL);
                gridRow.setPadding(sidePadding, 0, sidePadding, 0);
                list.addView(gridRow);
            }
            gridRow.addView(createSwatch(colors.get(i), cellSize, colors.get(i).equals(current)));
        }
    }

    /**
     * A round swatch in the colour, centred in a square cell. The current colour gets a ring in
     * the text colour around it.
     */
    private View createSwatch(final String color, int cellSize, boolean selected) {
        RelativeLayout cell = new RelativeLayout(context);
        cell.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
        cell.setGravity(Gravity.CENTER);
        cell.setSelected(selected);
        cell.setContentDescription(color);

        int ringSize = (cellSize * 86) / 100;
        if (selected) {
            View ring = new View(context);
            RelativeLayout.LayoutParams ringParams = new RelativeLayout.LayoutParams(ringSize, ringSize);
            ringParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ring.setLayoutParams(ringParams);
            GradientDrawable ringDrawable = new GradientDrawable();
            ringDrawable.setShape(GradientDrawable.OVAL);
            ringDrawable.setColor(Color.TRANSPARENT);
            ringDrawable.setStroke(Math.max(3, padding / 2), Color.parseColor("#" + textColor));
            ring.setBackground(ringDrawable);
            cell.addView(ring);
        }

        View swatch = new View(context);
        int swatchSize = (cellSize * 64) / 100;
        RelativeLayout.LayoutParams swatchParams = new RelativeLayout.LayoutParams(swatchSize, swatchSize);
        swatchParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        swatch.setLayoutParams(swatchParams);
        GradientDrawable swatchDrawable = new GradientDrawable();
        swatchDrawable.setShape(GradientDrawable.OVAL);
        swatchDrawable.setColor(Color.parseColor("#" + color));
        // A thin outline keeps black and white swatches visible on either palette.
        swatchDrawable.setStroke(Math.max(1, padding / 8), Color.parseColor("#A9A9A9"));
        swatch.setBackground(swatchDrawable);
        cell.addView(swatch);

        cell.setClickable(true);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseColor(color);
            }
        });
        return cell;
    }

    private void chooseColor(String color) {
        prefs.edit().putString("THEME_COLOR", color).apply();
        // The generated wallpaper is drawn in the theme colour; a gallery image (-1) is kept.
        int wallpaperNumber = prefs.getInt("WALLPAPER_NUMBER", 4);
        if (wallpaperNumber != -1) {
            applyDesignWallpaper(wallpaperNumber, color, prefs.getInt("WALLPAPER_COLOR_INDEX", 0));
        }
        LauncherState.pendingRecreate = true;
        finishWithChange();
    }
}
