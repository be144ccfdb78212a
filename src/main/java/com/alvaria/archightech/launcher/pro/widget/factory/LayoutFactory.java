/*
 * Builds the container for a widget slot from a numeric layout type. Type 1 gives a plain layout
 * given an oval background through LauncherUtils, and type 2 gives a transparent FilledRingView
 * tinted with bgColor. Any other value gives an empty transparent layout.
 */
package com.alvaria.archightech.launcher.pro.widget.factory;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.alvaria.archightech.launcher.pro.widget.FilledRingView;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

public class LayoutFactory {

    public static RelativeLayout create(Context context, int layoutType, int width, int height, int slotWidth, String bgColor, String id) {

        switch (layoutType) {
            case 1:
                RelativeLayout iconLayout = new RelativeLayout(context);
                iconLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                // The last argument comes from slotWidth rather than width, with integer division:
                // a slotWidth of 200 passes 50.
                LauncherUtils.setOvalGroupBackground(iconLayout, "00000000", bgColor, slotWidth/4);
                return iconLayout;
            case 2:
                FilledRingView meterView = new FilledRingView(context, bgColor, width, height);
                meterView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                meterView.setBackgroundColor(Color.TRANSPARENT);
                return meterView;
            default:
                RelativeLayout correspondingLayout = new RelativeLayout(context);
                // The default case uses width for both sides and ignores height: width 120 with
                // height 80 gives a 120 by 120 square.
                correspondingLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
                correspondingLayout.setBackgroundColor(Color.TRANSPARENT);
                return correspondingLayout;
        }
    }
}
