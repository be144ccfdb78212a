package com.alvaria.archightech.launcher.pro.components.indicator;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of the per-minute panel (the theme's getMinuteWidget, the storage widget). Launcher
 * calls refresh() on each minute change and when it starts.
 */
public abstract class IndicatorPanel extends RelativeLayout {
    public IndicatorPanel(Context c) {
        super(c);
        // The widgets draw only in onDraw, which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);
    }

    public abstract void refresh();
}
