package com.alvaria.archightech.launcher.pro.f;

import androidx.fragment.app.Fragment;

/**
 * A launcher page. Launcher asks its pages, in order, to take the back key and to close the app
 * list when the page changes or home is pressed.
 */
public abstract class BaseFragment extends Fragment {

    /** Returns true when the page consumed the back press. */
    public abstract boolean handleBackPressed();

    /** Returns true when an open app list (search) was closed. */
    public abstract boolean closeAppsListIfOpen();
}
