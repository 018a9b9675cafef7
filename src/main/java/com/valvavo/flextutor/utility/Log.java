package com.valvavo.flextutor.utility;

/**
 * The app's logging, passed on to android.util.Log.
 */
public class Log {
    /**
     * Both levels pass the tag and message unchanged to android.util.Log.
     */
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
