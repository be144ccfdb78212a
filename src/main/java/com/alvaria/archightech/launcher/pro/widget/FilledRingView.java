/*
 * Paints a black disc with a theme-colored rim and a thinner white ring just inside it, all
 * centered in the given size.
 */
package com.alvaria.archightech.launcher.pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RelativeLayout;

public class FilledRingView extends RelativeLayout {
    private int radius;
    private int width, height;
    Paint paint;
    String colorHex;

    public FilledRingView(Context context, String colorHex, int w, int h) {
        super(context);
        this.colorHex = colorHex;
        if (w == 0 && h == 0)
            return;

        width = w;
        height = h;
        // The radius is two pixels inside half the width. With width 200 it is 98, and the white
        // ring sits at 98 - 4 = 94.
        radius = width / 2 - 2;
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // The fill is drawn first so both strokes painted after it stay visible on top of the
        // disc.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        canvas.drawCircle(width/2, height/2, radius, paint);
        paint.setColor(Color.parseColor("#"+colorHex));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawCircle(width/2, height/2, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        canvas.drawCircle(width/2, height/2, radius - width / 50, paint);
    }
}
