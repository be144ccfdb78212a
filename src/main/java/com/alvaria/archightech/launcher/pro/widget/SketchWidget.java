/*
 * Draws a decorative sketch: a white ring, a segmented arc in the theme colour and seven polylines
 * in that colour, with every coordinate an integer fraction of the width and height. The
 * constructor fixes the derived sizes and allocates the paints, path and arc bounds once. onDraw
 * restyles and reuses these objects on every pass. Touch handling records the press on
 * ACTION_DOWN, lets onLongClick flag the gesture, and applies the 200-pixel tap test on ACTION_UP.
 */
package com.alvaria.archightech.launcher.pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvaria.archightech.launcher.pro.Launcher;

public class SketchWidget extends RelativeLayout implements View.OnTouchListener, View.OnLongClickListener {

    /**
     * These are allocated once in the constructor and reset or restyled inside onDraw, so onDraw
     * does not allocate paints or paths.
     */
    Paint circlePaint, linePaint;
    Path path;
    RectF bounds;
    private int size;
    private int unit;
    private int gap;
    private int centerX;
    private int centerY;

    private float downX, downY;
    private int width;
    private int height;

    String colorHex;

    private boolean longPressed;

    public SketchWidget(Context context, String colorHex, int w, int h) {
        super(context);
        this.colorHex = colorHex;
        // Nothing is initialised when both sizes are zero.
        if (w != 0 || h != 0) {
            width = w;
            height = h;

            // For a 300 by 420 view this gives unit 6, size 70 and gap 50.
            unit = width/50;
            size = height / 6;
            gap = width / 6;

            // The arc centre lies past the right edge. For the example size, centerX = 300 + 70 /
            // 6 = 311 and centerY = 240 - 16 = 224.
            centerX = width + size / 6;
            centerY = (height * 4 / 7) - height/25;

            circlePaint = new Paint();
            linePaint = new Paint();
            path = new Path();
            bounds= new RectF();
            this.setOnTouchListener(this);
            this.setOnLongClickListener(this);
        }
    }

