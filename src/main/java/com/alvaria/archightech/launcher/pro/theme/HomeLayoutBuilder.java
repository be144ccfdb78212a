/*
 * Builds the two pages of a home-screen theme and hands their widgets to the shared launcher base
 * class. setConfig must supply the screen size, unit, colour, typeface and font size before either
 * page method runs, because every size and position is derived from them. getHomePageLayout
 * creates a full-screen dial that holds the top bar, battery, toggle, date and clock views.
 * getSecondPageLayout creates a full-screen wheel with the memory and temperature strips, then
 * starts app loading. Icons are placed on the dial and the wheel either at once from the cached
 * list or when a background load finishes; the getters report the views built so far, and the
 * other overrides return fixed theme settings.
 */
package com.alvaria.archightech.launcher.pro.theme;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.model.AppLoader;
import com.alvaria.archightech.launcher.pro.components.battery.BatteryWidgetBase;
import com.alvaria.archightech.launcher.pro.components.clock.BaseWidget;
import com.alvaria.archightech.launcher.pro.components.style.ThemeStyle;
import com.alvaria.archightech.launcher.pro.components.date.DateWidgetBase;
import com.alvaria.archightech.launcher.pro.components.indicator.IndicatorPanel;
import com.alvaria.archightech.launcher.pro.components.menu.MenuPanel;
import com.alvaria.archightech.launcher.pro.components.decoration.ListDecoration;
import com.alvaria.archightech.launcher.pro.components.text.TextWidgetBase;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.utils.BaseLayoutProvider;
import com.alvaria.archightech.launcher.pro.utils.IconSpec;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.utils.LauncherViewHolder;
import com.alvaria.archightech.launcher.pro.widget.ArcIconView;
import com.alvaria.archightech.launcher.pro.widget.BatteryView;
import com.alvaria.archightech.launcher.pro.widget.ClockView;
import com.alvaria.archightech.launcher.pro.widget.DateView;
import com.alvaria.archightech.launcher.pro.widget.MemoryWidget;
import com.alvaria.archightech.launcher.pro.widget.MenuButtonWidget;
import com.alvaria.archightech.launcher.pro.widget.NetworkStatusView;
import com.alvaria.archightech.launcher.pro.widget.RingView;
import com.alvaria.archightech.launcher.pro.widget.SearchButtonView;
import com.alvaria.archightech.launcher.pro.widget.SettingsButtonView;
import com.alvaria.archightech.launcher.pro.widget.SettingsIconView;
import com.alvaria.archightech.launcher.pro.widget.SketchWidget;
import com.alvaria.archightech.launcher.pro.widget.TemperatureView;

import java.util.ArrayList;
import java.util.List;

public class HomeLayoutBuilder extends BaseLayoutProvider {

    /**
     * Each widget field stays null until the page method that creates it has run, and the matching
     * getter returns whatever is there at that moment.
     */
    private BaseWidget clockWidget = null;
    private DateWidgetBase dateWidget = null;
    private BatteryWidgetBase batteryWidget = null;
    private IndicatorPanel memoryWidget = null;
    private MenuPanel toggleWidget = null;
    /**
     * Set only through setConfig; every layout and placement method dereferences it.
     */
    private LauncherViewHolder config;
    private Context context;
    private Activity activity;
    /**
     * Replaced on every getHomePageLayout call and returned as that page's root.
     */
    private RelativeLayout rootLayout;
    /**
     * Created by getHomePageLayout; placeIcons adds four app icons to it.
     */
    private SketchWidget dialView;
    /**
     * Created by getSecondPageLayout; it receives five app icons, the corner ring and both rotated
     * strips.
     */
    private ArcIconView wheelView;
    /**
     * Each getSecondPageLayout call appends one more TemperatureView, so repeated calls grow the
     * list returned by getWidgets.
     */
    private List<TextWidgetBase> textItems = new ArrayList<>();

