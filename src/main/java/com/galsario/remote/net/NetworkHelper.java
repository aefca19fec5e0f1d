package com.galsario.remote.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galsario.remote.utils.SystemInfo;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network state and IPv4 address conversions. Addresses are numbers with the first byte highest:
 * "1.7.0.3" is 0x01070003.
 */
public class NetworkHelper {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The type of the active network ("WIFI", "MOBILE", ...), or "NONE".
     */
    public static String checkNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    /**
     * A dotted IPv4 address as a number; anything else is 0.
     */
    public static long ipToInt(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int b = Integer.parseInt(part);
                if (b < 0 || b > 255) {
                    return 0;
                }
                value = (value << 8) | b;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }

    public static String intToIp(int ip) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /**
     * The hardware address of the first interface that has one, or null.
     */
    public static byte[] getFirstMac() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en != null && en.hasMoreElements()) {
                byte[] mac = SystemInfo.getHardwareAddress(en.nextElement());
                if (mac != null && mac.length > 0) {
                    return mac;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
