/*
 * A RelativeLayout that draws, under its children, a rectangle with rounded corners inset from its
 * edges by width/60. It strokes the outline in the given colour and then fills the same path with
 * that colour plus an E6 alpha prefix. The colour string is joined after "#" and after "#E6", so
 * it has to be six hex digits with no "#", or Color.parseColor throws.
 */
package com.alvaria.archightech.launcher.pro.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.RelativeLayout;

public class RoundedBorderView extends RelativeLayout {

    Paint paint;
    Paint paint2;
    Path path;
    CornerPathEffect cornerPathEffect;
    String col;

    public RoundedBorderView(Context context, String color) {
        super(context);
        col = color;
        init();

    }

    void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A corner radius of 20 px rounds each corner of the path.
        cornerPathEffect = new CornerPathEffect(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The inset scales with the width, e.g. 900 px gives 15 px on every side.
        int p = width / 60;

           paint.setStrokeWidth(1);
           paint.setStyle(Paint.Style.STROKE);
           paint.setPathEffect(cornerPathEffect);
           // The outline is rebuilt on each draw, so a size change leaves no old outline.
           path.reset();
           path.moveTo(p,p);
           path.lineTo(p,height-p);
           path.lineTo(width-p,height-p);
           path.lineTo(width-p,p);

           path.close();
           paint.setColor(Color.parseColor("#"+col));
           canvas.drawPath(path,paint);

        paint2.setStrokeWidth(1);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setPathEffect(cornerPathEffect);
        // The fill is drawn over the same path after the stroke, so it covers the inner half of
        // the one-pixel outline.
        paint2.setColor(Color.parseColor("#E6"+col));
        canvas.drawPath(path,paint2);


    }
}
