package com.alvaria.archightech.launcher.pro.setting.pageranimation;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.setting.SettingChoiceActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

/**
 * Page animation chooser, opened from the settings row "PAGER_ANIMATION". Offers none (9, the
 * default) and the eight transformers LauncherUtils.createPageTransformer builds for 1 to 8;
 * the stored PAGER_ANIMATION_NO is marked. Launcher applies the value only when it builds its
 * pager, so a choice asks it to recreate, then closes settings.
 */
public class PagerAnimationActivity extends SettingChoiceActivity {

    /** PAGER_ANIMATION_NO values in display order, and their names. */
    private static final int[] ANIMATIONS = {9, 1, 2, 3, 4, 5, 6, 7, 8};
    private static final int[] NAMES = {
            R.string.pager_none, R.string.pager_depth, R.string.pager_fade, R.string.pager_zoom,
            R.string.pager_cube, R.string.pager_stack, R.string.pager_rotate, R.string.pager_flip,
            R.string.pager_accordion
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        LinearLayout root = buildScreen(getResources().getString(R.string.pager_animation));
        LinearLayout list = addChoiceList(root);

        int current = prefs.getInt("PAGER_ANIMATION_NO", LauncherState.pagerValue);
        // Values outside 1..8 give no transformer, the same as 9.
        if (current < 1 || current > 8) {
            current = 9;
        }
        for (int i = 0; i < ANIMATIONS.length; i++) {
            final int animation = ANIMATIONS[i];
            addChoiceRow(list, getResources().getString(NAMES[i]), null, 14, null, animation == current, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putInt("PAGER_ANIMATION_NO", animation).apply();
                    LauncherState.pendingRecreate = true;
                    finishWithChange();
                }
            });
        }
    }
}
