package com.alvaria.archightech.launcher.pro.components.date;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of a date widget (the theme's getDateWidget). Launcher calls refresh() on date and time
 * broadcasts, when the date changes and when it starts.
 */
public abstract class DateWidgetBase extends RelativeLayout {
    public DateWidgetBase(Context c) {
        super(c);
        // The widgets draw only in onDraw, which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);
    }

    public abstract void refresh();
}
