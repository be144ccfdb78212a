package com.alvaria.archightech.launcher.pro.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Home pager animation 1: the page leaving to the left slides away as usual, while the page
 * coming from the right rises out of the depth (fades in and grows from 75 %).
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (position < -1 || position > 1) {
            // Off screen
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The page moving out to the left keeps the default slide.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page coming in stays in place behind and scales up while fading in.
            page.setAlpha(1 - position);
            page.setTranslationX(pageWidth * -position);
            float scale = 0.75f + 0.25f * (1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