    public HomeLayoutBuilder(Context context, Activity activity) {
        // config is not set here, so setConfig has to follow before any layout method is called.
        this.context = context;
        this.activity = activity;
        // The clock, date, battery and network widgets follow all six broadcasts.
        dateTimeReceiverEnabled = true;
        powerReceiverEnabled = true;
        bluetoothReceiverEnabled = true;
        wifiReceiverEnabled = true;
        airplaneReceiverEnabled = true;
        connectivityReceiverEnabled = true;
    }

    // Uses the cached app list when present, otherwise loads it in the background.
    private void loadApps() {
        // On the background path, placement happens later in AppLoadTask.onPostExecute, after this
        // method has returned.
        if (LauncherState.apps == null || LauncherState.apps.size() == 0) {
            new AppLoadTask().execute();
        } else {
            List<AppInfo> apps = LauncherState.apps;
            // On the cached path, icons are placed synchronously, so dialView must already exist.
            // getHomePageLayout therefore has to run before getSecondPageLayout.
            placeIcons(apps);
        }
    }

    /**
     * Puts apps 0, 9, 2 and 3 on the dial, apps 4 to 8 on the wheel and app 1 in the corner ring,
     * so the list needs at least ten entries or get throws IndexOutOfBoundsException. Each icon is
     * a square a seventh of the screen width, 154 px at a width of 1080.
     */
    private void placeIcons(List<AppInfo> apps) {

        int iconSize = config.getScreenWidth() / 7;
        int margin = config.getUnit();

        // At 1080x1920 the first dial icon sits at x = 540 - 2*unit and y = 1920/11 = 174; the
        // next three step down the dial to y = 384 + unit, 960 + 5*unit and 1440 + unit.
        IconSpec spec1 = createIconSpec(iconSize, iconSize,
                config.getScreenWidth() / 2 - margin * 2, config.getScreenHeight() / 11, 2, null, 65);
        dialView.addView(LauncherUtils.createIconLayout(context, activity, apps.get(0), spec1));

        IconSpec spec2 = createIconSpec(iconSize, iconSize,
                config.getScreenWidth() / 3, config.getScreenHeight() / 5 + margin, 2, null, 65);
        dialView.addView(LauncherUtils.createIconLayout(context, activity, apps.get(9), spec2));

        IconSpec spec3 = createIconSpec(iconSize, iconSize,
                config.getScreenWidth() / 4 + margin * 3 / 2, config.getScreenHeight() / 2 + margin * 5, 2, null, 65);
        dialView.addView(LauncherUtils.createIconLayout(context, activity, apps.get(2), spec3));

        IconSpec spec4 = createIconSpec(iconSize, iconSize,
                config.getScreenWidth() / 3, config.getScreenHeight() - config.getScreenHeight() / 4 + margin, 2, null, 65);
        dialView.addView(LauncherUtils.createIconLayout(context, activity, apps.get(3), spec4));

        // At a height of 1920 these give unitH = 320, unit = 10 and unitV = 53, a grid of screen
        // sixths for the wheel icons.
        int unitH = config.getScreenHeight() / 6;
        int unit = unitH / 30;
        int unitV = unitH / 6;
        // Shared vertical anchor, the same formula as in getHomePageLayout. For a height of 1920:
        // 1920*4/7 = 1097, minus 1920/25 = 76, gives 1021.
        int centerY = config.getScreenHeight() * 4 / 7 - config.getScreenHeight() / 25;

        // At 1920 high: x = 53 + 160 - 5 = 208 and y = 1021 - 800 - 30 = 191. The next four land
        // at (688, 371), (663, 1071), (653, 1461) and (493, 1611).
        IconSpec spec5 = createIconSpec(iconSize, iconSize,
                unitV + unitH / 2 - unit / 2, centerY - unitH * 5 / 2 - unit * 3, 2, null, 65);
        wheelView.addView(LauncherUtils.createIconLayout(context, activity, apps.get(4), spec5));

        IconSpec spec6 = createIconSpec(iconSize, iconSize,
                unitV + unitH * 2 - unit / 2, centerY - unitH * 2 - unit, 2, null, 65);
        wheelView.addView(LauncherUtils.createIconLayout(context, activity, apps.get(5), spec6));

        IconSpec spec7 = createIconSpec(iconSize, iconSize,
                unitV + unitH * 2 - unit * 3, centerY + unit * 5, 2, null, 65);
        wheelView.addView(LauncherUtils.createIconLayout(context, activity, apps.get(6), spec7));

        IconSpec spec8 = createIconSpec(iconSize, iconSize,
                unitV + unitH * 2 - unit * 4, centerY + unitH + unit * 12, 2, null, 65);
        wheelView.addView(LauncherUtils.createIconLayout(context, activity, apps.get(7), spec8));

        IconSpec spec9 = createIconSpec(iconSize, iconSize,
                unitV + unitH * 3 / 2 - unit * 4, centerY + unitH * 3 / 2 + unit * 11, 2, null, 65);
        wheelView.addView(LauncherUtils.createIconLayout(context, activity, apps.get(8), spec9));

        // wheelView exists here because placeIcons is reached only through loadApps, which
        // getSecondPageLayout calls after creating the wheel.
        addCornerIcon(context, config.getScreenWidth(), apps);
    }

