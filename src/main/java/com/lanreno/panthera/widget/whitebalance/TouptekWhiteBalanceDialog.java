package com.lanreno.panthera.widget.whitebalance;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.flyco.dialog.d.a.a_2;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.touptek.TpLib;
import com.lanreno.camera.touptek.TpParam;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.PictureStore;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * Manual white-balance dialog for a Touptek camera with red, green and blue gain sliders, an auto
 * white balance checkbox and a max-resolution capture checkbox. zL inflates the shared
 * white-balance layout and keeps the widgets. zM calls loadParams, which binds the listeners and
 * then reads each gain's range and current value, and the auto flag, synchronously from the TpLib
 * singleton rather than from mCamera. b sends a gain slider's progress through mCamera as the
 * matching TOUPTEK_WB parameter. The auto checkbox sends TOUPTEK_AWB, and the capture checkbox
 * only switches a PictureStore setting.
 */
public class TouptekWhiteBalanceDialog extends a_2<TouptekWhiteBalanceDialog> implements OnSeekChangeListener {

    //region Member variables

    private CheckBox mWbCb = null;

    /**
     * All three gain sliders share this dialog as their listener and are told apart by view id in
     * b.
     */
    private IndicatorSeekBar mRedGainSeekBar = null;
    private IndicatorSeekBar mGreenGainSeekBar = null;
    private IndicatorSeekBar mBlueGainSeekBar = null;

    private CheckBox mMaxResolutionCaptureCb = null;
    private CameraDevice2 mCamera = null;
    //endregion

    //region Construction
    public TouptekWhiteBalanceDialog(Context context, CameraDevice2 camera) {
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
        // Unlike the Wi-Fi dialogs there is no camera type check here; values come from TpLib
        // whatever mCamera is.
        loadParams();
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
        switch (seekBar.getId()) {
            case R.id.seekbar_red_gain :
                param = CameraParam.TOUPTEK_WB_Red;
                break;
            case R.id.seekbar_green_gain :
                param = CameraParam.TOUPTEK_WB_Green;
                break;
            case R.id.seekbar_blue_gain :
                param = CameraParam.TOUPTEK_WB_Blue;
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
                // While auto white balance is on, all three gains are disabled together, and they
                // are enabled again when it is turned off.
                mRedGainSeekBar.setEnabled(!isChecked);
                mGreenGainSeekBar.setEnabled(!isChecked);
                mBlueGainSeekBar.setEnabled(!isChecked);
                applyCameraValue(isChecked ? 1 : 0, CameraParam.TOUPTEK_AWB);
            }
        });

        mRedGainSeekBar.setOnSeekChangeListener(this);
        mGreenGainSeekBar.setOnSeekChangeListener(this);
        mBlueGainSeekBar.setOnSeekChangeListener(this);

        mMaxResolutionCaptureCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is kept in PictureStore and is not sent to the camera.
                if (isChecked) {
                    PictureStore.enableMaxResolutionCapture();
                } else {
                    PictureStore.disableMaxResolutionCapture();
                }
            }
        });
    }

    private void loadParams() {
        // Binding first means the setChecked calls below fire their listeners whenever the state
        // changes. For example, if isMaxResolutionCaptureSupported() is true and the box starts
        // unchecked, enableMaxResolutionCapture runs, and a changed auto flag writes TOUPTEK_AWB
        // back to the camera.
        bindCheckListener();

        // Parameter ids of the Touptek library: 19/20/21 red/green/blue gain, 12 auto white balance
        TpLib tpLib = TpLib.getInstance();
        // cameraParam is reused for each id; every TpParam supplies imin, imax and icurValue for
        // one slider.
        TpParam cameraParam = tpLib.getParam(19);
        mRedGainSeekBar.setMin(cameraParam.imin);
        mRedGainSeekBar.setMax(cameraParam.imax);
        mRedGainSeekBar.setProgress(cameraParam.icurValue);

        cameraParam = tpLib.getParam(20);
        mGreenGainSeekBar.setMin(cameraParam.imin);
        mGreenGainSeekBar.setMax(cameraParam.imax);
        mGreenGainSeekBar.setProgress(cameraParam.icurValue);

        cameraParam = tpLib.getParam(21);
        mBlueGainSeekBar.setMin(cameraParam.imin);
        mBlueGainSeekBar.setMax(cameraParam.imax);
        mBlueGainSeekBar.setProgress(cameraParam.icurValue);

        cameraParam = tpLib.getParam(12);
        // Only a current value of exactly 1 checks the auto box.
        mWbCb.setChecked(cameraParam.icurValue == 1);

        mMaxResolutionCaptureCb.setChecked(PictureStore.isMaxResolutionCaptureSupported());

    }

    private void applyCameraValue(int value, CameraParam param) {
        // Every write from this dialog goes through mCamera, even though reads come from TpLib.
        mCamera.setParameter(value,param);
    }

    //endregion
}
