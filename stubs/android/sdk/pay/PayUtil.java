/*
 * Stand-in for the JFT pay SDK (billing; no registry serves it). It checks each call as the SDK
 * would and reports to the activity it was given, which implements PayUtilListener; no payment
 * app is here, so every order stays unpaid (status 0).
 */
package sdk.pay;

import android.app.Activity;
import android.text.TextUtils;

public class PayUtil {
    static final int WECHAT = 3;
    static final int ALIPAY = 4;

    private final PayUtilListener mListener;
    private final String mAppId;
    private final boolean mDebug;
    private String mToken;

    public PayUtil(Activity activity, String appId, String appKey, String appIv, String channel, boolean debug) {
        mListener = (PayUtilListener) activity;
        mAppId = appId;
        mDebug = debug;
    }

    public void getToken(TokenParam param) {
        if (mDebug)
            PayLogUtil.log("getToken " + param);
        if (TextUtils.isEmpty(mAppId)) {
            fail(PayExceptionType.PAY_SYSTEM_ID_EMPTY);
        } else if (TextUtils.isEmpty(param.p1_usercode) || TextUtils.isEmpty(param.p2_order)
                || TextUtils.isEmpty(param.p3_money) || TextUtils.isEmpty(param.p6_ordertime)) {
            fail(PayExceptionType.DATA_EXCEPTION);
        } else if (param.p7_sign == null || !param.p7_sign.matches("[0-9A-F]{32}")) {
            fail(PayExceptionType.ENCRYPT_EXCEPTION);
        } else {
            mToken = PayMD5Util.getMD5(mAppId + param.p2_order + param.p7_sign);
            mListener.onGetTokenResult();
        }
    }

    public void getPayParam(int payType) {
        if (mDebug)
            PayLogUtil.log("getPayParam " + payType);
        if (mToken == null)
            fail(PayExceptionType.INVALID_TOKEN);
        else if (payType != WECHAT && payType != ALIPAY)
            fail(PayExceptionType.GET_PAY_METHOD_FAILED);
        else
            mListener.onPayDataResult();
    }

    public void getPayStatus() {
        if (mToken == null)
            fail(PayExceptionType.INVALID_TOKEN);
        else
            mListener.onPayStatus(0);
    }

    /** The SDK asks for no permission of its own here, so there is nothing to resume. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mDebug)
            PayLogUtil.log("onRequestPermissionsResult " + requestCode);
    }

    private void fail(PayExceptionType type) {
        mListener.onPayException(type.ordinal(), null);
    }
}
