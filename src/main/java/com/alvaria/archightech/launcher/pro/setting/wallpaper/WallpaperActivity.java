package com.alvaria.archightech.launcher.pro.setting.wallpaper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.setting.SettingChoiceActivity;
import com.alvaria.archightech.launcher.pro.ui.wallpaper.LayoutFactory;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

/**
 * Wallpaper chooser, opened from the launcher's edit bar and from the settings row "WALLPAPER".
 * Shows the designs ui.wallpaper.LayoutFactory draws, as screen-shaped previews in the theme
 * colour, then the colour variants of the current design. The current design and variant are
 * framed. A tap draws the choice at screen size, sets it as the system wallpaper, stores
 * WALLPAPER_NUMBER, WALLPAPER_COLOR_INDEX and LauncherState.wallpaperKey, asks the launcher to
 * recreate and closes settings.
 */
public class WallpaperActivity extends SettingChoiceActivity {

    private static final int COLUMNS = 3;
    /** Design used for the colour previews while a gallery image (-1) is the wallpaper. */
    private static final int DEFAULT_DESIGN = 4;

    private String themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        themeColor = prefs.getString("THEME_COLOR", LauncherState.themeColorValue);
        final int currentDesign = prefs.getInt("WALLPAPER_NUMBER", DEFAULT_DESIGN);
        final int currentColorIndex = prefs.getInt("WALLPAPER_COLOR_INDEX", 0);
        // -1 means a gallery image: no design is marked, the previews use the defaults.
        final boolean isDesign = currentDesign >= 1 && currentDesign <= LayoutFactory.DESIGN_COUNT;
        final int baseDesign = isDesign ? currentDesign : DEFAULT_DESIGN;
        final int baseColorIndex = (currentColorIndex >= 0 && currentColorIndex < LayoutFactory.COLOR_COUNT) ? currentColorIndex : 0;

        LinearLayout root = buildScreen(getResources().getString(R.string.wallpaper));
        LinearLayout list = addChoiceList(root);

        int sidePadding = screenWidth / 15;
        int cellWidth = (screenWidth - 2 * sidePadding) / COLUMNS;
        int previewWidth = cellWidth - 2 * padding;
        // Previews keep the screen's shape.
        int previewHeight = (previewWidth * screenHeight) / screenWidth;

        addSectionTitle(list, getResources().getString(R.string.wallpaper_design));
        LinearLayout gridRow = null;
        for (int design = 1; design <= LayoutFactory.DESIGN_COUNT; design++) {
            if ((design - 1) % COLUMNS == 0) {
                gridRow = addGridRow(list, sidePadding);
            }
            gridRow.addView(createPreview(design, baseColorIndex, previewWidth, previewHeight,
                    isDesign && design == currentDesign));
        }

        addSectionTitle(list, getResources().getString(R.string.wallpaper_colour));
        for (int colorIndex = 0; colorIndex < LayoutFactory.COLOR_COUNT; colorIndex++) {
            if (colorIndex % COLUMNS == 0) {
                gridRow = addGridRow(list, sidePadding);
            }
            gridRow.addView(createPreview(baseDesign, colorIndex, previewWidth, previewHeight,
                    isDesign && colorIndex == currentColorIndex));
        }
    }

    private LinearLayout addGridRow(LinearLayout list, int sidePadding) {
        LinearLayout gridRow = new LinearLayout(context);
        gridRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        gridRow.setOrientation(LinearLayout.HORIZONTAL);
        gridRow.setPadding(sidePadding, 0, sidePadding, padding);
        list.addView(gridRow);
        return gridRow;
    }

    /**
     * The design drawn by the factory at preview size inside a frame: thick in the text colour
     * for the current choice, a thin divider line otherwise. A tap applies design and variant.
     */
    private View createPreview(final int design, final int colorIndex, int previewWidth, int previewHeight, boolean selected) {
        int frame = selected ? Math.max(3, padding / 2) : 1;
        RelativeLayout cell = new RelativeLayout(context);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(previewWidth + 2 * frame, previewHeight + 2 * frame);
        cellParams.setMargins(padding - frame, padding - frame, padding - frame, padding - frame);
        cell.setLayoutParams(cellParams);
        cell.setPadding(frame, frame, frame, frame);
        GradientDrawable frameDrawable = new GradientDrawable();
        // Black under the design, as LauncherUtils.captureViewBitmap fills before drawing.
        frameDrawable.setColor(Color.BLACK);
        frameDrawable.setStroke(frame, Color.parseColor("#" + (selected ? textColor : dividerColor)));
        cell.setBackground(frameDrawable);
        cell.setSelected(selected);
        cell.setContentDescription("design " + design + " colour " + colorIndex);

        try {
            RelativeLayout preview = LayoutFactory.createLayout(design, context, previewWidth, previewHeight, themeColor, activity, colorIndex);
            if (preview != null) {
                preview.setLayoutParams(new RelativeLayout.LayoutParams(previewWidth, previewHeight));
                // Taps go to the cell.
                preview.setClickable(false);
                cell.addView(preview);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cell.setClickable(true);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWallpaper(design, colorIndex);
            }
        });
        return cell;
    }

    private void chooseWallpaper(int design, int colorIndex) {
        if (!applyDesignWallpaper(design, themeColor, colorIndex)) {
            // Nothing was set, so nothing is stored; the screen stays for another choice.
            return;
        }
        prefs.edit()
                .putInt("WALLPAPER_NUMBER", design)
                .putInt("WALLPAPER_COLOR_INDEX", colorIndex)
                .putString(LauncherState.wallpaperKey, "designWall" + design + "_" + colorIndex)
                .apply();
        LauncherState.pendingRecreate = true;
        finishWithChange();
    }
}
