package com.alvaria.archightech.launcher.pro.iconshape.factory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * Builds the shape drawn behind a home icon in the normal icon style (pref ICON_SHAPE_NUMBER).
 * The shape is painted by the container itself, so callers may add or clear child views freely.
 *
 * Shapes: 0 none, 1 circle, 2 rounded square, 3 squircle, 4 square, 5 hexagon, 6 octagon,
 * 7 teardrop, 8 diamond; any other number gives a circle.
 */
public class IconShapeFactory {

    /**
     * Returns a width × height container painting shape shapeNumber, filled in fillColorHex and
     * outlined in borderColorHex (hex with or without '#', six or eight digits). The outline is a
     * quarter of margin wide, at least 1 px.
     */
    public static RelativeLayout createShape(Context context, int shapeNumber, int width, int height, int margin, String fillColorHex, String borderColorHex) {
        ShapeLayout shapeLayout = new ShapeLayout(context, shapeNumber, width, height, Math.max(1, margin / 4), parseColor(fillColorHex), parseColor(borderColorHex));
        shapeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        return shapeLayout;
    }

    /** Parses "RRGGBB", "AARRGGBB" or either with '#'; anything unreadable gives white. */
    static int parseColor(String hex) {
        if (hex == null) {
            return Color.WHITE;
        }
        try {
            return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }

    private static class ShapeLayout extends RelativeLayout {

        private final int shapeNumber;
        private final int shapeWidth;
        private final int shapeHeight;
        private final int strokeWidth;
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ShapeLayout(Context context, int shapeNumber, int width, int height, int strokeWidth, int fillColor, int borderColor) {
            super(context);
            this.shapeNumber = shapeNumber;
            this.shapeWidth = width;
            this.shapeHeight = height;
            this.strokeWidth = strokeWidth;
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(fillColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(borderColor);
            // A RelativeLayout skips onDraw unless told otherwise.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (shapeNumber == 0) {
                return;
            }
            float w = getWidth() > 0 ? getWidth() : shapeWidth;
            float h = getHeight() > 0 ? getHeight() : shapeHeight;
            // The outline is inset by half its width so it is not clipped at the edges.
            float inset = strokeWidth / 2f;
            RectF bounds = new RectF(inset, inset, w - inset, h - inset);
            buildPath(bounds);
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }

        private void buildPath(RectF r) {
            path.reset();
            float cx = r.centerX();
            float cy = r.centerY();
            float rw = r.width();
            float rh = r.height();
            switch (shapeNumber) {
                case 2:
                    path.addRoundRect(r, rw / 4f, rh / 4f, Path.Direction.CW);
                    break;
                case 3: {
                    // Superellipse |x|^4 + |y|^4 = 1, traced in 64 steps.
                    int steps = 64;
                    for (int i = 0; i <= steps; i++) {
                        double t = 2 * Math.PI * i / steps;
                        double c = Math.cos(t);
                        double s = Math.sin(t);
                        float x = (float) (cx + rw / 2 * Math.signum(c) * Math.sqrt(Math.abs(c)));
                        float y = (float) (cy + rh / 2 * Math.signum(s) * Math.sqrt(Math.abs(s)));
                        if (i == 0) {
                            path.moveTo(x, y);
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                    path.close();
                    break;
                }
                case 4:
                    path.addRect(r, Path.Direction.CW);
                    break;
                case 5:
                    polygon(6, cx, cy, rw / 2, rh / 2, 0);
                    break;
                case 6:
                    polygon(8, cx, cy, rw / 2, rh / 2, Math.PI / 8);
                    break;
                case 7: {
                    // Rounded on three corners, square at the top left.
                    float radius = Math.min(rw, rh) / 2f;
                    float[] radii = {0, 0, radius, radius, radius, radius, radius, radius};
                    path.addRoundRect(r, radii, Path.Direction.CW);
                    break;
                }
                case 8:
                    polygon(4, cx, cy, rw / 2, rh / 2, 0);
                    break;
                default:
                    path.addOval(r, Path.Direction.CW);
                    break;
            }
        }

        /** A regular polygon with the given corner count, first corner at angle start from the right. */
        private void polygon(int corners, float cx, float cy, float rx, float ry, double start) {
            for (int i = 0; i < corners; i++) {
                double angle = start + 2 * Math.PI * i / corners;
                float x = (float) (cx + rx * Math.cos(angle));
                float y = (float) (cy + ry * Math.sin(angle));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
        }
    }
}