    private RelativeLayout createBatteryWidget(Context context, int w, int h, int px, int py) {
        // Assigns the field read by getBatteryWidget. The local variable of the same name in
        // getHomePageLayout only shadows it.
        batteryWidget = new BatteryView(context, w, h, config.getThemeColor(), config.getTypeface());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        batteryWidget.setLayoutParams(lp);
        // A colour of 0 is fully transparent, so only the widget's own drawing shows; the other
        // create methods do the same.
        batteryWidget.setBackgroundColor(0);
        // The view is not laid out yet, so its left and top are 0 and setX and setY act as offsets
        // from wherever the layout params place it; the same holds for every view positioned this
        // way below.
        batteryWidget.setX(px);
        batteryWidget.setY(py);
        return batteryWidget;
    }

    private RelativeLayout createToggleWidget(Context context, int w, int h, int px, int py) {
        toggleWidget = new NetworkStatusView(context, w, h, config.getTypeface());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        toggleWidget.setLayoutParams(lp);
        toggleWidget.setBackgroundColor(0);
        toggleWidget.setX(px);
        toggleWidget.setY(py);
        return toggleWidget;
    }

    /**
     * A square placed by offsets alone; with the negative offsets getHomePageLayout passes, it
     * hangs a tenth of the screen width past the top left corner.
     */
    private RelativeLayout createCornerIndicator(Context context, int size, int px, int py) {
        RelativeLayout view = new SettingsIconView(context, config.getThemeColor(), size, size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        view.setLayoutParams(lp);
        view.setBackgroundColor(0);
        view.setX(px);
        view.setY(py);
        return view;
    }

    private RelativeLayout createTopBar(Context context, int w, int h, int px, int py) {
        // Unlike the other corner and bar views, this one also receives the activity.
        RelativeLayout view = new SearchButtonView(context, config.getThemeColor(), w, h, activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        view.setLayoutParams(lp);
        view.setBackgroundColor(0);
        view.setX(px);
        view.setY(py);
        return view;
    }

    /**
     * getSecondPageLayout uses it for a square a third of the screen wide at x = 828 and y = -108
     * on a 1080 wide screen, so it extends past the top right corner.
     */
    public RelativeLayout createCorner(Context context, int size, int px, int py) {
        RelativeLayout view = new SettingsButtonView(context, config.getThemeColor(), size, size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        view.setLayoutParams(lp);
        view.setBackgroundColor(0);
        view.setX(px);
        view.setY(py);
        return view;
    }

    private RelativeLayout createBottomBar(Context context, int size, int px, int py) {
        RelativeLayout view = new MenuButtonWidget(context, config.getThemeColor(), size, size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        view.setLayoutParams(lp);
        // The rule is added after setLayoutParams but still applies, because RelativeLayout reads
        // this same params object when it lays out; the offsets then shift the view from the
        // bottom edge.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setBackgroundColor(0);
        view.setX(px);
        view.setY(py);
        return view;
    }

    private void initRootLayout(RelativeLayout layout) {
        // Builds a fresh root on each call, as wide as the screen and as tall as its parent.
        rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(config.getScreenWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
    }

    @Override
    public MenuPanel getToggleWidget() {
        // Null until getHomePageLayout has run.
        return toggleWidget;
    }

    @Override
    public RelativeLayout getSecondPageLayout(RelativeLayout layout) {
        RelativeLayout screen = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(config.getScreenWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        screen.setLayoutParams(params);
        screen.setBackgroundColor(0);
        // The wheel is exactly screen sized and centred in the page.
        wheelView = new ArcIconView(context, config.getThemeColor(), config.getScreenWidth(), config.getScreenHeight());
        RelativeLayout.LayoutParams dLp = new RelativeLayout.LayoutParams(config.getScreenWidth(), config.getScreenHeight());
        wheelView.setLayoutParams(dLp);
        dLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        wheelView.setBackgroundColor(0);
        screen.addView(wheelView);
        // At 1080x1920: indicatorWidth = 270, indicatorHeight = 640 + 480 + 147 = 1267 and
        // stripHeight = 253.
        int indicatorWidth = config.getScreenWidth() * 25 / 100;
        int indicatorHeight = config.getScreenHeight() / 3 + config.getScreenHeight() / 4 + config.getScreenHeight() / 13;
        int stripHeight = indicatorHeight / 5;
        memoryWidget = new MemoryWidget(context, indicatorWidth, stripHeight, config.getThemeColor(), config.getTypeface());
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(indicatorWidth, stripHeight);
        memoryWidget.setLayoutParams(indicatorParams);
        // With x = 0 the strip stays right aligned; the rule is read at layout time, like the one
        // in createBottomBar.
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        memoryWidget.setBackgroundColor(0);
        // A 90 degree turn about the view's centre makes the strip run vertically; its y is 1267 -
        // 316 - 158 = 793 at a height of 1920.
        memoryWidget.setRotation(90);
        memoryWidget.setX(0);
        memoryWidget.setY(indicatorHeight - indicatorHeight / 4 - indicatorHeight / 8);
        wheelView.addView(memoryWidget);
        int textWidth = config.getScreenWidth() * 50 / 100;
        // Takes its colour as a #-prefixed string, unlike the bare hex strings used by
        // createIconSpec and the colour getters.
        TemperatureView verticalText = new TemperatureView(context, activity, textWidth, stripHeight, "#FFFFFF", config.getTypeface());
        verticalText.setLayoutParams(new RelativeLayout.LayoutParams(textWidth, stripHeight));
        verticalText.setGravity(Gravity.CENTER);
        verticalText.setBackgroundColor(0);
        verticalText.setRotation(90);
        // Shifted left by a quarter of its 540 px width and placed at y = 1267 - 316 - 57 = 894 at
        // 1080x1920, 101 px lower than the memory strip.
        verticalText.setX(-textWidth / 4);
        verticalText.setY(indicatorHeight - indicatorHeight / 4 - indicatorHeight / 22);
        textItems.add(verticalText);
        wheelView.addView(verticalText);
        RelativeLayout corner = createCorner(context, config.getScreenWidth() / 3,
                config.getScreenWidth() - config.getScreenWidth() / 3 + config.getScreenWidth() / 10,
                -config.getScreenWidth() / 10);
        screen.addView(corner);
        // Loading is started last, once the wheel exists, because placing icons adds views to it.
        loadApps();
        return screen;
    }

    @Override
    public List<TextWidgetBase> getWidgets() {
        // Returns the live list, not a copy, so it reflects every TemperatureView added so far.
        return textItems;
    }

    @Override
    public void setConfig(LauncherViewHolder config) {
        this.config = config;
    }

    @Override
    public BatteryWidgetBase getBatteryWidget() {
        return batteryWidget;
    }

    @Override
    public BaseWidget getClockWidget() {
        return clockWidget;
    }

    /**
     * Adds a RingView a third of the screen wide to the bottom right of the wheel, shifted a tenth
     * of the width past that corner, and puts app 1 inside it with a 40 percent image.
     */
    public void addCornerIcon(Context context, int screenWidth, List<AppInfo> apps) {

        // Only this spec gets rules and shape number -1; the dial and wheel slots pass null and
        // 2.
        int[] rules = {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT};
        int iconSize = screenWidth / 3;
        RelativeLayout arc = new RingView(context, config.getThemeColor(), iconSize, iconSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        arc.setLayoutParams(params);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arc.setBackgroundColor(0);
        // The integer division happens before the conversion to float: 1080 / 10 = 108.
        float cornerOffset = screenWidth / 10;
        arc.setX(cornerOffset);
        arc.setY(cornerOffset);
        wheelView.addView(arc);

        // Position 0, 0 plus the bottom and right rules place the icon in the ring's own bottom
        // right corner.
        IconSpec spec = createIconSpec(iconSize, iconSize, 0, 0, -1, rules, 40);
        arc.addView(LauncherUtils.createIconLayout(context, activity, apps.get(1), spec));
    }

    @Override
    public DateWidgetBase getDateWidget() {
        return dateWidget;
    }

    /**
     * The shape is 95 % of the slot both ways; imgSizePer is the image size in percent of the shape
     * and also the corner radius. Icons built here are real home icons, not previews, so they get
     * their tap and long-press handlers.
     */
    private IconSpec createIconSpec(int width, int height, int posX, int posY, int shapeNumber, int[] rules, int imgSizePer) {
        IconSpec spec = new IconSpec();
        spec.setWidth(width);
        spec.setHeight(height);
        // Design type, margin, shape size and shape colour are the same for every icon; only size,
        // position, shape number, rules and image percent vary between callers.
        spec.setDesignType("ICON_DESIGN_NORMAL_STYLE");
        spec.setMargin(config.getUnit());
        spec.setShapeWidthPer(95);
        spec.setShapeHeightPer(95);
        spec.setImgWidthPer(imgSizePer);
        spec.setImgHeightPer(imgSizePer);
        spec.setLabelVisible(config.isTransparent());
        spec.setShapeColor("FFFFFF");
        spec.setTypeface(config.getTypeface());
        spec.setShapeNumber(shapeNumber);
        spec.setThemeColor(config.getThemeColor());
        spec.setFontSize(config.getFontSize());
        spec.setPreview(false);
        spec.setX(posX);
        spec.setY(posY);
        spec.setCornerRadius(imgSizePer);
        spec.setRules(rules);
        return spec;
    }

    @Override
    public RelativeLayout getHomePageLayout(RelativeLayout layout) {
        initRootLayout(layout);
        // At 1080x1920: spacing = 21, unitW6 = 180, unitW12 = 6, unitH6 = 320 and unitH12 = 10;
        // col1 = 1110, while col2 adds a sixth of the height unit and comes to 1133.
        int spacing = config.getScreenWidth() / 50;
        int unitW6 = config.getScreenWidth() / 6;
        int unitW12 = config.getScreenWidth() / 6 / 30;
        int unitH6 = config.getScreenHeight() / 6;
        int unitH12 = config.getScreenHeight() / 6 / 30;
        int col1 = config.getScreenWidth() + unitW6 / 6;
        int col2 = config.getScreenWidth() + unitH6 / 6;
        // Same anchor as in placeIcons, so changing it in one place alone moves the widgets
        // relative to the icons.
        int centerY = config.getScreenHeight() * 4 / 7 - config.getScreenHeight() / 25;
        RelativeLayout mainScreen = new RelativeLayout(context);
        mainScreen.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mainScreen.setBackgroundColor(0);
        // mainScreen fills the root and carries the dial plus the two left-hand corner views.
        rootLayout.addView(mainScreen);
        dialView = new SketchWidget(context, config.getThemeColor(),
                config.getScreenWidth(), config.getScreenHeight());
        RelativeLayout.LayoutParams dialParams = new RelativeLayout.LayoutParams(config.getScreenWidth(), config.getScreenHeight());
        dialView.setLayoutParams(dialParams);
        dialParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        dialView.setBackgroundColor(0);
        mainScreen.addView(dialView);
        // Shifted a tenth of the width up and left, so at 1080 wide the 360 px square hangs 108 px
        // past the top left corner.
        RelativeLayout corner1 = createCornerIndicator(context, config.getScreenWidth() / 3,
                -config.getScreenWidth() / 10, -config.getScreenWidth() / 10);
        mainScreen.addView(corner1);
        // Bottom aligned and shifted 108 px left and down at 1080 wide, past the bottom left
        // corner.
        RelativeLayout bottomBar = createBottomBar(context, config.getScreenWidth() / 3,
                -config.getScreenWidth() / 10, config.getScreenWidth() / 10);
        mainScreen.addView(bottomBar);
        // 216 by 135 px at 1080 wide, placed at x = 810 and half a unit below the top.
        RelativeLayout topBar = createTopBar(context, config.getScreenWidth() / 5, config.getScreenWidth() / 8,
                config.getScreenWidth() - config.getScreenWidth() / 4, config.getUnit() / 2);
        dialView.addView(topBar);
        int batteryWidth = config.getScreenWidth() / 4;
        int batteryHeight = config.getScreenHeight() / 6;
        // At 1080x1920 the battery widget lands at x = 1110-990-30 = 90 and y = 1021-480+85 = 626.
        RelativeLayout batteryWidget = createBatteryWidget(context, batteryWidth, batteryHeight,
                col1 - unitW6 * 11 / 2 - unitW12 * 5,
                centerY - unitH6 * 3 / 2 + unitH12 * 17 / 2);
        dialView.addView(batteryWidget);
        // At 1080x1920 this sits at x = 1133-450+21 = 704 and y = 1021+480+100 = 1601.
        // createToggleWidget also stores it in the field read by getToggleWidget.
        RelativeLayout toggleWidget = createToggleWidget(context, config.getScreenWidth() / 3,
                config.getScreenHeight() / 9,
                col2 - config.getScreenWidth() / 6 * 5 / 2 + spacing,
                centerY + unitH6 * 3 / 2 + unitH12 * 10);
        dialView.addView(toggleWidget);
        int dateWidth = config.getScreenWidth() * 50 / 100;
        int dateHeight = config.getScreenHeight() * 5 / 100;
        // Assigns the field directly, so getDateWidget sees it; the view is 540 by 96 px at
        // 1080x1920.
        dateWidget = new DateView(context, activity, dateWidth, dateHeight,
                config.getThemeColor(), config.getTypeface());
        RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(dateWidth, dateHeight);
        dateWidget.setLayoutParams(dateParams);
        dateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dateParams.addRule(RelativeLayout.CENTER_VERTICAL);
        dateWidget.setGravity(Gravity.CENTER);
        dateWidget.setBackgroundColor(0);
        // -90 + 180 is a 90 degree turn about the centre. The rules put the view at the right
        // edge, vertically centred, and it is then moved 216 px right and 78 px down.
        dateWidget.setRotation(-90 + 180);
        dateWidget.setX(dateWidth * 40 / 100);
        dateWidget.setY(dateHeight * 82 / 100);
        dialView.addView(dateWidget);
        int clockWidth = config.getScreenWidth() * 30 / 100;
        int clockHeight = config.getScreenHeight() * 5 / 100;
        // 324 by 96 px at 1080x1920, placed with the same rules and turn as the date view but
        // offset by 16 px and 67 px.
        clockWidget = new ClockView(context, clockWidth, clockHeight, config.getThemeColor(), config.getTypeface());
        RelativeLayout.LayoutParams clockParams = new RelativeLayout.LayoutParams(clockWidth, clockHeight);
        clockWidget.setLayoutParams(clockParams);
        clockParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clockParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clockWidget.setX(clockWidth * 5 / 100);
        clockWidget.setY(clockHeight * 70 / 100);
        clockWidget.setBackgroundColor(0);
        clockWidget.setRotation(-90 + 180);
        dialView.addView(clockWidget);
        // Returns the root built by initRootLayout, which contains mainScreen, not mainScreen
        // itself.
        return rootLayout;
    }

    @Override
    public IndicatorPanel getMinuteWidget() {
        // Returns the memory strip from the second page; it is null before getSecondPageLayout has
        // run.
        return memoryWidget;
    }

    @Override
    public int getColumnCount() {
        // This and the overrides that follow are fixed values for this theme; none of them reads
        // config.
        return 3;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public int getLayoutType() {
        return 1;
    }

    @Override
    public String getSelectionColor() {
        // Delegates so that the selection colour always matches the accent colour.
        return getAccentColor();
    }

    @Override
    public boolean isAnimationEnabled() {
        return true;
    }

    @Override
    public String getAccentColor() {
        // Colours here are six hex digits without a # prefix.
        return "00ff00";
    }

    @Override
    public String getTextColor() {
        return "FFFFFF";
    }

    @Override
    public int getDefaultGravity() {
        return -1;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public int getMaxIcons() {
        return 100;
    }

    @Override
    public int getSortMode() {
        return 1;
    }

    @Override
    public boolean isLoopEnabled() {
        return true;
    }

    @Override
    public ListDecoration getDecoration() {
        // Returns null, as do createHeader, createFooter, getThemeStyle and getBackgroundImage;
        // this class builds none of those.
        return null;
    }

    @Override
    public RelativeLayout createHeader(RelativeLayout parent) {
        return null;
    }

    @Override
    public boolean isShowLabels() {
        return false;
    }

    @Override
    public boolean isShowBadges() {
        return false;
    }

    @Override
    public boolean isSearchVisible() {
        return false;
    }

    @Override
    public String getHeaderText() {
        return "";
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public RelativeLayout createFooter(RelativeLayout parent) {
        return null;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getSpacing() {
        return 2;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public int getPadding() {
        return 0;
    }

    @Override
    public ThemeStyle getThemeStyle() {
        return null;
    }

    @Override
    public String getFontPath() {
        return "fonts/FjallaOne-Regular.ttf";
    }

    @Override
    public int getCellWidth() {
        return 55;
    }

    @Override
    public int getBorderWidth() {
        return 0;
    }

    @Override
    public int getCellHeight() {
        return 55;
    }

    @Override
    public int getIconWidth() {
        return 100;
    }

    @Override
    public int getIconHeight() {
        return 100;
    }

    @Override
    public int getTitleSize() {
        return 20;
    }

    @Override
    public int getSubtitleSize() {
        return 15;
    }

    @Override
    public String getPackageName() {
        // A literal that matches this class's package; it does not follow the package if it is
        // renamed.
        return "com.alvaria.archightech.launcher.pro";
    }

    @Override
    public String getAppListType() {
        return "THEME_APP_LIST_TYPE_SIDE";
    }

    @Override
    public String getBackgroundImage() {
        return null;
    }

    @Override
    public boolean isDarkTheme() {
        return false;
    }

    /**
     * Loads the app list off the main thread and places the icons back on it. The String parameter
     * and result types carry nothing, and doInBackground always returns null.
     */
    private final class AppLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(String... params) {
            // The database is opened and closed around a single read of all stored apps.
            AppDatabase repository = new AppDatabase(context);
            repository.open();
            // LauncherState.apps is static, so a later loadApps call takes the cached path with
            // this list.
            LauncherState.apps = repository.getAllApps(context);
            repository.close();
            // A null or empty database result falls back to AppLoader. Its result is stored as
            // returned, even when it is also empty.
            boolean needReload = LauncherState.apps == null || LauncherState.apps.size() <= 0;
            if (needReload) {
                LauncherState.apps = new AppLoader().load(context);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Runs on the main thread, where the views may be changed, and reads the static list
            // that doInBackground wrote.
            placeIcons(LauncherState.apps);
        }
    }
}
