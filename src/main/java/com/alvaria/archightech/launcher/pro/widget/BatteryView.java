/*
 * Draws a battery gauge: a percentage label, a faint 280° track, a shorter inner arc whose sweep
 * follows the charge level, an outlined band over the track, and a charging or discharging icon in
 * the upper right. The constructor fixes the geometry from the given size and queues one delayed
 * read. That read, and each later refresh(), stores the level in the shared static, picks the icon
 * and sets sweepAngle before invalidating, and onDraw paints from those fields. Touch and
 * long-click handling share the longPressed flag, so a long press is never also taken as the tap
 * that opens power usage.
 */
package com.alvaria.archightech.launcher.pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.alvaria.archightech.launcher.pro.Launcher;
import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.components.battery.BatteryWidgetBase;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

public class BatteryView extends BatteryWidgetBase implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * Static, so every BatteryView shares one level.
     */
    static float batteryLevel;
    Paint textPaint;
    RectF innerRect, outerRect;
    /**
     * These are fixed in the constructor. For a 280 by 280 view, ringGap is 280/14 = 20 and
     * arcRadius is 140 - 10 = 130, all in integer math.
     */
    private int width, height, centerX, centerY, ringGap, arcRadius;
    String colorHex;
    Paint arcPaint;
    private float sweepAngle, touchDownY, touchDownX;
    Context appContext;
    private Drawable batteryIcon;
    private boolean longPressed;
    Typeface typeface;

    public BatteryView(Context context, int w, int h, String hex, Typeface tf) {
        super(context);
        typeface = tf;
        appContext = context;
        colorHex = hex;
        // When both sizes are zero the constructor stops here, so no paints, rectangles,
        // listeners, icon or scheduled read are set up.
        if (w == 0 && h == 0)
            return;

        width = w;
        height = h;
        ringGap = height / 14;
        arcRadius = (width / 2) - ringGap / 2;
        centerX = width/2;
        centerY = height/2;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerRect = new RectF();
        outerRect = new RectF();

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerRect = new RectF();
        outerRect = new RectF();
        // The full 280° sweep is shown until the first scheduled read replaces it with the real
        // level.
        sweepAngle = 280;

        setOnTouchListener(this);
        setOnLongClickListener(this);
        batteryIcon = ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.battery_charge_90degree_rotated, context.getTheme());
        // The first level is read only after LauncherState.REFRESH_DELAY. Until then onDraw shows
        // whatever the shared level holds, which is 0 if no instance has read it yet.
        scheduleBatteryUpdate();
    }

    /**
     * Builds a closed path that runs along the arc of innerRect and then back along outerRect, and
     * draws it twice in the same color: once filled and once outlined with the given stroke width.
     * colorHex must be hex digits without the leading '#', because Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse.
     */
    private void drawArcBand(RectF innerRect, RectF outerRect,
                             float startAngle, float sweepAngle, int strokeWidth, String colorHex, Canvas canvas) {

        // Create a path that defines the arc band
        Path path = new Path();

        // Go along the first arc
        path.arcTo(innerRect, startAngle, sweepAngle);

        // Then go back along the second arc in reverse
        path.arcTo(outerRect, startAngle + sweepAngle, -sweepAngle);

        // Close the path — lines from last point back to first
        path.close();

        // Paint for the filled band
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#"+colorHex));
        canvas.drawPath(path, fillPaint);

        // Paint for the outline
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.parseColor("#"+colorHex));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * A gesture counts as a tap only if no long press fired since ACTION_DOWN and the finger moved
     * at most 200 pixels on each axis. A drift of exactly 200 still counts.
     */
    private boolean isTap(float startX, float endX, float startY, float endY) {
        if(longPressed)
            return false;

        float deltaX = Math.abs(startX - endX);
        float deltaY = Math.abs(startY - endY);
        int threshould = 200;

        return !(deltaX > threshould || deltaY > threshould);
    }

    @Override
    public void refresh()
    {
        scheduleBatteryUpdate();
    }

    /**
     * Posts a single read after LauncherState.REFRESH_DELAY and does not repeat, so refresh() must
     * be called again for new values. The Handler binds to the calling thread's looper.
     */
    public void scheduleBatteryUpdate() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The level is truncated to a whole number before it is stored in the shared
                // float.
                batteryLevel =  (int) LauncherUtils.getBatteryLevel(appContext);

                if(LauncherUtils.isCharging(appContext))
                {
                    batteryIcon = ResourcesCompat.getDrawable(appContext.getResources(),
                            R.drawable.battery_charge_90degree_rotated, appContext.getTheme());
                }
                else
                {
                    batteryIcon = ResourcesCompat.getDrawable(appContext.getResources(),
                            R.drawable.battery_discharge_90degree_rotated, appContext.getTheme());
                }
                // Maps 0–100 percent onto the 280° track, so 100% gives 280° and 50% gives 140°.
                sweepAngle = batteryLevel * 2.8f;
                invalidate();
            }
        }, LauncherState.REFRESH_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textPaint.setColor(Color.WHITE);
        // With width 280 the text size is 46 pixels. The label starts at x = 93 - 14 = 79, with
        // its baseline height/13 below the vertical center.
        textPaint.setTextSize(width/6);
        textPaint.setTypeface(typeface);
        canvas.drawText(String.valueOf((int)batteryLevel)+"%", (width/3) - width/20, (height/2) + height / 13, textPaint);

        innerRect.set(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        // When colorHex holds six hex digits, the 80 prefix is a half-transparent alpha, so the
        // track shows fainter than the level arc.
        arcPaint.setColor(Color.parseColor("#80"+colorHex));
        arcPaint.setStrokeWidth(5);
        arcPaint.setStyle(Paint.Style.STROKE);
        // Canvas angles run clockwise from the 3 o'clock direction, so a sweep of 280° from -10°
        // ends at 270°, the top of the circle.
        canvas.drawArc(innerRect, -10, 280, false, arcPaint);

        arcRadius = (width / 2) - ringGap / 2;
        // The level arc sits two ring gaps inside the track; with the numbers above its radius is
        // 130 - 40 = 90.
        int arcRadiusO = arcRadius - ringGap * 2;
        outerRect.set(centerX - arcRadiusO, centerY - arcRadiusO, centerX + arcRadiusO, centerY + arcRadiusO);
        arcPaint.setStrokeWidth(8);
        arcPaint.setColor(Color.parseColor("#"+colorHex));
        // It uses the same -10° start as the track, so the level arc and the track begin at the
        // same angle.
        canvas.drawArc(outerRect, -10, sweepAngle, false, arcPaint);

        // Set RectF for outer and inner rings
        arcRadius = (width / 2) - ringGap / 2;
        innerRect.set(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        arcRadius = (width / 2) - ringGap / 2;
        // Both rectangles are equal at this point, so the band passed to drawArcBand has no width.
        // What shows is its 8-pixel outline laid over the faint track.
        outerRect.set(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);

        // Draw the arc band
        drawArcBand(innerRect, outerRect, -10, 280, 8, colorHex, canvas); // sweep 280° starting at -10°

        if (batteryIcon != null) {
            // The icon fills the right half horizontally and runs from 2% to 45% of the height;
            // for a 280-pixel square that is x 140–280 and y 5–126.
            batteryIcon.setBounds((width / 2), (height * 2)/100, (width / 2) + ((width * 50)/100), (height * 45) / 100);
            batteryIcon.draw(canvas);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        longPressed = true;
        Launcher.shrinkBackground();
        // Returning false reports the long click as not consumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false for every event so the view's own touch handling still runs, and that
        // handling is what detects the long press that sets longPressed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                longPressed = false;
                break;
            case MotionEvent.ACTION_UP:
                float touchUpX = event.getX();
                float touchUpY = event.getY();
                if(isTap(touchDownX, touchUpX, touchDownY, touchUpY))
                {
                    // The target is tested with the down position: x strictly between a quarter of
                    // the width and the width, and y strictly inside the height. With width 280, a
                    // tap at x 60 is ignored because 60 < 70.
                    if(touchDownX > width/4 && touchDownX < width)
                    {
                        if(touchDownY > 0 && touchDownY < height)
                        {
                            LauncherUtils.openPowerUsage(appContext);
                        }
                    }
                }
                break;
        }
        return false;
    }
}
