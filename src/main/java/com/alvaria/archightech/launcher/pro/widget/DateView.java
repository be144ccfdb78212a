/*
 * Shows the current date as white text along a horizontal line at 70% of the view's height, and
 * opens the calendar on a tap over the right half or the top-left corner. setup fixes the sizes
 * and paints and queues one delayed date read. That read, and each later refresh(), formats the
 * date into dateText and invalidates so onDraw paints it. A long press sets a flag that keeps the
 * same gesture from also counting as a tap.
 */
package com.alvaria.archightech.launcher.pro.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.alvaria.archightech.launcher.pro.Launcher;
import com.alvaria.archightech.launcher.pro.components.date.DateWidgetBase;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateView extends DateWidgetBase implements View.OnTouchListener, View.OnLongClickListener {
    Paint linePaint, textPaint;
    float width, height, padding;
    private float touchDownY, touchDownX;
    /**
     * It stays empty until the first scheduled read, so nothing is drawn before
     * LauncherState.REFRESH_DELAY has passed.
     */
    String dateText = "";
    boolean longPressed;
    Activity activity;
    Context context;
    Typeface typeface;

    Path textPath;

    public DateView(Context context, Activity activity, int w, int h, String hex, Typeface tf) {
        super(context);
        this.context = context;
        typeface = tf;
        this.activity = activity;
        setup(w, h, hex);
    }

    /**
     * A long press since ACTION_DOWN, or a move of more than 200 pixels on either axis, means the
     * gesture is not a tap.
     */
    private boolean isTap(float startX, float endX, float startY, float endY) {
        if(longPressed)
            return false;

        float deltaX = Math.abs(startX - endX);
        float deltaY = Math.abs(startY - endY);
        int threshold = 200;

        return !(deltaX > threshold || deltaY > threshold);
    }

    @Override
    public void refresh()
    {
        scheduleDateUpdate();
    }

    void setup(float w, float h, String hex) {
        // Returns when either size is zero, leaving the paints, path, listeners and date read
        // unset.
        if (w == 0 || h == 0)
            return;

        width = w;
        height = h;
        // Everything scales with width. With width 600, padding is 10 and the text size is 600/14
        // ≈ 42.9, because these divisions are done in float.
        padding = w / 60;

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(android.graphics.Color.parseColor("#"+hex));
        linePaint.setStrokeWidth(padding / 7);
        linePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(typeface);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(padding);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(w / 14);

        textPath = new Path();
        // The text path spans the width less one padding on each side at 70% of the height, for
        // example y 140 when the height is 200.
        textPath.moveTo(padding, (h * 70/100));
        textPath.lineTo(width - padding, (h * 70/100));

        scheduleDateUpdate();
        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Only one update is posted, after LauncherState.REFRESH_DELAY. refresh() must be called again
     * to advance the date.
     */
    public void scheduleDateUpdate() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dateText = getDate();
                invalidate();
            }
        }, LauncherState.REFRESH_DELAY);
    }

    public String getDate() {
        Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime();
        // The pattern gives the abbreviated weekday, the two-digit day, the abbreviated month and
        // the four-digit year, joined by hyphens, with names in the device's default locale.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("EEE-dd-MMM-yyyy", Locale.getDefault());
        return sdf.format(currentDate.getTime());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A horizontal offset of -padding shifts the text back by one padding along the path, and
        // a vertical offset of 0 keeps the baseline on the line.
        canvas.drawTextOnPath(dateText, textPath, -padding, 0, textPaint);
    }

    @Override
    public boolean onLongClick(View v) {
        longPressed = true;
        Launcher.shrinkBackground();
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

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
                    // Because && binds tighter than ||, this accepts either of two rectangles. One
                    // runs from width/2 - padding to the right edge over the full height; the
                    // other is the leftmost quarter of the width within the top third of the
                    // height. With width 600 and height 200, a down at (50, 60) opens the calendar
                    // but (50, 100) does not.
                    if((touchDownX > (width/2) - padding && touchDownX < width)
                            && (touchDownY > 0 && touchDownY < height)
                            || (touchDownX > 0 && touchDownX < (width/4))
                            && (touchDownY > 0 && touchDownY < (height/3)))
                    {
                        LauncherUtils.launchCalendar(context, activity);
                    }
                }
                break;
        }
        // Returning false lets the view's own touch handling continue, and that handling is what
        // fires onLongClick.
        return false;
    }
}
