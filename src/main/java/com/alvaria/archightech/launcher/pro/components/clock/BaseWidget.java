package com.alvaria.archightech.launcher.pro.components.clock;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of a clock widget (the theme's getClockWidget). Launcher calls refreshTime() on each minute
 * change, on time and time-zone broadcasts and when it starts.
 */
public abstract class BaseWidget extends RelativeLayout {
    public BaseWidget(Context c) {
        super(c);
        // The widgets draw only in onDraw, which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);
    }

    public abstract void refreshTime();
}
