/*
 * Holds the screen size, icon and folder measures, theme colours, typeface and a few shared views,
 * each set and read through plain accessors. Nothing is checked or computed when a value is set,
 * so every field reads as zero, false or null until its setter runs. The only derived values are
 * the dock height and cell size, which are worked out on each call from the stored base height and
 * screen width. They therefore follow any later setter call rather than being fixed when the
 * holder is filled.
 */
package com.alvaria.archightech.launcher.pro.utils;

import android.graphics.Typeface;
import android.widget.RelativeLayout;

import com.alvaria.archightech.launcher.pro.notes.NotesLayoutImpl;
import com.alvaria.archightech.launcher.pro.player.MusicListener;
import com.alvaria.archightech.launcher.pro.quote.QuoteLayout;

/**
 * The device and theme metrics Launcher measures at start (LauncherState.viewHolder), read by the
 * pages, widgets, app list, folders and panels.
 */
public class LauncherViewHolder {

    /**
     * Screen width in pixels, the only input to getCellSize, so it must be set before any cell
     * size is read.
     */
    private int screenWidth;
    private int screenHeight;
    private int unit;
    private int baseWidth;
    /**
     * Icon base height, which also serves as the dock height through getDockHeight.
     */
    private int baseHeight;
    private int shapeWidth;
    private int shapeHeight;
    private int imgWidth;
    private int imgHeight;
    /**
     * Folder measure, stored as given; this class neither derives nor bounds it.
     */
    private int folderSize;
    private int shapeNumber;
    private int fontSize;
    private int wallpaperNumber;
    private int topMargin;
    private int wallpaperColorIndex;
    private int density;
    private String designType;
    private String shapeColor;
    private String fontColor;
    private String themeColor;
    private String themeName;
    private Typeface typeface;
    private boolean transparent;
    /**
     * The home pager shared through this holder, so a screen can switch swiping off with
     * setPagingEnabled without owning the pager.
     */
    private CustomViewPager pager;
    private RelativeLayout settingsLayout;
    private MusicListener musicListener;
    private NotesLayoutImpl notesView;
    private QuoteLayout quoteView;

    /** The dock is one icon base high. */
    public int getDockHeight() {
        // Returns the stored base height rather than a copy taken at some earlier point, so a
        // later setBaseHeight also changes the dock height. Before that setter runs, the dock
        // height is 0.
        return baseHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * One home cell, a seventh of the screen width (as Launcher.cellSize): the folder grid's tile.
     */
    public int getCellSize() {
        // Integer division drops the remainder. A 1080 px screen gives 154, so seven cells span
        // 1078 px and 2 px are left over. Before setScreenWidth runs, the cell size is 0.
        return screenWidth / 7;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setBaseWidth(int baseWidth) {
        this.baseWidth = baseWidth;
    }

    public void setBaseHeight(int baseHeight) {
        this.baseHeight = baseHeight;
    }

    public int getShapeWidth() {
        return shapeWidth;
    }

    public void setShapeWidth(int shapeWidth) {
        this.shapeWidth = shapeWidth;
    }

    public void setShapeHeight(int shapeHeight) {
        this.shapeHeight = shapeHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public int getFolderSize() {
        return folderSize;
    }

    public void setFolderSize(int folderSize) {
        this.folderSize = folderSize;
    }

    public int getShapeNumber() {
        return shapeNumber;
    }

    public void setShapeNumber(int shapeNumber) {
        this.shapeNumber = shapeNumber;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setWallpaperNumber(int wallpaperNumber) {
        this.wallpaperNumber = wallpaperNumber;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setWallpaperColorIndex(int wallpaperColorIndex) {
        this.wallpaperColorIndex = wallpaperColorIndex;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setDesignType(String designType) {
        this.designType = designType;
    }

    public String getShapeColor() {
        return shapeColor;
    }

    public void setShapeColor(String shapeColor) {
        this.shapeColor = shapeColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    /**
     * Null until setTypeface runs, so readers get no typeface before the holder is filled.
     */
    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    /**
     * Null until setPager runs.
     */
    public CustomViewPager getPager() {
        return pager;
    }

    public void setPager(CustomViewPager pager) {
        this.pager = pager;
    }

    public RelativeLayout getSettingsLayout() {
        return settingsLayout;
    }

    public void setSettingsLayout(RelativeLayout settingsLayout) {
        this.settingsLayout = settingsLayout;
    }

    public MusicListener getMusicListener() {
        return musicListener;
    }

    public void setMusicListener(MusicListener musicListener) {
        this.musicListener = musicListener;
    }

    /**
     * Null until setNotesView runs, so callers that reach this before the notes page is built get
     * null.
     */
    public NotesLayoutImpl getNotesView() {
        return notesView;
    }

    public void setNotesView(NotesLayoutImpl notesView) {
        this.notesView = notesView;
    }

    public void setQuoteView(QuoteLayout quoteView) {
        this.quoteView = quoteView;
    }
}
