/*
 * Static wrappers over android.util.Log. Every method writes under the one tag, and the message is
 * formatted only when arguments are given.
 */
package cn.m4399.operate;

import android.util.Log;

public abstract class Logger {
    private static final String TAG = "operate";

    private static String text(String fmt, Object... args) {
        // With no args the text is logged as is, so a lone % in fmt does not throw. With args,
        // String.format rules apply and a bad format throws IllegalFormatException.
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }

    public static void debug(String fmt, Object... args) {
        Log.d(TAG, text(fmt, args));
    }

    public static void info(String fmt, Object... args) {
        Log.i(TAG, text(fmt, args));
    }

    public static void warn(String fmt, Object... args) {
        Log.w(TAG, text(fmt, args));
    }

    public static void error(String fmt, Object... args) {
        Log.e(TAG, text(fmt, args));
    }

    public static void log(String tag, String message) {
        // The caller's tag becomes a prefix of the message at info level; the log tag itself stays
        // operate.
        Log.i(TAG, tag + ": " + message);
    }
}
