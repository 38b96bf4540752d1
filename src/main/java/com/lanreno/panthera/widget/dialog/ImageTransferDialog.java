/*
 * Shows mirror, flip and H.264 checkboxes for a camera and sends each change to it as a 1 or 0
 * parameter. Mirror and flip changes are also passed to an optional Callback. For a WifiCamera the
 * initial states come from properties loaded asynchronously, and the sync is posted to the UI
 * thread. For USB, UVC and Touptek cameras the states come from the stored mode, and the H.264 row
 * is hidden. In both paths the listeners are bound only after the initial states are set, so
 * showing the dialog sends nothing. For any other camera type no state is set and no listener is
 * bound.
 */
package com.lanreno.panthera.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.flyco.dialog.d.a.a_2;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.capture.UsbCamera;
import com.lanreno.camera.capture.UvcCamera;
import com.lanreno.camera.touptek.TouptekCamera;
import com.lanreno.camera.wifi.CameraProperty;
import com.lanreno.camera.wifi.WifiCamera;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.ImageTransferStore;

import java.util.Map;

public class ImageTransferDialog extends a_2<ImageTransferDialog> {

    private RelativeLayout h264Rl = null;
    private CheckBox h264Cb = null;
    private CheckBox mirrorCb = null;
    private CheckBox flipCb = null;

    private CameraDevice2 mCamera = null;
    /**
     * May be null; listeners read it when the event happens, so it can be set before or after the
     * dialog is shown.
     */
    private Callback mCallback = null;

    public ImageTransferDialog(Context ctx, CameraDevice2 camera) {
        super(ctx);
        mCamera = camera;
    }

    @Override
    public View zL() {
        H(0.5f);
        View view = View.inflate(mContext, R.layout.dialog_image_transfer, null);
        view.setBackground(com.flyco.dialog.c.a_2.e(ContextCompat.getColor(mContext, R.color.transparent_black), I(5)));

        h264Rl = (RelativeLayout) view.findViewById(R.id.rl_h264);
        h264Cb = (CheckBox) view.findViewById(R.id.cb_h264);
        mirrorCb = (CheckBox) view.findViewById(R.id.cb_mirror);
        flipCb = (CheckBox) view.findViewById(R.id.cb_flip);
        return view;
    }

    @Override
    public void zM() {
        // zM uses the checkboxes looked up in zL, so zL must run first.
        if (mCamera instanceof WifiCamera) {
            WifiCamera wifiCamera = (WifiCamera) mCamera;
            wifiCamera.loadProperties(new WifiCamera.PropertiesCallback() {
                @Override
                public void onPropertiesLoaded(final Map<String, CameraProperty> propertiesMap) {
                    // Posting moves the sync onto the view's UI thread, whatever thread
                    // loadProperties calls back on. It also makes the sync run after the H.264
                    // check below, which therefore sends nothing.
                    mirrorCb.post(new Runnable() {
                        @Override
                        public void run() {
                            syncFromProperties(propertiesMap);
                        }
                    });
                }
            });
            h264Cb.setChecked(wifiCamera.isH264());
        }
        else if ((mCamera instanceof UsbCamera) || (mCamera instanceof UvcCamera) || (mCamera instanceof TouptekCamera)) {
            initCheckStates();
        }
    }

    private void bindCheckListeners() {
        h264Cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int on = isChecked ? 1 : 0;
                sendSetting(on, CameraParam.EncodeType);
            }
        });

        mirrorCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCallback != null) {
                    // The callback is notified before the camera parameter is set.
                    int on = isChecked ? 1 : 0;
                    mCallback.onSettingChanged(on, CameraParam.Mirror);
                }
                int on = isChecked ? 1 : 0;
                sendSetting(on, CameraParam.Mirror);
            }
        });

        flipCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCallback != null) {
                    int on = isChecked ? 1 : 0;
                    mCallback.onSettingChanged(on, CameraParam.Flip);
                }
                int on = isChecked ? 1 : 0;
                sendSetting(on, CameraParam.Flip);
            }
        });
    }

    private void sendSetting(int value, CameraParam param) {
        mCamera.setParameter(value, param);
    }

    /**
     * A mode other than mirror, flip or both leaves both boxes as the layout sets them.
     * Mirror-and-flip checks both.
     */
    private void initCheckStates() {
        int viewSetting = ImageTransferStore.getMode();
        if (viewSetting == ImageTransferStore.MODE_MIRROR) {
            mirrorCb.setChecked(true);
        }
        else if (viewSetting == ImageTransferStore.MODE_FLIP) {
            flipCb.setChecked(true);
        }
        else if (viewSetting == ImageTransferStore.MODE_MIRROR_FLIP) {
            mirrorCb.setChecked(true);
            flipCb.setChecked(true);
        }

        // H264 option is only offered for Wifi cameras
        h264Rl.setVisibility(View.GONE);

        bindCheckListeners();
    }

    /**
     * Expects entries for both the mirror and flip ids. A value of exactly 1f counts as on, and
     * any other value as off.
     */
    private void syncFromProperties(Map<String, CameraProperty> propertyMap) {
        CameraProperty mirrorProp = propertyMap.get(CameraParam.Mirror.getId());
        boolean isMirror = mirrorProp.value == 1f;
        mirrorCb.setChecked(isMirror);

        CameraProperty flipProp = propertyMap.get(CameraParam.Flip.getId());
        boolean isFlip = flipProp.value == 1f;
        flipCb.setChecked(isFlip);

        // Bound after the boxes are set, so mirroring the camera's own state does not send it back
        // as a new setting.
        bindCheckListeners();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        public void onSettingChanged(int value, CameraParam cameraParam);
    }
}
