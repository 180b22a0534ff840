package com.ixneren.wreaderkit.wrkutils;

/**
 * 日志输出，转给 android.util.Log
 */
public class Log {

    public static void e(String tag, String msg) {
        // android.util.Log refuses a null message
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
