/*
 * Draws a round menu button, two concentric rings around a menu icon, and on a tap inside its
 * bounds moves the shared pager to page 2. The constructor sizes the rings from the width and
 * loads the icon, and onDraw paints from those values. Touch handling records the press on
 * ACTION_DOWN and decides on ACTION_UP whether it was a tap; onLongClick can cancel that tap.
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
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

public class MenuButtonWidget extends RelativeLayout implements View.OnTouchListener, View.OnLongClickListener {

    Paint paint;
    private Drawable icon;

    private int radius;
    private float downX, downY;
    private int width;
    private int height;

    String colorHex;

    private boolean longPressed;

    public MenuButtonWidget(Context context,String colorHex, int w, int h) {
        super(context);
        this.colorHex = colorHex;
        // With both sizes zero nothing is set up: no paint, no icon and no touch listeners.
        if (w != 0 || h != 0) {
            width = w;
            height = h;

            // The outer ring radius is a third of the width. For width 180 it is 60, and the inner
            // ring drawn in onDraw is 60 - 180 / 60 = 57.
            radius = width/3;
            paint = new Paint();
            this.setOnTouchListener(this);
            this.setOnLongClickListener(this);
            icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.mobile_menu,context.getTheme());
        }
    }

    /**
     * A gesture is rejected after a long click, or when the finger moved more than 200 pixels on
     * either axis.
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw circle 1
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#" + colorHex));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawCircle(width/2, height/2, radius, paint);

        // draw circle 2
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        canvas.drawCircle(width/2, height/2, radius - width/60, paint);

        if (icon != null) {
            // The icon is a square of half-side width / 8 centred on the view. Width 180 gives a
            // half-side of 22, so the bounds span 68 to 112 horizontally.
            icon.setBounds((width/2 - width/8), (height * 50/100) - width/8, (width/2 + width/8), (height * 50/100) + width/8);
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Cancels the tap for this gesture. Returning false leaves the long click unconsumed.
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
                    // Checks the press point against the whole view, with no margin.
                    if (downX > 0 && downX < width && downY > 0 && downY < height) {
                        // The pager may not exist yet, so the page switch is skipped while it is
                        // null. Page 2 is the side app list.
                        if(LauncherState.viewHolder != null && LauncherState.viewHolder.getPager() != null) {
                            LauncherState.viewHolder.getPager().setCurrentItem(2);
                        }
                    }
                }
            }
        }
        // Returning false lets the view's own touch handling continue, so long clicks are still
        // detected.
        return false;
    }
}
