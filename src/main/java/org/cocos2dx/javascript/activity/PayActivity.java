/*
 * Runs a one-screen payment flow for a user id, amount and purchase type passed in as intent
 * extras. The card type picks the theme colour and the visible radio button. The pay button calls
 * startPay, which picks the Alipay, WeChat or HfbPayHelper route from the static ALType and WXType
 * switches. Results come back as EventBus events, SDK listener callbacks or an activity result,
 * and are turned into messages for PayStateHandler. That handler drives the button, keeps the
 * mState bitmask and closes the screen a second after a success, failure or waiting outcome.
 */
package org.cocos2dx.javascript.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvitor.dphone.R;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.cocos2dx.javascript.event.PayFailureEvent;
import org.cocos2dx.javascript.event.PaySuccessEvent;
import org.cocos2dx.javascript.event.PayWaitingEvent;
import org.cocos2dx.javascript.hpb.HfbPayHelper;
import org.cocos2dx.javascript.ui.PayButtonLayout;
import org.cocos2dx.javascript.ui.RightCheckRadioButton;
import org.cocos2dx.javascript.wxapi.WXSdkHelper;
import org.cocos2dx.javascript.zbf.PayResult;
import org.cocos2dx.javascript.zbf.ZfbPayHelper;
import org.tordaria.lib.activity.BaseActivity;
import org.tordaria.lib.util.ToastUtil;

import sdk.pay.PayExceptionType;
import sdk.pay.PayUtilListener;

@EActivity(R.layout.activity_pay)
public class PayActivity extends BaseActivity implements PayUtilListener {
    /**
     * Filled from the launching intent's extras by the annotation framework; mTotalFree is both
     * the displayed price and the amount passed to every helper's pay call.
     */
    @Extra
    float mTotalFree;
    @Extra
    int mUid;
    @Extra
    int mPayType;
    /**
     * Selects the wallet and defaults to Alipay when the extra is absent; setupViews shows WeChat
     * for any value other than 1, while startPay does nothing beyond starting progress for values
     * other than 1 and 2.
     */
    @Extra
    int mCardType = ALIPAY_CARD;

    /**
     * Card-type values for mCardType; they share numbers with the route codes below, so the two
     * sets must not be mixed.
     */
    public static final int WX_CARD = 2;
    public static final int ALIPAY_CARD = 1;
    /**
     * Route codes compared against ALType and WXType; any value other than the wallet's
     * OFFICIAL_PAY_ code sends the payment through HfbPayHelper.
     */
    public static final int THIRD_PAY_AL = 4;
    public static final int THIRD_PAY_WX = 2;
    public static final int OFFICIAL_PAY_AL = 3;
    public static final int OFFICIAL_PAY_WX = 1;
    /**
     * Static, so a change applies to every later PayActivity in the process; the defaults route
     * WeChat through HfbPayHelper and Alipay through ZfbPayHelper.
     */
    public static int WXType = THIRD_PAY_WX;
    public static int ALType = OFFICIAL_PAY_AL;
    private Toast mToast;
    @ViewById
    TextView tv_price;

    @ViewById
    RadioGroup rg_pay_type;
    @ViewById
    PayButtonLayout pay_button;
    @ViewById
    Toolbar toolbar;


    /**
     * Built without an explicit looper while the activity is being instantiated on the main
     * thread, so its messages are handled on the main thread and may touch views.
     */
    PayStateHandler mHandler = new PayStateHandler();

    /**
     * Bit flags OR-ed into mState: ENABLE_TOUCH_STATE is 1 and the others 2, 4 and 8, so each owns
     * one bit.
     */
    public static final int PAYING_STATE = 1 << 1;
    public static final int PAY_SUCCESS_STATE = 1 << 2;
    public static final int PAY_WAITING_STATE = 1 << 3;
    public static final int ENABLE_TOUCH_STATE = 1 << 0;

    /**
     * Message codes for PayStateHandler's msg.what; these are plain sequential values, not bits.
     */
    public static final int ENABLE_TOUCH = 0;
    public static final int DISABLE_TOUCH = 1;
    public static final int GET_ORDER = 2;
    public static final int PAYING = 3;
    public static final int PAY_END = 4;
    public static final int PAY_SUCCESS = 5;
    public static final int PAY_FAILURE = 6;
    public static final int PAY_WAITING = 7;
    public static final int GET_ORDER_ERROR = 8;
    public static final int PAY_NORMAL = 9;


