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
import com.lanreno.panthera.config.PictureStore;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.Map;

/**
 * White-balance dialog for a Wi-Fi camera with red, green and blue gain sliders, an auto white
 * balance checkbox and a max-resolution capture checkbox. zL inflates the shared white-balance
 * layout and keeps the widgets. zM, only for a WifiCamera, loads the property map asynchronously
 * and posts updateFromProperties to the UI thread. That method binds the listeners, then fills
 * each slider and the checkbox from the WB_Red, WB_Green, WB_Blue and AutoWB entries. b sends a
 * slider's progress as the matching WB parameter. The auto checkbox sends AutoWB as 1 or 0 and
 * disables the gain sliders while it is checked.
 */
public class WifiWhiteBalanceDialog extends a_2<WifiWhiteBalanceDialog> implements OnSeekChangeListener {

    //region Member variables

    private CheckBox mWbCb = null;

    private IndicatorSeekBar mRedGainSeekBar = null;
    private IndicatorSeekBar mGreenGainSeekBar = null;
    private IndicatorSeekBar mBlueGainSeekBar = null;

    private CheckBox mMaxResolutionCaptureCb = null;
    /**
     * Every value change from this dialog is sent through this camera's setParameter.
     */
    private CameraDevice2 mCamera = null;
    //endregion

    //region Construction
    public WifiWhiteBalanceDialog(Context context, CameraDevice2 camera) {
        super(context);
        this.mCamera = camera;

    }
    //endregion

    //region overrides
    @Override
    public View zL() {

        H(0.5f);

        //fetch view
        View inflate = View.inflate(mContext, R.layout.dialog_white_balance, null);
        inflate.setBackground(com.flyco.dialog.c.a_2.e(ContextCompat.getColor(mContext, R.color.transparent_black), I(5))); // 实现圆角的效果


        //get all params views
        this.mWbCb = inflate.findViewById(R.id.cb_wb);

        this.mRedGainSeekBar = inflate.findViewById(R.id.seekbar_red_gain);
        this.mGreenGainSeekBar = inflate.findViewById(R.id.seekbar_green_gain);
        this.mBlueGainSeekBar = inflate.findViewById(R.id.seekbar_blue_gain);

        this.mMaxResolutionCaptureCb = inflate.findViewById(R.id.cb_max_resolution_capture);

        return inflate;
    }

    @Override
    public void zM() {
        // For any other camera nothing is loaded and bindCheckListener never runs, so the widgets
        // stay inert.
        if (this.mCamera instanceof WifiCamera) {
            ((WifiCamera) mCamera).loadProperties(new WifiCamera.PropertiesCallback() {
                @Override
                public void onPropertiesLoaded(Map<String, CameraProperty> map) {
                    // View.post runs updateFromProperties on the UI thread, whatever thread
                    // delivered the map.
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
        // The slider range was copied from the camera's property, so its progress is already in
        // camera units and is sent unchanged.
        int value = seekBar.getProgress();
        CameraParam param = null;
        switch (seekBar.getId()) {
            case R.id.seekbar_red_gain :
                param = CameraParam.WB_Red;
                break;
            case R.id.seekbar_green_gain :
                param = CameraParam.WB_Green;
                break;
            case R.id.seekbar_blue_gain :
                param = CameraParam.WB_Blue;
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
                mRedGainSeekBar.setEnabled(!isChecked);
                mGreenGainSeekBar.setEnabled(!isChecked);
                mBlueGainSeekBar.setEnabled(!isChecked);
                applyCameraValue(isChecked ? 1 : 0, CameraParam.AutoWB);
            }
        });

        mRedGainSeekBar.setOnSeekChangeListener(this);
        mGreenGainSeekBar.setOnSeekChangeListener(this);
        mBlueGainSeekBar.setOnSeekChangeListener(this);

        mMaxResolutionCaptureCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PictureStore.enableMaxResolutionCapture();
                } else {
                    PictureStore.disableMaxResolutionCapture();
                }
            }
        });
    }

    private void updateFromProperties(Map<String, CameraProperty> map) {
        // Listeners are bound before the values are set, so a setChecked below that changes state
        // fires its listener. A changed auto flag therefore writes AutoWB back to the camera, and
        // a changed capture box updates PictureStore.
        bindCheckListener();

        // There is no null check here: all four keys must be in the map, or reading a missing
        // entry's fields throws NullPointerException.
        CameraProperty cameraProperty = map.get(CameraParam.WB_Red.getId());
        mRedGainSeekBar.setMin(cameraProperty.min);
        mRedGainSeekBar.setMax(cameraProperty.max);
        mRedGainSeekBar.setProgress(cameraProperty.value);

        cameraProperty = map.get(CameraParam.WB_Green.getId());
        mGreenGainSeekBar.setMin(cameraProperty.min);
        mGreenGainSeekBar.setMax(cameraProperty.max);
        mGreenGainSeekBar.setProgress(cameraProperty.value);

        cameraProperty = map.get(CameraParam.WB_Blue.getId());
        mBlueGainSeekBar.setMin(cameraProperty.min);
        mBlueGainSeekBar.setMax(cameraProperty.max);
        mBlueGainSeekBar.setProgress(cameraProperty.value);

        cameraProperty = map.get(CameraParam.AutoWB.getId());
        // Only a value of exactly 1 checks the auto box.
        mWbCb.setChecked(cameraProperty.value == 1);

        // The capture checkbox reflects PictureStore, not the camera's property map.
        mMaxResolutionCaptureCb.setChecked(PictureStore.isMaxResolutionCaptureSupported());

    }

    private void applyCameraValue(int value, CameraParam param) {
        // The same setParameter call serves the gain sliders and the auto checkbox.
        mCamera.setParameter(value,param);
    }

    //endregion
}
