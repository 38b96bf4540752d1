/*
 * Pairs the MeasureViewInfo last applied to a MeasureImageView with a lens value, which stays 10
 * because no setter exists.
 */
package com.lanreno.overlay2.view;

public class MeasureInfo {
    private MeasureViewInfo mMeasureViewInfo;
    private int lens = 10;

    public MeasureViewInfo getMeasureViewInfo() {
        return mMeasureViewInfo;
    }

    public void setMeasureViewInfo(MeasureViewInfo measureViewInfo) {
        mMeasureViewInfo = measureViewInfo;
    }

    public int getLens() {
        return lens;
    }
}
