package com.alvaria.archightech.launcher.pro.ui.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * Draws the launcher's wallpaper designs: plain shapes in the theme colour, painted in code (no
 * images). The result is a layout of the requested size that LauncherUtils.setWallpaperFromLayout
 * turns into the system wallpaper, and that a chooser can show as a preview.
 *
 * Designs (layoutType, pref WALLPAPER_NUMBER) run from 1 to DESIGN_COUNT: 1 rings, 2 grid,
 * 3 honeycomb, 4 rays, 5 circuit, 6 dot matrix. Any other number draws design 1.
 * Colour variants (colorIndex, pref WALLPAPER_COLOR_INDEX) run from 0 to COLOR_COUNT - 1:
 * 0 theme colour on black, 1 theme colour on a dark shade of itself, 2 black on the theme colour,
 * 3 white with theme-colour accents on black. Any other index draws variant 0.
 */
public class LayoutFactory {

    /** Number of wallpaper designs; valid layoutType values are 1..DESIGN_COUNT. */
    public static final int DESIGN_COUNT = 6;

    /** Number of colour variants; valid colorIndex values are 0..COLOR_COUNT-1. */
    public static final int COLOR_COUNT = 4;

    /**
     * Builds design layoutType at width × height in themeColor (six hex digits, no '#') and colour
     * variant colorIndex. The activity is not needed for drawing and may be null.
     */
    public static RelativeLayout createLayout(int layoutType, Context context, int width, int height, String themeColor, Activity activity, int colorIndex) {
        int design = (layoutType >= 1 && layoutType <= DESIGN_COUNT) ? layoutType : 1;
        int variant = (colorIndex >= 0 && colorIndex < COLOR_COUNT) ? colorIndex : 0;
        WallpaperView wallpaperView = new WallpaperView(context, design, variant, width, height, parseTheme(themeColor));
        wallpaperView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        return wallpaperView;
    }

    private static int parseTheme(String themeColor) {
        if (themeColor == null) {
            return Color.WHITE;
        }
        try {
            return Color.parseColor(themeColor.startsWith("#") ? themeColor : "#" + themeColor);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }

    private static class WallpaperView extends RelativeLayout {

        private final int design;
        private final int drawWidth;
        private final int drawHeight;
        private final int backgroundColor;
        private final int lineColor;
        private final int accentColor;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        WallpaperView(Context context, int design, int variant, int width, int height, int themeColor) {
            super(context);
            this.design = design;
            this.drawWidth = width;
            this.drawHeight = height;
            int dark = Color.rgb(Color.red(themeColor) / 6, Color.green(themeColor) / 6, Color.blue(themeColor) / 6);
            switch (variant) {
                case 1:
                    backgroundColor = dark;
                    lineColor = themeColor;
                    accentColor = themeColor;
                    break;
                case 2:
                    backgroundColor = themeColor;
                    lineColor = Color.BLACK;
                    accentColor = Color.BLACK;
                    break;
                case 3:
                    backgroundColor = Color.BLACK;
                    lineColor = Color.WHITE;
                    accentColor = themeColor;
                    break;
                default:
                    backgroundColor = Color.BLACK;
                    lineColor = themeColor;
                    accentColor = themeColor;
                    break;
            }
            // A RelativeLayout skips onDraw unless told otherwise.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The constructor size is used so the design draws even before a layout pass.
            int w = drawWidth > 0 ? drawWidth : getWidth();
            int h = drawHeight > 0 ? drawHeight : getHeight();
            if (w <= 0 || h <= 0) {
                return;
            }
            canvas.drawColor(backgroundColor);
            int unit = Math.max(1, Math.min(w, h) / 60);
            switch (design) {
                case 2:
                    drawGrid(canvas, w, h, unit);
                    break;
                case 3:
                    drawHoneycomb(canvas, w, h, unit);
                    break;
                case 4:
                    drawRays(canvas, w, h, unit);
                    break;
                case 5:
                    drawCircuit(canvas, w, h, unit);
                    break;
                case 6:
                    drawDots(canvas, w, h, unit);
                    break;
                default:
                    drawRings(canvas, w, h, unit);
                    break;
            }
        }

        private void stroke(int color, int alpha, float width) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setAlpha(alpha);
            paint.setStrokeWidth(width);
        }

        private void fill(int color, int alpha) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setAlpha(alpha);
        }

        /** Concentric rings and arc segments around a centre in the lower half, like a dial. */
        private void drawRings(Canvas canvas, int w, int h, int unit) {
            float cx = w / 2f;
            float cy = h * 0.62f;
            float step = w / 9f;
            for (int i = 1; i <= 9; i++) {
                stroke(lineColor, 60 + i * 10, i % 3 == 0 ? unit / 2f + 1 : 1);
                canvas.drawCircle(cx, cy, step * i, paint);
            }
            stroke(accentColor, 220, unit);
            for (int i = 2; i <= 8; i += 3) {
                float r = step * i + step / 2;
                RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
                canvas.drawArc(oval, 200 + i * 15, 70, false, paint);
                canvas.drawArc(oval, 20 + i * 15, 40, false, paint);
            }
        }

