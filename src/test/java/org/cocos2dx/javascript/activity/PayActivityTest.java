/*
 * Drives PayActivity under Robolectric through RunningApp, which opens the screen for a login
 * code, price, third argument and card, and records requests to a local test server. Tests read
 * the pay button's two children (a progress view and a label), its background colour and toasts,
 * and move the main looper by hand with idle so delayed closes and posted updates happen at known
 * times. Results are fed in four ways: EventBus pay events, the Heepay plugin's activity result,
 * the WeChat entry activity's response, and SDK exception callbacks. The static route fields that
 * some tests change are put back after each test.
 */
package org.cocos2dx.javascript.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.heepay.plugin.api.HeepayPlugin;
import com.obvitor.dphone.R;
import com.obvitor.dphone.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.cocos2dx.javascript.RunningApp;
import org.cocos2dx.javascript.event.PayFailureEvent;
import org.cocos2dx.javascript.event.PaySuccessEvent;
import org.cocos2dx.javascript.event.PayWaitingEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /** A card type with no pay route: the screen shows progress and starts no payment. */
    static final int NO_ROUTE_CARD = 3;

    /**
     * ALType and WXType are static, so without this reset a route chosen by one test would still
     * be set for the tests after it.
     */
    @After
    public void defaultRoutes() {
        PayActivity.ALType = PayActivity.OFFICIAL_PAY_AL;
        PayActivity.WXType = PayActivity.THIRD_PAY_WX;
    }

    /**
     * Child 1 of the pay button is the label whose text the tests compare; a child of another type
     * would throw ClassCastException.
     */
    static String button(PayActivity pay) {
        return ((TextView) pay.pay_button.getChildAt(1)).getText().toString();
    }

    /**
     * Child 0 of the pay button is its progress view, and the tests take it as visible while a
     * payment is under way.
     */
    static boolean progress(PayActivity pay) {
        return pay.pay_button.getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /**
     * Works only for a plain colour background; any other drawable throws ClassCastException.
     */
    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Runs the main-looper tasks due within the next millis of fake time, so 0 runs only what is
     * already due and larger values fire delayed closes.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sends the down and up events of one back key press, as the activity would get them from a
     * real key.
     */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void screenShowsThePriceInTheCardsColours() throws Exception {
        // Price 6 shows as 6.0 after the yuan sign; the Alipay card colours the toolbar blue and
        // leaves only the Alipay choice visible.
        PayActivity pay = RunningApp.pay(1001, 6, 1, PayActivity.ALIPAY_CARD);
        assertEquals("￥6.0", pay.tv_price.getText().toString());
        assertEquals(pay.getColor(org.tordaria.lib.R.color.google_blue), color(pay.toolbar));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rb_zfb).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.rb_wx).getVisibility());

        // The WeChat card gets the member title, a green button and only the WeChat choice,
        // already checked.
        pay = RunningApp.pay(1001, 30, 2, PayActivity.WX_CARD);
        assertEquals("充值会员", pay.toolbar.getTitle());
        assertEquals(pay.getColor(org.tordaria.lib.R.color.google_green), color(pay.pay_button));
        assertEquals(R.id.rb_wx, pay.rg_pay_type.getCheckedRadioButtonId());
        assertEquals(View.GONE, pay.findViewById(R.id.rb_zfb).getVisibility());

        // Login code 0 ends the screen at once with a failure toast.
        pay = RunningApp.pay(0, 6, 1, PayActivity.ALIPAY_CARD);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing()); // no pay button to tap without its helpers
    }

    /**
     * Puts the screen into its paying state with the no-route card, posts a result event of the
     * given kind and code, and checks the screen still stands 900 ms later. Any kind other than
     * success or waiting makes a failure event.
     */
    static PayActivity payingThen(String event, String code) throws Exception {
        PayActivity pay = RunningApp.pay(1001, 6, 1, NO_ROUTE_CARD);
        pay.pay_button.performClick();
        idle(0);
        assertTrue(progress(pay));
        // Back while paying must not close the screen.
        back(pay);
        assertFalse(pay.isFinishing());
        Object e = event.equals("success") ? new PaySuccessEvent() : event.equals("waiting") ? new PayWaitingEvent() : new PayFailureEvent();
        // getField finds only public fields, so code and message have to stay public on each event
        // class for this reflection to work.
        e.getClass().getField("code").set(e, code);
        e.getClass().getField("message").set(e, event);
        EventBus.getDefault().post(e);
        // The close is delayed: 900 ms is too soon, and the callers' further 200 ms is enough for
        // every code that closes.
        idle(900);
        assertFalse(pay.isFinishing());
        return pay;
    }

    @Test
    public void resultsDriveTheButtonThenClose() throws Exception {
        PayActivity pay = payingThen("success", "0");
        assertEquals("支付成功", button(pay));
        assertFalse(progress(pay));
        idle(200);
        assertTrue(pay.isFinishing());

        // Code 6001 fails, disables the button and turns it red before the delayed close.
        pay = payingThen("failure", "6001");
        assertEquals("支付失败", button(pay));
        assertFalse(pay.pay_button.isEnabled());
        assertEquals(pay.getColor(org.tordaria.lib.R.color.google_red), color(pay.pay_button));
        idle(200);
        assertTrue(pay.isFinishing());

        pay = payingThen("waiting", "8000");
        assertEquals("等待支付结果", button(pay));
        idle(200);
        assertTrue(pay.isFinishing());

        // Code -110 keeps the screen: 5 more seconds later it is still open with progress hidden
        // and the button enabled again, and only back closes it.
        pay = payingThen("failure", "-110");
        idle(5000);
        assertFalse(pay.isFinishing());
        assertFalse(progress(pay));
        assertTrue(pay.pay_button.isEnabled());
        back(pay);
        assertTrue(pay.isFinishing());
    }

    /**
     * Runs the plugin route for one card: the click asks the server for plugin params, the plugin
     * screen is started for result, and its unpaid answer is fed back. Example: the Alipay card
     * sends cardType 36 and starts the plugin with hfb36 and pay type 22.
     */
    void heepay(int card, int cardType, int payType) throws Exception {
        PayActivity pay = RunningApp.pay(1001, 6, 1, card);
        pay.pay_button.performClick();
        RunningApp.awaitAnswers(1);
        // The card decides cardType; payType stays 1 from the third argument.
        assertEquals("n=app&a=get_heepay_params {\"LoginCode\":1001,\"cardType\":" + cardType + ",\"payType\":1,\"total_fee\":6.0}",
                RunningApp.server.requests.get(1));
        ShadowActivity.IntentForResult plugin = shadowOf(pay).getNextStartedActivityForResult();
        // The \1 back-reference makes the third field repeat the order id that follows token in
        // the first, as in token1001-17,hfb36,1001-17,22.
        assertTrue(plugin.intent.getStringExtra("params").matches("token(1001-\\d+),hfb" + cardType + ",\\1," + payType));
        // Building the plugin screen with setup runs its onCreate, which sets result 0x1020 with
        // respCode -1 and finishes; that result is then handed to the pay screen as if the system
        // returned it.
        Activity screen = Robolectric.buildActivity(HeepayPlugin.PayScreen.class, plugin.intent).setup().get();
        shadowOf(pay).receiveResult(plugin.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(0);
        assertEquals("支付失败", button(pay));
    }

    @Test
    public void heepayRouteAnswersUnpaid() throws Exception {
        // The Alipay card takes the plugin route only with ALType set to THIRD_PAY_AL.
        PayActivity.ALType = PayActivity.THIRD_PAY_AL;
        heepay(PayActivity.ALIPAY_CARD, 36, 22);
        heepay(PayActivity.WX_CARD, 37, 30);
    }

    @Test
    public void heepayResultRules() throws Exception {
        PayActivity pay = RunningApp.pay(1001, 6, 1, NO_ROUTE_CARD);
        // Each row is respCode, respMessage, expected toast. Codes 01, 00 and -1 decide alone;
        // with no respCode the resultStatus inside respMessage decides, and both 9000 and 8000
        // count as still processing rather than success.
        String[][] cases = {{"01", null, "支付成功"}, {"00", null, "处理中..."}, {"-1", null, "支付失败"},
                {null, "resultStatus={9000};memo={};result={}", "支付结果处理中"},
                {null, "resultStatus={8000};memo={};result={}", "支付结果处理中"},
                {null, "resultStatus={6001};memo={};result={}", "支付失败"}};
        for (String[] c : cases) {
            pay.onActivityResult(1, 0x1020, new Intent().putExtra("respCode", c[0]).putExtra("respMessage", c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        int shown = ShadowToast.shownToastCount();
        // Neither an unknown respCode under 0x1020 nor a known one under another result code shows
        // a toast, so the count stays the same.
        pay.onActivityResult(1, 0x1020, new Intent().putExtra("respCode", "02"));
        pay.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("respCode", "01"));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void wechatOfficialRouteEndsWithWechatsAnswer() throws Exception {
        // The official WeChat route asks the server for WeChat pay params instead of plugin
        // params.
        PayActivity.WXType = PayActivity.OFFICIAL_PAY_WX;
        PayActivity pay = RunningApp.pay(1001, 6, 1, PayActivity.WX_CARD);
        pay.pay_button.performClick();
        RunningApp.awaitAnswers(1);
        assertTrue(RunningApp.server.requests.get(1).startsWith("n=App&a=get_wxpay_params {\"LoginCode\":1001,\"CardID\":2,\"payType\":1,\"Amount\":6.0,"));
        // The server's answer succeeds, yet the screen stays in progress until WeChat's own answer
        // arrives.
        assertEquals(0, RunningApp.answers.get(0).code);
        assertTrue(progress(pay));

        PayResp resp = new PayResp();
        resp.errCode = 0;
        // The WeChat entry activity's onResp with errCode 0 is what ends the payment; idle(0) then
        // runs the update that sets the success label.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        idle(0);
        assertEquals("支付成功", button(pay));
    }

    @Test
    public void sdkExceptionsToastTheirTextAndFail() throws Exception {
        PayActivity pay = RunningApp.pay(1001, 6, 1, NO_ROUTE_CARD);
        // The order of these texts follows the ordinals of PayExceptionType, so index i is the
        // text for exception type i.
        int[] texts = {R.string.data_exception, R.string.encrypt_exception, R.string.get_pay_method_failed,
                R.string.decrypt_exception, R.string.return_error_data, R.string.pay_system_id_empty,
                R.string.server_connection_exception, R.string.get_pay_status_failed, R.string.invalid_token,
                R.string.get_token_failed, R.string.get_servers_failure, R.string.net_work_not_available};
        for (int i = 0; i < texts.length; i++) {
            pay.onPayException(i, null);
            assertEquals(pay.getString(texts[i]), ShadowToast.getTextOfLatestToast());
        }
        // A non-null message is toasted as given instead of the type's text.
        pay.onPayException(0, "签名错误");
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        idle(0);
        assertEquals("支付失败", button(pay));
    }
}
