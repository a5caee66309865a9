// Stand-in for the printer SDK's log file: lines go to logcat.
package com.melbebex.www.jcprintersdk.util;

import android.util.Log;

public class LogFileUtils {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
