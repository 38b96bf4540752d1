/*
 * Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget): the bar that changed and its
 * rounded progress.
 */
package com.warkiz.widget;

public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
