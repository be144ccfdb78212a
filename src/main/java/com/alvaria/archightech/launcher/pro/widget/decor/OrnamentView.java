/*
 * Paints a decorative frame whose geometry comes from the constructor width and height rather than
 * the measured layout. onDraw draws its layers in order: a translucent grid in the given colour,
 * black cut-outs at the corners and along the top and bottom edges, and a notched outline filled
 * with a more opaque version of the colour and then stroked white. Last comes a white stroked band
 * across the upper part. Later layers paint over earlier ones, so reordering the steps changes
 * which shapes stay visible. colorHex must be six hex digits so that prefixing an alpha pair forms
 * a colour that parseColor can read.
 */
package com.alvaria.archightech.launcher.pro.widget.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * Frame decoration: a translucent grid, black corner cut-outs, a border outline with notches
 * that is filled and then stroked white, and a white inner frame along the top.
 */
public class OrnamentView extends RelativeLayout {

    String colorHex;
    private int width;
    private int height;
    private int unit;
    Paint paint;
    Path path;
    RectF bounds;

    public OrnamentView(Context context, int width, int height, String colorHex) {
        super(context);
        this.colorHex = colorHex;
        // The drawing objects are created only when width or height is nonzero. unit uses integer
        // division, so a width of 300 gives 10.
        if(width != 0 || height != 0) {
            this.width = width;
            this.height = height;
            this.unit = width / 30;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            path = new Path();
            bounds = new RectF();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(2);
        // The "66" alpha prefix makes the grid about 40% opaque.
        paint.setColor(Color.parseColor("#66" + colorHex));
        // The grid step is 1.5 units in integer arithmetic: unit 10 gives lines at 15, 30, 45 and
        // so on, stopping before the width or height.
        int spacing = unit + (unit/2);
        for (int i = spacing; i < width; i+=spacing) {
            canvas.drawLine(i, 0, i, height, paint);
        }
        for (int i = spacing; i < height; i+=spacing) {
            canvas.drawLine(0, i, width, i, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // All cut-outs are sized by stroke, which is width/25 in integer arithmetic: a width of
        // 300 gives 12.
        int stroke = width/25;
        path.reset();
        // A trapezoid hanging from the top edge. With width 300 and stroke 12 its top runs from
        // x=67 to 238 and its bottom from 74 to 226 at y=12.
        path.moveTo(stroke+5+(width/6), 0);
        path.lineTo(width-stroke-(width/6), 0);
        path.lineTo(width-(stroke*2)-(width/6), stroke);
        path.lineTo(stroke*2+(width/6), stroke);
        path.lineTo(stroke+(width/6), 0);
        path.lineTo(stroke+7+(width/6), 0);
        canvas.drawPath(path, paint);
        path.reset();
        // This triangle and the next two are corner triangles with legs of length stroke, here
        // top-right then bottom-right. The top-left one follows the bottom notch and the
        // bottom-left one.
        path.moveTo(width - stroke, 0);
        path.lineTo(width, 0);
        path.lineTo(width, stroke);
        path.lineTo(width - stroke, 0);
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(width, height - stroke);
        path.lineTo(width, height);
        path.lineTo(width - stroke, height);
        path.lineTo(width, height - stroke);
        canvas.drawPath(path, paint);
        path.reset();
        // A notch rising from the bottom edge. With width 300 and stroke 12 its base spans x=198
        // to 264 and its top spans 210 to 252 at height-stroke.
        path.moveTo(width - stroke*3, height);
        path.lineTo(width/2+(width/5) - stroke, height);
        path.lineTo(width/2+(width/5), height - stroke);
        path.lineTo(width-(stroke*4), height - stroke);
        path.lineTo(width - stroke*3, height);
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(0, height - stroke);
        path.lineTo(stroke, height);
        path.lineTo(0, height);
        path.lineTo(0, height - stroke);
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(stroke, 0);
        path.lineTo(0, stroke);
        path.lineTo(0, 0);

        canvas.drawPath(path, paint);
        // The outline follows the same chamfered corners and top and bottom notches as the black
        // shapes. It is filled at alpha A6, about 65%, and the same path is then stroked white at
        // the stroke width of 2 set at the start.
        paint.setColor(Color.parseColor("#A6"+colorHex));
        paint.setStyle(Paint.Style.FILL);
        path.reset();
        path.moveTo(stroke+20, 0);
        path.lineTo(stroke+(width/6), 0);
        path.lineTo(stroke*2+(width/6), stroke);

        path.lineTo(width-(stroke*2)-(width/6), stroke);
        path.lineTo(width-(stroke*2)-(width/6)+stroke, 0);
        path.lineTo(width-stroke, 0);
        path.lineTo(width, stroke);
        path.lineTo(width, height - stroke);
        path.lineTo(width - stroke, height);
        path.lineTo(width - stroke*3, height);
        path.lineTo(width - stroke*4, height - stroke);
        path.lineTo(width/2+(width/5)+stroke, height - stroke);
        path.lineTo(width/2+(width/5), height - stroke);
        path.lineTo(width/2+(width/5)-stroke, height);
        path.lineTo(stroke, height);
        path.lineTo(0, height - stroke);
        path.lineTo(0, stroke);
        path.lineTo(stroke, 0);
        path.lineTo(stroke+40, 0);

        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
        path.reset();
        // Inner band from y=2*stroke to 6*stroke, with width 300 and stroke 12 that is y=24 to 72.
        // Its top edge dips to 3*stroke between the quarter marks and its bottom edge dips to
        // 6*stroke between the sixth marks, and it is stroked white at width 3.
        path.moveTo(stroke+5, stroke * 2);
        path.lineTo(stroke+width/4, stroke * 2);
        path.lineTo(width/4+stroke*2, stroke * 3);
        path.lineTo(width-stroke*2-width/4, stroke * 3);
        path.lineTo(width-stroke-width/4, stroke * 2);
        path.lineTo(width-stroke, stroke * 2);
        path.lineTo(width-stroke, stroke * 5);
        path.lineTo(width-width/6, stroke * 5);
        path.lineTo(width-width/6-stroke, stroke * 6);
        path.lineTo(stroke+(width/6), stroke * 6);
        path.lineTo(width/6, stroke * 5);

        path.lineTo(stroke, stroke * 5);
        path.lineTo(stroke, stroke * 2);

        path.lineTo(stroke+6, stroke * 2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        bounds.set(stroke, stroke*2, width-stroke, stroke*6);
        canvas.drawPath(path, paint);
    }
}
