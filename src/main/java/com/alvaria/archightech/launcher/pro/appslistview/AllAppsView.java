/*
 * Runs an app drawer inside a given container. It loads the installed apps on a background task
 * and groups them by first character into sections. Those sections feed a list adapter and a
 * touchable letter index, and a filtered grid or list adapter is swapped in while the search field
 * is open. initialize must run first: it reads preferences, binds views, wires the search, gesture
 * and scroll listeners and starts the load, whose onPostExecute stores the result in apps and
 * calls applyLayoutType. The side index and the gesture detector both write scrollY and call
 * scrollToSection, which reads sectionKeys and whichever layoutManager is current. Reloading icons
 * rescans apps, may rewrite home tiles in LauncherState and the database, and then either rebuilds
 * the layout or recreates the activity.
 */
package com.alvaria.archightech.launcher.pro.appslistview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.utils.IconPackManager;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.utils.SettingsSheet;
import com.alvaria.archightech.launcher.pro.utils.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AllAppsView {
    /**
     * Read once from the shared view holder at construction and used for the search field, its
     * hint and the recent-apps heading.
     */
    private Typeface typeface;
    private Context context;
    private Activity activity;

    private RelativeLayout container;
    private LinearLayout sideIndex;
    private RecyclerView appList;
    private LinearLayout recentAppsLayout;
    private RelativeLayout loadingLayout;

    private List<AppInfo> recentApps = new ArrayList<>();
    /**
     * The drawer's current app list. Each task's onPostExecute replaces it as a whole, and
     * filtering, recent-app pruning and the side index all read from it.
     */
    private ArrayList<AppInfo> apps;
    /**
     * Reused on every keystroke: filterApps clears and refills it, then hands it to the search
     * adapter.
     */
    private ArrayList<AppInfo> searchResults = new ArrayList<>();

    /**
     * Rebuilt each time search opens, while the list adapter is rebuilt by applyLayoutType;
     * closeSearch puts the list adapter back on appList.
     */
    private AppGridAdapter searchAdapter;
    private AppListAdapter appAdapter;
    private RecentAppsAdapter recentAdapter;
    private RecyclerView recentList;
    /**
     * The manager currently attached to appList. scrollToSection scrolls this one, so each place
     * that swaps managers must also store the new one here.
     */
    private WrapContentGridLayoutManager layoutManager;

    private SharedPreferences prefs;
    private EditText searchEdit;
    private TextView searchHint;
    private ImageView searchIcon;
    private ImageView settingsIcon;
    private ImageView closeIcon;
    private ImageView gridIcon;
    private ImageView listIcon;

    /**
     * Insertion-ordered first-character keys. Their count sets how many equal slices the side
     * index height is split into.
     */
    private Set<String> sectionKeys;
    /**
     * One map per key, in the same order as sectionKeys, holding the first app position, the key
     * text and the apps grouped under it.
     */
    private List<HashMap<String, Object>> sections;
    private LinearLayout searchBackLayout;
    private LinearLayout settingsLayout;
    private GestureDetector gestureDetector;
    /**
     * A running total of gesture scroll deltas. It only gates whether a fling-style scroll
     * triggers scrollToSection.
     */
    private float scrollX;
    /**
     * Written both by the side index touch listener (as an absolute touch Y) and by the gesture
     * detector (as an accumulated delta); scrollToSection reads whichever wrote last.
     */
    private float scrollY;
    /**
     * Kept in a field so the same instance can be removed by closeSearch or by the next search
     * open.
     */
    private TextWatcher searchWatcher;

    /**
     * Only stores references and the typeface; no view is touched until initialize runs.
     */
    public AllAppsView(RelativeLayout container, Context context, Activity activity) {
        this.container = container;
        this.context = context;
        this.activity = activity;
        typeface = LauncherState.viewHolder.getTypeface();
        apps = new ArrayList<>();
    }

    /**
     * Does a case-insensitive substring match over apps and attaches the search adapter. For
     * example, "cal" matches "Calculator" and "Local", so both go to the adapter in their order
     * within apps.
     */
    private void filterApps(String text, ArrayList<AppInfo> searchResults, RecyclerView appRecyclerView, AppGridAdapter adapter) {
        // Cleared even when the query is null or empty, so an empty query leaves the search
        // adapter with no results.
        searchResults.clear();
        if (text != null && !text.isEmpty()) {
            for (int i = 0; i < apps.size(); i++) {
                AppInfo appInfo = apps.get(i);
                if (appInfo.getAppName().toLowerCase()
                        .contains(text.toLowerCase())) {
                    searchResults.add(appInfo);
                }
            }
        }
        // Setting the adapter on every call replaces whatever appList held, including the
        // sectioned list adapter.
        adapter.setSearchResults(searchResults);
        appRecyclerView.setAdapter(adapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void buildSideIndex(final List<AppInfo> appItems) {
        sectionKeys = new LinkedHashSet<>();
        sections = new LinkedList<HashMap<String, Object>>();
        // Matches exactly one digit, so any name starting with a digit falls under the shared "#"
        // key.
        Pattern p = Pattern.compile("[0-9]");
        if (appItems != null) {
            List<AppInfo> sectionApps = null;
            for (int position = 0, sectionIndex = 0; position < appItems.size(); position++) {
                AppInfo item = appItems.get(position);
                String alphabet;
                // The key is the uppercased first character, or "." for an empty name. For example
                // "alarm" and "Alpha" both give "A", and "7 Days" becomes "#" below.
                if (!item.getAppName().isEmpty()) {
                    alphabet = item.getAppName().substring(0, 1).toUpperCase();
                } else {
                    alphabet = ".";
                }
                Matcher matcher = p.matcher(alphabet);
                if (matcher.matches()) {
                    alphabet = "#";
                }
                // add returns false for a key already seen, so only the first app with a new key
                // opens a section.
                if (sectionKeys.add(alphabet)) {
                    sectionApps = new ArrayList<AppInfo>();
                    HashMap<String, Object> section = new HashMap<String, Object>();
                    // The position of the section's first app within appItems, not within the
                    // section list.
                    section.put("ALPHABET_SECTION_INDEX", position);
                    section.put("SECTION_ALPHABET", alphabet);
                    section.put("SECTION_LIST", sectionApps);
                    // sectionIndex always equals the current size here, so this appends to the
                    // end.
                    sections.add(sectionIndex++, section);
                }
                // An app whose key was already seen goes into the most recently opened section's
                // list. That list matches the app's own key only when appItems is grouped by first
                // letter.
                if (sectionApps != null) {
                    sectionApps.add(item);
                }
            }
        }

        // Cleared first so repeated calls from applyLayoutType do not stack old letters.
        sideIndex.removeAllViews();
        for (int i = 0; i < sections.size(); i++) {
            TextView tv = new TextView(context);
            tv.setText(String.valueOf(sections.get(i).get("SECTION_ALPHABET")));
            tv.setGravity(Gravity.CENTER);
            LauncherUtils.styleTextView(tv, 11, LauncherState.viewHolder.getFontSize(), LauncherState.viewHolder.getFontColor(), LauncherState.viewHolder.getTypeface(), Typeface.NORMAL);
            // Overrides the font color that styleTextView just applied, so index letters are
            // always white.
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.setClickable(false);
            // Weight 1 gives every letter the same height. scrollToSection relies on this when it
            // maps a touch Y to a section by dividing the index height evenly.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            tv.setLayoutParams(lp);
            sideIndex.addView(tv);
        }

        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops the parent from taking over a vertical drag along the index;
                        // ACTION_UP hands interception back.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // The touch Y is relative to the index view, so a drag along it selects the
                // section under the finger on every event, including moves.
                v.onTouchEvent(event);
                scrollY = event.getY();
                scrollToSection();
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupGestures() {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            public boolean onDown(MotionEvent event) {
                // Returning true on down is what lets the detector go on to receive the scroll
                // events of the same gesture.
                return true;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Distances are subtracted, so dragging right and down makes both totals grow.
                scrollX -= distanceX;
                scrollY -= distanceY;

                // Jumps to a section only while both totals stay non-negative. A drag that has
                // gone net left or up does nothing.
                if (scrollX >= 0 && scrollY >= 0) {
                    scrollToSection();
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });


        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The view's own handling runs too, so the page's long click still fires.
                v.onTouchEvent(event);
                // The detector's answer decides whether the container consumes the event.
                return gestureDetector.onTouchEvent(event);

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        LinearLayout allAppsSearchLayout = container.findViewById(R.id.allAppsSearchLay);
        // With a screen width of 1080, the bar is 135 high, the search and close icons are
        // 135*90/100 = 121, and their padding is 121*30/100 = 36.
        int searchLayoutHeight = LauncherState.viewHolder.getScreenWidth() / 8;
        allAppsSearchLayout.getLayoutParams().height = searchLayoutHeight;

        searchBackLayout = container.findViewById(R.id.searchViewBack);
        // At a width of 1080 this is 900 minus four units, and the height is 1080/10 = 108.
        searchBackLayout.getLayoutParams().width=(LauncherState.viewHolder.getScreenWidth()*5/6)-(LauncherState.viewHolder.getUnit()*4);
        searchBackLayout.getLayoutParams().height=(LauncherState.viewHolder.getScreenWidth()/10);
        // The "4D" prefix is joined in front of the theme color string to form the fill color
        // passed to the background helper.
        LauncherUtils.setRoundedGroupBackground(searchBackLayout,"4D"+LauncherState.viewHolder.getThemeColor(), LauncherState.viewHolder.getThemeColor(), LauncherState.viewHolder.getUnit() / 5, 50);
        searchIcon = container.findViewById(R.id.searchIv);
        int searchIconSize = searchLayoutHeight * 90 / 100;
        searchIcon.getLayoutParams().width = searchIconSize;
        searchIcon.getLayoutParams().height = searchIconSize;
        searchIcon.setColorFilter(Color.parseColor("#FFFFFF"));
        int searchIconPadding = searchIconSize * 30 / 100;
        searchIcon.setPadding(searchIconPadding, searchIconPadding, searchIconPadding, searchIconPadding);

        closeIcon = container.findViewById(R.id.imageViewClose);
        closeIcon.getLayoutParams().width = searchIconSize;
        closeIcon.getLayoutParams().height = searchIconSize;
        closeIcon.setPadding(searchIconPadding, searchIconPadding, searchIconPadding, searchIconPadding);
        closeIcon.setColorFilter(Color.parseColor("#FFFFFF"));

        settingsLayout = container.findViewById(R.id.settingBgLay);
        settingsLayout.getLayoutParams().width = LauncherState.viewHolder.getScreenWidth() / 4;


        int allAppsLayoutIconWidth = LauncherState.viewHolder.getScreenWidth() / 12;

        gridIcon = container.findViewById(R.id.grid_icon_iv);
        gridIcon.getLayoutParams().width = allAppsLayoutIconWidth;
        listIcon = container.findViewById(R.id.list_icon_iv);
        listIcon.getLayoutParams().width = allAppsLayoutIconWidth;
        settingsIcon = container.findViewById(R.id.setting_icon_iv);
        settingsIcon.getLayoutParams().width = allAppsLayoutIconWidth;
        // When the theme color holds six hex digits, the "66" prefix is the alpha byte of a
        // #AARRGGBB string, giving the dimmed tint; applyLayoutType uses the same tint for the
        // unselected layout icon.
        settingsIcon.setColorFilter(Color.parseColor("#66" + LauncherState.viewHolder.getThemeColor()));
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the settings sheet and, at once, starts an icon reload in non-settings
                // mode, with its loading overlay.
                SettingsSheet newSheet = SettingsSheet.getInstance();
                newSheet.prepare();
                newSheet.show();
                reloadIcons(false);
            }
        });
        gridIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the choice first, because applyLayoutType reads the preference to pick
                // the adapter type and icon tints.
                prefs.edit().putString("LIST_SELECTED_TYPE", "GRID_TYPE").apply();
                applyLayoutType();
            }
        });
        listIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putString("LIST_SELECTED_TYPE", "LIST_TYPE").apply();
                applyLayoutType();
            }
        });

        searchEdit = container.findViewById(R.id.appsearchEt);
        searchEdit.setVisibility(View.GONE);
        searchEdit.setTypeface(typeface);

        searchHint = container.findViewById(R.id.appsearchTV);
        searchHint.setTypeface(typeface);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is reported as handled, which consumes it; the query
                // itself is applied by the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                }
                return handled;
            }
        });
        AllAppsSearchLayout.setSearchActivity(activity);

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearch();
            }
        });

        // Opens search: it hides the index and settings strip, refreshes the recent-apps strip,
        // builds a search adapter for the stored layout type, attaches a fresh watcher and raises
        // the keyboard.
        searchBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sideIndex.setVisibility(View.GONE);
                settingsLayout.setVisibility(View.GONE);

                recentAppsLayout.setVisibility(View.VISIBLE);
                loadRecentApps();
                // loadRecentApps replaces the list object, so the new one must be handed to the
                // adapter before notifying it.
                recentAdapter.setRecentApps(recentApps);
                recentAdapter.notifyDataSetChanged();

                // Looks up the field inside the tapped view's own subtree and stores that result
                // in searchEdit.
                searchEdit = view.findViewById(R.id.appsearchEt);
                searchEdit.setVisibility(View.VISIBLE);

                // A missing preference counts as grid. Grid uses four columns and list uses one,
                // and both adapters start from the full apps list.
                if(prefs.getString("LIST_SELECTED_TYPE", "GRID_TYPE").equals("GRID_TYPE")){
                    layoutManager=new WrapContentGridLayoutManager(context,4);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    appList.setLayoutManager(layoutManager);
                    searchAdapter = new AppGridAdapter(context, activity, apps, LauncherState.viewHolder.getScreenWidth(), LauncherState.viewHolder.getThemeColor(), prefs, LauncherState.viewHolder.getTypeface(), "GRID_TYPE", LauncherState.viewHolder.getShapeNumber(),LauncherState.viewHolder.getFontSize(),LauncherState.viewHolder.getShapeWidth(),LauncherState.viewHolder.getImgWidth(),LauncherState.viewHolder.getUnit(),LauncherState.viewHolder.getShapeColor(),LauncherState.viewHolder.getFontColor(),LauncherState.viewHolder.getFontSize());

                }else if(prefs.getString("LIST_SELECTED_TYPE", "LIST_TYPE").equals("LIST_TYPE")){
                    layoutManager=new WrapContentGridLayoutManager(context,1);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    appList.setLayoutManager(layoutManager);
                    searchAdapter = new AppGridAdapter(context, activity, apps, LauncherState.viewHolder.getScreenWidth(), LauncherState.viewHolder.getThemeColor(), prefs, LauncherState.viewHolder.getTypeface(), "LIST_TYPE", LauncherState.viewHolder.getShapeNumber(),LauncherState.viewHolder.getFontSize(),LauncherState.viewHolder.getShapeWidth(),LauncherState.viewHolder.getImgWidth(),LauncherState.viewHolder.getUnit(),LauncherState.viewHolder.getShapeColor(),LauncherState.viewHolder.getFontColor(),LauncherState.viewHolder.getFontSize());
                }

                // A watcher from an earlier tap is removed, so closeSearch detaches the only one.
                if (searchWatcher != null) {
                    searchEdit.removeTextChangedListener(searchWatcher);
                }
                // On each change it toggles between the recent strip and results, then filters.
                // Filtering waits until appList has an adapter and apps is non-empty, so nothing
                // is filtered before the first load finishes.
                searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence text, int start, int before, int count) {
                        // Any non-empty text shows the close icon and hides the recent strip;
                        // empty text shows the strip again and reloads it from the database.
                        if (text != null && (!text.toString().isEmpty() || !text.toString().equals(""))) {
                            closeIcon.setVisibility(View.VISIBLE);
                            recentAppsLayout.setVisibility(View.GONE);
                        } else {
                            closeIcon.setVisibility(View.GONE);
                            recentAppsLayout.setVisibility(View.VISIBLE);
                            loadRecentApps();
                            recentAdapter.setRecentApps(recentApps);
                        }
                        if (text != null && appList.getAdapter() != null && apps != null && apps.size() > 0) {
                            filterApps(text.toString(), searchResults, appList, searchAdapter);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                searchEdit.addTextChangedListener(searchWatcher);
                searchHint.setVisibility(View.GONE);
                // This runs after the watcher is attached, so the watcher fires with empty text:
                // the recent strip reloads and filterApps puts an empty search adapter on appList.
                searchEdit.setText("");
                searchEdit.requestFocus();
                searchIcon.setImageResource(R.drawable.arrow_back);

                InputMethodManager imgr = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imgr != null)
                    imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                // A shared flag that records search as open; closeSearch sets it back.
                LauncherState.isAppsSearchOpen=true;
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the watcher, which brings back the recent strip
                // and empties the results, while search stays open.
                searchEdit.setText("");
                searchEdit.requestFocus();
            }
        });
    }


    /**
     * Posts the recreate on the current thread's looper after a 5 ms delay instead of recreating
     * inside the caller.
     */
    private void restartActivity() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.recreate();
            }
        }, 5);
    }

    /**
     * Rebuilds the sections from apps and attaches a new sectioned adapter of the stored type,
     * tinting the chosen layout icon fully and the other one dimmed.
     */
    private void applyLayoutType() {
        buildSideIndex(apps);
        // Layout is suppressed while the manager and adapter are swapped, and the trailing call
        // lifts it again.
        appList.suppressLayout(true);
        // A missing preference counts as grid. A stored value other than the two names matches
        // neither branch, so the adapter and tints stay as they were.
        if (prefs.getString("LIST_SELECTED_TYPE", "GRID_TYPE").equals("GRID_TYPE")) {
            // Both branches use a one-column manager and differ only in the type string given to
            // the adapter.
            layoutManager = new WrapContentGridLayoutManager(context, 1);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            appList.setLayoutManager(layoutManager);
            appAdapter = new AppListAdapter(context, activity, sections, LauncherState.viewHolder.getScreenWidth(), LauncherState.viewHolder.getThemeColor(), prefs, LauncherState.viewHolder.getTypeface(), "GRID_TYPE", LauncherState.viewHolder.getShapeNumber(),LauncherState.viewHolder.getFontSize(),LauncherState.viewHolder.getShapeWidth(),LauncherState.viewHolder.getImgWidth(),LauncherState.viewHolder.getUnit(),LauncherState.viewHolder.getShapeColor(),LauncherState.viewHolder.getFontColor(),LauncherState.viewHolder.getFontSize());
            appList.setAdapter(appAdapter);

            gridIcon.setColorFilter(Color.parseColor("#" + LauncherState.viewHolder.getThemeColor()));
            listIcon.setColorFilter(Color.parseColor("#66" + LauncherState.viewHolder.getThemeColor()));
        } else if (prefs.getString("LIST_SELECTED_TYPE", "LIST_TYPE").equals("LIST_TYPE")) {
            layoutManager = new WrapContentGridLayoutManager(context, 1);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            appList.setLayoutManager(layoutManager);
            appAdapter = new AppListAdapter(context, activity, sections, LauncherState.viewHolder.getScreenWidth(), LauncherState.viewHolder.getThemeColor(), prefs, LauncherState.viewHolder.getTypeface(), "LIST_TYPE",LauncherState.viewHolder.getShapeNumber(),LauncherState.viewHolder.getFontSize(),LauncherState.viewHolder.getShapeWidth(),LauncherState.viewHolder.getImgWidth(),LauncherState.viewHolder.getUnit(),LauncherState.viewHolder.getShapeColor(),LauncherState.viewHolder.getFontColor(),LauncherState.viewHolder.getFontSize());
            appList.setAdapter(appAdapter);

            listIcon.setColorFilter(Color.parseColor("#" + LauncherState.viewHolder.getThemeColor()));
            gridIcon.setColorFilter(Color.parseColor("#66" + LauncherState.viewHolder.getThemeColor()));

        }
        appList.suppressLayout(false);
    }

    private void scrollToSection() {
        // Splits the index height evenly across the keys. For example, a height of 520 with 26
        // keys gives 20 per section, so scrollY 130 selects index 6.
        double sectionHeight = (double) sideIndex.getHeight() / sectionKeys.size();
        int sectionIndex = (int) ((double) scrollY / sectionHeight);
        // With no keys the section height is infinite or not a number, the index comes out as 0
        // and fails the upper bound, so nothing scrolls.
        if (sectionIndex >= 0 && sectionIndex < sectionKeys.size()) {
            layoutManager.scrollToPositionWithOffset(sectionIndex, 0);
        }
    }

    /**
     * Replaces the recentApps reference, so any adapter holding the previous list keeps stale data;
     * each caller hands the new list on through setRecentApps right after this call.
     */
    private void loadRecentApps() {
        recentApps = new ArrayList<AppInfo>();
        AppDatabase db = new AppDatabase(context);
        db.open();
        recentApps=db.getRecentApps(context);
        db.close();
        // Once the drawer list is loaded, recent apps since hidden or uninstalled are left out.
        if (apps != null && apps.size() > 0) {
            Set<String> shownKeys = new HashSet<>();
            for (AppInfo app : apps) {
                // An app is matched on the pair of activity and package name, not on package name
                // alone.
                shownKeys.add(app.getActivityName() + "##" + app.getPackageName());
            }
            List<AppInfo> shownRecentApps = new ArrayList<>();
            for (AppInfo recent : recentApps) {
                if (shownKeys.contains(recent.getActivityName() + "##" + recent.getPackageName())) {
                    shownRecentApps.add(recent);
                }
            }
            recentApps = shownRecentApps;
        }
    }

    /**
     * Restores the browsing state. It shows the index and settings strip, empties and hides the
     * field, hides the keyboard if the shared flag says it is visible, and puts the sectioned
     * adapter back on a one-column manager.
     */
    public void closeSearch(){
        settingsLayout.setVisibility(View.VISIBLE);
        sideIndex.setVisibility(View.VISIBLE);
        recentAppsLayout.setVisibility(View.GONE);

        if (searchWatcher != null) {
            // The watcher is removed before the text is cleared, so clearing does not re-filter or
            // reopen the recent strip.
            searchEdit.removeTextChangedListener(searchWatcher);
        }
        if (searchEdit.length() > 0) {
            searchEdit.getText().clear();
        }

        if (searchEdit.length() > 0) {
            // A second clear that runs only if text is still there after the first one;
            // TextKeyListener.clear also resets pending key state.
            TextKeyListener.clear(searchEdit.getText());
        }

        searchEdit.clearFocus();
        searchEdit.setVisibility(View.GONE);
        searchHint.setVisibility(View.VISIBLE);
        searchIcon.setImageResource(R.drawable.search);
        closeIcon.setVisibility(View.GONE);
        if (LauncherState.keyboardVisible) {
            InputMethodManager imgrClose = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imgrClose != null) {
                imgrClose.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        }
        layoutManager = new WrapContentGridLayoutManager(context, 1);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        appList.setLayoutManager(layoutManager);
        // The one-column manager matches both layout types, since applyLayoutType also builds
        // every sectioned adapter on one column.
        appList.setAdapter(appAdapter);
        LauncherState.isAppsSearchOpen=false;
    }

    /**
     * The entry point; call it once after construction. It reads preferences, adds a hidden
     * loading overlay, wires the views, builds the recent-apps grid and starts the background app
     * load.
     */
    public void initialize() {
        // Read before setupViews because its click handlers and the search-open path read prefs.
        prefs = LauncherUtils.getLauncherPreferences(context);

        loadingLayout = LauncherUtils.createLoadingLayout(context, LauncherState.viewHolder.getScreenWidth(), LauncherState.viewHolder.getUnit(), context.getResources().getString(R.string.please_wait), "#80000000", "#FFFFFF");
        container.addView(loadingLayout);
        loadingLayout.setVisibility(View.GONE);

        setupViews();

        this.sideIndex = container.findViewById(R.id.sideIndex);
        this.appList = container.findViewById(R.id.app_list_recycler_view);
        // With no item animator, adapter and manager swaps redraw without running item animations.
        appList.setItemAnimator(null);

        recentAppsLayout=container.findViewById(R.id.recentApps);
        recentAppsLayout.setVisibility(View.GONE);

        TextView recentAppsHint = container.findViewById(R.id.recentAppsTV);
        recentAppsHint.setTypeface(typeface);

        // The recent-apps grid is built in code and added under the heading inside
        // recentAppsLayout.
        recentList = new RecyclerView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recentList.setLayoutParams(lp);
        recentAppsLayout.addView(recentList);

        // This local variable shadows the field, so the field keeps pointing at appList's manager
        // for scrollToSection.
        LinearLayoutManager layoutManager=new WrapContentGridLayoutManager(context,4);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recentList.setLayoutManager(layoutManager);

        // Loaded before the adapter is made, so the adapter starts with the current list. apps is
        // still empty here, so the recents are not yet pruned against it.
        loadRecentApps();

        recentAdapter=new RecentAppsAdapter(context, activity, recentApps, LauncherState.viewHolder.getScreenWidth(), LauncherState.viewHolder.getThemeColor(), prefs, LauncherState.viewHolder.getTypeface(), "LIST_TYPE",LauncherState.viewHolder.getShapeNumber(),LauncherState.viewHolder.getFontSize(),LauncherState.viewHolder.getShapeWidth(),LauncherState.viewHolder.getImgWidth(),LauncherState.viewHolder.getUnit(),LauncherState.viewHolder.getShapeColor(),LauncherState.viewHolder.getFontColor(),LauncherState.viewHolder.getFontSize());
        recentList.setAdapter(recentAdapter);

        setupGestures();

        appList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag on the list hides the keyboard, but only while the shared flag
                // says it is shown.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if(LauncherState.keyboardVisible) {
                        InputMethodManager imgrClose = (InputMethodManager) activity.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (imgrClose != null) {
                            imgrClose.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                        }
                    }
                }
            }
        });

        // The drawer stays empty behind the loading overlay until this task's onPostExecute fills
        // apps and builds the layout.
        new AppsLoadTask().execute();
    }

    public void reloadIcons(boolean isFromSettings) {
        // The flag is cleared before the task starts, so other readers of LauncherState can see
        // that icons are being reloaded.
        LauncherState.iconsReady=false;
        new IconPackApplyTask(isFromSettings).execute();
    }

    /**
     * Rescans apps and checks that the chosen icon pack still exists. When it runs from settings,
     * or the pack is missing, it prunes stale recent apps and rewrites home tiles whose app is
     * gone.
     */
    private class IconPackApplyTask extends AsyncTask<String, Void, String> {

        boolean isFromSettings;

        /**
         * Per-task result flag, set only after tiles are saved, that picks a restart over a layout
         * rebuild.
         */
        boolean iconPackApplied = false;

        // Filled off the UI thread; onPostExecute hands it to apps, which the search reads meanwhile.
        ArrayList<AppInfo> loadedApps = new ArrayList<>();

        IconPackApplyTask(boolean isFromSettings) {
            this.isFromSettings = isFromSettings;
        }

        @Override
        protected String doInBackground(String... params) {
            // When no pack is stored, the value defaults to the launcher's own package name, which
            // is treated as the built-in icons below.
            String iconPackSelected = prefs.getString("ICON_PACKAGE", "com.alvaria.archightech.launcher.pro");

            IconPackManager iPackManager = new IconPackManager();
            HashMap<String, IconPackManager.AppIconCache> iconPackResourcesMap = iPackManager.getIconPacks(context, true);
            Iterator entries = iconPackResourcesMap.entrySet().iterator();
            boolean isPackMissing = false;

            // The launcher's own package and "SYSTEM" never count as missing; any other value must
            // match an installed pack.
            if (iconPackSelected.equals("com.alvaria.archightech.launcher.pro") || "SYSTEM".equals(iconPackSelected)) {
                isPackMissing = false;
            } else {
                if (iconPackResourcesMap.size() == 0) {
                    isPackMissing = true;
                } else {
                    isPackMissing = true;
                    while (entries.hasNext()) {
                        Map.Entry thisEntry = (Map.Entry) entries.next();
                        String key = (String) thisEntry.getKey();
                        // Keys have the form "package##rest", and only the part before the first
                        // "##" is compared, ignoring case. For example "pkg##Label" gives "pkg".
                        String thisPackPackage = key.split("##", 2)[0];
                        if (thisPackPackage.toLowerCase().equals(iconPackSelected.toLowerCase())) {
                            isPackMissing = false;
                            break;
                        }
                    }
                }
            }
            // fall back to the default icons when the selected pack is no longer installed
            if (isPackMissing) {
                IconPackManager.AppIconCache.enabled = false;
                prefs.edit().putString("ICON_PACKAGE", "com.alvaria.archightech.launcher.pro").apply();
            }

            HashSet<String> installedKeys = new HashSet<>();
            // Fills loadedApps and a set of "activity##package" keys. Keys are compared against
            // recent apps and home tiles below.
            LauncherUtils.loadAppsAndInstalledKeys(context, loadedApps, installedKeys);
            // An empty scan skips every cleanup, so home tiles are never rewritten from an empty
            // app list.
            if (loadedApps != null && loadedApps.size() > 0) {
                if (isFromSettings || isPackMissing) {
                    List<HashMap<String, String>> list = new ArrayList<>();
                    boolean uninstalledItem=false;
                    Set<String> uninstalledPkgs=new HashSet<>();
                    // Read afresh: the strip's list is only reloaded when search opens.
                    AppDatabase recentDb = new AppDatabase(context);
                    recentDb.open();
                    List<AppInfo> storedRecentApps = recentDb.getRecentApps(context);
                    recentDb.close();
                    // Recent entries whose activity and package pair is not installed are
                    // collected by package name only.
                    for (int index = 0; index < storedRecentApps.size(); index++) {
                        if (!installedKeys.contains(storedRecentApps.get(index).getActivityName() + "##" + storedRecentApps.get(index).getPackageName())) {
                            uninstalledItem=true;
                            uninstalledPkgs.add(storedRecentApps.get(index).getPackageName());
                        }
                    }
                    if(uninstalledItem){
                        AppDatabase db = new AppDatabase(context);
                        db.open();
                        for (String uninstalledPkg : uninstalledPkgs) {
                            // Deletes by package, so every stored row for that package goes, not
                            // just the stale activity.
                            db.deleteApp(uninstalledPkg);
                        }
                        db.close();
                    }
                    // Queues each home tile, or folder child, whose app key is not installed. App
                    // tiles store their own index in both INDEX and TILE_NO; folder children store
                    // their child index in INDEX and the folder's tile in TILE_NO.
                    for (int i = 0; i < LauncherState.apps.size(); i++) {
                        if (LauncherState.apps.get(i).getIconType().equals(LauncherState.TILE_TYPE_APP)) {
                            if (!installedKeys.contains(LauncherState.apps.get(i).getAppKey())) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("ICON_TYPE", LauncherState.TILE_TYPE_APP);
                                map.put("INDEX", String.valueOf(i));
                                map.put("TILE_NO", String.valueOf(i));
                                list.add(map);
                            }
                        } else if (LauncherState.apps.get(i).getIconType().equals(LauncherState.TILE_TYPE_FOLDER)) {
                            List<com.alvaria.archightech.launcher.pro.model.AppInfo> appInfoList = LauncherState.apps.get(i).getFolderList();
                            for (int j = 0; j < appInfoList.size(); j++) {
                                if ("ADD".equals(appInfoList.get(j).getIconType())) {
                                    // Placeholder "ADD" children are taken out of the folder list
                                    // in place during this scan.
                                    appInfoList.remove(j);
                                } else {
                                    if (!installedKeys.contains(appInfoList.get(j).getAppKey())) {
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("ICON_TYPE", LauncherState.TILE_TYPE_FOLDER);
                                        map.put("INDEX", String.valueOf(j));
                                        map.put("TILE_NO", String.valueOf(i));
                                        list.add(map);
                                    }
                                }
                            }
                        }
                    }
                    // Cleared once the scan is done, since the key set is no longer read.
                    installedKeys.clear();

                    if (list.size() > 0 || isPackMissing) {

                        // Every queued tile or folder child is replaced with the first entry of
                        // loadedApps.
                        String label = loadedApps.get(0).getAppName();
                        String pkg = loadedApps.get(0).getPackageName();
                        String name = loadedApps.get(0).getActivityName();
                        for (int index = 0; index < list.size(); index++) {
                            // For example {app, INDEX 3, TILE_NO 3} replaces home tile 3, and
                            // {folder, INDEX 2, TILE_NO 5} replaces child 2 of the folder at tile
                            // 5.
                            int tileNo = Integer.parseInt(list.get(index).get("TILE_NO"));
                            if (LauncherState.TILE_TYPE_APP.equals(list.get(index).get("ICON_TYPE"))) {
                                com.alvaria.archightech.launcher.pro.model.AppInfo appInfo = new com.alvaria.archightech.launcher.pro.model.AppInfo(tileNo, label, pkg, name, LauncherState.TILE_TYPE_APP, "", null);
                                LauncherState.apps.set(tileNo, appInfo);
                            } else if (LauncherState.TILE_TYPE_FOLDER.equals(list.get(index).get("ICON_TYPE"))) {
                                // A replacement folder child keeps the folder's icon key, while a
                                // replaced app tile gets an empty one.
                                com.alvaria.archightech.launcher.pro.model.AppInfo appInfo = new com.alvaria.archightech.launcher.pro.model.AppInfo(Integer.parseInt(list.get(index).get("INDEX")), label, pkg, name, LauncherState.TILE_TYPE_APP, LauncherState.apps.get(tileNo).getIconKey(), null);
                                LauncherState.apps.get(tileNo).getFolderList().set(Integer.parseInt(list.get(index).get("INDEX")), appInfo);
                            }
                        }

                        AppDatabase db = new AppDatabase(context);
                        db.open();
                        // All tiles are saved together, and iconPackApplied makes onPostExecute
                        // restart the activity so the home screen picks them up.
                        db.saveTiles(LauncherState.apps);
                        db.close();
                        iconPackApplied = true;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // apps is replaced even when the activity is about to be recreated.
            apps = loadedApps;
            if (iconPackApplied) {
                // Reset so this task instance carries no stale flag.
                iconPackApplied = false;
                loadingLayout.setVisibility(View.GONE);
                restartActivity();
            } else {
                applyLayoutType();
                loadingLayout.setVisibility(View.GONE);
            }
            // Lifts the suppression that onPreExecute set; applyLayoutType also suppresses and
            // releases layout on its own.
            appList.suppressLayout(false);

        }

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            // Suppressed while apps is being rebuilt, so appList does not lay out during the
            // reload.
            appList.suppressLayout(true);
        }
    }

    /**
     * The first app load started by initialize. Unlike the icon task, it only fills apps and
     * builds the layout, with no tile or database cleanup.
     */
    private class AppsLoadTask extends AsyncTask<String, Void, String> {
        ArrayList<AppInfo> loadedApps = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            // Fills a list of its own on the background thread; onPostExecute hands it to apps
            // before applyLayoutType reads it.
            LauncherUtils.loadAllApps(context, loadedApps);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            apps = loadedApps;
            loadingLayout.setVisibility(View.GONE);
            // Replaces the system bar colors that onPreExecute set for the loading overlay before
            // the drawer is laid out.
            LauncherUtils.setSystemBarColors(activity, "00000000", "02000000");
            applyLayoutType();
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            // Gives the system bars the colors used while the loading overlay is shown.
            LauncherUtils.setSystemBarColors(activity, "80000000", "80000000");
        }
    }
}
