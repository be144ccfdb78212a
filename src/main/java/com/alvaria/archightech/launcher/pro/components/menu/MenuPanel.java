package com.alvaria.archightech.launcher.pro.components.menu;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of the toggle/status panel (the theme's getToggleWidget). Launcher's Wi-Fi, Bluetooth,
 * airplane and connectivity receivers, and its start, pass the new states here.
 */
public abstract class MenuPanel extends RelativeLayout {
    public MenuPanel(Context c) {
        super(c);
        // The widgets draw only in onDraw, which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);
    }

    public abstract void updateFlightMode(boolean isFlightModeOn);
    public abstract void updateBluetooth(boolean isBluetoothOn);
    /** Connectivity changed, or mobile data is on or off at start; the panel redraws its operator row. */
    public abstract void redraw(boolean isConnected);
    public abstract void updateWifi(boolean isWifiOn);
}
