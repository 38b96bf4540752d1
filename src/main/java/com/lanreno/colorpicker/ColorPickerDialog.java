/*
 * Shows 16 color swatches, paints them from a caller-supplied array and reports the color of the
 * tapped swatch to a listener, marking that swatch with a selection drawable.
 * setColorsAndSelection stores the colors, zL inflates the layout and binds the swatch views, and
 * zM paints each swatch from mColors. On a click, every mark is cleared, the tapped view is
 * matched to its index, and the color at that index goes to the listener.
 */
package com.lanreno.colorpicker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * 颜色选择器
 */
public class ColorPickerDialog extends com.flyco.dialog.d.a.a_2 {

    private Context context = null;
    /**
     * Index i holds the view with id R.id.color(i+1); entries stay null until bindSwatches fills
     * them from zL.
     */
    ImageView[] imageViews = new ImageView[16];
    /**
     * Needs at least 16 entries: swatch i shows mColors[i] and reports that same value when
     * tapped.
     */
    protected int[] mColors = null;
    private int mSelectId = -1;
    protected OnColorSelectedListener mListener;

    public ColorPickerDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Keeps the caller's array reference without copying it, so later writes to that array change
     * the colors painted and reported.
     */
    public void setColorsAndSelection(int[] colors, int selectId) {
        mColors = colors;
        mSelectId = selectId;
    }

    @Override
    public void zM() {
        // Needs setColorsAndSelection called first with at least 16 colors, and zL run first so
        // every swatch view is bound; otherwise this throws.
        for (int i = 0; i < 16; i++) {
            int color = mColors[i];
            imageViews[i].setBackgroundColor(color);
        }
    }

    @Override
    public View zL() {
        H(0.2f);
        View inflate = View.inflate(mContext, R.layout.activity_color_picker_dialog, null);
        inflate.setBackground(com.flyco.dialog.c.a_2.e(ContextCompat.getColor(mContext, android.R.color.white), I(5.0f)));
        bindSwatches(inflate);
        return inflate;
    }

    /**
     * 设置监听
     */
    public void setListener(OnColorSelectedListener mListener){
        this.mListener = mListener;
    }

    /**
     * With no listener set, taps still move the selection mark but report nothing.
     */
    public void notifyColorSelected(int color){
        if(mListener != null){
            mListener.onColorSelected(color);
        }
    }

    //绑定事件
    protected void bindSwatches(View v) {
        // 初始化
        imageViews[0] = (ImageView)v.findViewById(R.id.color1);
        imageViews[1] = (ImageView)v.findViewById(R.id.color2);
        imageViews[2] = (ImageView)v.findViewById(R.id.color3);
        imageViews[3] = (ImageView)v.findViewById(R.id.color4);

        imageViews[4] = (ImageView)v.findViewById(R.id.color5);
        imageViews[5] = (ImageView)v.findViewById(R.id.color6);
        imageViews[6] = (ImageView)v.findViewById(R.id.color7);
        imageViews[7] = (ImageView)v.findViewById(R.id.color8);

        imageViews[8] = (ImageView)v.findViewById(R.id.color9);
        imageViews[9] = (ImageView)v.findViewById(R.id.color10);
        imageViews[10] = (ImageView)v.findViewById(R.id.color11);
        imageViews[11] = (ImageView)v.findViewById(R.id.color12);

        imageViews[12] = (ImageView)v.findViewById(R.id.color13);
        imageViews[13] = (ImageView)v.findViewById(R.id.color14);
        imageViews[14] = (ImageView)v.findViewById(R.id.color15);
        imageViews[15] = (ImageView) v.findViewById(R.id.color16);

        // Every swatch gets the same handler, which finds the tapped swatch by its view id rather
        // than by loop index.
        for (int i = 0; i < 16; i++) {
            ImageView imageView = imageViews[i];
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //清除所有被选中颜色
                    clearSelection();

                    int id = v.getId();
                    // Resolves the id through the dialog, so a match below needs the dialog's
                    // content to be the view bound in bindSwatches.
                    ImageView findViewById = (ImageView) ColorPickerDialog.this.findViewById(id);
                    // For example, tapping R.id.color3 matches j = 2, and mColors[2] is sent.
                    for (int j = 0; j < 16; j++) {
                        if(findViewById == imageViews[j]){
                            // Passes the color at swatch position j in mColors to the listener.
                            notifyColorSelected(mColors[j]);
                        }
                    }
                    // If the id is not found, no mark is drawn, even though every mark was already
                    // cleared.
                    if(findViewById != null){
                        findViewById.setImageResource(R.drawable.ic_colorpicker_swatch_selected);
                    }
                }
            });
        }
    }

    /**
     * Resource 0 removes each image, leaving only the swatch's background color visible.
     */
    public void clearSelection(){
        for (int i=0; i<16; i++){
            imageViews[i].setImageResource(0);
        }
    }

    public interface OnColorSelectedListener {
        /**
         * Called when a specific color has been selected.
         */
        public void onColorSelected(int color);
    }

}
