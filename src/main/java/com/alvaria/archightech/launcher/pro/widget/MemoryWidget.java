/*
 * Shows device storage as three text lines (free, used and total) and opens storage settings when
 * tapped inside its border. setup derives every spacing from the given size, builds the paints and
 * posts a delayed refresh. That refresh reads the storage sizes into the label strings and
 * invalidates, so onDraw renders the strings from the latest refresh. On ACTION_UP, touch handling
 * accepts only a short press that was not a long click and that began inside the margin.
 */
package com.alvaria.archightech.launcher.pro.widget;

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
import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.components.indicator.IndicatorPanel;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

public class MemoryWidget extends IndicatorPanel implements View.OnTouchListener, View.OnLongClickListener {

    /**
     * Point of the last ACTION_DOWN. The tap test and the margin check both use this press point,
     * not the release point.
     */
    private float downX, downY;

    int width;
    int height;
    int strokeWidth;

    Paint strokePaint, textPaint;
    Path path;

    /**
     * Spacing in pixels, all integer multiples of unit (width / 60). A width below 60 makes unit
     * and every derived value zero.
     */
    int inset, padding, lineGap, margin, unit;

    String colorHex;
    Context context;

    String totalText = "";
    String freeText = "";
    String usedText = "";

    /**
     * Set by onLongClick and cleared on each ACTION_DOWN, so a long press suppresses only the tap
     * of its own gesture.
     */
    boolean longPressed;

    public MemoryWidget(Context context, int width, int height,String colorHex,Typeface typeface) {
        super(context);
        this.context = context;
        this.colorHex = colorHex;

        setup(width, height,typeface);
    }

    /**
     * A gesture counts as a tap unless a long click fired or the finger moved more than 200 pixels
     * on either axis. For example, a press at (100, 100) released at (250, 120) moves 150 and 20,
     * so it still counts.
     */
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
    public void refresh() {
        scheduleRefresh();
    }

    public void refreshStats() {
        long total = LauncherUtils.getTotalStorageSize();
        long free = LauncherUtils.getAvailableStorageSize();
        long used = total - free;
        freeText = context.getResources().getString(R.string.free)+" : " + LauncherUtils.formatFileSize(free);
        usedText = context.getResources().getString(R.string.used)+" : " + LauncherUtils.formatFileSize(used);
        totalText = context.getResources().getString(R.string.total)+" : "+ LauncherUtils.formatFileSize(total);
    }

    void setup(int w, int h,Typeface typeface) {
        // When both sizes are zero nothing is initialised: the paints, path and touch listeners
        // are set up only for a non-empty size.
        if (w != 0 || h != 0) {
            width = w;
            height = h;

            // For a 600 by 200 widget this gives unit 10, margin 20, padding 30, inset 60, stroke
            // 5 and line gap 50, and the text size is 10 * 200 / 100 = 20.
            unit = width / 60;
            margin = unit * 2;
            padding = unit * 3;
            inset = unit * 6;
            strokeWidth = unit / 2;
            lineGap = height / 4;

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStrokeWidth(strokeWidth);
            path = new Path();

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(10 * h / 100);
            textPaint.setColor(Color.LTGRAY);
            textPaint.setTypeface(typeface);

            scheduleRefresh();

            this.setOnTouchListener(this);
            this.setOnLongClickListener(this);
        }
    }

    /**
     * Creates a Handler on the calling thread's Looper and posts one runnable after
     * LauncherState.REFRESH_DELAY. The runnable reloads the strings and invalidates, so the labels
     * stay empty until it first runs.
     */
    public void scheduleRefresh() {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                refreshStats();
                invalidate();
            }
        };

        handler.postDelayed(r, LauncherState.REFRESH_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        strokePaint.setStyle(Paint.Style.FILL);
        // colorHex must be six hex digits, because it is prefixed with an alpha byte to form an
        // #AARRGGBB string. Color.parseColor throws IllegalArgumentException on text it cannot
        // parse.
        strokePaint.setColor(Color.parseColor("#4D" + colorHex));

        path.reset();
        path.moveTo(strokeWidth, strokeWidth);
        path.lineTo(strokeWidth, height - strokeWidth);
        path.lineTo(inset, height - inset);
        path.lineTo(inset, inset);
        path.close();
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setColor(Color.parseColor("#" + colorHex));
        path.reset();
        // One horizontal baseline at y = padding + lineGap carries all three lines, each shifted
        // down by a multiple of lineGap. With padding 30 and gap 50 the baselines fall at 80, 130
        // and 180.
        path.moveTo(padding, padding + lineGap);
        path.lineTo(width, padding + lineGap);
        canvas.drawTextOnPath(freeText, path, 0, 0, textPaint);
        canvas.drawTextOnPath(usedText, path, 0, lineGap, textPaint);
        canvas.drawTextOnPath(totalText, path, 0, lineGap * 2, textPaint);
    }

    @Override
    public boolean onLongClick(View view) {
        // Marks the gesture so that the ACTION_UP ending it is not taken as a tap. Returning false
        // leaves the long click unconsumed.
        longPressed= true;
        Launcher.shrinkBackground();
        return false;
    }

    /**
     * Returning false leaves the event unconsumed, so the view's own touch handling still runs and
     * can detect the long click.
     */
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
                    // With margin 20 on a 600-wide view, the press must start strictly between x
                    // 20 and 580.
                    if (downX > margin && downX < width - margin && downY > margin && downY < height - margin) {
                        LauncherUtils.openStorageSettings(context);
                    }
                }
            }
        }
        return false;
    }

}
