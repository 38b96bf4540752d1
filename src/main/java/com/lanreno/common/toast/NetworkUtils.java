/*
 * Looks up a local IPv4 address, first from WifiManager, whose address arrives packed into an int,
 * then from Java's network interface list.
 */
package com.lanreno.common.toast;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtils {

    /** The device's IPv4 address: the Wi-Fi one, else the first non-loopback one; "" when none. */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 0 stands for no manager, no connection info, or no Wi-Fi address, and sends the lookup
        // to the interface scan.
        int ip = wifiManager != null && wifiManager.getConnectionInfo() != null
                ? wifiManager.getConnectionInfo().getIpAddress() : 0;
        if (ip != 0) {
            return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, and the first match wins in the order the system
                    // lists interfaces.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // Either exception is logged and falls through to the empty result.
            LogUtils.warn(NetworkUtils.class, "no network interfaces: %s", e);
        }
        return "";
    }
}