    private boolean isTap(float downX, float upX, float downY, float upY) {
        if(longPressed){
            return false;
        }
        float deltaX = Math.abs(downX - upX);
        float deltaY = Math.abs(downY - upY);
        if (deltaX > 200) {
            return false;
        }
        if (deltaY > 200) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw circle 1
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(5);
        circlePaint.setColor(Color.WHITE);

        // The white ring sits almost on the arc centre. In the example it is centred at (313, 223)
        // with radius 70.
        canvas.drawCircle((width + (width / 22)), height / 2 + (height/31), height / 6, circlePaint);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(8);
        // The arc bounds are a square of half-side size + size / 9 around the centre. In the
        // example that half-side is 77, giving 234 to 388 across and 147 to 301 down.
        bounds.set(
                (centerX - size) - size / 9,
                (centerY - size) - size / 9,
                (centerX + size) + size / 9,
                (centerY + size) + size / 9);
        linePaint.setColor(Color.parseColor("#" + colorHex));
        // Angles are degrees clockwise from the positive x axis. The five sweeps cover 90 to 269,
        // the left half from bottom to top, with 6-degree gaps between them.
        canvas.drawArc(bounds, 90, 42, false, linePaint);
        canvas.drawArc(bounds, 138, 39, false, linePaint);
        canvas.drawArc(bounds, 183, 39, false, linePaint);
        canvas.drawArc(bounds, 228, 25, false, linePaint);
        canvas.drawArc(bounds, 259, 10, false, linePaint);

        linePaint.setStrokeWidth(5);
        linePaint.setColor(Color.parseColor("#" + colorHex));
        // A vertical stroke at x = width - 7 * unit / 10 runs from below a third of the height up
        // to y = unit and back down. Two short horizontal ticks at y = 2 * unit and (unit * 11) /
        // 2 reach left to width - 3 * unit.
        path.moveTo(width - (unit*7)/10,height/3 + (unit*3)/2);
        path.lineTo(width - (unit*7)/10,unit);
        path.lineTo(width - (unit*7)/10,unit*2);
        path.lineTo(width - (unit*3),unit*2);
        path.lineTo(width - (unit*7)/10, unit*2);
        path.lineTo(width - (unit*7)/10,(unit*11)/2);
        path.lineTo(width - (unit*3),(unit*11)/2);
        canvas.drawPath(path,linePaint);
        // Each block ends with path.reset, so the next block, and the first block of the next
        // onDraw, starts from an empty path.
        path.reset();

        linePaint.setColor(Color.parseColor("#" + colorHex));
        // This and the following leader lines start near the arc, offset from the centre by
        // fractions of size. Each runs left to end points derived from width and height.
        path.moveTo(centerX - size + size / 4 + (size / 40), centerY - size + (size / 5) - size / 40);
        path.lineTo((width / 2) + unit + ((unit * 3) / 4), (height / 5) - unit / 2);
        path.lineTo((width / 2) + unit + ((unit * 3) / 4), (height / 6) - unit);
        canvas.drawPath(path, linePaint);
        path.reset();

        linePaint.setColor(Color.parseColor("#" + colorHex));
        path.moveTo(centerX - size + size/5 - size/40, centerY - size + size/5 + size / 15);
        path.lineTo((width/2)+ unit*4, (height / 4) + unit/2);
        path.lineTo((width/2) - (unit*3)/2, (height / 4) + unit/2);
        canvas.drawPath(path,linePaint);
        path.reset();

        linePaint.setColor(Color.parseColor("#" + colorHex));
        path.moveTo(centerX - size - size / 10, centerY - size/15);
        path.lineTo((width/2) - (unit*3)/2, height/2 + unit*2 - unit/3);
        path.lineTo(width/3 - (unit*3)/2, height/2 - unit*5 - unit/3);
        canvas.drawPath(path,linePaint);
        path.reset();

        linePaint.setColor(Color.parseColor("#" + colorHex));
        path.moveTo(centerX - size - size/10, centerY + size/15);
        path.lineTo((width/2) - (unit*3)/2, height/2 + unit*4 - unit/2);
        path.lineTo((width/3) + (unit*7)/2, height/2 + (unit*13)/2);
        canvas.drawPath(path,linePaint);
        path.reset();

        linePaint.setColor(Color.parseColor("#" + colorHex));
        path.moveTo(centerX - size + size/5 - size/40, centerY + size - size/5 - size / 15);
        path.lineTo(((width/2)+ unit*4 + unit/2), (height - height / 5) + unit/3);
        path.lineTo((width/2) - (unit*3)/2, (height - height / 5) + unit/3);
        canvas.drawPath(path,linePaint);
        path.reset();

        linePaint.setColor(Color.parseColor("#" + colorHex));
        // A vertical spine at centerX - gap * 5 / 2 - gap / 6 + gap / 20 carries four ticks out to
        // the gap / 7 offset, spaced by multiples of size / 6. In the example the spine is at x
        // 180, the ticks reach 185, and they sit at y 357, 369, 381 and 392.
        path.moveTo(centerX - size + (size/4) + (size/30), centerY + size - (size/5) + size/40);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/20, centerY + (size*3)/2 + size/4);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/20, centerY + (size*3)/2 + size/4 + size/6);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/7, centerY + (size*3)/2 + size/4 + size/6);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/20, centerY + (size*3)/2 + size/4 + size/6);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/20, centerY + (size*3)/2 + size/4 + (size*2)/6);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/7, centerY + (size*3)/2 + size/4 + (size*2)/6);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/20, centerY + (size*3)/2 + size/4 + (size*2)/6);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/20, centerY + (size*3)/2 + size/4 + (size*3)/6);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/7, centerY + (size*3)/2 + size/4 + (size*3)/6);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/20, centerY + (size*3)/2 + size/4 + (size*3)/6);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/20, centerY + (size*3)/2 + size/4 + (size*4)/6);
        path.lineTo(centerX - (gap * 5/2) - gap/6 + gap/7, centerY + (size*3)/2 + size/4 + (size*4)/6);
        canvas.drawPath(path,linePaint);
        path.reset();
    }

    @Override
    public boolean onLongClick(View view) {
        // Flags the gesture so its ACTION_UP is not taken as a tap. Returning false leaves the
        // long click unconsumed.
        longPressed= true;
        Launcher.shrinkBackground();
        return false;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                longPressed= false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                float upX = event.getX();
                float upY = event.getY();

                if (isTap(downX, upX, downY, upY)) {
                    if (downX > 0 && downX < width && downY > 0 && downY < height) {

                    }
                }
            }
        }
        // Returning false keeps the view's own handling running, including long-click detection.
        return false;
    }
}
