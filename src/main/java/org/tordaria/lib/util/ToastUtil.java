/*
 * Shows a short toast of the given text in one call.
 */
package org.tordaria.lib.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void toastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
