/*
 * Lets the user turn a camera's hub streaming on or off with a checkbox, and shows how to reach
 * the hub while it is on. zL inflates the layout and finds the views. zM syncs the checkbox with
 * the camera's streaming state, then attaches the change listener. Each toggle starts or stops
 * capture, swaps the icon and network panel, records the choice in HubStore and notifies the
 * handler given through setHandler.
 */
package com.lanreno.panthera.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.common.toast.NetworkUtils;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.HubStore;
import com.lanreno.panthera.helper.DeviceUtils;

public class HubSettingDialog extends com.flyco.dialog.d.a.a_2<ImageSizeDialog> {

    private TextView mHubTv = null;
    private CheckBox mHubCb = null;
    private LinearLayout mHubNetworkLayout = null;
    private TextView mSSIDTv = null;
    private TextView mIpTv = null;
    private TextView mTipTv = null;
    private CameraDevice2 mCamera = null;
    /**
     * Stays null unless setHandler is called, and is passed as is to DeviceUtils.sendMessage on
     * every toggle.
     */
    private Handler mHandler = null;

    public HubSettingDialog(Context context, CameraDevice2 camera) {
        super(context);
        mCamera = camera;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public View zL() {
        H(0.5f);
        final View view = View.inflate(mContext, R.layout.dialog_hub_setting, null);
        view.setBackground(com.flyco.dialog.c.a_2.e(ContextCompat.getColor(mContext, R.color.transparent_black), I(5.0f)));

        mHubNetworkLayout = view.findViewById(R.id.hub_network_layout);
        mSSIDTv = view.findViewById(R.id.hub_ssid);
        mIpTv = view.findViewById(R.id.hub_ip);
        mTipTv = view.findViewById(R.id.hub_tip);

        mHubTv = view.findViewById(R.id.hub_tv);
        mHubCb = view.findViewById(R.id.hub_cb);

        return view;
    }

    @Override
    public void zM() {
        // The checkbox is synced before the listener is attached, so setting the initial state
        // neither calls startCapture or stopCapture nor sends a message.
        if (mCamera.isStreaming()) {
            mHubCb.setChecked(true);
            showHubOpen();
        } else {
            mHubCb.setChecked(false);
            showHubClosed();
        }

        mHubCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Camera, icon, HubStore and handler message all change on every toggle, so the
                // stored hub state follows the checkbox.
                if (isChecked) {
                    mCamera.startCapture();
                    showHubOpen();
                    HubStore.enableHub();
                } else {
                    mCamera.stopCapture();
                    showHubClosed();
                    HubStore.disableHub();
                }
                // notify the handler that the hub state changed
                DeviceUtils.sendMessage(mHandler, HubStore.MSG_HUB_STATE_CHANGED);
            }
        });
    }

    /**
     * Unlike HubInfoDialog, the address shown is this device's own IP from NetworkUtils, and the
     * tip uses the fixed port 8080.
     */
    private void showHubOpen() {
        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_hub_open);
        mHubTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // isShown is also false while an ancestor is hidden, and in that case the layout is still
        // set to VISIBLE.
        if (mHubNetworkLayout.isShown() == false) {
            mHubNetworkLayout.setVisibility(View.VISIBLE);
        }
        mIpTv.setText(NetworkUtils.getIpAddress(mContext));

        ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netinfo =cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The SSID comes only from the Wi-Fi NetworkInfo extra info, with no fallback to the
            // connection info, so it can be null in both the label and the tip.
            String ssid = netinfo != null ? netinfo.getExtraInfo() : null;
            mSSIDTv.setText(ssid);

            String host = String.format("http://%s:%d", NetworkUtils.getIpAddress(mContext), 8080);
            String message = String.format(mContext.getString(R.string.tip_hub), ssid, host);
            mTipTv.setText(message);
        }
    }

    private void showHubClosed() {
        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_hub_closed);
        mHubTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        if (mHubNetworkLayout.isShown()) {
            mHubNetworkLayout.setVisibility(View.GONE);
        }
    }
}
