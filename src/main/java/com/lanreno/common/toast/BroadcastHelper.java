/*
 * Static helpers with no state of their own beyond two charsets and a settings key. Several public
 * methods are aliases that forward to one implementation, so changing that implementation changes
 * every alias. The server-host methods read the default shared preferences and fall back to an
 * address on the device's Wi-Fi subnet. The protocol helpers read little-endian ints and decode or
 * encode strings with the two fixed charsets.
 */
package com.lanreno.common.toast;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.lanreno.common.init.CommonInit;
import com.lanreno.digilab.protocol.ProtocolCodec;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the app: activity starters, receivers and broadcasts, Handler messages,
 * file names, the teacher-server host and the byte/string conversions of the lab protocol.
 */
public class BroadcastHelper {

    /** Key of the teacher-server host in the app's default settings. */
    public static final String KEY_TEACHER_SERVER_HOST = "key_teacher_server_host";

    /**
     * Charset of the protocol's narrow strings; it is UTF-8, so one character may take several
     * bytes.
     */
    private static final Charset SINGLE_BYTE_CHARSET = StandardCharsets.UTF_8;
    /**
     * Two bytes per character, in little-endian order.
     */
    private static final Charset WIDE_CHARSET = StandardCharsets.UTF_16LE;

    // ---- activities

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // A context that is not an activity has no task to join, so Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Activity activity, Class<?> cls) {
        startActivity(activity, cls);
    }

    public static void startActivityByClass(Activity activity, Class<?> cls) {
        startActivity(activity, cls);
    }

    /** Opens the file with the app that views its type, through the FileProvider of the given authority. */
    public static void openFile(Activity activity, String authority, File file) {
        // The authority must match a FileProvider in the manifest whose paths cover this file;
        // otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, authority, file);
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        // The viewer reads through the content uri, so it needs this temporary read grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.warn(BroadcastHelper.class, "no app opens %s", file.getName());
        }
    }

    // ---- receivers and broadcasts

    /** Registers for broadcasts from any app (the lab link may address them from another package). */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 on, the export choice is passed explicitly. Below 33, the call without a
        // flag registers a receiver that any app can reach.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Registers for broadcasts sent by this app only. */
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            // NOT_EXPORTED limits delivery to broadcasts from this app on API 33 and up. Older
            // versions fall back to an exported registration.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Android throws IllegalArgumentException for a receiver that is not registered, so pair
        // each call with exactly one register.
        context.unregisterReceiver(receiver);
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    public static void sendOrderedBroadcast(Context context, Intent intent) {
        // A null permission means receivers need no permission to get it. Receivers of an ordered
        // broadcast run one at a time, in priority order.
        context.sendOrderedBroadcast(intent, null);
    }

    // ---- Handler messages; a null handler drops the message

    public static void sendMessage(Handler handler, int what) {
        sendEmptyMessage(handler, what);
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            // obtainMessage reuses a pooled message that is already aimed at this handler.
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    public static void sendEmptyMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void removeAllMessages(Handler handler) {
        if (handler != null) {
            // A null token removes every pending callback and message of this handler, whoever
            // posted them.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static void removeMessages(Handler handler) {
        removeAllMessages(handler);
    }

    // ---- file names: [prefix_]time[.ext]

    public static String buildFileName(String prefix, String ext) {
        // Milliseconds are part of the name, yet two calls within the same millisecond still give
        // the same name. Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(prefix)) {
            name.append(prefix).append('_');
        }
        name.append(time);
        if (!TextUtils.isEmpty(ext)) {
            // An extension given with or without its dot ends up with exactly one dot: prefix IMG
            // with ext jpg or .jpg both give IMG_yyyyMMdd_HHmmss_SSS.jpg. A null or empty prefix
            // drops the underscore.
            name.append(ext.startsWith(".") ? "" : ".").append(ext);
        }
        return name.toString();
    }

    public static String createFileName(String ext) {
        return buildFileName(null, ext);
    }

    public static String createFileName(String prefix, String ext) {
        return buildFileName(prefix, ext);
    }

    public static String generateFileName(String ext) {
        return buildFileName(null, ext);
    }

    public static String generateFileName(String prefix, String ext) {
        return buildFileName(prefix, ext);
    }

    public static String createPrefixedFileName(String prefix) {
        return buildFileName(prefix, null);
    }

    // ---- the teacher server's host

    /**
     * The host kept in the app's settings under {@link #KEY_TEACHER_SERVER_HOST}; when none is set,
     * the device's own subnet with .10. A null context falls back to the application context.
     */
    public static String getServerHost(Context context) {
        if (context == null) {
            // The stored application context is used only when a null context is passed. Before
            // CommonInit.init has run, the result is null.
            context = CommonInit.getInstance().getContext();
            if (context == null) {
                return null;
            }
        }
        String host = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_TEACHER_SERVER_HOST, null);
        // An empty stored string counts as unset, just like a missing one.
        if (TextUtils.isEmpty(host)) {
            host = getSubnetPrefix(context) + ProtocolCodec.TEACHER_SERVER_IP_DOT_10;
        }
        return host;
    }

    /**
     * getServerIp and the five methods that follow it all return getServerHost's result unchanged,
     * including the fallback and null.
     */
    public static String getServerIp(Context context) {
        return getServerHost(context);
    }

    public static String getServerAddress(Context context) {
        return getServerHost(context);
    }

    public static String getDeviceIp(Context context) {
        return getServerHost(context);
    }

    public static String getTeacherServerIp(Context context) {
        return getServerHost(context);
    }

    public static String getDeviceId(Context context) {
        return getServerHost(context);
    }

    public static String getUploadUrl(Context context) {
        return getServerHost(context);
    }

    /** The address with the given last number on the device's own subnet. */
    public static String getDeviceIp(Context context, String lastNumber) {
        // context must not be null here, unlike in getServerHost. With the prefix 192.168.1 and
        // lastNumber 7, the result is 192.168.1.7.
        return getSubnetPrefix(context) + "." + lastNumber;
    }

    /** The first three numbers of the device's Wi-Fi address, e.g. "192.168.1". */
    private static String getSubnetPrefix(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Missing Wi-Fi info gives an address of 0, and so the prefix 0.0.0. The low byte comes
        // first, so the int 0x0101A8C0 gives 0xC0, 0xA8 and 0x01, which is 192.168.1.
        int ip = wifiManager != null && wifiManager.getConnectionInfo() != null
                ? wifiManager.getConnectionInfo().getIpAddress() : 0;
        // the int holds the address in little-endian order
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff);
    }

    public static String getHostName() {
        // The device's model string from Build, not a network name.
        return Build.MODEL;
    }

    // ---- protocol bytes

    /** Reads the little-endian int at offset (the protocol's dwSize). */
    public static int readInt(byte[] bytes, int offset) {
        // offset must leave four bytes in the array. The & 0xff stops a negative byte from
        // sign-extending over the higher bits, and shifts bind tighter than |. Bytes 0x10, 0x00,
        // 0x00, 0x00 read as 16, and 0x00, 0x01, 0x00, 0x00 read as 256.
        return (bytes[offset] & 0xff)
                | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16
                | (bytes[offset + 3] & 0xff) << 24;
    }

    public static String bytesToString(byte[] bytes, int offset, int length) {
        // A multi-byte character cut off by offset or length decodes as a replacement character
        // rather than throwing.
        return new String(bytes, offset, length, SINGLE_BYTE_CHARSET);
    }

    public static String bytesToWideString(byte[] bytes, int offset, int length) {
        // length should be even; an odd trailing byte decodes as a replacement character.
        return new String(bytes, offset, length, WIDE_CHARSET);
    }

    public static byte[] stringToBytes(String s) {
        // Returns a new array with no terminator or length prefix added.
        return s.getBytes(SINGLE_BYTE_CHARSET);
    }
}
