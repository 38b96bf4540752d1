/*
 * Wraps the system WifiManager for the scanner's Wi-Fi steps. To join a network, a configuration
 * is built with createWifiConfig and passed to addNetwork or connect, which add it and then enable
 * it. Scans are started with startScan and read back later with getScanResults. The list getters
 * never return null.
 */
package com.lanreno.scann.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi calls of the scanner: state, the current SSID, saved and scanned networks, and adding
 * or enabling a network to join it.
 */
public class WifiHelper {

    /** createWifiConfig type for a WPA/WPA2 network with a passphrase. */
    private static final int TYPE_WPA = 3;

    private final WifiManager mWifiManager;

    public WifiHelper(Context context) {
        // Taken through the application context, so the helper holds no activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public void enableWifi(Context context) {
        if (!mWifiManager.isWifiEnabled()) {
            // This only asks for Wi-Fi to be switched on, and the switch happens later, so
            // isWifiEnabled may still be false right after.
            mWifiManager.setWifiEnabled(true);
        }
    }

    /** The SSID of the connected network as Android reports it (in quotes), or null. */
    public String getSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info != null ? info.getSSID() : null;
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        // A null list from the system comes back empty, so callers can loop over it without a
        // check; getScanResults does the same.
        return list != null ? list : new ArrayList<WifiConfiguration>();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> list = mWifiManager.getScanResults();
        return list != null ? list : new ArrayList<ScanResult>();
    }

    /** A network to join: type {@link #TYPE_WPA} with the password, any other type open. */
    public WifiConfiguration createWifiConfig(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // Android wants the SSID in quotes, so Lab becomes "Lab".
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_WPA) {
            // The passphrase is quoted the same way, which marks it as text rather than a hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            // Any type other than 3 gives an open network with no key.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /** Adds the network and joins it; false when the system refuses it. */
    public boolean addNetwork(WifiConfiguration config) {
        int networkId = mWifiManager.addNetwork(config);
        // -1 is the system's refusal, and then enableNetwork is not called. Passing true asks the
        // system to connect to this network.
        return networkId != -1 && mWifiManager.enableNetwork(networkId, true);
    }

    public boolean enableNetwork(int networkId) {
        return mWifiManager.enableNetwork(networkId, true);
    }

    /** Asks for a new scan; the results come later through {@link #getScanResults()}. */
    public boolean startScan(Context context) {
        return mWifiManager.startScan();
    }

    /** Joins the network, as {@link #addNetwork(WifiConfiguration)}. */
    public boolean connect(WifiConfiguration config) {
        return addNetwork(config);
    }
}
