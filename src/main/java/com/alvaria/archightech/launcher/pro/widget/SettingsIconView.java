/*
 * Paints a circular settings icon in the given colour, an outer colour ring, a slightly smaller
 * white ring and the settings drawable in the middle, and calls LauncherUtils.openSettingsActivity
 * on a short tap. The constructor fixes radius, paint and icon from the width, and onDraw reads
 * only those fields. A press counts as a tap only if no long click fired and the finger moved at
 * most 200 pixels on each axis; a long press calls Launcher.shrinkBackground.
 */
package com.alvaria.archightech.launcher.pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.alvaria.archightech.launcher.pro.Launcher;
import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

public class SettingsIconView extends RelativeLayout implements View.OnTouchListener, View.OnLongClickListener {
    private float touchStartX, touchStartY;
    private int width, height;
    private boolean longClicked;
    private int radius;
    Paint paint;
    String colorHex;
    private Drawable icon;
    Context context;
    /**
     * color is kept before the early return; with both sizes zero, paint, icon and listeners
     * remain unset.
     */
    public SettingsIconView(Context context,String color, int width, int height) {
        super(context);
        this.context = context;
        colorHex = color;
        if(width == 0 && height == 0)
            return;
        this.width = width;
        this.height = height;
        // For width 120 the outer radius is 40, leaving 20 pixels to each side of a square view.
        radius = width/3;
        paint = new Paint();
        setOnTouchListener(this);
        setOnLongClickListener(this);
        // May return null, in which case onDraw draws only the rings.
        icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.settings,context.getTheme());
    }

    /**
     * Down at (0,0) and up at (0,201) fails, since dy is over 200; any long click during the press
     * fails too.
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
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#"+colorHex));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawCircle(width/2,height/2,radius, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        // The inner ring sits width/60 inside the outer one (2 pixels for width 120), with stroke
        // 4 against 5, so the white overlaps the colour ring's inner half.
        canvas.drawCircle(width/2,height/2,radius - width/60, paint);
        if(icon != null) {
            // Bounds span width/4 centred on the view, (45,45)–(75,75) for 120×120.
            icon.setBounds(width/2 - width/8,height * 50/100 - width/8,width/2 + width/8,height * 50/100 + width/8);
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        longClicked = true;
        Launcher.shrinkBackground();
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false everywhere keeps long-press detection in the view's own handler working.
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
                    // The area test uses where the press started, not where it ended.
                    if((touchStartX > 0 && touchStartX < width) && (touchStartY > 0 && touchStartY < height)) {
                        LauncherUtils.openSettingsActivity(context);
                    }
                }
                break;
        }
        return false;
    }
}
