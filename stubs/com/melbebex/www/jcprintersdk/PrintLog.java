// Stand-in for the printer SDK's print log: lines go to logcat as "method: message".
package com.melbebex.www.jcprintersdk;

import android.util.Log;

public class PrintLog {
    public static void debug(String tag, String method, String message) {
        Log.d(tag, method + ": " + message);
    }

    public static void info(String tag, String method, String message) {
        Log.i(tag, method + ": " + message);
    }

    public static void error(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }
}
