/*
 * Shows the current time as white text in the given typeface, formatted for 12 or 24 hours per the
 * device setting, and calls LauncherUtils.openAlarmClock on a short tap. initSize creates the
 * paint and path and schedules the first update. Each updateTime or refreshTime call posts one
 * delayed Runnable that fills timeText and invalidates, and onDraw only paints timeText. The
 * Runnable does not repost itself, so the text changes only as often as refreshTime or updateTime
 * is called. A long press calls Launcher.shrinkBackground, and the release after it is not a tap.
 */
package com.alvaria.archightech.launcher.pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;

import com.alvaria.archightech.launcher.pro.Launcher;
import com.alvaria.archightech.launcher.pro.components.clock.BaseWidget;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class ClockView extends BaseWidget implements View.OnTouchListener, View.OnLongClickListener{
    private float touchStartX, touchStartY;
    private float width, height;
    private boolean longClicked;
    private Paint paint;
    private Path path;
    private Calendar calendar;
    /**
     * In an English locale, 14:05 formats as "02:05 PM" with the 12-hour pattern and as "14:05"
     * with the 24-hour one.
     */
    private String timeFormat12 = "hh:mm aa";
    private String timeFormat24 = "HH:mm";
    /**
     * Starts empty, so onDraw draws no text until the first posted update has run.
     */
    private String timeText = "";
    /**
     * Used for DateFormat.is24HourFormat on each update and for the tap action.
     */
    private Context context;
    private Typeface typeface;

    /**
     * width and height are kept as floats; they size the text and also bound the tap area in
     * onTouch.
     */
    public ClockView(Context context, int width, int height, String color, Typeface typeface) {
        super(context);
        this.context = context;
        this.typeface = typeface;

        initSize(
                width,
                height
        );

        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    private boolean isTap(float X1, float X2, float Y1, float Y2) {
        if (longClicked)
            return false;
        float differenceX = Math.abs(X1 - X2);
        float differenceY = Math.abs(Y1 - Y2);
        if (differenceX > 200 || differenceY > 200)
            return false;
        return true;
    }

    /**
     * Overrides BaseWidget's hook; the new text appears only once the delay posted by updateTime
     * has passed.
     */
    @Override
    public void refreshTime() {
        updateTime();
    }

    void initSize(int width, int height) {

        // Either dimension being zero skips all setup, including the first update.
        if(width == 0 || height == 0)
            return;
        this.width = width;
        this.height = height;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        updateTime();
    }

    /**
     * Posts a single update after LauncherState.REFRESH_DELAY. new Handler() binds to the calling
     * thread's Looper, so this must run on a thread that has one.
     */
    public void updateTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Calendar is created once and reused for every update; it takes the current
                // default zone each time, so a time-zone change shows on the next update.
                if(calendar == null)
                    calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getDefault());
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Checked on every update, so a change to the system 12/24-hour setting shows on
                // the next refresh.
                if (DateFormat.is24HourFormat(context)) {
                    timeText = String.valueOf(DateFormat.format(timeFormat24, calendar));
                } else {
                    timeText = String.valueOf(DateFormat.format(timeFormat12, calendar));
                }
                // Runs on the thread whose Looper the Handler was bound to, the one that called
                // updateTime, and schedules onDraw with the new text.
                invalidate();
            }
        }, LauncherState.REFRESH_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // For height 100 the text is 60 pixels tall with its baseline line at y = 65; the line
        // spans the full width, and CENTER alignment centres the text along it, at x = width/2.
        paint.setTextSize(height * 60/100f);
        paint.setTypeface(typeface);

        // Reset first, or each frame would append another segment to the same path.
        path.reset();
        path.moveTo(0,height * 65/100f);
        path.lineTo(width,height * 65/100f);

        canvas.drawTextOnPath(timeText,path,0,0,paint);
    }

    @Override
    public boolean onLongClick(View v) {
        longClicked = true;
        Launcher.shrinkBackground();
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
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
                    // Only a short tap that started strictly inside 0..width and 0..height opens
                    // the alarm clock; the handler still returns false, so the view's long-press
                    // detection keeps working.
                    if((touchStartX > 0 && touchStartX < width) && (touchStartY > 0 && touchStartY < height)) {
                        LauncherUtils.openAlarmClock(context);
                    }
                }
                break;
        }
        return false;
    }
}
