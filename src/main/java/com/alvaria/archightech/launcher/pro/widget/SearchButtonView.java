/*
 * Draws a button in the given colour with a rounded left end and a square right end, with the
 * search drawable centred in it. A short tap launches the hard-coded search package through
 * LauncherUtils.launchGuarded. The constructor fixes the sizes and loads the icon, and onDraw only
 * paints from those fields. A press counts as a tap only if no long click fired and the finger
 * moved at most 200 pixels per axis; a long press calls Launcher.shrinkBackground.
 */
package com.alvaria.archightech.launcher.pro.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class SearchButtonView extends RelativeLayout implements View.OnTouchListener, View.OnLongClickListener {
    private float touchStartX, touchStartY;
    private int width, height;
    private boolean longClicked;
    private int radius;
    Paint paint;
    String colorHex;
    private Drawable icon;
    Context context;
    Activity activity;
    /**
     * context is stored before the early return, but with both sizes zero the colour, activity,
     * paint, listeners and icon stay unset. activity is handed to launchGuarded on each tap.
     */
    public SearchButtonView(Context context, String color, int width, int height, Activity activity) {
        super(context);
        this.context = context;
        if(width == 0 && height == 0)
            return;
        this.width = width;
        this.height = height;
        // Half the height, so the circle touches the top and bottom edges.
        radius = height/2;
        colorHex = color;
        this.activity = activity;
        paint = new Paint();
        setOnTouchListener(this);
        setOnLongClickListener(this);
        // The result may be null; onDraw then skips the icon.
        icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.search,context.getTheme());
    }

    /**
     * Fails after a long click, or when the finger moved more than 200 pixels on either axis; 150
     * across and 30 down still passes.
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
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(3);
        // For width 300 and height 100, the circle centred at (150,50) with radius 50 covers x
        // 100–200 and the rectangle covers x 150–300, together a shape from x 100 to 300 with a
        // semicircular left end. FILL_AND_STROKE with stroke 3 widens the circle by 1.5 pixels.
        canvas.drawCircle(width/2,height/2,radius, paint);
        paint.setColor(Color.parseColor("#"+colorHex));
        canvas.drawRect(width/2,0,width,height,paint);
        if(icon != null) {
            // A square of side about width/4 centred at (width/2, height/2); for width 300 and
            // height 100 that is (113,13)–(187,87).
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
        // Returns false on every path, so the view's own long-press detection still sees the
        // events.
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
                    if((touchStartX > 0 && touchStartX < width) && (touchStartY > 0 && touchStartY < height)) {
                        // Only fires when the press started strictly inside the view. The search
                        // app's launcher activity is resolved so its app-lock key
                        // "activity##package" can match.
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.googlequicksearchbox");
                        // When the package is not installed, getLaunchIntentForPackage returns
                        // null and an empty class name is passed.
                        LauncherUtils.launchGuarded(
                                context,
                                activity,
                                "com.google.android.googlequicksearchbox",
                                (launchIntent != null && launchIntent.getComponent() != null) ? launchIntent.getComponent().getClassName() : "",
                                null);
                    }
                }
                break;
        }
        return false;
    }
}
