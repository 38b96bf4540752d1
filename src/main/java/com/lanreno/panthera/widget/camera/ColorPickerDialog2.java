/*
 * Shows a half-width, round-cornered dialog with a colour picker, an R/G/B text readout and a
 * reset button, starting from a colour given at construction. setUiBeforeShow splits that colour
 * into channels, seeds the picker with an opaque version and registers the dialog as the picker's
 * listener. It relies on the views found in onCreateView. Each colour the picker reports then
 * refreshes the readout and is forwarded to the callback set with setCallback.
 */
package com.lanreno.panthera.widget.camera;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.panthera.R;
import com.lanreno.panthera.widget.ColorPickerView;

public class ColorPickerDialog2 extends BaseDialog<ColorPickerDialog2>
        implements View.OnClickListener, ColorPickerView.OnColorChangedListener {
    private ColorPickerView mColorPickerView = null;
    private TextView mColorTv = null;
    /**
     * Treated as 0xRRGGBB; any alpha bits are dropped when it is split in setUiBeforeShow.
     */
    private int mColor = 0xFFFFFF;
    /**
     * Optional; while null, picker changes only update the readout.
     */
    private ColorChangeCallback mCallback = null;

    public ColorPickerDialog2(Context context, int color) {
        super(context);
        mColor = color;
    }

    @Override
    public View onCreateView() {
        widthScale(0.5f);
        View inflate = View.inflate(mContext, R.layout.activity_color_picker, null);
        inflate.setBackground(CornerUtils.cornerDrawable(ContextCompat.getColor(mContext, R.color.transparent_black), dp2px(5)));

        mColorPickerView = inflate.findViewById(R.id.color_picker_view);
        mColorTv = inflate.findViewById(R.id.colorTv);
        View resetBt = inflate.findViewById(R.id.reset);
        resetBt.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        // For example, 0x336699 gives r = 51, g = 102 and b = 153. Alpha is rebuilt as 255 below,
        // so an RGB-only value such as 0xFFFFFF still appears as opaque white.
        int r = (mColor >> 16) & 0xFF;
        int g = (mColor >> 8) & 0xFF;
        int b = mColor & 0xFF;
        mColorPickerView.init(Color.argb(255, r, g, b));
        mColorPickerView.setOnColorChangedListenner(this);

        updateColorText(r, g, b);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset:
                reset();
                break;
            default:
                break;
        }
    }

    @Override
    public void onColorChanged(int color) {
        notifyColorChanged(color);
    }

    private void reset() {
        // Sets the picker to opaque white and asks it to redraw.
        mColorPickerView.setDefaultColor(0xFFFFFFFF);
        mColorPickerView.invalidate();
    }

    private void notifyColorChanged(int color) {
        // Uses the same channel split as setUiBeforeShow, but the callback still receives the
        // whole int, alpha included.
        int[] colors = new int[] {(color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF};
        updateColorText(colors[0], colors[1], colors[2]);
        if (mCallback != null) {
            mCallback.onColorChanged(color);
        }
    }

    private void updateColorText(int r, int g, int b) {
        String color = String.format("R:%d\nG:%d\nB:%d", r, g, b);
        mColorTv.setText(color);
    }

    public void setCallback(ColorChangeCallback callback) {
        mCallback = callback;
    }

    public interface ColorChangeCallback {
        void onColorChanged(int color);
    }

}
