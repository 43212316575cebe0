package com.obvitor.dphone.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Arrays;

import org.cocos2dx.javascript.TestApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void loginCodeGoesThroughTokensToLogin() throws Exception {
        TestApp.start();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        wx.WXLogin();
        wx.onResp(auth(0, "C1"));
        TestApp.awaitAnswers(3);
        assertEquals(Arrays.asList("f=mIndex {\"CurVer\":1}",
                "n=app&a=getToken {\"code\":\"C1\"}",
                "n=app&a=refreshToken {\"refresh_token\":\"refresh-C1\"}",
                "n=app&a=Login {\"access_token\":\"access-C1\",\"openid\":\"openid-C1\"}"), TestApp.server.requests);
        assertEquals(0, TestApp.answers.get(2).code);
        assertTrue(wx.isFinishing());
    }

    @Test
    public void refusedLoginSendsNothing() throws Exception {
        TestApp.start();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        wx.onResp(auth(-4, null));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestApp.server.requests.size());
        assertTrue(wx.isFinishing());
    }
}
