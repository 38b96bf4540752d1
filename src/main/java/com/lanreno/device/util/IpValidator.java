/*
 * Accepts exactly four dot-separated decimal fields, each one to three digits and at most 255.
 */
package com.lanreno.device.util;

/**
 * Checks a dotted IPv4 address: four numbers from 0 to 255.
 */
public class IpValidator {

    public static boolean isValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        // The -1 limit keeps trailing empty fields, so "1.2.3." yields four parts with an empty
        // last one and fails.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // The regex runs first so parseInt only sees digits; "01" passes, "256" fails.
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
