/*
 * Holds one set of measurement geometry as plain mutable fields, all zero until set.
 * MeasureImageView.applyViewInfo uses the view size as its canvas size, and compares view width
 * with shown width to decide whether shapes carry a fixed shift.
 */
package com.lanreno.overlay2.view;

public class MeasureViewInfo {
    private float paddingLeft = 0;
    private float paddingTop = 0;
    private int showWidth = 0;
    private int showHeight = 0;
    /**
     * Divided by the shown size in MeasureImageView.setLens; leaving the shown size at its default
     * 0 makes that ratio infinite or NaN.
     */
    private int realWidth = 0;
    private int realHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }

    public int getShowHeight() {
        return showHeight;
    }

    public void setShowHeight(int showHeight) {
        this.showHeight = showHeight;
    }

    public int getRealWidth() {
        return realWidth;
    }

    public void setRealWidth(int realWidth) {
        this.realWidth = realWidth;
    }

    public int getRealHeight() {
        return realHeight;
    }

    public void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }
}
