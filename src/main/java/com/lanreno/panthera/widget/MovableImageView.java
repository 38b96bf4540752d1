/*
 * Lets the user drag an image view around the screen with one finger. onMeasure caches the view's
 * measured size along with the screen width and the screen height minus the status bar.
 * onTouchEvent uses those cached values to shift the view by the finger's offset and keep it
 * inside that area. The view must be measured before it is dragged, because until then the cached
 * size and bounds are all zero.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

public class MovableImageView extends AppCompatImageView {

    /**
     * Touch point at ACTION_DOWN, in the view's own coordinates; each later MOVE is measured
     * against it.
     */
    private float downX;
    private float downY;
    private int height;
    private int width;
    private Context context;
    /**
     * Set true after a move that repositioned the view, and false on DOWN or on a move inside the
     * jitter threshold.
     */
    private boolean isDrag=false;
    /** 最大高度 */
    private int maxHeight;
    /** 最大宽度 */
    private int maxWidth;


    public MovableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //在onMeasure()中去获取控件宽高就是对的

        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // These bounds are used by the drag clamp. The height leaves out the status bar, so a
        // dragged view cannot go past the usable screen height.
        maxWidth=getScreenWidth(context);
        maxHeight=getScreenHeight(context)-getStatusBarHeight();

    }
    /**
     * 获取状态栏高度
     * @return
     */
    public int getStatusBarHeight(){
        int result = 0;
        // Looks up the platform's status bar dimension by name and returns its size in pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    public int getNavigationBarHeight(){
        int result=0;
        // Tests only whether the platform defines the config_showNavigationBar resource, not its
        // value, before it reads the navigation bar height; otherwise the result stays 0.
        if (getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0){
            int resourceId=context.getResources().getIdentifier("navigation_bar_height","dimen","android");
            result=context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called first so the base image view still handles press and click state for the same
        // events.
        super.onTouchEvent(event);
        if (isEnabled()){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    isDrag=false;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // getX and getY are relative to the view, and the view moves with the finger.
                    // So this difference is the finger's displacement since the last relayout, not
                    // since DOWN.
                    float newX = event.getX() - downX;
                    float newY = event.getY() - downY;

                    // Moves of 3 px or less on both axes count as jitter and do not move the view.
                    if (Math.abs(newX) > 3 || Math.abs(newY) > 3) {
                        //左右移动最大边界增加
                        int left = (int) (getLeft() + newX);
                        int right = (int) (left + width);
                        //上下移动最大边界增加
                        int top = (int) (getTop() + newY);
                        int bottom = (int) (top + height);

                        // Each axis is clamped without changing the view's size. For example, with
                        // width 200 and maxWidth 1080, a computed left of 950 gives right 1150, so
                        // right becomes 1080 and left becomes 880.
                        if (left < 0) {
                            left = 0;
                            right = left + width;
                        } else if (right > maxWidth){
                            right = maxWidth;
                            left = maxWidth - width;
                        }

                        if (top < 0) {
                            top = 0;
                            bottom = 0 + height;
                        } else if (bottom > maxHeight){
                            bottom = maxHeight;
                            top = maxHeight - height;
                        }
                        // Places the view directly rather than through layout params, so the new
                        // position lasts only until the parent lays this view out again.
                        layout(left, top, right , bottom);
                        isDrag=true;
                    }else {
                        isDrag=false;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;

                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    break;
            }
            // When enabled, the view consumes DOWN, and that is what makes the later MOVE events
            // reach it. When disabled it returns false and receives none of the gesture.
            return true;
        }else {
            return false;
        }
    }
    private int getScreenWidth(Context context){
        WindowManager windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    private int getScreenHeight(Context context){
        WindowManager windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
