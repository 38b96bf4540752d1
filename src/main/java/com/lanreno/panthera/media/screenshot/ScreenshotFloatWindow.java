/*
 * Shows a draggable floating image button as an overlay above other apps and reports taps to a
 * listener. Touches go through a GestureDetector. A drag moves the overlay window by updating its
 * layout position. A tap hides the button for two seconds and calls the listener, and a long press
 * only hides it for two seconds. Only the single-Context constructor adds the view to the window
 * and sets up gesture handling.
 */
package com.lanreno.panthera.media.screenshot;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanreno.panthera.R;

/**
 *  [ScreenShot]截屏入口：悬浮按钮
 */
public class ScreenshotFloatWindow extends AppCompatImageView {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private GestureDetector mGestureDetector;
    private OnTapListener mOnTapListener = null;

    public ScreenshotFloatWindow(Context context) {
        super(context);
        initWindow(context);
    }

    public ScreenshotFloatWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is passed to the gesture detector, and its result decides whether the view
        // consumes the event.
        return mGestureDetector.onTouchEvent(event);
    }

    public void removeFromWindow() {
        if (mWindowManager != null) {
            // Removes this view through the same window manager that added it, taking the overlay
            // off the screen.
            mWindowManager.removeView(this);
        }
    }

    private void initWindow(Context context) {
        mGestureDetector = new GestureDetector(context.getApplicationContext(), new GestureListener());

        mLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // TYPE_APPLICATION_OVERLAY is required for overlays from Android 8, and older versions
            // use TYPE_SYSTEM_ALERT; both need the draw-over-other-apps permission.
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app below, and not touch-modal, so touches
        // outside the button reach other windows.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With top-left gravity, x and y are offsets from the screen's top-left corner, so the
        // button starts 100 px below the top edge.
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;

        mLayoutParams.x = 0;
        mLayoutParams.y = 100;

        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            // The view is attached during construction, so creating the object already puts the
            // button on screen.
            mWindowManager.addView(this, mLayoutParams);
        }

        // Set the user interface content
        setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_screenshot));
    }

    public void setOnTapListener(OnTapListener listener){
        mOnTapListener = listener;
    }

    public interface OnTapListener {
        void onTap();
    }

    private class GestureListener implements GestureDetector.OnGestureListener {
        /**
         * The pointer's raw screen position and the window position, captured on each down; drags
         * are measured from them.
         */
        int lastX;
        int lastY;
        int paramX;
        int paramY;

        @Override
        public boolean onDown(MotionEvent event) {
            // Raw coordinates are used because the window itself moves during a drag, which would
            // shift view-relative coordinates.
            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();
            paramX = mLayoutParams.x;
            paramY = mLayoutParams.y;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // The button is hidden before the listener runs, so it is out of the way of whatever
            // the tap starts.
            setVisibility(GONE);

            if (mOnTapListener != null){
                mOnTapListener.onTap();
            }

            // Show the button again after two seconds
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                }
            }, 2000);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event, MotionEvent e2, float distanceX, float distanceY) {
            int dx = (int) e2.getRawX() - lastX;
            int dy = (int) e2.getRawY() - lastY;
            // For example, a down at raw (50, 150) with the window at (0, 100), then a scroll to
            // (80, 190), gives dx=30 and dy=40 and moves the window to (30, 140).
            mLayoutParams.x = paramX + dx;
            mLayoutParams.y = paramY + dy;

            mWindowManager.updateViewLayout(ScreenshotFloatWindow.this, mLayoutParams);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // A long press hides the button; it is shown again after two seconds, as after a tap.
            setVisibility(GONE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                }
            }, 2000);
        }

        @Override
        public boolean onFling(MotionEvent event, MotionEvent e2, float velocityX, float velocityY) {
            // A fling is not consumed; the drag has already been followed through onScroll.
            return false;
        }
    }
}
