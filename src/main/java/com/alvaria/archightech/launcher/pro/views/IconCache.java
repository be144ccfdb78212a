package com.alvaria.archightech.launcher.pro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.LinearLayout;

/**
 * The frame of the folder dialogs' buttons (despite its name it caches nothing): a chamfered
 * outline in the folder colour over a translucent fill of the same colour, matching the notched
 * dialog frame (OrnamentView). The callers set orientation, gravity and a transparent background,
 * and add the button's icon and label as children.
 */
public class IconCache extends LinearLayout {

    private final String colorHex;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /** @param colorHex six hex digits without '#' */
    public IconCache(Context context, String colorHex) {
        super(context);
        this.colorHex = colorHex;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        fillPaint.setColor(parse("#40", Color.argb(0x40, 0xFF, 0xFF, 0xFF)));
        strokePaint.setColor(parse("#", Color.WHITE));
        // A LinearLayout skips onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    private int parse(String prefix, int fallback) {
        try {
            return Color.parseColor(prefix + colorHex);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The top left and bottom right corners are cut by a third of the height.
        float cut = height / 3f;
        float p = 1;
        path.reset();
        path.moveTo(p + cut, p);
        path.lineTo(width - p, p);
        path.lineTo(width - p, height - p - cut);
        path.lineTo(width - p - cut, height - p);
        path.lineTo(p, height - p);
        path.lineTo(p, p + cut);
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }
}
