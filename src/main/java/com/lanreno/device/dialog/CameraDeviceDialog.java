/*
 * Dialog for adding a new camera device or editing an existing one, persisting the result through
 * CameraDeviceDao. zL inflates the form and wires its cancel and save buttons, and zM fills the
 * fields. save validates the input, writes the row and tells the registered
 * OnCameraChangedListener before dismissing. Whether it adds or edits depends only on whether a
 * CameraDevice was passed to the constructor.
 */
package com.lanreno.device.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.flyco.dialog.d.a.a_2;
import com.lanreno.device.R;
import com.lanreno.device.dao.CameraDeviceDao;
import com.lanreno.device.model.CameraDevice;
import com.lanreno.device.util.IpValidator;

public class CameraDeviceDialog extends a_2<CameraDeviceDialog> {

    private EditText nameEdt = null;
    private EditText ipEdt = null;
    private EditText portEdt = null;

    /**
     * Null means add mode; when set, the dialog edits this device and carries its id and type into
     * the saved row.
     */
    private CameraDevice cameraDevice = null;

    private OnCameraChangedListener mOnCameraChangedListener = null;

    public CameraDeviceDialog(Context context) {
        super(context);
    }


    public CameraDeviceDialog(Context context, CameraDevice cameraDevice) {
        super(context);
        this.cameraDevice = cameraDevice;
    }


    @Override
    public View zL() {
        H(0.4f);
        View inflate = View.inflate(mContext, R.layout.dialog_camera_device, null);

        inflate.setBackground(com.flyco.dialog.c.a_2.e(ContextCompat.getColor(mContext, android.R.color.white), I(5)));

        nameEdt = inflate.findViewById(R.id.nameEdt);
        ipEdt = inflate.findViewById(R.id.ipEdt);
        portEdt = inflate.findViewById(R.id.portEdt);

        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        inflate.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        return inflate;
    }

    @Override
    public void zM() {
        if (cameraDevice == null) {
            // Add mode offers 8080 as a starting port; edit mode shows the stored values.
            portEdt.setText("8080");
        } else {
            nameEdt.setText(cameraDevice.getName());
            ipEdt.setText(cameraDevice.getIp());
            portEdt.setText(String.valueOf(cameraDevice.getPort()));
        }
    }

    /**
     * Each check stops at the first bad field and shows its error there, leaving the dialog open;
     * only a successful write dismisses it.
     */
    private void save() {
        // The name is kept as typed, without trimming, while the ip below is trimmed before
        // validation.
        String name = nameEdt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nameEdt.setError(mContext.getString(R.string.required_field));
            return;
        }

        String ip = ipEdt.getText().toString().trim();
        if (TextUtils.isEmpty(ip)) {
            ipEdt.setError(mContext.getString(R.string.required_field));
            return;
        }
        if (!IpValidator.isValidIp(ip)) {
            ipEdt.setError(mContext.getString(R.string.input_valid_ip));
            return;
        }

        // The port must be present and parse as an int.
        String port = portEdt.getText().toString();
        if (TextUtils.isEmpty(port)) {
            portEdt.setError(mContext.getString(R.string.required_field));
            return;
        }
        int portValue;
        try {
            portValue = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            portEdt.setError(mContext.getString(R.string.required_field));
            return;
        }

        if (cameraDevice == null) {
            CameraDeviceDao deviceDao = new CameraDeviceDao(mContext);
            // A name already in the table blocks the insert and marks the name field with the
            // repeated-field error.
            CameraDevice deviceByName = deviceDao.getDeviceByName(name);
            if (deviceByName == null) {
                CameraDevice cameraDevice = new CameraDevice();
                cameraDevice.setName(name);
                cameraDevice.setIp(ip);
                cameraDevice.setPort(portValue);
                // Devices added through this dialog are stored with type 1.
                cameraDevice.setType(1);
                long result = deviceDao.saveDevice(cameraDevice);
                // A failed insert closes the DAO and returns without dismissing, so the user can
                // retry.
                if (result <= 0) {
                    deviceDao.close();
                    return;
                }

                if (mOnCameraChangedListener != null) {
                    // The row is read back by name because the inserted object does not hold the
                    // id the database generated.
                    CameraDevice insertedDevice = deviceDao.getDeviceByName(cameraDevice.getName());
                    mOnCameraChangedListener.onDeviceAdded(insertedDevice);
                }

                deviceDao.close();

                dismiss();
            } else {
                nameEdt.setError(mContext.getString(R.string.repeated_field));
            }
        } else {
            CameraDevice device = new CameraDevice();
            device.setName(name);
            device.setIp(ip);
            device.setPort(portValue);
            device.setType(cameraDevice.getType());
            // Copying the original id makes saveDevice find the existing row and take its update
            // path instead of inserting.
            device.setId(cameraDevice.getId());

            CameraDeviceDao deviceDao = new CameraDeviceDao(mContext);
            long result = deviceDao.saveDevice(device);
            // The DAO is closed before the result is checked, so it is released on both outcomes.
            deviceDao.close();
            if (result <= 0) {
                return;
            }

            if (mOnCameraChangedListener != null) {
                mOnCameraChangedListener.onDeviceUpdated();
            }

            dismiss();
        }

    }

    public void setOnCameraChangedListener(OnCameraChangedListener listener) {
        this.mOnCameraChangedListener = listener;
    }

    public interface OnCameraChangedListener {
        void onDeviceAdded(CameraDevice cameraDevice);

        void onDeviceUpdated();
    }

}
