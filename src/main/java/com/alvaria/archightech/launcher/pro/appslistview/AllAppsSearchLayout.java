package com.alvaria.archightech.launcher.pro.appslistview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * The app drawer's search container (the drawer layouts' root panel): it catches the back key
 * before the keyboard does and hands it to the activity, whose onBackPressed reaches
 * AppsPageFragment.handleBackPressed and closes the drawer search in one press while the keyboard
 * is still open. The drawer's twin of bindappactivity.BindAppSearchLayout.
 */
public class AllAppsSearchLayout extends RelativeLayout {
    private static Activity sActivity;

    public AllAppsSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setSearchActivity(Activity activity) {
        sActivity = activity;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back is only intercepted once an activity has been registered through setSearchActivity.
        if (sActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // Tracking starts on the first down. onBackPressed fires on the matching
                // uncancelled up, and both return true so the keyboard never sees them.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()
                        && state.isTracking(event)) {
                    sActivity.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
