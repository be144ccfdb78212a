package com.alvaria.archightech.launcher.pro.components.text;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of the theme's list of refreshable widgets (getWidgets). Launcher calls refresh() on each
 * of them on date and time broadcasts, when the date changes, when it starts and after a new
 * weather reading.
 */
public abstract class TextWidgetBase extends RelativeLayout {
    public TextWidgetBase(Context c) {
        super(c);
        // The widgets draw only in onDraw, which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);
    }

    public abstract void refresh();
}
