// Stand-in for the host's logger (coremap Log), handing on to android.util.Log.
package com.galdetix.coremap.log;

/**
 * Hands each call to android.util.Log unchanged, returning its result.
 */
public class Log {

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable t) {
        return android.util.Log.d(tag, msg, t);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable t) {
        return android.util.Log.e(tag, msg, t);
    }
}
