/*
 * Drives a payment through the sdk PayUtil in separate steps. pay records the user, amount and
 * card type, sends a GetJftWxPayCmd or GetJftAliPayCmd, and on success builds PayUtil once and
 * requests a token with a signed TokenParam. startPay, called later, asks PayUtil for pay
 * parameters for the stored card type. getPayStatus then queries status at most once per startPay.
 * A failed request shows a cancelable dialog with the server message, which dismiss closes.
 */
package org.cocos2dx.javascript.jft;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.net.BaseCommand;
import org.cocos2dx.javascript.net.BaseResponse;
import org.cocos2dx.javascript.net.GameRequestManager;
import org.cocos2dx.javascript.net.GetJftAliPayCmd;
import org.cocos2dx.javascript.net.GetJftWxPayCmd;

import sdk.pay.PayLogUtil;
import sdk.pay.PayMD5Util;
import sdk.pay.PayUtil;
import sdk.pay.TokenParam;

public class JftPayHelper {
    public static final int JFT_ALIPAY_CARD_TYPE = 40;
    public static final int JFT_WX_PAY_CARD_TYPE = 41;

    /**
     * Both URLs are built from AppActivity.gurl[3] when the class is initialised, so gurl must be
     * filled before the class is first used.
     */
    private static final String RETURN_URL = "http://" + AppActivity.gurl[3]+"m/app_jtpay_return.php";
    private static final String NOTICE_URL = "http://" + AppActivity.gurl[3]+"/app_jtpay_notify.php";
    private static final String COM_KEY = "YOUR_COM_KEY";

    private Activity mActivity;
    private PayUtil mPayUtil;
    /**
     * uid is static, so it is shared by every instance. Each pay call overwrites it, and
     * getTokenParam reads it.
     */
    private static String uid = "";
    private static float money = 0;
    /**
     * This holds the cardType argument, not payType. It selects the pay parameter in startPay and
     * ends the token remark.
     */
    private int PayType = JFT_WX_PAY_CARD_TYPE;
    protected Dialog mProgressDialog;
    /**
     * startPay sets this flag and getPayStatus clears it, so each startPay allows one status
     * query.
     */
    private  boolean bPaying = false;
    public JftPayHelper(Activity activity){
        mActivity = activity;
    }
    /**
     * The fields are written before the request is sent. An unknown cardType still overwrites uid,
     * money and PayType even though nothing is sent.
     */
    public void pay(int userID,float total_fee,int payType,int cardType ){
        uid = userID+"";
        money = total_fee;
        PayType = cardType;
        if( cardType ==  JFT_WX_PAY_CARD_TYPE) {
            GetJftWxPayCmd cmd = new GetJftWxPayCmd();
            cmd.LoginCode = userID;
            cmd.payType = payType;
            cmd.total_fee = total_fee;
            GameRequestManager.getInstance().requestGson(cmd, new GameRequestManager.NetCallback() {
                @Override
                public boolean onResponse(BaseCommand cmd, BaseResponse resp) {
                    if (resp.code == 0) {
                        PayResponse payResponse = resp.getData(new TypeToken<PayResponse>() {
                        }.getType());
                        // PayUtil is created from the first successful response only. Later
                        // responses reuse it even if their app_id, app_key or app_iv differ.
                        if (mPayUtil == null) {
                            mPayUtil = new PayUtil(mActivity, payResponse.app_id, payResponse.app_key, payResponse.app_iv, "jft", true);
                        }
                        mPayUtil.getToken(getTokenParam(payResponse, total_fee));
                    } else {
                        Log.v("pay", "parerror=" + resp.message);
                        // The dialog is cancelable and is kept in mProgressDialog so dismiss can
                        // close it. Returning false also lets the filter's afterResponse run.
                        mProgressDialog = ProgressDialog.show(mActivity, "", resp.message, false, true, null);
                        return false;
                    }
                    return true;
                }
            }, this);
        }else if(cardType == JFT_ALIPAY_CARD_TYPE) {
            GetJftAliPayCmd cmd = new GetJftAliPayCmd();
            cmd.LoginCode = userID;
            cmd.payType = payType;
            cmd.total_fee = total_fee;
            GameRequestManager.getInstance().requestGson(cmd, new GameRequestManager.NetCallback() {
                @Override
                public boolean onResponse(BaseCommand cmd, BaseResponse resp) {
                    if (resp.code == 0) {
                        PayResponse payResponse = resp.getData(new TypeToken<PayResponse>() {
                        }.getType());
                        if (mPayUtil == null) {
                            mPayUtil = new PayUtil(mActivity, payResponse.app_id, payResponse.app_key, payResponse.app_iv, "jft", true);
                        }
                        mPayUtil.getToken(getTokenParam(payResponse,total_fee));
                    } else {
                        Log.v("pay", "parerror=" + resp.message);
                        mProgressDialog = ProgressDialog.show(mActivity, "", resp.message, false, true, null);
                        return false;
                    }
                    return true;
                }
            }, this);
        }
    }
    /**
     * One Date is formatted twice with the same pattern, so P6 and the signed time string match.
     * The amount is the float's string form, so 10f becomes "10.0" in both P3 and the signature.
     */
    private TokenParam getTokenParam(PayResponse payResponse,float total_fee) {
        TokenParam tokenParam = new TokenParam();
        Date date = new Date();
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        tokenParam.setP1_usercode(payResponse.agent_id);
        tokenParam.setP2_order(payResponse.p2_order);
        tokenParam.setP3_money(total_fee+"");
        tokenParam.setP4_returnurl(RETURN_URL);
        tokenParam.setP5_notifyurl(NOTICE_URL);
        tokenParam.setP6_ordertime(format.format(date));
        tokenParam.setP14_customname("and:"+uid);
        // The signature is the upper-cased MD5 of the fields joined by "&". COM_KEY is appended
        // straight after the time with no separator, so the server must build the same string.
        tokenParam.setP7_sign(PayMD5Util.getMD5(payResponse.agent_id + "&"
                + payResponse.p2_order + "&"
                + total_fee + "&"
                + RETURN_URL + "&"
                + NOTICE_URL + "&"
                + format.format(date)
                + COM_KEY).toUpperCase());

        // For example, uid "123" with PayType 41 gives "123^1^41".
        tokenParam.setP24_remark(uid+"^1^"+PayType);
        tokenParam.setP25_terminal("3");
        return tokenParam;
    }
    /**
     * This needs a PayUtil from an earlier successful pay response, or it throws
     * NullPointerException. Any PayType other than the WX constant falls to the else branch.
     */
    public void startPay() {
        bPaying = true;
        Log.v("pay", "startPay=");

        if (PayType == JFT_WX_PAY_CARD_TYPE) {
            mPayUtil.getPayParam(3);//微信支付
        } else {
            mPayUtil.getPayParam(4);//支付宝支付
        }
    }
    public void dismiss() {
        if( mProgressDialog!= null && mProgressDialog.isShowing() ){
            PayLogUtil.log("dismiss");
            mProgressDialog.dismiss();
        }
    }
    private void startWebViewActivity(String payUrl) {
    }

    /**
     * Like startPay, this dereferences mPayUtil without a null check.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPayUtil.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void getPayStatus() {
        // Without a PayUtil or a pending startPay, this does nothing.
        if( mPayUtil != null && bPaying  ){
            bPaying = false;
            mPayUtil.getPayStatus();
        }
    }
}
