/*
 * Opens exactly one camera settings dialog per showDialog call, chosen by the flag set through
 * setShowFlag, which defaults to preview properties. The image size and hub options depend on the
 * camera's class: image size appears only for UsbCamera or UvcCamera, and the hub option opens
 * HubSettingDialog for those and HubInfoDialog for any other camera. In the image transfer dialog,
 * flip and mirror changes become a transfer mode for USB and UVC cameras, or a parameter for
 * TouptekCamera.
 */
package com.lanreno.panthera.widget.dialog;

import android.content.Context;
import android.os.Handler;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.touptek.TouptekCamera;
import com.lanreno.camera.capture.UsbCamera;
import com.lanreno.camera.capture.UvcCamera;
import com.lanreno.panthera.config.ImageTransferStore;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.widget.camera.PropertiesDialogFactory;
import com.lanreno.panthera.widget.whitebalance.DialogFactory;

public class SettingsDialogLauncher {

    /**
     * The flags are distinct codes compared by equality, not bit masks. 0x03 does not combine 0x01
     * and 0x02, and only one dialog opens per call.
     */
    public static final int FLAG_SHOW_PREVIEW_PROPERTIES = 0x01;// 属性
    public static final int FLAG_SHOW_IMAGE_TRANSFER = 0x02;
    public static final int FLAG_SHOW_WHITE_BALANCE = 0x03;
    public static final int FLAG_SHOW_IMAGE_SIZE = 0x04;
    public static final int FLAG_SHOW_HUB_SETTING = 0x05;

    private int mShowFlag = FLAG_SHOW_PREVIEW_PROPERTIES;

    private Handler mHandler = null;

    private CameraDevice2 mCamera = null;
    private Context mContext = null;

    public SettingsDialogLauncher(Context context, CameraDevice2 camera) {
        mContext = context;
        mCamera = camera;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setShowFlag(int flag) {
        mShowFlag = flag;
    }

    public void showDialog() {
        if (isImageTransferFlag()) {
            ImageTransferDialog dialog = new ImageTransferDialog(mContext, mCamera);
            dialog.setCallback(new ImageTransferDialog.Callback() {

                @Override
                public void onSettingChanged(int value, CameraParam key) {
                    if (mCamera instanceof UsbCamera || mCamera instanceof UvcCamera) {
                        if (key == CameraParam.Flip) {
                            // A value of 1 picks 'I' and any other value picks 'J'. The store may
                            // return a different mode, and that returned mode, not the picked
                            // letter, is what reaches a UsbCamera and mHandler.
                            int mode = value == 1 ? 'I' : 'J';
                            mode = ImageTransferStore.updateTransferMode(mode);
                            if (mCamera instanceof UsbCamera) {
                                ((UsbCamera)mCamera).setImageOrientation(mode);
                            }
                            // A UvcCamera gets only this handler message, since only UsbCamera is
                            // given setImageOrientation.
                            DeviceUtils.sendMessage(mHandler, mode);

                        } else if (key == CameraParam.Mirror) {
                            int mode = value == 1 ? 'G' : 'H';
                            mode = ImageTransferStore.updateTransferMode(mode);
                            if (mCamera instanceof UsbCamera) {
                                ((UsbCamera)mCamera).setImageOrientation(mode);
                            }
                            DeviceUtils.sendMessage(mHandler, mode);
                        }
                    } else if (mCamera instanceof TouptekCamera) {
                        // The value is passed on unchanged, with Flip mapped to TOUPTEK_FLIP and
                        // Mirror to TOUPTEK_MIRROR.
                        if (key == CameraParam.Flip) {
                            ((TouptekCamera) mCamera).setParameter(value, CameraParam.TOUPTEK_FLIP);
                        } else if (key == CameraParam.Mirror) {
                            ((TouptekCamera) mCamera).setParameter(value, CameraParam.TOUPTEK_MIRROR);
                        }
                    }
                }
            });
            dialog.show();
        } else if (isPreviewPropertiesFlag()) {
            PropertiesDialogFactory.getInstance().createDialog(mContext, mCamera).show();
        } else if (isWhiteBalanceFlag()) {
            DialogFactory.getInstance().createDialog(mContext, mCamera).show();
        } else if (isImageSizeFlag()) {
            // For any other camera class, this flag opens nothing.
            if (mCamera instanceof UsbCamera || mCamera instanceof UvcCamera) {
                ImageSizeDialog dialog = new ImageSizeDialog(mContext, mCamera);
                dialog.show();
            }
        } else if (isHubSettingFlag()) {
            if (mCamera instanceof UsbCamera || mCamera instanceof UvcCamera) {
                HubSettingDialog dialog = new HubSettingDialog(mContext, mCamera);
                // Only HubSettingDialog receives the handler, so it can report hub toggles;
                // HubInfoDialog only displays values.
                dialog.setHandler(mHandler);
                dialog.show();
            } else {
                HubInfoDialog dialog = new HubInfoDialog(mContext, mCamera);
                dialog.show();
            }
        }
    }

    /**
     * These helpers return the comparison result. An unknown flag matches none of them, so
     * showDialog then does nothing.
     */
    private boolean isPreviewPropertiesFlag() {
        return mShowFlag == FLAG_SHOW_PREVIEW_PROPERTIES ? true : false;
    }

    private boolean isImageTransferFlag() {
        return mShowFlag == FLAG_SHOW_IMAGE_TRANSFER ? true : false;
    }

    private boolean isWhiteBalanceFlag() {
        return mShowFlag == FLAG_SHOW_WHITE_BALANCE? true : false;
    }

    private boolean isImageSizeFlag() {
        return mShowFlag == FLAG_SHOW_IMAGE_SIZE ? true : false;
    }

    private boolean isHubSettingFlag() {
        return mShowFlag == FLAG_SHOW_HUB_SETTING ? true : false;
    }
}