    WXSdkHelper mWXSdkHelper;
    ZfbPayHelper mZbfPayHelper;
    HfbPayHelper mHfbPayHelper;
    /**
     * Starts with only the touch bit set, so the back key works until a payment starts.
     */
    int mState = ENABLE_TOUCH_STATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("ttt", "payonCreate");
        // Invalid extras close the screen here, before the helpers are created and before
        // EventBus registration.
        if (mUid <= 0 || mPayType < 0 || mTotalFree <= 0) {
            ToastUtil.toastShort(this, "支付失败");
            finish();
            return;
        }
        setContentView(R.layout.activity_pay);
        mWXSdkHelper = new WXSdkHelper(this);
        mZbfPayHelper = new ZfbPayHelper(this);
        mHfbPayHelper = new HfbPayHelper(this);
        EventBus.getDefault().register(this);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    @AfterViews
    void setupViews() {
        if (mPayType == 2)
            toolbar.setTitle("充值会员");
        // Alipay gets blue with only its radio button shown; every other card type gets green with
        // only the WeChat button shown.
        if (mCardType == ALIPAY_CARD) {
            changeThemeColorToBlue();
            rg_pay_type.check(R.id.rb_zfb);
            RightCheckRadioButton zfb = (RightCheckRadioButton) findViewById(R.id.rb_zfb);
            zfb.setVisibility(View.VISIBLE);
            RightCheckRadioButton wx = (RightCheckRadioButton) findViewById(R.id.rb_wx);
            wx.setVisibility(View.GONE);

        } else {
            changeThemeColorToGreen();
            rg_pay_type.check(R.id.rb_wx);
            RightCheckRadioButton wx = (RightCheckRadioButton) findViewById(R.id.rb_wx);
            wx.setVisibility(View.VISIBLE);
            RightCheckRadioButton zfb = (RightCheckRadioButton) findViewById(R.id.rb_zfb);
            zfb.setVisibility(View.GONE);

        }
        // %s applied to a float prints Float.toString, so 12.5f shows as ￥12.5 and 10f as ￥10.0.
        tv_price.setText(String.format("￥%s", mTotalFree));
    }


