package com.alvaria.archightech.launcher.pro.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Home pager animation 2: the pages do not slide; the current one fades out as the next fades
 * in at the same place.
 */
public class FadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            page.setTranslationX(0f);
        } else {
            // Cancel the slide so both pages sit on the screen, and cross-fade them.
            page.setTranslationX(pageWidth * -position);
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
