/*
 * Checks the Alipay path: the official route asks the server for order params and hands them to
 * the Alipay SDK, ZfbPayHelper's handler turns the SDK's resultStatus string into pay events that
 * RunningApp.PayEvents records as kind, code and message, and SignUtils signs order text with an
 * RSA private key.
 */
package org.cocos2dx.javascript.zbf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

import org.cocos2dx.javascript.RunningApp;
import org.cocos2dx.javascript.activity.PayActivity;
import org.cocos2dx.javascript.activity.PayActivity_;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZfbPayHelperTest {
    @Test
    public void officialRouteTakesTheOrderToTheAlipaySdk() throws Exception {
        PayActivity_ pay = RunningApp.pay(1001, 6, 1, PayActivity.ALIPAY_CARD);
        // Event recording starts before the click so the SDK's answer is not missed.
        RunningApp.PayEvents events = new RunningApp.PayEvents();
        pay.findViewById(com.obvitor.dphone.R.id.pay_button).performClick();
        RunningApp.idleUntil(() -> !events.seen.isEmpty());
        assertEquals("n=app&a=get_new_alipay_params {\"LoginCode\":1001,\"cardType\":1,\"payType\":1,\"total_fee\":6.0}",
                RunningApp.server.requests.get(1));
        // No Alipay app or network here: the real SDK refuses (5000 repeated request, or 4000).
        assertTrue(events.seen.get(0), events.seen.get(0).matches("failure (5000 支付失败|-110 未检测到有效支付宝账号)"));
    }

    @Test
    public void payResultRules() throws Exception {
        ZfbPayHelper helper = new ZfbPayHelper(RunningApp.start());
        RunningApp.PayEvents events = new RunningApp.PayEvents();
        for (String status : new String[]{"9000", "8000", "4000", "6001"}) {
            // Message what 1 carries the SDK result string; the handler is called directly, so
            // each result is handled at once and in order.
            helper.mHandler.handleMessage(Message.obtain(null, 1, "resultStatus={" + status + "};memo={};result={out_trade_no={1};x}"));
        }
        // 9000 succeeds and 8000 waits; 4000 becomes failure code -110 with the no-valid-account
        // text, the code the pay screen stays open for; 6001 fails.
        assertEquals(Arrays.asList("success 9000 支付成功", "waiting 8000 支付结果确认中",
                "failure -110 未检测到有效支付宝账号", "failure 6001 支付失败"), events.seen);
    }

    @Test
    public void signsOnlyWithAKeyThatLoads() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String content = "partner=\"2088\"&out_trade_no=\"1001-1\"&total_fee=\"6.0\"";
        // The private key goes in as Base64 of its encoded PKCS#8 form, and the signature comes
        // back as Base64.
        String sign = SignUtils.sign(content, Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        // Verifying with SHA1WithRSA over the UTF-8 bytes and the public key shows sign used that
        // algorithm and encoding.
        Signature verify = Signature.getInstance("SHA1WithRSA");
        verify.initVerify(keys.getPublic());
        verify.update(content.getBytes(StandardCharsets.UTF_8));
        assertTrue(verify.verify(Base64.getDecoder().decode(sign)));
        // A string that does not load as a private key gives an empty signature instead of an
        // exception.
        assertEquals("", SignUtils.sign(content, "70A30F1449E733BD"));
    }
}
