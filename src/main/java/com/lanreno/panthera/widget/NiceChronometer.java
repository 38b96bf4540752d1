/*
 * Chronometer that makes itself visible and restarts from zero when it is started while hidden,
 * and resets and hides itself when it is stopped.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class NiceChronometer extends Chronometer {
    public NiceChronometer(Context context) {
        super(context);
    }

    public NiceChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NiceChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NiceChronometer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void start() {
        //View.isShown()判断View可见性，同时判断父布局可见性
        //View.getVisibility()只判断view本身可见性
        if (!isShown()){
            setBase(SystemClock.elapsedRealtime());
            setVisibility(VISIBLE);
        }
        super.start();
    }

    @Override
    public void stop() {
        // setBase refreshes the text, so the shown time drops to zero before counting stops and
        // the view is hidden.
        setBase(SystemClock.elapsedRealtime());
        super.stop();
        if (isShown()){
            setVisibility(GONE);
        }
    }

}
