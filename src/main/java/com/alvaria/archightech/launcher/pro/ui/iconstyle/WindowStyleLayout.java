package com.alvaria.archightech.launcher.pro.ui.iconstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * The tile behind a home icon in the window icon style (ICON_DESIGN_WINDOW_STYLE): a rounded
 * rectangle inset by margin, filled in the shape colour and outlined in the theme colour. A folder
 * tile also carries a folded corner at its top right in the theme colour. Everything is painted
 * by the layout itself, so the icon or folder preview views laid on it may be cleared and re-added.
 */
public class WindowStyleLayout extends RelativeLayout {

    private final int tileWidth;
    private final int tileHeight;
    private final int cornerRadius;
    private final boolean isFolder;
    private final int margin;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Path cornerPath = new Path();

    /**
     * @param shapeColorHex fill colour, hex with or without '#', six or eight digits
     * @param themeColorHex outline and folder-corner colour, six hex digits
     */
    public WindowStyleLayout(Context context, int width, int height, int cornerRadius, boolean isFolder, String shapeColorHex, int margin, String themeColorHex) {
        super(context);
        this.tileWidth = width;
        this.tileHeight = height;
        this.cornerRadius = Math.max(0, cornerRadius);
        this.isFolder = isFolder;
        this.margin = Math.max(0, margin);
        int themeColor = parseColor(themeColorHex, Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(parseColor(shapeColorHex, Color.DKGRAY));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Math.max(2, width / 60));
        strokePaint.setColor(themeColor);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setColor(themeColor);
        // A RelativeLayout skips onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    private static int parseColor(String hex, int fallback) {
        if (hex == null) {
            return fallback;
        }
        try {
            return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() > 0 ? getWidth() : tileWidth;
        float h = getHeight() > 0 ? getHeight() : tileHeight;
        float half = strokePaint.getStrokeWidth() / 2f;
        bounds.set(margin + half, margin + half, w - margin - half, h - margin - half);
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
        if (isFolder) {
            // Folded corner: a triangle a fifth of the shorter side, inside the top right corner.
            float fold = Math.min(bounds.width(), bounds.height()) / 5f;
            cornerPath.reset();
            cornerPath.moveTo(bounds.right - fold - cornerRadius / 2f, bounds.top);
            cornerPath.lineTo(bounds.right, bounds.top);
            cornerPath.lineTo(bounds.right, bounds.top + fold + cornerRadius / 2f);
            cornerPath.close();
            canvas.drawPath(cornerPath, cornerPaint);
        }
    }
}
