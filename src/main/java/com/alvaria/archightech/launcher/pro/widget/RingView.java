/*
 * Draws two concentric unfilled circles centered in the given size: a theme-colored ring and a
 * thinner white ring just inside it.
 */
package com.alvaria.archightech.launcher.pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RelativeLayout;

public class RingView extends RelativeLayout {
    private int radius;
    private int width, height;
    Paint paint;
    String colorHex;

    public RingView(Context context, String colorHex, int w, int h) {
        super(context);
        this.colorHex = colorHex;
        // When both sizes are zero no geometry or paint is set up.
        if (w == 0 && h == 0)
            return;

        width = w;
        height = h;
        // The radius is a third of the width. With width 300 the colored ring has radius 100 and
        // the white one 100 - 5 = 95.
        radius = width / 3;
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#" + colorHex));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawCircle(width/2, height/2, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        canvas.drawCircle(width/2, height/2, radius - width / 60, paint);
    }
}
