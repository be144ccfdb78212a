/*
 * Builds one page of the launcher's pager. The page index passed to newInstance and the theme
 * settings decide whether the page shows the dock with a sliding all-apps panel, the side app
 * list, or a plain theme layout. onCreateView inflates the matching layout, and onActivityCreated
 * fills it through setupContent. The dock and side pages also register a package broadcast
 * receiver, which onDestroy unregisters under the same condition. While the page is resumed,
 * package adds and full removals reload the app list at once; otherwise they are saved as
 * preference flags that onResume reads and clears.
 */
package com.alvaria.archightech.launcher.pro.f;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvaria.archightech.launcher.pro.Launcher;
import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.utils.PageTouchListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class AppsPageFragment extends BaseFragment {
    /**
     * Static, so it is shared by every page: whichever instance ran onPause or onResume last decides this
     * value for all receivers.
     */
    private static boolean resumed;
    /**
     * Built once for all instances: the connectivity action comes from the constructor, and the
     * static block adds the package added and fully removed actions. onReceive acts only on the
     * two package actions.
     */
    private static IntentFilter packageFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * Read from the arguments in onCreate and compared against appListPageIndex and homePageIndex
     * to pick what the page shows.
     */
    private int pageIndex;
    private RelativeLayout allAppsLayout;

    /**
     * Taken from the container in onCreateView, so it stays null when the view is inflated without
     * one; it is used to build views and to register and unregister the receiver.
     */
    private Context appContext;
    /**
     * Set only on the dock or side list page, by setupDock or setupContent; on other pages it
     * stays null, which is why the back and search handlers check it.
     */
    private com.alvaria.archightech.launcher.pro.appslistview.AllAppsView appsListController;
    private RelativeLayout rootView;
    private Activity activity;

    /**
     * Stores the index in the fragment arguments, which the framework keeps when it re-creates the
     * fragment.
     */
    public static AppsPageFragment newInstance(int pageIndex) {
        AppsPageFragment fragment = new AppsPageFragment();
        Bundle b = new Bundle();
        // The key "val" must match the one read in onCreate.
        b.putInt("val", pageIndex);
        fragment.setArguments(b);
        return fragment;
    }

    static {
        // Package broadcasts carry a package: data URI, so the filter needs this scheme for them
        // to match.
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        packageFilter.addDataScheme("package");
    }

    /**
     * Fills the page with the dock, the side app list or the theme page for this index.
     */
    private void setupContent() {

        // The same dock and side conditions recur in onCreateView, onDestroy, onResume and the
        // receiver, and they must stay in step. For example, with type DOCK and appListPageIndex
        // 1, page 1 gets the dock and page 0 falls to the last branch.
        if (Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_DOCK") && Launcher.settings.appListPageIndex == pageIndex) {
            setupDock();
            registerPackageReceiver();
        } else if (Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_SIDE") && Launcher.settings.appListPageIndex == pageIndex) {
            appsListController = new com.alvaria.archightech.launcher.pro.appslistview.AllAppsView(rootView, appContext, activity);
            appsListController.initialize();
            registerPackageReceiver();
        } else {
            // The home page index is checked before the fixed 0, 1 and 2 layouts, so if
            // homePageIndex is 0, page 0 shows the home layout. A page at index 3 or more that is
            // not the home page adds nothing, and a null layout leaves the inflated page empty.
            if (Launcher.settings.homePageIndex == pageIndex) {
                RelativeLayout homeLayout = Launcher.settings.getHomePageLayout(null);
                if (homeLayout != null)
                    rootView.addView(homeLayout);
            } else if (pageIndex == 0) {
                RelativeLayout fragment0layout = Launcher.settings.getFirstPageLayout(null);
                if (fragment0layout != null)
                    rootView.addView(fragment0layout);
            } else if (pageIndex == 1) {
                RelativeLayout fragment1layout = Launcher.settings.getSecondPageLayout(null);
                if (fragment1layout != null)
                    rootView.addView(fragment1layout);
            } else if (pageIndex == 2) {
                RelativeLayout fragment2layout = Launcher.settings.getThirdPageLayout(null);
                if (fragment2layout != null)
                    rootView.addView(fragment2layout);
            }
        }

        // Returning false leaves the long click unconsumed.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Launcher.shrinkBackground();
                return false;
            }
        });

    }
    /**
     * Expects the fragment_default_dock views dockSeat, sliding_layout_base, slidingLayoutAllApps
     * and fragmentHomeBase. The panel is published in the static Launcher.slidingPanel, and the
     * dock height sets both the seat height and the collapsed panel height, so the collapsed panel
     * shows just the dock.
     */
    private void setupDock() {
        RelativeLayout dockSeat = rootView.findViewById(R.id.dockSeat);
        dockSeat.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LauncherState.viewHolder.getDockHeight()));

        ImageView dockArrow = new ImageView(appContext);
        // The arrow is two units square, sits three units below the top and is centered; with a
        // unit of 10 px it is 20 by 20 px at 30 px. Rotating the down arrow by 180 makes it point
        // up.
        RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(LauncherState.viewHolder.getUnit() * 2, LauncherState.viewHolder.getUnit() * 2);
        arrowLayoutParams.setMargins(0, LauncherState.viewHolder.getUnit() * 3, 0, 0);
        arrowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dockArrow.setLayoutParams(arrowLayoutParams);
        dockArrow.setImageResource(R.drawable.arrow_down);
        dockArrow.setRotation(180);
        dockSeat.addView(dockArrow);

        Launcher.slidingPanel = rootView.findViewById(R.id.sliding_layout_base);
        Launcher.slidingPanel.setPanelHeight(LauncherState.viewHolder.getDockHeight());
        Launcher.slidingPanel.setShadowHeight(0);
        if (Launcher.slidingPanel != null)
            Launcher.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        allAppsLayout = rootView.findViewById(R.id.slidingLayoutAllApps);
        // The panel starts collapsed, so the all-apps layout starts fully transparent until a
        // slide fades it in.
        allAppsLayout.setAlpha(0.0f);

        final RelativeLayout fragmentBase = rootView.findViewById(R.id.fragmentHomeBase);

        // A swipe up on the page base expands the panel unless LauncherState.panelExpandBlocked is
        // set.
        fragmentBase.setOnTouchListener(new PageTouchListener(appContext) {
            @Override
            public void onLongPress() {
                super.onLongPress();
                Launcher.shrinkBackground();
            }

            @Override
            public void onSwipeUp() {
                if(!LauncherState.panelExpandBlocked)
                    Launcher.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        Launcher.slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, and the list and dock
                // crossfade: at 0.25 the apps are 25% opaque and the dock 75%. iconScale follows
                // the offset.
                allAppsLayout.setAlpha(slideOffset);
                Launcher.iconScale = slideOffset;
                dockSeat.setAlpha(1.0f - slideOffset);
                dockSeat.setClickable(true);
                dockSeat.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // The end states set exact alphas. While expanded, the dock is hidden and
                // unclickable and pager paging is off, so horizontal swipes do not change pages
                // under the open list; collapsing turns paging back on.
                if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    allAppsLayout.setAlpha(0.0f);
                    dockSeat.setAlpha(1.0f);
                    dockSeat.setClickable(true);
                    dockSeat.setVisibility(View.VISIBLE);
                    Launcher.iconScale = 0.0f;

                    //Update scroll
                    if (LauncherState.viewHolder != null && LauncherState.viewHolder.getPager() != null)
                        LauncherState.viewHolder.getPager().setPagingEnabled(true);
                } else if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    allAppsLayout.setAlpha(1.0f);
                    dockSeat.setVisibility(View.GONE);
                    dockSeat.setAlpha(0.0f);
                    dockSeat.setClickable(false);
                    Launcher.iconScale = 1.0f;

                    //Update scroll
                    if (LauncherState.viewHolder != null && LauncherState.viewHolder.getPager() != null)
                        LauncherState.viewHolder.getPager().setPagingEnabled(false);
                }
            }
        });
        appsListController = new com.alvaria.archightech.launcher.pro.appslistview.AllAppsView(rootView, appContext, activity);
        appsListController.initialize();

        // Unlike the other pages, which pass null, the home layout here gets dockSeat and goes
        // into fragmentBase.
        fragmentBase.addView(Launcher.settings.getHomePageLayout(dockSeat));
    }

    private void registerPackageReceiver() {
        try {
            // Only the dock or side list page registers. onDestroy must use the same condition to
            // unregister. A failed register, for example with a null appContext, is only logged.
            appContext.registerReceiver(packageReceiver, packageFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Taken before setupContent, because AllAppsView is constructed with it.
        activity = getActivity();
        setupContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the page defaults to index 1.
        pageIndex = getArguments() != null ? getArguments().getInt("val") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must match what setupContent expects; the dock layout provides the views
        // setupDock looks up by id.
        if (Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_DOCK") && Launcher.settings.appListPageIndex == pageIndex) {
            rootView = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_default_dock, container, false);
        } else if (Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_SIDE") && Launcher.settings.appListPageIndex == pageIndex) {
            rootView = (RelativeLayout) inflater.inflate(
                    R.layout.app_list_layout, container, false);
        } else {
            rootView = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_zero, container, false);
        }

        appContext = container != null ? container.getContext() : null;

        return rootView;
    }

    @Override
    public void onDestroy() {

        // The condition is re-read from the current settings. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, which the catch only logs.
        if ((Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_DOCK") && Launcher.settings.appListPageIndex == pageIndex)
                || (Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_SIDE") && Launcher.settings.appListPageIndex == pageIndex)) {
            try {
                appContext.unregisterReceiver(packageReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean handleBackPressed() {
        // A visible dialog is handled before the search. It is cleared and hidden, and if its tag
        // marks the folder list, the pager is made visible again. Returning true marks the back
        // press as consumed.
        if (LauncherState.dialogContainer != null
                && LauncherState.dialogContainer.getVisibility() == View.VISIBLE) {
            LauncherState.dialogContainer.removeAllViews();
            LauncherState.dialogContainer.setVisibility(View.GONE);
            if(LauncherState.dialogContainer.getTag(R.string.TAG_WHICH_DIALOG) != null
                    && LauncherState.dialogContainer.getTag(R.string.TAG_WHICH_DIALOG).equals("DIALOG_FOLDER_LIST")) {
                if (LauncherState.viewHolder != null && LauncherState.viewHolder.getPager() != null)
                    LauncherState.viewHolder.getPager().setVisibility(View.VISIBLE);
            }
            return true;
        }
        // On a page without a controller this returns false even when the search is open, leaving
        // it to another page.
        if(LauncherState.isAppsSearchOpen) {
            if (appsListController != null) {
                appsListController.closeSearch();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        // This writes the static field, so it affects the receivers of every page.
        this.resumed = false;
        super.onPause();
    }

    @Override
    public boolean closeAppsListIfOpen() {
        if(LauncherState.isAppsSearchOpen) {
            if (appsListController != null) {
                appsListController.closeSearch();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        this.resumed = true;
        super.onResume();
        // On resume an open search is closed, and pending package flags are applied.
        if ((Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_DOCK") && Launcher.settings.appListPageIndex == pageIndex)
                || (Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_SIDE") && Launcher.settings.appListPageIndex == pageIndex)) {
            if(LauncherState.isAppsSearchOpen){
                if(appsListController != null) {
                    appsListController.closeSearch();
                }

            }
            // Reload the app list for package changes seen while this page was not resumed
            if (Launcher.preferences != null && Launcher.preferences.getBoolean("IS_PACKAGE_REMOVED", false)) {
                // When ignorePackageRemoved is set, only that flag is cleared and
                // IS_PACKAGE_REMOVED stays true, so the next resume reloads. The argument true
                // marks a removal, false an addition.
                if (!LauncherState.ignorePackageRemoved) {
                    Launcher.preferences.edit().putBoolean("IS_PACKAGE_REMOVED", false).apply();
                    appsListController.reloadIcons(true);
                } else {
                    LauncherState.ignorePackageRemoved = false;
                }
            }
            // Both flags can be set at once; the removal reload then runs first. Each flag is
            // cleared before its reload.
            if (Launcher.preferences != null && Launcher.preferences.getBoolean("IS_PACKAGE_ADDED", false)) {
                Launcher.preferences.edit().putBoolean("IS_PACKAGE_ADDED", false).apply();
                appsListController.reloadIcons(false);
            }


        }
    }

    /**
     * An instance field, so each registered page has its own receiver with its own pageIndex and
     * appsListController, while resumed is shared.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
                // A resumed dock or side page reloads at once and clears the removal flag; if
                // Launcher.preferences is null, nothing reloads and no flag is saved.
                if (resumed) {
                    if ((Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_DOCK") && Launcher.settings.appListPageIndex == pageIndex)
                            || (Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_SIDE") && Launcher.settings.appListPageIndex == pageIndex)) {
                        // Any removal reloads, not only one the launcher's own uninstall flagged.
                        if (Launcher.preferences != null) {
                            appsListController.reloadIcons(true);
                            Launcher.preferences.edit().putBoolean("IS_PACKAGE_REMOVED", false).apply();
                        }
                    }
                } else {
                    // Uses the broadcast's context rather than Launcher.preferences, so the flag
                    // is saved even when that field is null. onResume reads it on the next resume.
                    LauncherUtils.getLauncherPreferences(context).edit().putBoolean("IS_PACKAGE_REMOVED", true).apply();
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if (resumed) {
                    if ((Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_DOCK") && Launcher.settings.appListPageIndex == pageIndex)
                            || (Launcher.settings.getAppListType().equals("THEME_APP_LIST_TYPE_SIDE") && Launcher.settings.appListPageIndex == pageIndex)) {
                        // While resumed, an added package reloads at once. Otherwise the flag
                        // defers the reload to onResume.
                        appsListController.reloadIcons(false);
                    }
                } else {
                    // Saved through the broadcast's context like the removal flag, and read by
                    // onResume on the next resume.
                    LauncherUtils.getLauncherPreferences(context).edit().putBoolean("IS_PACKAGE_ADDED", true).apply();
                }
            }
        }
    };
}
