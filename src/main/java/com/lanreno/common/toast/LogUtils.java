/*
 * Formats a message, appends a throwable's stack trace when one is given, and writes it to logcat
 * at the chosen priority under a tag taken from the caller. Every public method funnels into
 * print, and the static sEnabled switch is shared by all callers, so turning it off silences every
 * level at once.
 */
package com.lanreno.common.toast;

import android.util.Log;

/**
 * Logcat with the caller's class as tag and printf-style messages.
 */
public class LogUtils {

    /**
     * Starts enabled; setEnabled affects all later calls from every class.
     */
    private static boolean sEnabled = true;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void debug(Object caller, String format, Object... args) {
        print(Log.DEBUG, caller, null, format, args);
    }

    public static void info(Object caller, String format, Object... args) {
        print(Log.INFO, caller, null, format, args);
    }

    public static void warn(Object caller, String format, Object... args) {
        print(Log.WARN, caller, null, format, args);
    }

    public static void error(Object caller, String format, Object... args) {
        print(Log.ERROR, caller, null, format, args);
    }

    public static void log(Object caller, Throwable tr, String format, Object... args) {
        print(Log.DEBUG, caller, tr, format, args);
    }

    public static void logFormat(Object caller, Throwable tr, String format, Object... args) {
        print(Log.DEBUG, caller, tr, format, args);
    }

    public static void logError(Object caller, Throwable tr, String format, Object... args) {
        print(Log.ERROR, caller, tr, format, args);
    }

    public static void logThrowable(Object caller, Throwable tr, String format, Object... args) {
        print(Log.ERROR, caller, tr, format, args);
    }

    private static void print(int priority, Object caller, Throwable tr, String format, Object... args) {
        if (!sEnabled) {
            return;
        }
        // With no args the format is logged as is, so a literal '%' cannot break formatting, and a
        // null format is logged as "null".
        String msg = args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
        if (tr != null) {
            // The stack trace goes on the lines after the message, in the same log entry.
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tagOf(caller), msg);
    }

    private static String tagOf(Object caller) {
        if (caller == null) {
            // A null caller gets a fixed default tag.
            return "Lanreno";
        }
        // Passing a Class object, as static code does, tags with that class rather than with
        // java.lang.Class.
        Class<?> cls = caller instanceof Class ? (Class<?>) caller : caller.getClass();
        String name = cls.getSimpleName();
        // Anonymous classes have an empty simple name, so they fall back to the binary name, such
        // as "Outer$1".
        return name.isEmpty() ? cls.getName() : name;
    }
}
