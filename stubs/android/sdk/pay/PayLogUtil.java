/*
 * Stand-in for the JFT pay SDK (billing; no registry serves it): its log.
 */
package sdk.pay;

import android.util.Log;

public class PayLogUtil {
    static final String TAG = "PayUtil";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