        /** A fine square grid with brighter major lines and filled nodes at some crossings. */
        private void drawGrid(Canvas canvas, int w, int h, int unit) {
            float cell = w / 12f;
            int col = 0;
            for (float x = 0; x <= w; x += cell, col++) {
                stroke(lineColor, col % 4 == 0 ? 140 : 50, col % 4 == 0 ? 2 : 1);
                canvas.drawLine(x, 0, x, h, paint);
            }
            int row = 0;
            for (float y = 0; y <= h; y += cell, row++) {
                stroke(lineColor, row % 4 == 0 ? 140 : 50, row % 4 == 0 ? 2 : 1);
                canvas.drawLine(0, y, w, y, paint);
            }
            fill(accentColor, 230);
            for (float x = 0; x <= w; x += cell * 4) {
                for (float y = 0; y <= h; y += cell * 4) {
                    canvas.drawCircle(x, y, unit, paint);
                }
            }
        }

        /** Outlined hexagons, brighter towards the bottom of the screen. */
        private void drawHoneycomb(Canvas canvas, int w, int h, int unit) {
            float r = w / 10f;
            float hexW = (float) (Math.sqrt(3) * r);
            float rowH = 1.5f * r;
            int row = 0;
            for (float cy = 0; cy <= h + r; cy += rowH, row++) {
                float offset = (row % 2 == 0) ? 0 : hexW / 2;
                for (float cx = -hexW + offset; cx <= w + hexW; cx += hexW) {
                    int alpha = 40 + (int) (180 * Math.max(0f, Math.min(1f, cy / h)));
                    stroke(lineColor, alpha, 2);
                    hexagon(cx, cy, r * 0.92f);
                    canvas.drawPath(path, paint);
                }
            }
            fill(accentColor, 200);
            hexagon(w / 2f, h * 0.7f, r * 0.6f);
            canvas.drawPath(path, paint);
        }

        private void hexagon(float cx, float cy, float r) {
            path.reset();
            for (int i = 0; i < 6; i++) {
                double angle = Math.PI / 6 + i * Math.PI / 3;
                float x = (float) (cx + r * Math.cos(angle));
                float y = (float) (cy + r * Math.sin(angle));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
        }

        /** Rays from the screen centre with a ring and a bright core. */
        private void drawRays(Canvas canvas, int w, int h, int unit) {
            float cx = w / 2f;
            float cy = h / 2f;
            float length = (float) Math.hypot(w, h);
            for (int i = 0; i < 48; i++) {
                double angle = 2 * Math.PI * i / 48;
                stroke(lineColor, i % 4 == 0 ? 170 : 60, i % 4 == 0 ? 2 : 1);
                canvas.drawLine(cx, cy, (float) (cx + length * Math.cos(angle)), (float) (cy + length * Math.sin(angle)), paint);
            }
            fill(backgroundColor, 255);
            canvas.drawCircle(cx, cy, w / 5f, paint);
            stroke(accentColor, 230, unit);
            canvas.drawCircle(cx, cy, w / 5f, paint);
            fill(accentColor, 160);
            canvas.drawCircle(cx, cy, w / 14f, paint);
        }

        /** Circuit traces: lines that run straight and turn at 45 degrees, ending in pads. */
        private void drawCircuit(Canvas canvas, int w, int h, int unit) {
            float lane = w / 10f;
            int lanes = 10;
            for (int i = 0; i < lanes; i++) {
                float x = lane / 2 + i * lane;
                // Each trace starts at the top, runs down, jogs one lane sideways and runs on.
                float turnY = h * (0.2f + 0.6f * ((i * 37) % 10) / 10f);
                float dx = (i % 2 == 0) ? lane / 2 : -lane / 2;
                path.reset();
                path.moveTo(x, 0);
                path.lineTo(x, turnY);
                path.lineTo(x + dx, turnY + Math.abs(dx));
                path.lineTo(x + dx, h);
                stroke(lineColor, 110, 2);
                canvas.drawPath(path, paint);
                fill(accentColor, 220);
                canvas.drawCircle(x, turnY, unit, paint);
                stroke(accentColor, 220, 2);
                canvas.drawRect(x + dx - unit, turnY + Math.abs(dx) + lane - unit, x + dx + unit, turnY + Math.abs(dx) + lane + unit, paint);
            }
        }

        /** A dot matrix whose dots grow from the top of the screen to the bottom. */
        private void drawDots(Canvas canvas, int w, int h, int unit) {
            float pitch = w / 16f;
            for (float y = pitch / 2; y < h; y += pitch) {
                float size = Math.max(1f, pitch * 0.35f * (y / h));
                for (float x = pitch / 2; x < w; x += pitch) {
                    fill(lineColor, 70 + (int) (150 * (y / h)));
                    canvas.drawCircle(x, y, size, paint);
                }
            }
            stroke(accentColor, 220, unit);
            canvas.drawLine(w * 0.1f, h * 0.5f, w * 0.9f, h * 0.5f, paint);
        }
    }
}
