package com.alvaria.archightech.launcher.pro.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Home pager animation 7: the page flips over like a card about its vertical axis, the next page
 * on its back.
 */
public class FlipPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        // A long camera distance keeps the turning page from looming over the screen.
        page.setCameraDistance(pageWidth * 20f);
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            page.setRotationY(0f);
        } else {
            // Both pages stay in the middle; only the half turned towards the viewer shows.
            page.setTranslationX(pageWidth * -position);
            page.setPivotX(pageWidth * 0.5f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY(180f * position);
            page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
        }
    }
}
