/*
 * Receives payment-result callbacks and rebroadcasts them on EventBus, using the same code mapping
 * as the pay branch of WXEntryActivity. onCreate and onNewIntent pass the intent to IWXAPI, which
 * calls onResp. onResp logs the response fields and turns a pay response into a PaySuccessEvent or
 * PayFailureEvent for subscribers elsewhere.
 */
package com.obvitor.dphone.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.cocos2dx.javascript.event.PayFailureEvent;
import org.cocos2dx.javascript.event.PaySuccessEvent;
import org.cocos2dx.javascript.wxapi.WXSdkHelper;
import org.tordaria.lib.activity.BaseActivity;

/**
 * 类描述：微信付款后返回的类
 *
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Set in onCreate and reused by onNewIntent, so a relaunch of the existing instance is handled
     * by the same API object.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, WXSdkHelper.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so getIntent matches what handleIntent is about to process.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Incoming requests are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }



    @Override
    public void onResp(BaseResp resp) {

        Log.v("pay", "onPayFinish, errCode = " + resp.errCode);
        // Each optional field is null-checked before logging, so a missing value prints the text
        // "null".
        Log.v("pay", "onPayFinish, errorStr = " + (resp.errStr == null ? "null" :   resp.errStr));
        Log.v("pay", "onPayFinish, transaction = " + (resp.transaction == null ? "null" :   resp.transaction));
        Log.v("pay", "onPayFinish, openId = " + (resp.openId  == null ? "null" :   resp.openId));
        // 判断是哪类返回。
        // 是支付就判断支付结果
        Log.v("pay", "onResp=onResp"+resp.getType());
        // Only COMMAND_PAY_BY_WX responses produce events. For example, errCode ERR_USER_CANCEL
        // posts a PayFailureEvent with code "-2".
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                PaySuccessEvent paySuccessEvent = new PaySuccessEvent();
               paySuccessEvent.code = "0";
                paySuccessEvent.message = "支付成功";
                EventBus.getDefault().post(paySuccessEvent);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                PayFailureEvent payFailureEvent = new PayFailureEvent();
                payFailureEvent.code = "-1";
                payFailureEvent.message = "支付失败";
                EventBus.getDefault().post(payFailureEvent);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                PayFailureEvent payFailureEvent = new PayFailureEvent();
                payFailureEvent.code = "-2";
                payFailureEvent.message = "支付取消";
                EventBus.getDefault().post(payFailureEvent);
            }
            finish();
        }
        // Reached for every response type, so non-payment responses also close the activity.
        finish();

    }

}