    @Click(R.id.pay_button)
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.pay_button:
                startPay();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while the touch bit is clear, that is from PAYING until an
        // ENABLE_TOUCH message; after success it stays blocked until the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && (mState & ENABLE_TOUCH_STATE) == 0) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0x1020 is handled; respCode and respMessage are checked independently,
        // so a result carrying both dispatches two events in sequence.
        if (resultCode == 0x1020) {
            String respCode = data.getExtras().getString("respCode");
            String respMessage = data.getExtras().getString("respMessage");
            if (!TextUtils.isEmpty(respCode)) {
                // respCode "01" counts as success, "00" as still processing and "-1" as failure;
                // any other code dispatches nothing.
                if ("01".equals(respCode)) {
                    PaySuccessEvent event = new PaySuccessEvent();
                    event.message = "支付成功";
                    onEvent(event);
                }
                if ("00".equals(respCode)) {
                    PayWaitingEvent event = new PayWaitingEvent();
                    event.message = "处理中...";
                    onEvent(event);
                }
                if ("-1".equals(respCode)) {
                    PayFailureEvent event = new PayFailureEvent();
                    event.message = "支付失败";
                    onEvent(event);
                }
            }
            if (!TextUtils.isEmpty(respMessage)) {
                PayResult payResult = new PayResult(respMessage);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // Status "9000" and "8000" are both reported as waiting rather than success; every
                // other status, including a missing one, is reported as failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    PayWaitingEvent event = new PayWaitingEvent();
                    event.message = "支付结果处理中";
                    onEvent(event);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    PayWaitingEvent event = new PayWaitingEvent();
                    event.message = "支付结果处理中";
                    onEvent(event);
                } else {
                    PayFailureEvent event = new PayFailureEvent();
                    event.message = "支付失败";
                    onEvent(event);
                }
            }

        }
    }

    void startPay() {
        // PAYING is queued, so the progress spinner and touch lock take effect on a later loop
        // pass, after the helper call below has already started.
        mHandler.sendEmptyMessage(PAYING);
        switch (mCardType) {
            case ALIPAY_CARD:
                if (ALType == OFFICIAL_PAY_AL) {
                    // Alipay route: the official helper unless ALType was switched away from
                    // OFFICIAL_PAY_AL.
                    mZbfPayHelper.pay(mUid, mTotalFree, mPayType, 1);
                } else {
                    mHfbPayHelper.pay(mUid, mTotalFree, mPayType, HfbPayHelper.HFB_ALIPAY_CARD_TYPE);
                }
                break;
            case WX_CARD:
                Log.v("pay", "WXType==" + WXType);
                if (WXType == OFFICIAL_PAY_WX) {
                    // The WeChat helper takes type before amount, the reverse of the other two
                    // helpers.
                    mWXSdkHelper.pay(mUid, mPayType, mTotalFree);
                } else {
                    mHfbPayHelper.pay(mUid, mTotalFree, mPayType, HfbPayHelper.HFB_WX_PAY_CARD_TYPE);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Called by EventBus through its onEvent naming convention, and also directly from
     * onActivityResult.
     */
    public void onEvent(PaySuccessEvent event) {
        ToastUtil.toastShort(this, event.message);
        mHandler.sendEmptyMessage(PAY_SUCCESS);
    }

    public void onEvent(PayWaitingEvent event) {
        ToastUtil.toastShort(this, event.message);
        mHandler.sendEmptyMessage(PAY_WAITING);
    }

    public void onEvent(PayFailureEvent event) {
        ToastUtil.toastShort(this, event.message);
        // Code "-110" is treated as recoverable: touch and the button are re-enabled and the
        // screen stays open for another try, while every other failure closes the screen via
        // PAY_FAILURE.
        if("-110".equals(event.code)){
            ToastUtil.toastShort(this, event.message);
            mHandler.sendEmptyMessage(ENABLE_TOUCH);
            mHandler.sendEmptyMessage(PAY_NORMAL);
        } else{
            mHandler.sendEmptyMessage(PAY_FAILURE);
        }
    }

    /**
     * Bitwise set and clear: with mState 1, setState(PAYING_STATE) gives 3 and
     * removeState(ENABLE_TOUCH_STATE) then gives 2.
     */
    void setState(int state) {
        mState |= state;
    }

    void removeState(int state) {
        mState &= (~state);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current bitmask under the key "state".
        outState.putInt("state", mState);
    }

    /**
     * The status bar is tinted only on API 21 and later, where setStatusBarColor exists.
     */
    void changeThemeColorToGreen() {
        int color = getResources().getColor(org.tordaria.lib.R.color.google_green);
        toolbar.setBackgroundColor(color);
        pay_button.setBg(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    void changeThemeColorToBlue() {
        int color = getResources().getColor(org.tordaria.lib.R.color.google_blue);
        toolbar.setBackgroundColor(color);
        pay_button.setBg(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPayDataResult() {

    }

    @Override
    public void onPayException(int exceptionType, String exceptionContent) {
        if (exceptionContent != null) {
            showToast(exceptionContent);
        } else {
            String exceptionString = "";
            // exceptionType is used as the enum ordinal, so it must lie within
            // PayExceptionType.values(); a constant without a case leaves an empty toast text.
            PayExceptionType payExceptionType = PayExceptionType.values()[exceptionType];
            switch (payExceptionType) {
                case DATA_EXCEPTION:
                    exceptionString = getString(R.string.data_exception);
                    break;
                case ENCRYPT_EXCEPTION:
                    exceptionString = getString(R.string.encrypt_exception);
                    break;
                case GET_PAY_METHOD_FAILED:
                    exceptionString = getString(R.string.get_pay_method_failed);
                    break;
                case DECRYPT_EXCEPTION:
                    exceptionString = getString(R.string.decrypt_exception);
                    break;
                case RETURN_ERROR_DATA:
                    exceptionString = getString(R.string.return_error_data);
                    break;
                case PAY_SYSTEM_ID_EMPTY:
                    exceptionString = getString(R.string.pay_system_id_empty);
                    break;
                case SERVER_CONNECTION_EXCEPTION:
                    exceptionString = getString(R.string.server_connection_exception);
                    break;
                case GET_PAY_STATUS_FAILED:
                    exceptionString = getString(R.string.get_pay_status_failed);
                    break;
                case INVALID_TOKEN:
                    exceptionString = getString(R.string.invalid_token);
                    break;
                case GET_TOKEN_FAILURE:
                    exceptionString = getString(R.string.get_token_failed);
                    break;
                case GET_SERVERS_FAILURE:
                    exceptionString = getString(R.string.get_servers_failure);
                    break;
                case NET_WORK_NOT_AVAILABLE:
                    exceptionString = getString(R.string.net_work_not_available);
                    break;
            }
            showToast(exceptionString);
        }
        // Every exception ends in the failure path, whichever message was shown.
        mHandler.sendEmptyMessage(PAY_FAILURE);
    }

    @Override
    public void onPayStatus(int payStatus) {
        // Only status 1 is acted on; other statuses leave the button and state unchanged.
        if (payStatus == 1) {
            // 处理支付成功操作
            showToast("支付成功");
            mHandler.sendEmptyMessage(PAY_SUCCESS);
        }
    }


    @Override
    public void onGetTokenResult() {

    }

    /**
     * Reusing one Toast replaces the text of a visible toast instead of queueing another.
     */
    private void showToast(String text) {
        mToast.setText(text);
        mToast.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Serialises all UI and mState changes onto the main thread; outcome messages schedule PAY_END
     * one second later so the button text stays readable before the screen closes.
     */
    class PayStateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENABLE_TOUCH:
                    setState(ENABLE_TOUCH_STATE);
                    break;
                case DISABLE_TOUCH:
                    removeState(ENABLE_TOUCH_STATE);
                    break;
                case GET_ORDER:
                // GET_ORDER shares the PAYING path; DISABLE_TOUCH is sent as a message rather than
                // applied here.
                case PAYING:
                    pay_button.startProgress();
                    sendEmptyMessage(DISABLE_TOUCH);
                    setState(PAYING_STATE);
                    removeState(PAY_SUCCESS_STATE);
                    removeState(PAY_WAITING_STATE);
                    break;
                case PAY_END:
                    // finish only requests closing, so the bit is still cleared afterwards.
                    finish();
                    removeState(PAYING_STATE);
                    break;
                case PAY_SUCCESS:
                    // Touch is not re-enabled here, so back stays blocked for the one-second wait.
                    pay_button.endProgress();
                    pay_button.setBtnText("支付成功");
                    sendEmptyMessageDelayed(PAY_END, 1000);
                    removeState(PAYING_STATE);
                    setState(PAY_SUCCESS_STATE);
                    break;
                case PAY_FAILURE:
                    pay_button.endProgress();
                    pay_button.setBtnText("支付失败");
                    // The button turns red and disabled, and touch is re-enabled so back works
                    // during the delay.
                    pay_button.disableButton();
                    int color = getResources().getColor(org.tordaria.lib.R.color.google_red);
                    pay_button.setBg(color);
                    sendEmptyMessage(ENABLE_TOUCH);
                    removeState(PAYING_STATE);
                    removeState(PAY_SUCCESS_STATE);
                    removeState(PAY_WAITING_STATE);
                    sendEmptyMessageDelayed(PAY_END, 1000);
                    break;
                case PAY_WAITING:
                    // The spinner is not stopped; the screen closes after a second with the result
                    // still pending.
                    pay_button.setBtnText("等待支付结果");
                    sendEmptyMessageDelayed(PAY_END, 1000);
                    removeState(PAYING_STATE);
                    removeState(PAY_SUCCESS_STATE);
                    setState(PAY_WAITING_STATE);
                    break;
                case GET_ORDER_ERROR:
                    // Unlike PAY_FAILURE, this leaves the screen open and schedules no PAY_END.
                    pay_button.endProgress();
                    removeState(PAYING_STATE);
                    removeState(PAY_WAITING_STATE);
                    removeState(PAY_SUCCESS_STATE);
                    sendEmptyMessage(ENABLE_TOUCH);
                    break;
                case PAY_NORMAL:
                    // Restores an idle, clickable button and clears all payment bits without
                    // touching the touch bit, which the "-110" path sets with its own ENABLE_TOUCH
                    // message.
                    pay_button.endProgress();
                    pay_button.enableButton();
                    removeState(PAYING_STATE);
                    removeState(PAY_WAITING_STATE);
                    removeState(PAY_SUCCESS_STATE);
                    break;
            }
        }


    }
}
