/*
 * Shows a weather readout as three centred text lines: a large temperature near the top, a city
 * line in the middle and a description line near the bottom, all read from the launcher
 * preferences. The constructor schedules one delayed preference load followed by a redraw, and
 * refresh schedules another. onDraw only paints the strings that the last load stored. Touch
 * handling records where the finger went down, and on release opens the weather screen if the
 * gesture was a short tap that began inside the view. A long press shrinks the launcher background
 * and cancels that tap.
 */
package com.alvaria.archightech.launcher.pro.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.alvaria.archightech.launcher.pro.Launcher;
import com.alvaria.archightech.launcher.pro.components.text.TextWidgetBase;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

public class TemperatureView extends TextWidgetBase implements View.OnTouchListener, View.OnLongClickListener {
	private float downX;
	private float downY;
	/**
	 * Set by onLongClick and cleared at every ACTION_DOWN, so it blocks the tap only for the
	 * gesture in which the long press fired.
	 */
	boolean longPressed;
	String temperatureText = "";
	String topText = "";
	String bottomText = "";
	String unit = "";
    Context context;
    float width;
    float height;
    String colorValue;
    float padding;
    SharedPreferences prefs;
    Typeface typeface;
    Paint paint;
    Path path;

    public TemperatureView(final Context context, final Activity act, final float width, final float height, String colorValue, final Typeface typeface) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.colorValue = colorValue;
        // Side inset for every text path, at one thirtieth of the width: a width of 300 gives 10
        // px, and a stroke width of padding/6.
        this.padding = width / 30f;
        prefs = LauncherUtils.getLauncherPreferences(context);
        this.typeface = typeface;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        new RectF();
        new RectF();

        scheduleRefresh();
        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    // A touch counts as a tap when no long press happened and the finger moved little.
    private boolean isTap(float downX, float upX, float downY, float upY) {
        if(longPressed) {
            return false;
        }
        float deltaX = Math.abs(downX - upX);
        float deltaY = Math.abs(downY - upY);
        // The limit is in view pixels on either axis. A touch down at (50,40) and up at (260,45)
        // gives deltaX 210, so it is not a tap.
        if (deltaX > 200 || deltaY > 200) {
            return false;
        }
        return true;
    }

	@Override
	public void refresh() {
		scheduleRefresh();
	}

    protected void loadPrefs() {
        bottomText = prefs.getString(LauncherState.WEATHER_DESCRIPTION, LauncherState.DEFAULT_WEATHER_DESCRIPTION);
        topText = prefs.getString(LauncherState.WEATHER_CITY, LauncherState.DEFAULT_CITY);
        unit = prefs.getString(LauncherState.TEMPERATURE_UNIT, LauncherState.DEFAULT_TEMPERATURE_UNIT);
        // Only "C", in any case, shows the stored integer as it is. Any other unit, including an
        // empty one, goes through celsiusToFahrenheit, so the stored temperature is treated as
        // Celsius.
        if("C".equalsIgnoreCase(unit)) {
            temperatureText = prefs.getInt(LauncherState.TEMPERATURE, LauncherState.DEFAULT_TEMPERATURE) + "\u00B0" + unit;
		} else {
            temperatureText = LauncherUtils.celsiusToFahrenheit(prefs.getInt(LauncherState.TEMPERATURE, LauncherState.DEFAULT_TEMPERATURE)) + "\u00B0" + unit;
		}
    }

    public void scheduleRefresh(){
        // The Handler is bound to the calling thread's looper, and the runnable runs once after
        // REFRESH_DELAY. Each call therefore gives one reload and one redraw, with no repetition.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPrefs();
                invalidate();
            }
        }, LauncherState.REFRESH_DELAY);
    }

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour string is parsed on every draw, and Color.parseColor throws
        // IllegalArgumentException for a string it cannot read.
        paint.setColor(Color.parseColor(colorValue));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(padding/6);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        // Sizes and baselines scale with height. With height 200 the labels are 36 px on baselines
        // at y=120 and y=184, and the temperature is 60 px on a baseline at y=54.
        paint.setTextSize(height*18/100);
        path.reset();
        path.moveTo(padding, height*60/100);
        path.lineTo(width-padding, height*60/100);
        // With centre alignment, drawTextOnPath centres each string on the horizontal segment from
        // padding to width-padding.
        canvas.drawTextOnPath(topText, path, 0, 0, paint);
        path.reset();
        path.moveTo(padding, height*92/100);
        path.lineTo(width-padding, height*92/100);
        canvas.drawTextOnPath(bottomText, path, 0, 0, paint);
        paint.setTextSize(height*30/100);
        path.reset();
        path.moveTo(padding, height*27/100);
        path.lineTo(width-padding, height*27/100);
        canvas.drawTextOnPath(temperatureText, path, 0, 0, paint);
    }

	@Override
    public boolean onLongClick(View v) {
        longPressed = true;
        Launcher.shrinkBackground();
        // Returning false reports the long click as not handled.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                longPressed = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            case MotionEvent.ACTION_UP: {
                float upX = event.getX();
                float upY = event.getY();

                // A tap also requires the down point to lie strictly inside 0..width by 0..height,
                // using the constructor sizes rather than the measured ones.
                if (isTap(downX, upX, downY, upY) && downX > 0 && downX < width && downY > 0 && downY < height) {
                    LauncherUtils.openWeatherActivity(context);
                }
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling, including
        // long-click detection, still runs.
        return false;
    }
	
}
