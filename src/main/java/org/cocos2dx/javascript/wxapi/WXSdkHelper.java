/*
 * Pays through WeChat in two steps. pay sends the user id, pay type and amount to the game server,
 * and when the server answers with code 0 its string map of order fields is copied into a PayReq
 * that the registered IWXAPI hands to WeChat. A non-zero answer is posted on the bus as a
 * PayFailureEvent instead.
 */
package org.cocos2dx.javascript.wxapi;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.cocos2dx.javascript.event.PayFailureEvent;
import org.cocos2dx.javascript.net.BaseCommand;
import org.cocos2dx.javascript.net.BaseResponse;
import org.cocos2dx.javascript.net.GameRequestManager;
import org.cocos2dx.javascript.net.GetWXPrePayIdCmd;

/**
 * WeChat's official pay route: the server makes the prepay order, WeChat takes the PayReq and
 * answers at WXPayEntryActivity.
 */
public class WXSdkHelper {
    public static final String APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    public WXSdkHelper(Activity activity) {
        // The API is registered with the app id once, here, before any pay call can send a
        // request.
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
    }

    public void pay(int uid, int payType, float fee) {
        GetWXPrePayIdCmd cmd = new GetWXPrePayIdCmd();
        cmd.LoginCode = uid;
        cmd.payType = payType;
        cmd.Amount = fee;
        GameRequestManager.getInstance().requestGson(cmd, new GameRequestManager.NetCallback() {
            @Override
            public boolean onResponse(BaseCommand cmd, BaseResponse resp) {
                if (resp.code == 0) {
                    Map<String, String> params = resp.getData(new TypeToken<Map<String, String>>() {
                    }.getType());
                    PayReq req = new PayReq();
                    req.appId = APP_ID;
                    // Keys are read in lower case as the server sends them; a missing key leaves
                    // that PayReq field null.
                    req.partnerId = params.get("partnerid");
                    req.prepayId = params.get("prepayid");
                    req.packageValue = params.get("package");
                    req.nonceStr = params.get("noncestr");
                    req.timeStamp = params.get("timestamp");
                    req.sign = params.get("sign");
                    api.sendReq(req);
                } else {
                    PayFailureEvent event = new PayFailureEvent();
                    // The numeric code is passed on as a decimal string, so a code of 3 arrives as
                    // "3".
                    event.code = String.format("%d", resp.code);
                    event.message = resp.message;
                    EventBus.getDefault().post(event);
                    return false;
                }
                return true;
            }
        }, this);
    }
}
