/*
 * Shows the installed apps as a searchable grid or list, with an alphabet side index for jumping
 * to sections. onCreate reads colors, the font and icon sizes from shared preferences, wires the
 * search bar and touch handlers, then starts AppLoadTask. That task fills allApps off the main
 * thread, and on completion setupAppList creates the adapter and buildSectionIndex builds the
 * index. Touches and drags update touchX and touchY, and scrollToSection maps touchY to a section
 * entry and scrolls to it. Search swaps the adapter's list for name matches through a TextWatcher,
 * and exitSearch restores the full list on back, pause or destroy while search is active.
 */
package com.alvaria.archightech.launcher.pro.bindappactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.appslistview.AppInfo;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.utils.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class BindAppActivity extends AppCompatActivity {
    private SharedPreferences prefs;

    /**
     * These are static, so each new instance's onCreate overwrites the values every instance sees;
     * onCreate sets them before any view setup reads them.
     */
    private static String themeColor, fontColor, iconShapeColor;
    /**
     * These are pixel sizes that onCreate derives from the screen width and percentage
     * preferences, and they are passed unchanged to BindAppAdapter.
     */
    int iconShapeWidth, iconShapeHeight, iconImgWidth, iconImgHeight, iconShapeNumber;
    private static int screenWidth, margin;
    /**
     * This is the last touch position used to pick a section; a direct touch on sideIndex sets it,
     * and drag distances from the gesture detector shift it.
     */
    private float touchY;

    private LinearLayout sideIndex;
    private RelativeLayout slidingLayout;
    private TextView sectionLabel;
    private EditText searchEditText;
    private ImageView searchIcon, closeIcon;
    /**
     * Holds the distinct first letters in list order; its size is the number of equal slices that
     * scrollToSection divides sideIndex into.
     */
    private Set<String> sectionSet;
    private WrapContentGridLayoutManager layoutManager;
    private TextWatcher searchWatcher;
    private Activity activity;
    private Context context;

    private static Typeface typeface;
    private int fontSize;
    private float touchX;
    /**
     * allApps is replaced with a new list in onPreExecute, while filteredApps is one reused list
     * that filterApps clears and refills on each query.
     */
    private ArrayList<AppInfo> allApps, filteredApps = new ArrayList<>();
    private RecyclerView recyclerView;
    private BindAppAdapter adapter;
    private TextView searchTitle;
    private InputMethodManager inputMethodManager;
    private GestureDetector gestureDetector;
    /**
     * Holds one map per section, with the adapter position of the first app carrying that letter
     * and the letter itself, in the same order as the sideIndex children.
     */
    private List<HashMap<String, Object>> sectionEntries;
    /**
     * Kept current by the global layout listener in onCreate and checked before each hide toggle,
     * so the toggle is only sent while the keyboard is showing.
     */
    private boolean keyboardVisible = false;
    /**
     * True from a tap on the search box until exitSearch runs; onPause, onDestroy and
     * onBackPressed use it to decide whether to restore the list.
     */
    private boolean searchActive = false;

    @Override
    protected void onPause() {
        // Leaving the screen during a search restores the full list and hides the keyboard, so the
        // activity does not come back half in search mode.
        if (searchActive) exitSearch();
        super.onPause();
    }

    /**
     * Filters application list based on user search query.
     * @param query User input string
     * @param filteredApps Target list for filtered results
     * @param recyclerView RecyclerView to update
     * @param adapter Adapter to refresh data
     */
    private void filterApps(String query, ArrayList<AppInfo> filteredApps, RecyclerView recyclerView, BindAppAdapter adapter) {
        // The list is cleared first, so each call shows only the matches for the current query.
        filteredApps.clear();
        // A null or empty query adds nothing, so an emptied field shows no apps at all until
        // search is exited.
        if (query != null && !query.isEmpty()) {
            for (int i = 0; i < allApps.size(); i++) {
                final AppInfo appInfo = allApps.get(i);
                // Matching ignores case and finds the query anywhere in the name, so "ma" matches
                // both "Maps" and "Camera".
                if (appInfo.getAppName().toLowerCase().contains(query.toLowerCase())) filteredApps.add(appInfo);
            }
        }
        adapter.updateAppList(filteredApps);
        // Setting the same adapter again makes the RecyclerView drop its current views and bind
        // them afresh for the new list.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the fast-scroll alphabet index (A, B, C...).
     * @param appList Sorted list of all applications
     */
    @SuppressLint("ClickableViewAccessibility")
    private void buildSectionIndex(List<AppInfo> appList) {
        // Fresh collections on each call, so a rebuild replaces the previous index instead of
        // adding to it.
        sectionSet = new LinkedHashSet<>();
        sectionEntries = new LinkedList<>();
        int i, sectionIndex = 0;
        final Pattern pattern = Pattern.compile("[0-9]");
        if (appList != null) {
            for (i = 0; i < appList.size(); i++) {
                String letter;
                final AppInfo appInfo = appList.get(i);
                // Uses the uppercased first character; an app with an empty name is filed under
                // ".".
                if (!appInfo.getAppName().isEmpty()) letter = appInfo.getAppName().substring(0, 1).toUpperCase();
                else letter = ".";
                // The pattern matches a single digit, so all names starting with a digit share one
                // "#" section; for "3D Maze", "7-Zip", "Alarm" the sections are "#" at 0 and "A"
                // at 2.
                if (pattern.matcher(letter).matches()) letter = "#";
                // add returns false for a letter already seen, so only the first app of each
                // letter is recorded; a letter that reappears later in the list gets no second
                // entry.
                if (sectionSet.add(letter)) {
                    final HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("ALPHABET_SECTION_INDEX", i);
                    hashMap.put("SECTION_ALPHABET", letter);
                    // Because sectionIndex always equals the current size, this appends. Entry k then
                    // matches the k-th child of sideIndex, which scrollToSection depends on.
                    sectionEntries.add(sectionIndex, hashMap);
                    sectionIndex++;
                }
            }
        }
        // Old letter views are removed, so the children stay in step with the new sectionEntries.
        sideIndex.removeAllViews();
        for (i = 0; i < sectionEntries.size(); i++) {
            final TextView textView = new TextView(context);
            textView.setText(String.valueOf(sectionEntries.get(i).get("SECTION_ALPHABET")));
            textView.setGravity(Gravity.CENTER);
            LauncherUtils.styleTextView(textView, 11, fontSize, fontColor, typeface, Typeface.NORMAL);
            // This white color is set after styleTextView, so it wins over the font color passed
            // to that call.
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setClickable(false);
            // Equal weight gives each letter the same share of sideIndex along its orientation,
            // which the equal-slice division in scrollToSection assumes.
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            sideIndex.addView(textView);
        }
        // A direct touch records its position in sideIndex coordinates and jumps at once; the
        // event is reported as not consumed.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                BindAppActivity.this.touchX = event.getX();
                BindAppActivity.this.touchY = event.getY();
                BindAppActivity.this.scrollToSection();
                return false;
            }
        });
    }

    /**
     * Sets up touch listeners for side index scrolling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListeners() {
        if (sectionLabel != null) sectionLabel.setVisibility(View.INVISIBLE);
        // This detector only acts on drags; the sliding layout feeds it every event it receives.
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDown(MotionEvent e) {
                return true;
            }
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so subtracting
                // them moves the point with the finger: a 30 px drag down gives distanceY -30 and
                // raises touchY by 30.
                touchX -= distanceX;
                touchY -= distanceY;
                // Points above or left of the origin are ignored, and scrollToSection also rejects
                // indexes beyond the last section.
                if (!(touchX < 0.0f || touchY < 0.0f)) scrollToSection();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        // The section label shows while a finger is down and hides on lift or when a second
        // pointer lifts; returning true keeps the whole gesture coming to this listener.
        slidingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && sectionLabel != null)
                    sectionLabel.setVisibility(View.INVISIBLE);
                if (event.getAction() == MotionEvent.ACTION_DOWN && sectionLabel != null)
                    sectionLabel.setVisibility(View.VISIBLE);
                if (event.getAction() == MotionEvent.ACTION_POINTER_UP && sectionLabel != null)
                    sectionLabel.setVisibility(View.INVISIBLE);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Initializes search UI components and listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupSearchViews() {
        int searchIconSize;

        // Search Bar
        LinearLayout searchViewBack;
        final LinearLayout allAppsSearchLay = findViewById(R.id.allAppsSearchLay);
        // For a 1080 px wide screen, the bar is 135 px high and each icon is 121 px with 36 px
        // padding.
        final int allAppsSearchLayHeight = screenWidth / 8;
        allAppsSearchLay.getLayoutParams().height = allAppsSearchLayHeight;
        allAppsSearchLay.setBackgroundColor(Color.TRANSPARENT);

        // Search View
        searchViewBack = findViewById(R.id.searchViewBack);
        // With margin 18 on a 1080 px screen, the box is 900 - 72 = 828 px wide and 108 px high.
        searchViewBack.getLayoutParams().width = (screenWidth * 5 / 6) - (margin * 4);
        searchViewBack.getLayoutParams().height = screenWidth / 10;
        LauncherUtils.setRoundedGroupBackground(searchViewBack, "4D" + themeColor, themeColor, margin / 5, 50);

        // Search Icon
        searchIcon = findViewById(R.id.searchIv);
        searchIcon.getLayoutParams().width = allAppsSearchLayHeight * 90 / 100;
        searchIcon.getLayoutParams().height = allAppsSearchLayHeight * 90 / 100;
        searchIcon.setColorFilter(Color.parseColor("#FFFFFF"));
        searchIconSize = allAppsSearchLayHeight * 90 / 100;
        searchIcon.setPadding(searchIconSize * 30 / 100, searchIconSize * 30 / 100, searchIconSize * 30 / 100, searchIconSize * 30 / 100);

        // Close Icon
        closeIcon = findViewById(R.id.imageViewClose);
        closeIcon.getLayoutParams().width = allAppsSearchLayHeight * 90 / 100;
        closeIcon.getLayoutParams().height = allAppsSearchLayHeight * 90 / 100;
        closeIcon.setPadding(searchIconSize * 30 / 100, searchIconSize * 30 / 100, searchIconSize * 30 / 100, searchIconSize * 30 / 100);
        closeIcon.setColorFilter(Color.parseColor("#FFFFFF"));

        // Edit Text, Search Title
        searchEditText = findViewById(R.id.appsearchEt);
        searchEditText.setVisibility(View.GONE);
        searchEditText.setTypeface(typeface);
        searchTitle = findViewById(R.id.appsearchTV);
        searchTitle.setTypeface(typeface);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView searchEditText, int actionId, KeyEvent keyEvent) {
                // Consumes only the search action, so pressing it does nothing further; other
                // editor actions keep their default handling.
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });
        // Set search activity reference for custom layout handling
        BindAppSearchLayout.setSearchActivity(activity);
        // The icon acts as the back arrow in search mode; clicking it calls exitSearch even when
        // no search is open.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSearch();
            }
        });
        searchViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View searchViewBack) {
                // The index positions point into the full list, not the filtered results, so the
                // index and label are hidden during search.
                sideIndex.setVisibility(View.GONE);
                sectionLabel.setVisibility(View.GONE);
                // The lookup starts from the clicked view, so the edit text must be a descendant
                // of searchViewBack.
                searchEditText = searchViewBack.findViewById(R.id.appsearchEt);
                searchEditText.setVisibility(View.VISIBLE);
                // A watcher from an earlier tap is removed first, and exitSearch removes the one held
                // here, so filtering runs once per change and only while search is open.
                if (searchWatcher != null) searchEditText.removeTextChangedListener(searchWatcher);
                searchWatcher = new TextWatcher() {
                    public void afterTextChanged(Editable editable) {
                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        // Taken together, the condition hides the close icon only when the text is
                        // null or empty.
                        if (charSequence == null || !(!charSequence.toString().isEmpty() || !charSequence.toString().equals("")))
                            closeIcon.setVisibility(View.GONE);
                         else
                            closeIcon.setVisibility(View.VISIBLE);
                        // Nothing is filtered until the adapter exists and apps have loaded, so
                        // text typed during loading leaves the list alone.
                        if (charSequence != null && recyclerView.getAdapter() != null && allApps != null
                                && allApps.size() > 0)
                            filterApps(charSequence.toString(), filteredApps, recyclerView, adapter);
                    }
                };
                searchEditText.addTextChangedListener(searchWatcher);
                searchTitle.setVisibility(View.GONE);
                // This fires the watcher just added, so opening search hides the close icon and,
                // once apps are loaded, shows an empty result list until something is typed.
                searchEditText.setText("");
                searchEditText.requestFocus();
                searchIcon.setImageResource(R.drawable.arrow_back);
                // SHOW_FORCED opens the keyboard, and the layout listener then sets
                // keyboardVisible.
                if (inputMethodManager != null)
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                searchActive = true;
            }
        });
        // Clearing the text fires the watcher, which empties the results and hides this icon,
        // while focus stays for the next query.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                searchEditText.setText("");
                searchEditText.requestFocus();
            }
        });
    }

    /**
     * Configures RecyclerView based on selected list type.
     */
    private void setupAppList() {
        // With no stored value the default makes this branch match, so a fresh install gets a
        // four-column grid.
        if (prefs.getString("LIST_SELECTED_TYPE", "GRID_TYPE").equals("GRID_TYPE")) {
            layoutManager = new WrapContentGridLayoutManager(context, 4);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new BindAppAdapter(context, activity, allApps, screenWidth,
                    "GRID_TYPE", iconShapeWidth, iconShapeHeight, iconShapeNumber, margin, iconShapeColor,
                    iconImgWidth, iconImgHeight, fontSize, typeface);
            recyclerView.setAdapter(adapter);
        } else if (prefs.getString("LIST_SELECTED_TYPE", "LIST_TYPE").equals("LIST_TYPE")) {
            layoutManager = new WrapContentGridLayoutManager(context, 1);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new BindAppAdapter(context, activity, allApps, screenWidth,
                    "LIST_TYPE", iconShapeWidth, iconShapeHeight, iconShapeNumber, margin, iconShapeColor,
                    iconImgWidth, iconImgHeight, fontSize, typeface);
            recyclerView.setAdapter(adapter);
        }
        if (sectionLabel != null) sectionLabel.setVisibility(View.INVISIBLE);
        // The index is built from allApps, so its positions match the full list the adapter was
        // just given.
        buildSectionIndex(allApps);
    }

    /**
     * Scrolls to the selected section in the list
     */
    private void scrollToSection() {
        // Touches can arrive before the apps have loaded and the index exists.
        if (sectionSet == null || sectionEntries == null || layoutManager == null) return;
        // Retrieve the section alphabet at the given point
        int sectionIndex = (int) (touchY / (sideIndex.getHeight() / (double) sectionSet.size()));
        // An empty set makes the slice infinite and the index 0, which fails the check, so an
        // empty index never reaches get.
        if (sectionIndex < 0 || sectionIndex >= sectionSet.size()) return;
        HashMap<String, Object> sectionData = sectionEntries.get(sectionIndex);
        int sectionPosition = (int) sectionData.get("ALPHABET_SECTION_INDEX");
        String sectionAlphabet = (String) sectionData.get("SECTION_ALPHABET");
        sectionLabel.setText(sectionAlphabet);
        // Puts the first app of the section 8 px below the top of the list.
        layoutManager.scrollToPositionWithOffset(sectionPosition, 8);
    }

    protected void onDestroy() {
        // Destroying the activity during a search runs the same restore as onPause.
        if (searchActive) exitSearch();
        super.onDestroy();
    }

    public void exitSearch() {
        // The adapter exists only once the apps have loaded.
        if (adapter != null) {
            // Puts back the full list, so later section jumps and launches use unfiltered
            // positions.
            adapter.updateAppList(allApps);
            recyclerView.setAdapter(adapter);
        }
        sideIndex.setVisibility(View.VISIBLE);
        searchEditText.setVisibility(View.GONE);
        searchTitle.setVisibility(View.VISIBLE);
        searchEditText.clearFocus();
        searchIcon.setImageResource(R.drawable.search);
        closeIcon.setVisibility(View.GONE);
        // Without this, later text changes would keep filtering after search closes.
        if (searchWatcher != null) searchEditText.removeTextChangedListener(searchWatcher);
        // The hide toggle is sent only when the layout listener saw the keyboard open.
        if (keyboardVisible && inputMethodManager != null)
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        searchActive = false;
    }

    /**
     * onBackPressed() method invoked to enable back button to call exitSearch() method and restore UI elements
     **/
    public void onBackPressed() {
        // Back closes search first, and only a second press leaves the activity.
        if (searchActive) {
            exitSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Background task to load all applications asynchronously.
     */
    private class AppLoadTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(final String... strings) {
            // Fills allApps on a background thread; onPreExecute created the list on the main
            // thread before this runs.
            LauncherUtils.loadAllApps(context, allApps);
            return null;
        }

        protected void onPostExecute(final String result) {
            // Runs on the main thread once loading is done, so views can be touched here; it
            // restores the normal bar colors and builds the adapter and the index.
            LauncherUtils.setSystemBarColors(activity, "00000000", "02000000");
            setupAppList();
        }

        protected void onPreExecute() {
            allApps = new ArrayList<>();
            // Sets separate bar colors that stay while loading runs; onPostExecute replaces them.
            LauncherUtils.setSystemBarColors(activity, "80000000", "80000000");
        }
    }

    /**
     * onCreate() method invoked on creation of this activity to set the theme and related functions of this activity.
     * @param savedInstanceState UI state of the activity.
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bindapp);
        slidingLayout = findViewById(R.id.slidingLayoutAllApps);
        context = this;
        activity = this;

        prefs = LauncherUtils.getLauncherPreferences(this);
        // This second assignment replaces the first, so the rest of the activity reads the named
        // private preferences file.
        prefs = getSharedPreferences("com.alvaria.archightech.launcher.pro", MODE_PRIVATE);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // margin is 1/60 of the screen width, so 18 px on a 1080 px screen; sizes across the
        // search bar are built from it.
        margin = screenWidth / 60;
        // Font selection
        themeColor = prefs.getString("THEME_COLOR", "000000");
        String typefaceName = prefs.getString("SELECTED_TYPEFACE", "fonts/Alata-Regular.ttf");
        // As in Launcher: a font path missing from assets falls back to sans-serif.
        try {
            typeface = Typeface.createFromAsset(activity.getAssets(), typefaceName);
        } catch (Exception e) {
            // A font path that cannot be loaded falls back to sans-serif instead of failing
            // onCreate.
            typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        iconShapeColor = prefs.getString("ICON_SHAPE_COLOR", "FF0000");
        fontColor = prefs.getString("FONT_COLOR", "000000");
        fontSize = prefs.getInt("FONT_SIZE", 10);
        final int iconBaseWidthPer = prefs.getInt("ICON_BASE_WIDTH_PER", 100); // icon base
        final int iconBaseHeightPer = prefs.getInt("ICON_BASE_HEIGHT_PER", 100); // icon base
        final int iconShapeWidthPer = prefs.getInt("ICON_SHAPE_WIDTH_PER", 100); // icon shape
        final int iconShapeHeightPer = prefs.getInt("ICON_SHAPE_HEIGHT_PER", 100); // icon shape
        final int iconImgWidthPer = prefs.getInt("ICON_IMG_WIDTH_PER", 80); // icon image
        final int iconImgHeightPer = prefs.getInt("ICON_IMG_HEIGHT_PER", 80); // icon image
        // icon base and icon shape
        int iconBaseWidth = (screenWidth * prefs.getInt("ICON_BASE_WIDTH_PER", iconBaseWidthPer)) / 100;
        int iconBaseHeight = (screenWidth * prefs.getInt("ICON_BASE_HEIGHT_PER", iconBaseHeightPer)) / 100;
        iconShapeWidth = (iconBaseWidth * prefs.getInt("ICON_SHAPE_WIDTH_PER", iconShapeWidthPer)) / 100;
        // Both heights are scaled from widths (shape height from iconBaseWidth, image height from
        // iconShapeWidth), so the height percentages apply to widths.
        iconShapeHeight = (iconBaseWidth * prefs.getInt("ICON_SHAPE_HEIGHT_PER", iconShapeHeightPer)) / 100;
        // icon image
        iconImgWidth = (iconShapeWidth * prefs.getInt("ICON_IMG_WIDTH_PER", iconImgWidthPer)) / 100;
        iconImgHeight = (iconShapeWidth * prefs.getInt("ICON_IMG_HEIGHT_PER", iconImgHeightPer)) / 100;
        iconShapeNumber = prefs.getInt("ICON_SHAPE_NUMBER", 1);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // systembar background
        LauncherUtils.setSystemBarColors(activity, "00000000", "02000000");
        // detect if keyboard is visible
        slidingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                slidingLayout.getWindowVisibleDisplayFrame(rect);
                int screenHeight = slidingLayout.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - rect.bottom;
                // The keyboard counts as open when it covers over 15% of the root height: root
                // 2000 and visible bottom 1300 give 700 > 300.
                if (keypadHeight > screenHeight * 0.15d) {
                    if (!keyboardVisible) keyboardVisible = true;
                } else {
                    if (keyboardVisible) keyboardVisible = false;
                }
            }
        });
        sideIndex = findViewById(R.id.sideIndex);
        sectionLabel = findViewById(R.id.alphabet_search);
        sectionLabel.setBackgroundColor(Color.parseColor("#" + themeColor));
        recyclerView = findViewById(R.id.app_list_recycler_view);
        // With no item animator, replacing the list during search does not animate the change.
        recyclerView.setItemAnimator(null);
        setupSearchViews();
        setupTouchListeners();
        LauncherUtils.applyLanguage(activity, prefs);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list hides the section label and closes the keyboard, if it is
                // open.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (sectionLabel != null) sectionLabel.setVisibility(View.INVISIBLE);
                    if (keyboardVisible && inputMethodManager != null)
                        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                }
            }
        });
        // Loading starts last, after every view and listener that onPostExecute and the touch
        // handlers use has been set up.
        new AppLoadTask().execute();
    }
}
