package com.obvitor.dphone.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cocos2dx.javascript.RunningApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Builds the login answer WeChat would deliver, with its error code and authorization code.
     */
    static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void loginCodeGoesThroughTokensToLogin() throws Exception {
        RunningApp.start();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        wx.WXLogin();
        wx.onResp(auth(0, "C1"));
        // Three answers after start: the token exchange, the refresh and the login; the start's
        // own update check, recorded first by the server, was cleared from answers by start.
        RunningApp.awaitAnswers(3);
        assertEquals(Arrays.asList("f=mIndex {\"CurVer\":1}",
                "n=app&a=getToken {\"code\":\"C1\"}",
                "n=app&a=refreshToken {\"refresh_token\":\"refresh-C1\"}",
                "n=app&a=Login {\"access_token\":\"access-C1\",\"openid\":\"openid-C1\"}"), RunningApp.server.requests);
        assertEquals(0, RunningApp.answers.get(2).code);
        assertTrue(wx.isFinishing());
    }

    @Test
    public void wechatPayAnswersBecomeResults() throws Exception {
        RunningApp.start();
        RunningApp.PayEvents events = new RunningApp.PayEvents();
        IWXAPIEventHandler[] entries = {Robolectric.buildActivity(WXPayEntryActivity.class).setup().get(),
                Robolectric.buildActivity(WXEntryActivity.class).setup().get()};
        for (IWXAPIEventHandler entry : entries) {
            // Codes 0, -1 and -2 map to success, failure and cancel; both activities give the same
            // three events, in order.
            for (int errCode : new int[]{0, -1, -2}) {
                PayResp resp = new PayResp();
                resp.errCode = errCode;
                entry.onResp(resp);
            }
        }
        List<String> each = Arrays.asList("success 0 支付成功", "failure -1 支付失败", "failure -2 支付取消");
        assertEquals(Stream.concat(each.stream(), each.stream()).collect(Collectors.toList()), events.seen);
    }

    @Test
    public void refusedLoginSendsNothing() throws Exception {
        RunningApp.start();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        wx.onResp(auth(-4, null));
        // There is nothing to await, so the test sleeps, drains the main looper, then checks that
        // the server still holds only the update check from start.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RunningApp.server.requests.size());
        assertTrue(wx.isFinishing());
    }
}
