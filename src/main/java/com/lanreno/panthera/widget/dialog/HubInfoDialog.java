/*
 * Shows how to reach a camera's hub: its IP, its port, the current Wi-Fi network name and a tip
 * built from them. zL inflates the layout and finds the four text views. zM then fills them from
 * the camera and the system network services, so it relies on zL having found those views.
 */
package com.lanreno.panthera.widget.dialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.panthera.R;

public class HubInfoDialog extends com.flyco.dialog.d.a.a_2<ImageSizeDialog> {

    private TextView mSSIDTv = null;
    private TextView mIpTv = null;
    private TextView mPortTv = null;
    private TextView mTipTv = null;
    private CameraDevice2 mCamera = null;

    public HubInfoDialog(Context context, CameraDevice2 camera) {
        super(context);
        mCamera = camera;
    }

    @Override
    public View zL() {
        H(0.5f);
        final View view = View.inflate(mContext, R.layout.dialog_hub, null);
        view.setBackground(com.flyco.dialog.c.a_2.e(ContextCompat.getColor(mContext, R.color.transparent_black), I(5.0f)));

        mSSIDTv = view.findViewById(R.id.hub_ssid);
        mIpTv = view.findViewById(R.id.hub_ip);
        mPortTv = view.findViewById(R.id.hub_port);
        mTipTv = view.findViewById(R.id.hub_tip);

        return view;
    }

    @Override
    public void zM() {
        updateNetworkInfo();
    }

    private void updateNetworkInfo() {
        // IP and port are set before the connectivity check, so they appear even when the
        // connectivity service is missing and the SSID and tip stay unset.
        mIpTv.setText(mCamera.getIp());
        mPortTv.setText(String.valueOf(mCamera.getPort()));

        ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The Wi-Fi NetworkInfo extra info is tried first. When it is null or empty and the
            // wifi service exists, the current connection's SSID is used instead with its double
            // quotes removed, so a reported "Lab" shows as Lab.
            String ssid = netinfo != null ? netinfo.getExtraInfo() : null;
            WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if ((ssid == null || ssid.isEmpty()) && manager != null) {
                WifiInfo info = manager.getConnectionInfo();
                ssid = info.getSSID().replace("\"", "");
            }
            mSSIDTv.setText(ssid);

            String host = String.format("http://%s:%d", mCamera.getIp(), mCamera.getPort());
            String message = String.format(mContext.getString(R.string.tip_hub), ssid, host);
            mTipTv.setText(message);
        }
    }
}
