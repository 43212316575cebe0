package org.tordaria.lib.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "tordaria";

    /** Logs at info level; a null message is logged as "null" (Log rejects null). */
    public static void I(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
