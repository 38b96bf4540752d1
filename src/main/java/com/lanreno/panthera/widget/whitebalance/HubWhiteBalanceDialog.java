/*
 * Dialog with one auto white balance checkbox and one white-balance slider for a hub camera. zL
 * inflates the layout and keeps both widgets. zM, only for a WifiCamera, loads the property map
 * and posts updateFromProperties to the UI thread. That method binds the listeners, then sets the
 * slider's range and position and the checkbox state, skipping any key missing from the map. b
 * sends the slider's progress as HUB_WB. The checkbox sends HUB_AutoWB as 1 or 0 and disables the
 * slider while it is checked.
 */
package com.lanreno.panthera.widget.whitebalance;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.flyco.dialog.d.a.a_2;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.wifi.CameraProperty;
import com.lanreno.camera.wifi.WifiCamera;
import com.lanreno.panthera.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.Map;

public class HubWhiteBalanceDialog extends a_2<HubWhiteBalanceDialog> implements OnSeekChangeListener {

    //region Member variables

    private CheckBox mWbCb = null;

    private IndicatorSeekBar mWBSeekBar = null;
    private CameraDevice2 mCamera = null;
    //endregion

    //region Construction
    public HubWhiteBalanceDialog(Context context, CameraDevice2 camera) {
        super(context);
        this.mCamera = camera;

    }
    //endregion

    //region overrides
    @Override
    public View zL() {

        H(0.5f);

        //fetch view
        View inflate = View.inflate(mContext, R.layout.dialog_hub_white_balance, null);
        inflate.setBackground(com.flyco.dialog.c.a_2.e(ContextCompat.getColor(mContext, R.color.transparent_black), I(5))); // 实现圆角的效果


        //get all params views
        this.mWbCb = inflate.findViewById(R.id.cb_wb);

        this.mWBSeekBar = inflate.findViewById(R.id.seekbar_wb);

        return inflate;
    }

    @Override
    public void zM() {
        // Listeners are bound only in updateFromProperties, so for any other camera type the
        // widgets keep their layout defaults and send nothing.
        if (this.mCamera instanceof WifiCamera) {
            ((WifiCamera) mCamera).loadProperties(new WifiCamera.PropertiesCallback() {
                @Override
                public void onPropertiesLoaded(Map<String, CameraProperty> map) {
                    mWbCb.post(new Runnable() {
                        @Override
                        public void run() {
                            updateFromProperties(map);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
    }

    @Override
    public void a(IndicatorSeekBar seekBar) {
    }

    @Override
    public void b(IndicatorSeekBar seekBar) {
        int value = seekBar.getProgress();
        CameraParam param = null;
        // Only mWBSeekBar is registered with this listener, so this dialog's own widgets never
        // reach the default branch.
        switch (seekBar.getId()) {
            case R.id.seekbar_wb :
                param = CameraParam.HUB_WB;
                break;
            default:
                break;
        }

        applyCameraValue(value, param);
    }
    //endregion

    //region Private
    private void bindCheckListener() {
        mWbCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mWBSeekBar.setEnabled(!isChecked);
                applyCameraValue(isChecked ? 1 : 0, CameraParam.HUB_AutoWB);
            }
        });

        mWBSeekBar.setOnSeekChangeListener(this);

    }

    private void updateFromProperties(Map<String, CameraProperty> map) {
        // Listeners are bound before the values are applied. If the loaded auto state differs from
        // the checkbox's current state, setChecked below fires the listener, which writes
        // HUB_AutoWB back to the camera and sets whether the slider is enabled.
        bindCheckListener();

        CameraProperty cameraProperty = map.get(CameraParam.HUB_WB.getId());
        if (cameraProperty != null) {
            mWBSeekBar.setMin(cameraProperty.min);
            mWBSeekBar.setMax(cameraProperty.max);
            mWBSeekBar.setProgress(cameraProperty.value);
        }

        cameraProperty = map.get(CameraParam.HUB_AutoWB.getId());
        if (cameraProperty != null) {
            // Only a value of exactly 1 checks the box; 0 or any other value leaves it unchecked.
            mWbCb.setChecked(cameraProperty.value == 1);
        }

    }

    private void applyCameraValue(int value, CameraParam param) {
        mCamera.setParameter(value,param);
    }

    //endregion
}
