package com.alvaria.archightech.launcher.pro.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Home pager animation 8: pages fold up and open like the bellows of an accordion, squeezing
 * horizontally towards their outer edge.
 */
public class AccordionPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            page.setScaleX(1f);
        } else {
            page.setAlpha(1f);
            // The page on the left folds towards its left edge, the one on the right towards its
            // right edge.
            page.setPivotX(position < 0 ? 0f : page.getWidth());
            page.setPivotY(page.getHeight() * 0.5f);
            page.setScaleX(position < 0 ? 1f + position : 1f - position);
        }
    }
}
