/*
 * Checks JftPayHelper against the sdk.pay PayUtil classes, which log each call under the PayUtil
 * tag and answer the pay activity through its listener methods. The helper first asks the test
 * server for params and builds a signed token request; startPay then asks the SDK for WeChat (3)
 * or Alipay (4) pay params, and getPayStatus reports status 0, which leaves the order unpaid. A
 * server error shows in a ProgressDialog until dismiss is called.
 */
package org.cocos2dx.javascript.jft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.RunningApp;
import org.cocos2dx.javascript.activity.PayActivity_;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JftPayHelperTest {
    /**
     * Messages logged under the PayUtil tag, in order: one getToken entry per helper.pay and one
     * getPayParam entry per startPay.
     */
    static List<String> sdkLog() {
        return ShadowLog.getLogsForTag("PayUtil").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void paysThroughTheSdkWithASignedToken() throws Exception {
        PayActivity_ pay = RunningApp.pay(1001, 6, 1, 3);
        JftPayHelper helper = new JftPayHelper(pay);
        helper.pay(1001, 6, 1, JftPayHelper.JFT_WX_PAY_CARD_TYPE);
        RunningApp.awaitAnswers(1);
        assertEquals("n=app&a=get_heepay_params {\"LoginCode\":1001,\"cardType\":41,\"payType\":1,\"total_fee\":6.0}",
                RunningApp.server.requests.get(1));
        Map<String, String> token = new HashMap<>();
        // The token is logged as key=value pairs joined by &; splitting each pair at its first =
        // keeps any later = inside the value.
        for (String field : sdkLog().get(0).substring("getToken ".length()).split("&"))
            token.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        assertEquals("jft41", token.get("p1_usercode"));
        assertTrue(token.get("p2_order").matches("1001-\\d+"));
        // The sign is the upper-case MD5 hex of user code, order, money, return URL, notify URL
        // and order time joined by &, with the key string appended; %032X keeps leading zeros,
        // matching the SDK's 32-character check.
        String signed = String.join("&", token.get("p1_usercode"), token.get("p2_order"), "6.0",
                token.get("p4_returnurl"), token.get("p5_notifyurl"), token.get("p6_ordertime")) + "YOUR_COM_KEY";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), token.get("p7_sign"));
        // The remark joins login code, pay type and card type with ^.
        assertEquals("1001^1^41", token.get("p24_remark"));

        helper.startPay();
        // getPayStatus ends with status 0, which the next asserts show raises no toast, while
        // status 1 shows the success toast.
        helper.getPayStatus();
        assertEquals("getPayParam 3", sdkLog().get(1));
        assertEquals(0, ShadowToast.shownToastCount()); // unpaid: nothing happens
        pay.onPayStatus(1);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        JftPayHelper alipay = new JftPayHelper(pay);
        alipay.pay(1001, 6, 1, JftPayHelper.JFT_ALIPAY_CARD_TYPE);
        // The second helper waits for the second server answer; its getToken takes log entry 2, so
        // its getPayParam is entry 3.
        RunningApp.awaitAnswers(2);
        alipay.startPay();
        assertEquals("getPayParam 4", sdkLog().get(3));
    }

    @Test
    public void serverErrorShowsItsMessageUntilDismissed() throws Exception {
        JftPayHelper helper = new JftPayHelper(RunningApp.pay(1001, 6, 1, 3));
        // A fee of 0 makes the server answer with an error whose message the helper shows in its
        // dialog.
        helper.pay(1001, 0, 1, JftPayHelper.JFT_WX_PAY_CARD_TYPE);
        RunningApp.awaitAnswers(1);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("参数错误：LoginCode, fee", shadowOf(dialog).getMessage().toString());
        helper.dismiss();
        assertFalse(dialog.isShowing());
    }
}
