/*
 * Draws a round settings button in the given colour, a colour ring with a thinner white ring just
 * inside it and the settings drawable centred, and calls LauncherUtils.openSettingsActivity on a
 * short tap. Sizes and the icon are fixed in the constructor and only read by onDraw. A press
 * counts as a tap only if no long click fired and the finger moved at most 200 pixels on each
 * axis; a long press calls Launcher.shrinkBackground.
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

public class SettingsButtonView extends RelativeLayout implements View.OnTouchListener, View.OnLongClickListener {
    private float touchStartX, touchStartY;
    private int width, height;
    private boolean longClicked;
    private int radius;
    Paint paint;
    String colorHex;
    private Drawable icon;
    Context context;
    /**
     * colorHex is stored even when both sizes are zero and the constructor returns early; it must
     * be 6 or 8 hex digits without '#' for Color.parseColor.
     */
    public SettingsButtonView(Context context, String color, int width, int height) {
        super(context);
        this.context = context;
        colorHex = color;
        if(width == 0 && height == 0)
            return;
        this.width = width;
        this.height = height;
        // A third of the width, so on a square view the ring leaves a margin of width/6 on each
        // side.
        radius = width/3;
        paint = new Paint();
        setOnTouchListener(this);
        setOnLongClickListener(this);
        icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.settings,context.getTheme());
    }

    /**
     * A press fails as a tap once a long click fired or the finger moved more than 200 pixels on
     * either axis.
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
        // For width 120 the colour ring has radius 40 and stroke 5, and the white ring has radius
        // 40 - 2 = 38 and stroke 4; the white one, drawn second, covers the colour ring's inner
        // edge.
        canvas.drawCircle(width/2,height/2,radius, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        canvas.drawCircle(width/2,height/2,radius - width/60, paint);
        if(icon != null) {
            // A square of side width/4 around the centre: (45,45)–(75,75) for a 120×120 view.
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
        // Every branch returns false, leaving the event to the view so long presses are still
        // detected.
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
                    // Uses the start point, strictly inside the view; a press that starts on the
                    // edge at 0 does nothing.
                    if((touchStartX > 0 && touchStartX < width) && (touchStartY > 0 && touchStartY < height)) {
                        LauncherUtils.openSettingsActivity(context);
                    }
                }
                break;
        }
        return false;
    }
}
