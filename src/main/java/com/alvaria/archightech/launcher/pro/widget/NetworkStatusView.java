/*
 * Lists four status rows as white text on horizontal lines: flight mode at the top, then the
 * network operator, then Wi-Fi, then Bluetooth at the bottom. The localized labels and the initial
 * on/off states load once after a delay. After that, the overridden update methods rebuild a
 * single status string and invalidate, while the operator name is queried again on every draw.
 * Taps on the flight-mode, Bluetooth or Wi-Fi rows open the matching system settings, and a long
 * press marks the gesture so it is not also taken as a tap.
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
import com.alvaria.archightech.launcher.pro.components.menu.MenuPanel;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

public class NetworkStatusView extends MenuPanel implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * For a 350 by 240 view, textOffsetX is 40 and gap is 10, both from integer division.
     */
    private int width, height, textOffsetX, gap;
    /**
     * The status strings stay empty until loadLabels runs, so the rows draw nothing before
     * LauncherState.REFRESH_DELAY has passed.
     */
    String wifiLabel = "", bluetoothLabel = "", flightModeLabel = "", wifiStatus = "", bluetoothStatus = "", flightModeStatus = "", networkInfo="";
    String onLabel = "", offLabel = "";
    Paint bluetoothPaint, wifiPaint, networkPaint, flightModePaint;
    Path bluetoothPath, wifiPath, networkPath, flightModePath;
    Typeface typeface;
    Context context;

    private boolean longPressed;
    private float touchDownY, touchDownX;

    public NetworkStatusView(Context context, int w, int h, Typeface tf) {
        super(context);
        // With both sizes zero the constructor stops here, so no paths, paints, listeners or label
        // load exist.
        if (w == 0 && h == 0)
            return;

        width = w;
        height = h;
        textOffsetX = h/6;
        gap = w /35;
        typeface = tf;
        this.context = context;

        new Paint();
        bluetoothPath = new Path();
        bluetoothPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        wifiPath = new Path();
        wifiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        networkPath = new Path();
        networkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        flightModePath = new Path();
        flightModePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setOnTouchListener(this);
        setOnLongClickListener(this);
        scheduleLabelUpdate();
    }

    /**
     * A long press since ACTION_DOWN, or a move of more than 200 pixels on either axis, rules out
     * a tap.
     */
    private boolean isTap(float startX, float endX, float startY, float endY) {
        if(longPressed)
            return false;

        float deltaX = Math.abs(startX - endX);
        float deltaY = Math.abs(startY - endY);
        int threshould = 200;

        return !(deltaX > threshould || deltaY > threshould);
    }

    @Override
    public void updateFlightMode(boolean isFlightModeOn) {
        // This uses the labels loaded by loadLabels. If it runs before them, the string holds only
        // " :" because the label and the on/off text are still empty.
        if(isFlightModeOn)
        {
            flightModeStatus = flightModeLabel+" :" + onLabel;
        }
        else
        {
            flightModeStatus = flightModeLabel+" :"+offLabel;
        }
        invalidate();
    }

    @Override
    public void updateBluetooth(boolean isBluetoothOn) {
        if(isBluetoothOn)
        {
            bluetoothStatus = bluetoothLabel +" :" + onLabel;
        }
        else
        {
            bluetoothStatus = bluetoothLabel +" :" +offLabel;
        }
        invalidate();
    }

    @Override
    public void redraw(boolean isConnected) { invalidate();}

    @Override
    public void updateWifi(boolean isWifiOn) {
        if(isWifiOn)
        {
            wifiStatus = wifiLabel+" : " + onLabel;
        }
        else
        {
            wifiStatus = wifiLabel+" : "+offLabel;
        }
        invalidate();
    }

    /**
     * Reads the six localized strings, then builds each status line from the current Wi-Fi,
     * Bluetooth and airplane-mode states.
     */
    void loadLabels() {
        wifiLabel = context.getResources().getString(R.string.wifi);
        bluetoothLabel = context.getResources().getString(R.string.bluetooth);
        flightModeLabel = context.getResources().getString(R.string.flightMode);
        networkInfo = context.getResources().getString(R.string.network_info);
        onLabel = context.getResources().getString(R.string.on);
        offLabel = context.getResources().getString(R.string.off);
        if(LauncherUtils.isWifiEnabled(context)) {
            wifiStatus = wifiLabel+" : "+onLabel;
        }
        else {
            wifiStatus = wifiLabel+" : "+offLabel;
        }

        if(LauncherUtils.isBluetoothEnabled(context)) {
            bluetoothStatus = bluetoothLabel+" :" + onLabel;
        }
        else {
            bluetoothStatus = bluetoothLabel+" :" +offLabel;
        }

        if(LauncherUtils.isAirplaneModeOn(context)) {
            flightModeStatus = flightModeLabel+" :" + onLabel;
        }
        else {
            flightModeStatus = flightModeLabel+" :"+offLabel;
        }
    }

    /**
     * Labels and the initial states load once, after LauncherState.REFRESH_DELAY.
     */
    void scheduleLabelUpdate() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLabels();
                invalidate();
            }
        }, LauncherState.REFRESH_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /*bluetooth*/
        bluetoothPath.reset();
        // Row baselines use integer math. With height 240 they fall at 228 for Bluetooth, 168 for
        // Wi-Fi, 104 for the network row and 43 for flight mode.
        bluetoothPath.moveTo(0, (height*6/6) - (height/20));
        bluetoothPath.lineTo(width, (height*6/6) - (height/20));
        bluetoothPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bluetoothPaint.setColor(Color.WHITE);
        bluetoothPaint.setTextSize(width/12);
        bluetoothPaint.setTypeface(typeface);
        // Each row starts textOffsetX/2 along its path, and the negative vertical offset lifts it
        // gap/3 pixels above the line (3 pixels when gap is 10).
        canvas.drawTextOnPath(bluetoothStatus, bluetoothPath, textOffsetX/2, (-gap/3), bluetoothPaint);

        /*wifi*/
        wifiPath.reset();
        wifiPath.moveTo(0, (4 * height/6) + (height/30));
        wifiPath.lineTo(width, (4 * height/6) + (height/30));
        wifiPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wifiPaint.setColor(Color.WHITE);
        wifiPaint.setTextSize(width/12);
        wifiPaint.setTypeface(typeface);
        canvas.drawTextOnPath(wifiStatus, wifiPath, textOffsetX/2, (-gap/3), wifiPaint);

        /*network*/
        networkPath.reset();
        networkPath.moveTo(0, (3*height/6) - (height/15));
        networkPath.lineTo(width, (3*height/6) - (height/15));
        networkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        networkPaint.setColor(Color.WHITE);
        networkPaint.setTextSize(width/12);
        networkPaint.setTypeface(typeface);
        // This overwrites the label loaded by loadLabels with the operator name, so the row's
        // prefix is read from resources again on the next line.
        networkInfo = LauncherUtils.getNetworkOperatorName(context);
        canvas.drawTextOnPath(context.getResources().getString(R.string.network_info)+": "+ networkInfo, networkPath, textOffsetX/2, (-gap/3), networkPaint);

        /*flightMode*/
        flightModePath.reset();
        flightModePath.moveTo(0, (height/6)+(height/80));
        flightModePath.lineTo(width, (height/6)+(height/80));
        flightModePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        flightModePaint.setColor(Color.WHITE);
        flightModePaint.setTextSize(width/12);
        flightModePaint.setTypeface(typeface);
        canvas.drawTextOnPath(flightModeStatus, flightModePath, textOffsetX/2, (-gap/3), flightModePaint);
    }

    @Override
    public boolean onLongClick(View v) {
        // The flag is cleared on the next ACTION_DOWN, so the ACTION_UP that ends a long press is
        // not treated as a tap.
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
                    // The three checks are tested separately rather than as else-if. With height
                    // 240 and gap 10, the bands are y 20–60 for flight mode, 218–238 for Bluetooth
                    // and 158–178 for Wi-Fi, and the network row has no tap target.
                    if((touchDownX > 0 && touchDownX < width) && (touchDownY > (height/4) - (gap*4) && touchDownY < (height/4)))
                    {
                        LauncherUtils.openAirplaneSettings(context);
                    }

                    if((touchDownX > 0 && touchDownX < width) && (touchDownY > ((height*6/6) - (height/20)) - gap && touchDownY < ((height*6/6) - (height/20))+gap))
                    {
                        LauncherUtils.openBluetoothSettings(context);
                    }

                    if((touchDownX > 0 && touchDownX < width) && (touchDownY > ((4 * height/6) + (height/30)) - gap && touchDownY < ((4 * height/6) + (height/30)) + gap))
                    {
                        LauncherUtils.openWifiSettings(context);
                    }
                }
                break;
        }
        // Returning false lets the view's default handling run, and that handling is what detects
        // the long press.
        return false;
    }
}
