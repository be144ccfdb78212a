package com.alvaria.archightech.launcher.pro.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Home pager animation 6: pages swing like a wheel turning about a point below the screen,
 * tilting up to 20 degrees as they slide.
 */
public class RotatePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            page.setRotation(0f);
        } else {
            page.setAlpha(1f);
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight());
            page.setRotation(20f * position);
        }
    }
}
