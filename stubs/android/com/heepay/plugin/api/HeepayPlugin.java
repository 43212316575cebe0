/*
 * Stand-in for the Heepay payment plugin (billing; no registry serves it). It takes the pay request
 * through a screen of its own, started for result, and that screen always answers unpaid: result
 * code 0x1020 with respCode "-1".
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HeepayPlugin {
    static final int RESULT_CODE = 0x1020;
    static final String EXTRA_PARAMS = "params";

    /** params: "token_id,agent_id,agent_bill_id,pay type". */
    public static void pay(Activity activity, String params) {
        Intent intent = new Intent(activity, PayScreen.class);
        intent.putExtra(EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, RESULT_CODE);
    }

    /** The plugin's pay screen: no payment is made here, so it answers unpaid at once. */
    public static class PayScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CODE, new Intent().putExtra("respCode", "-1"));
            finish();
        }
    }
}
