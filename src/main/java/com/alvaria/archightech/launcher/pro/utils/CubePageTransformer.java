package com.alvaria.archightech.launcher.pro.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Home pager animation 4: the pages are the faces of a cube turning about its vertical axis.
 */
public class CubePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            page.setRotationY(0f);
        } else {
            page.setAlpha(1f);
            // Each page hinges on the edge it shares with its neighbour.
            page.setPivotX(position < 0 ? page.getWidth() : 0f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY(90f * position);
        }
    }
}
