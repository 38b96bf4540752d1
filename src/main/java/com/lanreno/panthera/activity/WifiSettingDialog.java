/*
 * Shows a dialog where the user enters a Wi-Fi name and password, stores them in StudentWifiStore
 * and tries to join that network. saveAndConnect validates the fields and calls connectWifi, which
 * asks getConnectStatus for a status code and shows a matching toast. getConnectStatus scans
 * through WifiHelper. When the network is visible but not yet saved, it starts a connection: a
 * WifiNetworkSpecifier request on Android 10 and later, or a WifiHelper configuration on older
 * versions. getCurrentSsid is a separate static helper that reads the current network name.
 */
package com.lanreno.panthera.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.flyco.dialog.d.a.a_2;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.StudentWifiStore;
import com.lanreno.scann.wifi.WifiHelper;

import java.util.List;

public class WifiSettingDialog extends a_2 {
    private EditText nameEdt = null;
    private EditText passEdt = null;
    private Button okButton = null;
    /**
     * The context passed in by the caller, used for system services, WifiHelper and toasts.
     */
    Context context = null;


    public WifiSettingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View zL() {
        H(0.4f);
        View inflate = View.inflate(mContext, R.layout.activity_wifi_setting, null);
        inflate.setBackground(com.flyco.dialog.c.a_2.e(ContextCompat.getColor(mContext, android.R.color.white), I(5)));
        nameEdt = (EditText) inflate.findViewById(R.id.nameEdt);
        passEdt = (EditText) inflate.findViewById(R.id.passEdt);

        okButton = (Button) inflate.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndConnect();
            }
        });
        return inflate;
    }

    @Override
    public void zM() {
        nameEdt.setText(StudentWifiStore.getWifiName());
        passEdt.setText(StudentWifiStore.getWifiPass());
    }


    /**
     * Both fields are required. The values are saved before connecting, and the dialog is
     * cancelled right after connectWifi returns; on Android 10 and later the network request goes
     * on asynchronously after that.
     */
    private void saveAndConnect() {
        if (TextUtils.isEmpty(nameEdt.getText().toString())) {
            nameEdt.setError(getContext().getString(R.string.required_field));
            return;
        }

        if (TextUtils.isEmpty(passEdt.getText().toString())) {
            passEdt.setError(getContext().getString(R.string.required_field));
            return;
        }

        final String name = nameEdt.getText().toString();
        final String pass = passEdt.getText().toString();

        StudentWifiStore.setWifiName(name);
        StudentWifiStore.setWifiPass(pass);
        connectWifi(name, pass);
        cancel();
    }

    private boolean connectToNetwork(String ssid, String password) {
        WifiNetworkSpecifier networkSpecifier = null;

        // The SSID must match exactly, as a literal pattern, and the network is joined with a WPA2
        // passphrase.
        networkSpecifier = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_LITERAL))
                .setWpa2Passphrase(password)
                .build();


        // Because internet capability is not required, the request can match a local Wi-Fi that
        // offers no internet access.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(networkSpecifier)
                .build();


        final ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        //requestNetwork(...)异步执行
        connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Binding the process sends this app's later network traffic over the joined Wi-Fi
                // instead of the default network.
                connectivityManager.bindProcessToNetwork(network);
                super.onAvailable(network);
                cancel();
            }

            @Override
            public void onUnavailable() {
            }
        });
        return true;
    }

    /**
     * 自动连接wifi
     */
    public void connectWifi(String ssid, String password) {
        int status = getConnectStatus(ssid, password);
        // Codes from getConnectStatus: -1 means an empty name or no visible match; 0 means already
        // on that network; 1 means a connection was started, so no toast is shown yet; 2 means
        // visible and already saved on the device; 3 means Wi-Fi is turned off.
        switch (status) {

            case -1:
                Toast.makeText(context, R.string.tip_wifi_error, Toast.LENGTH_LONG).show();
                break;
            case 0:
                Toast.makeText(context, R.string.tip_wifi_connect, Toast.LENGTH_LONG).show();
                break;
            case 1:
                //正在尝试去连接 wifi
                break;
            case 2:
                Toast.makeText(context, R.string.tip_wifi_connect, Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(context, R.string.tip_wifi_error, Toast.LENGTH_LONG).show();
                break;

        }


    }


    /**
     * @return 连接状态 描述码
     */

    private int getConnectStatus(String ssid, String password) {
        // The checks run in order: Wi-Fi off gives 3, and already being on the named network gives
        // 0. Otherwise the first visible scan match gives 2 if a saved configuration has the same
        // name, or starts a connection and gives 1.
        if (!TextUtils.isEmpty(ssid)) {

            WifiHelper mWifiCheckHelper = new WifiHelper(context);

            //first need be turned on
            if (!mWifiCheckHelper.isWifiEnabled()) {
                return 3;
            }
            mWifiCheckHelper.startScan(context);
            String wifiName = mWifiCheckHelper.getSSID();
            // System SSIDs can be wrapped in double quotes, so names are compared with the quotes
            // removed; for example "Lab" matches Lab.
            if (TextUtils.equals(ssid, stripQuotes(wifiName))) {
                return 0;
            } //has connected
            List<WifiConfiguration> wifiConfigurations = mWifiCheckHelper.getConfiguredNetworks();
            List<ScanResult> scanResults = mWifiCheckHelper.getScanResults();
            for (ScanResult scanResult : scanResults) {
                if (TextUtils.equals(ssid, stripQuotes(scanResult.SSID))) {
                    for (WifiConfiguration configuration : wifiConfigurations) {
                        if (TextUtils.equals(ssid, stripQuotes(configuration.SSID))) {
                            return 2;
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        connectToNetwork(ssid, password);
                    } else {
                        connectWithConfig(mWifiCheckHelper, ssid, 0, password);
                    }
                    //尝试去连接
                    return 1;
                }
            }
        }
        return -1;
    }


    /**
     * connect wifi with password
     */
    private void connectWithConfig(WifiHelper wifiManager, String ssid, int type, String password) {
        // Builds a configuration from ssid and password through WifiHelper and connects with it;
        // this path is used below Android 10.
        wifiManager.connect(wifiManager.createWifiConfig(ssid, password, 3));
    }

    private String stripQuotes(String quotedString) {
        // Removes every double quote, not just the surrounding ones; null or empty input is
        // returned unchanged.
        if (!TextUtils.isEmpty(quotedString)) {
            return quotedString.replace("\"", "");
        }
        return quotedString;
    }

    /**
     * On API 27 the name comes from the active network's extra info, or is "unknown id" when there
     * is no connection or no extra info. Other versions read WifiManager's connection info and
     * remove quotes from KitKat onward.
     */
    public static String getCurrentSsid(Activity activity) {
        String ssid = "unknown id";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getExtraInfo() != null) {
                        return networkInfo.getExtraInfo().replace("\"", "");
                    }
                }
            }
            return ssid;
        }
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return info.getSSID();
        } else {
            return info.getSSID().replace("\"", "");
        }
    }


}
