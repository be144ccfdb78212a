package com.alvaria.archightech.launcher.pro.utils;

import android.graphics.Typeface;

/**
 * Size, place and style of one home icon slot. The theme fills it and LauncherUtils.createIconLayout
 * builds the slot from it; the spec is also kept on the slot (tag TAG_ICON_SPEC) so the slot can be
 * redrawn the same way after its app changes.
 */
public class IconSpec {

    private int width;
    private int height;
    private int x;
    private int y;
    /** RelativeLayout verbs added to the slot's layout params, or null. */
    private int[] rules;
    /** "ICON_DESIGN_NORMAL_STYLE" or "ICON_DESIGN_WINDOW_STYLE". */
    private String designType;
    /** Shape size in percent of the slot width (normal style) or width/height (window style). */
    private int shapeWidthPer;
    private int shapeHeightPer;
    /** App image size in percent of the shape. */
    private int imgWidthPer;
    private int imgHeightPer;
    /** Shape drawn behind the image (IconShapeFactory); -1 for none. */
    private int shapeNumber;
    private int margin;
    /** Bare hex colours, without '#'. */
    private String shapeColor;
    private String themeColor;
    /** Label colour; only used when the label is visible. */
    private String fontColor = "FFFFFF";
    private int fontSize;
    private Typeface typeface;
    private int cornerRadius;
    private boolean labelVisible;
    /** A preview slot gets no listeners or tags, so it cannot be tapped or changed. */
    private boolean preview;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int[] getRules() {
        return rules;
    }

    public void setRules(int[] rules) {
        this.rules = rules;
    }

    public String getDesignType() {
        return designType;
    }

    public void setDesignType(String designType) {
        this.designType = designType;
    }

    public int getShapeWidthPer() {
        return shapeWidthPer;
    }

    public void setShapeWidthPer(int shapeWidthPer) {
        this.shapeWidthPer = shapeWidthPer;
    }

    public int getShapeHeightPer() {
        return shapeHeightPer;
    }

    public void setShapeHeightPer(int shapeHeightPer) {
        this.shapeHeightPer = shapeHeightPer;
    }

    public int getImgWidthPer() {
        return imgWidthPer;
    }

    public void setImgWidthPer(int imgWidthPer) {
        this.imgWidthPer = imgWidthPer;
    }

    public int getImgHeightPer() {
        return imgHeightPer;
    }

    public void setImgHeightPer(int imgHeightPer) {
        this.imgHeightPer = imgHeightPer;
    }

    public int getShapeNumber() {
        return shapeNumber;
    }

    public void setShapeNumber(int shapeNumber) {
        this.shapeNumber = shapeNumber;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public String getShapeColor() {
        return shapeColor;
    }

    public void setShapeColor(String shapeColor) {
        this.shapeColor = shapeColor;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public boolean isLabelVisible() {
        return labelVisible;
    }

    public void setLabelVisible(boolean labelVisible) {
        this.labelVisible = labelVisible;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}
