/*
 * Stand-in for IndicatorSeekBar's OnSeekChangeListener (com.warkiz.widget), under the names the app
 * calls: onSeeking while the progress changes, a() when a touch starts, b() when it is released.
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void a(IndicatorSeekBar seekBar);

    void b(IndicatorSeekBar seekBar);
}
