/*
 * Draws a white ring whose centre sits near the left edge, six colour arcs just outside it on its
 * right-hand side, and five two-segment strokes that start at the ring and bend outward. All
 * geometry is derived once in the constructor from the height, and onDraw reuses one Path and two
 * Paints for every frame. Touch and long-click listeners on the view itself track whether a press
 * was a short tap. A long press calls Launcher.shrinkBackground, and no handler consumes its
 * event.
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

public class ArcIconView extends RelativeLayout implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * Start point of the current press, recorded on ACTION_DOWN and compared with the ACTION_UP
     * point in isTap.
     */
    private float touchStartX, touchStartY;
    private int width, height;
    /**
     * Set by onLongClick during a press and cleared on the next ACTION_DOWN, so a release that
     * follows a long press never counts as a tap.
     */
    private boolean longClicked;
    private int radius, centerX, centerY;
    Paint ringPaint,arcPaint;
    Path path;
    RectF arcRect;
    String colorHex;
    /**
     * color is hex without the leading '#', which onDraw prepends before Color.parseColor; that
     * call throws IllegalArgumentException unless it gets 6 or 8 hex digits. When width and height
     * are both zero the constructor returns right after super, leaving sizes, paints, path and
     * listeners unset.
     */
    public ArcIconView(Context context, String color, int width, int height) {
        super(context);
        if(width == 0 && height == 0)
            return;
        this.width = width;
        this.height = height;
        int spacing = width/50;
        colorHex = color;
        // Integer arithmetic, left to right: for height 600, radius = 100, centerX = 100/6 = 16
        // and centerY = 2400/7 - 600/25 = 342 - 24 = 318, so the ring reaches past x = 0 on the
        // left.
        radius = height/6;
        centerX = radius/6;
        centerY = height * 4/7 - height/25;
        ringPaint = new Paint();
        arcPaint = new Paint();
        path = new Path();
        arcRect = new RectF();
        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    /**
     * A press is a tap only if no long click fired during it and the finger moved at most 200
     * pixels on each axis; down at (10,10) and up at (250,15) gives dx = 240 and fails. The limit
     * is raw pixels, not scaled by density.
     */
    private boolean isTap(float X1, float X2, float Y1, float Y2) {
        if (longClicked)
            return false;
        float differenceX = Math.abs(X1 - X2);
        float differenceY = Math.abs(Y1 - Y2);
        if (differenceX > 200 || differenceY > 200)
            return false;
        return true;
    }

    @Override
     protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(5);
        ringPaint.setColor(Color.WHITE);
        canvas.drawCircle(centerX,centerY,radius,ringPaint);

        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8);


        // The arcs' bounding square is the ring's square grown by radius/9 on every side (11
        // pixels for radius 100), so the 8-pixel arc strokes run just outside the 5-pixel ring.
        arcRect.set(centerX-radius - radius/9, centerY-radius - radius/9, centerX+radius + radius/9, centerY+radius + radius/9);


        arcPaint.setColor(Color.parseColor("#" + colorHex));
        // Angles are degrees clockwise from the positive x axis, since y points down. The six arcs
        // cover 257–267, 273–312, 318–357, 3–42, 48–87 and 93–103, with 6-degree gaps between
        // them, running from just left of the top round the right side to just past the bottom;
        // 103 to 257 stays open.
        canvas.drawArc(arcRect,257,10,false,arcPaint);

        arcPaint.setColor(Color.parseColor("#" + colorHex));
        canvas.drawArc(arcRect,273,39,false,arcPaint);

        arcPaint.setColor(Color.parseColor("#" + colorHex));
        canvas.drawArc(arcRect,318,39,false,arcPaint);


        arcPaint.setColor(Color.parseColor("#" + colorHex));
        canvas.drawArc(arcRect,3,39,false,arcPaint);

        arcPaint.setColor(Color.parseColor("#" + colorHex));
        canvas.drawArc(arcRect,48,39,false,arcPaint);


        arcPaint.setColor(Color.parseColor("#" + colorHex));
        canvas.drawArc(arcRect,93,10,false,arcPaint);

        // Each bent stroke is built on the shared path, drawn, then reset, so the next stroke does
        // not redraw the earlier segments.
        arcPaint.setStrokeWidth(5);
        //top
        arcPaint.setColor(Color.parseColor("#" + colorHex));
        // For radius 100 this runs from (cx-5, cy-110), 10 pixels above the ring, up to (cx-5,
        // cy-233) and then right to (cx+50, cy-233).
        path.moveTo(centerX - radius/20,centerY - radius - radius/10);
        path.lineTo(centerX - radius/20,centerY - radius*2 - radius/3);
        path.lineTo(centerX + radius/2,centerY - radius*2 - radius/3);
        canvas.drawPath(path, arcPaint);
        path.reset();

        //top right
        arcPaint.setColor(Color.parseColor("#" + colorHex));
        // For radius 100, top right and bottom start at mirrored points (cx+73, cy-83) and (cx+73,
        // cy+83) and follow mirrored diagonals to (cx+165, cy∓175); top right then turns right to
        // x = cx+200, while bottom turns down to y = cy+188.
        path.moveTo(centerX + radius - radius/4 -  radius/40,centerY - radius + radius/5 - radius/30);
        path.lineTo(centerX + radius*3/2 + radius/5 - radius/20,centerY - radius*3/2 - radius/4);
        path.lineTo(centerX + radius*2 ,centerY - radius*3/2 - radius/4);
        canvas.drawPath(path, arcPaint);
        path.reset();

        //right
        arcPaint.setColor(Color.parseColor("#" + colorHex));
        // For radius 100 this goes out from (cx+110, cy-6) to (cx+216, cy-6), then down to
        // (cx+216, cy+16).
        path.moveTo(centerX + radius + radius/10,centerY - radius/15);
        path.lineTo(centerX + radius*2 + radius/6,centerY - radius/15);
        path.lineTo(centerX + radius*2 + radius/6,centerY + radius/6);
        canvas.drawPath(path, arcPaint);
        path.reset();

        //bottom right
        arcPaint.setColor(Color.parseColor("#" + colorHex));
        path.moveTo(centerX + radius - radius/5 + radius/30, centerY + radius - radius/5 - radius/13);
        path.lineTo(centerX + radius*3/2 + radius/4 ,centerY + radius*3/2 + radius/6 - radius/70);
        path.lineTo(centerX + radius*2 - radius/8,centerY + radius*3/2 + radius/6 - radius/70);
        canvas.drawPath(path, arcPaint);
        path.reset();

        //bottom
        arcPaint.setColor(Color.parseColor("#" + colorHex));
        path.moveTo(centerX + radius - radius/4 - radius/40, centerY + radius - radius/5 + radius/30);
        path.lineTo(centerX + radius*3/2 + radius/5 - radius/20,centerY + radius*3/2 + radius/4);
        path.lineTo(centerX + radius*3/2 + radius/5 - radius/20,centerY + radius*2 - radius/8);
        canvas.drawPath(path, arcPaint);
        // Resetting here also leaves the path empty at the start of the next onDraw.
        path.reset();

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        longClicked = true;
        Launcher.shrinkBackground();
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every branch returns false, so the event is not consumed and the view's own touch
        // handling, which detects the long press behind onLongClick, still runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                longClicked = false;
                break;
            case MotionEvent.ACTION_UP:
                float touchEndX = event.getX();
                float touchEndY = event.getY();
                if(isTap(touchStartX,touchEndX,touchStartY,touchEndY)) {
                    // The bounds test uses the press's start point, with 0, width and height
                    // themselves excluded.
                    if((touchStartX > 0 && touchStartX < width) && (touchStartY > 0 && touchStartY < height)) {
                        return false;
                    }
                }
                break;
        }
        return false;
    }

}
