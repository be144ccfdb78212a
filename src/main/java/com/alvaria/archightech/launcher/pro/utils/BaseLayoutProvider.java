package com.alvaria.archightech.launcher.pro.utils;

import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alvaria.archightech.launcher.pro.components.battery.BatteryWidgetBase;
import com.alvaria.archightech.launcher.pro.components.clock.BaseWidget;
import com.alvaria.archightech.launcher.pro.components.date.DateWidgetBase;
import com.alvaria.archightech.launcher.pro.components.decoration.ListDecoration;
import com.alvaria.archightech.launcher.pro.components.indicator.IndicatorPanel;
import com.alvaria.archightech.launcher.pro.components.menu.MenuPanel;
import com.alvaria.archightech.launcher.pro.components.style.ThemeStyle;
import com.alvaria.archightech.launcher.pro.components.text.TextWidgetBase;

import java.util.List;

/**
 * A home-screen theme (Launcher.settings): the pages it builds, the widgets Launcher refreshes,
 * the pager layout, which broadcasts Launcher listens to, and the theme's default icon settings
 * (written to the preferences by LauncherUtils.saveIconSettings on first run and on reset).
 */
public abstract class BaseLayoutProvider {

    // Pager layout: the home page, the page right of it, then the app list.
    public int pageCount = 3;
    public int defaultPage = 0;
    public int homePageIndex = 0;
    public int appListPageIndex = 2;

    // Broadcasts Launcher registers in onStart; a theme turns on those its widgets follow.
    public boolean dateTimeReceiverEnabled;
    public boolean powerReceiverEnabled;
    public boolean bluetoothReceiverEnabled;
    public boolean wifiReceiverEnabled;
    public boolean airplaneReceiverEnabled;
    public boolean connectivityReceiverEnabled;

    // Default icon settings. Sizes are percentages: base of the screen width, shape of the base,
    // image and folder preview of the shape. Colours are bare hex, without '#'.
    public int baseWidthPer = 20;
    public int baseHeightPer = 20;
    public String designType = "ICON_DESIGN_NORMAL_STYLE";
    public int shapeWidthPer = 80;
    public int shapeHeightPer = 80;
    public int imgWidthPer = 65;
    public int imgHeightPer = 65;
    public int folderSizePer = 80;
    public int shapeNumber = 2;
    public String shapeColor;
    public String iconPackage;
    public String fontColor;
    public int fontSize = 10;
    public String selectedTypeface;
    public String themeColor;
    public int wallpaperNumber;
    public int wallpaperColorIndex = 0;
    public String themeName = "";

    /**
     * The theme-specific defaults come from the theme's own getters, which return constants, so
     * they can be read while the subclass is still being constructed.
     */
    public BaseLayoutProvider() {
        shapeColor = getAccentColor();
        themeColor = getAccentColor();
        fontColor = getTextColor();
        iconPackage = getPackageName();
        selectedTypeface = getFontPath();
        // The first-run wallpaper is drawn from the layout type, so the stored number names it.
        wallpaperNumber = getLayoutType();
    }

    // Pages and the view holder they are built from
    public abstract void setConfig(LauncherViewHolder config);
    /** The home page (homePageIndex); the parent argument may be null. */
    public abstract RelativeLayout getHomePageLayout(RelativeLayout layout);
    /** Page 1, right of the home page. */
    public abstract RelativeLayout getSecondPageLayout(RelativeLayout layout);

    /** Page 0 when it is not the home page; null for no content. */
    public RelativeLayout getFirstPageLayout(RelativeLayout layout) {
        return null;
    }

    /** Page 2 when it is not the app list; null for no content. */
    public RelativeLayout getThirdPageLayout(RelativeLayout layout) {
        return null;
    }

    public abstract RelativeLayout createHeader(RelativeLayout parent);
    public abstract RelativeLayout createFooter(RelativeLayout parent);

    // Widgets Launcher refreshes (null when the theme has none)
    /** Clock: refreshTime() each minute and on time broadcasts. */
    public abstract BaseWidget getClockWidget();
    /** Date: refresh() on date broadcasts and date changes. */
    public abstract DateWidgetBase getDateWidget();
    /** Battery: refresh() on power broadcasts and clock ticks. */
    public abstract BatteryWidgetBase getBatteryWidget();
    /** Toggle panel: updateWifi/updateBluetooth/updateFlightMode/redraw on state broadcasts. */
    public abstract MenuPanel getToggleWidget();
    /** Per-minute widget: refresh() each minute. */
    public abstract IndicatorPanel getMinuteWidget();
    /** Widgets refreshed on date changes and after a new weather reading. */
    public abstract List<TextWidgetBase> getWidgets();

    public BaseWidget getFirstHourlyWidget() {
        return null;
    }

    public BaseWidget getSecondHourlyWidget() {
        return null;
    }

    // Optional panels
    public boolean isMusicPlayerEnabled() {
        return false;
    }

    public boolean isNotesEnabled() {
        return false;
    }

    public boolean isQuoteEnabled() {
        return false;
    }

    /** Panel the music player's view is placed in; only read when the music player is on. */
    public RelativeLayout getMusicViewConfig() {
        return null;
    }

    /** List the song loader fills; only read when the music player is on. */
    public ListView getMusicListView() {
        return null;
    }

    // Events
    public abstract void onShow();
    public abstract void onHide();
    public abstract void onPageChanged(int page);

    public void onBackKey() {
    }

    public void onHomeKey() {
    }

    // Theme constants
    public abstract int getColumnCount();
    public abstract int getRowCount();
    public abstract boolean isScrollable();
    public abstract int getLayoutType();
    public abstract String getSelectionColor();
    public abstract boolean isAnimationEnabled();
    public abstract String getAccentColor();
    public abstract String getTextColor();
    public abstract int getDefaultGravity();
    public abstract boolean isEditable();
    public abstract int getMaxIcons();
    public abstract int getSortMode();
    public abstract boolean isLoopEnabled();
    public abstract ListDecoration getDecoration();
    public abstract boolean isShowLabels();
    public abstract boolean isShowBadges();
    public abstract boolean isSearchVisible();
    public abstract String getHeaderText();
    public abstract boolean isVisible();
    public abstract int getSpacing();
    public abstract boolean isPersistent();
    public abstract int getPadding();
    public abstract ThemeStyle getThemeStyle();
    public abstract String getFontPath();
    public abstract int getCellWidth();
    public abstract int getBorderWidth();
    public abstract int getCellHeight();
    public abstract int getIconWidth();
    public abstract int getIconHeight();
    public abstract int getTitleSize();
    public abstract int getSubtitleSize();
    public abstract String getPackageName();
    public abstract String getAppListType();
    public abstract String getBackgroundImage();
    public abstract boolean isDarkTheme();
}
