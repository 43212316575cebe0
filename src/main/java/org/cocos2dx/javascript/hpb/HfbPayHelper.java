/*
 * Requests payment parameters from the game server for one of two card types and hands them to
 * HeepayPlugin. pay fills a GetHfbWxPayCmd or GetHfbAliPayCmd and sends it through the
 * GameRequestManager singleton. On a zero code the callback parses a PayResponse and calls
 * startPay. On any other code it posts a PayFailureEvent on the default EventBus.
 */
package org.cocos2dx.javascript.hpb;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.google.gson.reflect.TypeToken;
import com.heepay.plugin.api.HeepayPlugin;

import de.greenrobot.event.EventBus;

import org.cocos2dx.javascript.event.PayFailureEvent;
import org.cocos2dx.javascript.net.BaseCommand;
import org.cocos2dx.javascript.net.BaseResponse;
import org.cocos2dx.javascript.net.GameRequestManager;
import org.cocos2dx.javascript.net.GetHfbAliPayCmd;
import org.cocos2dx.javascript.net.GetHfbWxPayCmd;

public class HfbPayHelper {
    /**
     * These values match the final cardType fields of the two Hfb command classes, so the server
     * receives the same number that pay switched on.
     */
    public static final int HFB_ALIPAY_CARD_TYPE = 36;
    public static final int HFB_WX_PAY_CARD_TYPE = 37;
    private Activity mActivity;
    public HfbPayHelper(Activity activity){
        mActivity = activity;

    }
    /**
     * Any cardType other than the two constants returns without sending a request or posting an
     * event. GameRequestManager.init must have run first, or getInstance throws.
     */
    public void pay(int userID,float total_fee,int payType,int cardType ){

        Log.v("ttttt11t", "paramStr=");
        if( cardType == HFB_WX_PAY_CARD_TYPE ){
            GetHfbWxPayCmd cmd = new GetHfbWxPayCmd();
            cmd.LoginCode = userID;
            cmd.payType = payType;
            cmd.total_fee = total_fee;
            // Passing this helper as the cancel tag groups its requests under one Volley tag.
            GameRequestManager.getInstance().requestGson(cmd, new GameRequestManager.NetCallback() {
                @Override
                public boolean onResponse(BaseCommand cmd, BaseResponse resp) {
                    if( resp.code == 0 ){
                        PayResponse payResponse = resp.getData(new TypeToken<PayResponse>(){}.getType());
                        startPay( payResponse,30);
                    }else{
                        PayFailureEvent event = new PayFailureEvent();
                        // A network failure arrives here with code -500, so the event code becomes
                        // "-500".
                        event.code = String.format("%d", resp.code);
                        event.message = resp.message;
                        EventBus.getDefault().post(event);
                        // Returning false passes the reply on to the filter's afterResponse when
                        // one is set. On a network error it also makes the manager show a toast.
                        return false;
                    }
                    return true;
                }
            }, this);
        }else if( cardType == HFB_ALIPAY_CARD_TYPE ){
            GetHfbAliPayCmd cmd = new GetHfbAliPayCmd();
            cmd.LoginCode = userID;
            cmd.payType = payType;
            cmd.total_fee = total_fee;
            GameRequestManager.getInstance().requestGson(cmd, new GameRequestManager.NetCallback() {
                @Override
                public boolean onResponse(BaseCommand cmd, BaseResponse resp) {
                    if( resp.code == 0 ){
                        PayResponse payResponse = resp.getData(new TypeToken<PayResponse>(){}.getType());
                        startPay( payResponse,22);
                    }else{
                        PayFailureEvent event = new PayFailureEvent();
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

    private void startPay( PayResponse payResponse,int payType){

        VolleyLog.v("test.==" + payType);
        // For example, token_id "t", agent_id "a" and agent_bill_id "b" with the first branch's 30
        // give "t,a,b,30".
        String paramStr = payResponse.token_id + "," + payResponse.agent_id + "," + payResponse.agent_bill_id+","+payType;
        Log.v("tttttt", "paramStr=" + paramStr);
        HeepayPlugin.pay(mActivity, paramStr);

    }



}
