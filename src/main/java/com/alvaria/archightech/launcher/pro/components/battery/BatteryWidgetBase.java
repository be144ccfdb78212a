package com.alvaria.archightech.launcher.pro.components.battery;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of a battery widget (the theme's getBatteryWidget). Launcher calls refresh() on power
 * connect/disconnect, on each clock tick and when it starts.
 */
public abstract class BatteryWidgetBase extends RelativeLayout {
    public BatteryWidgetBase(Context c) {
        super(c);
        // The widgets draw only in onDraw, which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);
    }

    public abstract void refresh();
}
