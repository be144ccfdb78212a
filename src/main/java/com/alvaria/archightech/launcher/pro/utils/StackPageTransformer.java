package com.alvaria.archightech.launcher.pro.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Home pager animation 5: pages lie in a stack; the top page slides off to uncover the next one,
 * which stays in place beneath it (Launcher sets the pager to draw the left page on top).
 */
public class StackPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            page.setTranslationX(0f);
        } else {
            page.setAlpha(1f);
            // Pages to the right are held in place under the page in front.
            page.setTranslationX(position <= 0 ? 0f : -page.getWidth() * position);
        }
    }
}
