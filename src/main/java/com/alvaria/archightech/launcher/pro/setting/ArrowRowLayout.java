/*
 * Row container that paints its own decoration: a half-transparent right-pointing chevron near the
 * right edge and, when requested, a divider line along its bottom edge. Both are sized from the
 * screen width and row height given at construction.
 */
package com.alvaria.archightech.launcher.pro.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.LinearLayout;

public class ArrowRowLayout extends LinearLayout {

    Path dividerPath;
    Paint dividerPaint;
    Path arrowPath;
    Paint arrowPaint;

    public ArrowRowLayout(Context context, int screenWidth, int rowHeight, String lineColor,
                          String iconColor, boolean isDividerNeed) {
        super(context);

        // Base unit for the strokes and margins. For example, a screenWidth of 1080 gives 18, a
        // divider stroke of 3 and an arrow stroke of 8 after integer division.
        int shapeWidth = screenWidth / 60;

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(shapeWidth / 6);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setColor(Color.parseColor("#" + lineColor));

        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setStrokeWidth(shapeWidth * 45 / 100);
        arrowPaint.setStyle(Paint.Style.STROKE);
        // The 80 alpha prefix makes the arrow half transparent, so iconColor must be six hex
        // digits.
        arrowPaint.setColor(Color.parseColor("#80" + iconColor));

        dividerPath = new Path();
        if (isDividerNeed) {
            dividerPath.moveTo(shapeWidth, rowHeight);
            dividerPath.lineTo(screenWidth - shapeWidth, rowHeight);
            dividerPath.close();
        }
        arrowPath = new Path();
        // Chevron tip sits at 95% width, mid-height; at 1080 by 180 it runs (1004,68), (1026,90),
        // (1004,111).
        arrowPath.moveTo(screenWidth * 93 / 100, rowHeight * 38 / 100);
        arrowPath.lineTo(screenWidth * 95 / 100, rowHeight * 50 / 100);
        arrowPath.lineTo(screenWidth * 93 / 100, rowHeight * 62 / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An empty divider path draws nothing.
        canvas.drawPath(dividerPath, dividerPaint);
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
