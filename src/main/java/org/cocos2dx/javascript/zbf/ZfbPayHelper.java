/*
 * Runs an Alipay payment for an activity: pay() asks the game server for an order number, then the
 * helper checks the payer, builds and RSA-signs an order string, and calls PayTask on a background
 * thread. Results come back as Messages to PayHandler, which runs on the thread that built the
 * helper and turns each outcome into a PaySuccessEvent, PayWaitingEvent or PayFailureEvent posted
 * on EventBus. The bit flags in mPayState, shared by pay, check, startPay and the handler, stop a
 * second check or payment from starting while one is running. The private key is kept encrypted in
 * a static field and decrypted once, by the first instance built.
 */
package org.cocos2dx.javascript.zbf;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.cocos2dx.javascript.AESUtils;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.data.GetOrderResponse;
import org.cocos2dx.javascript.event.PayFailureEvent;
import org.cocos2dx.javascript.event.PaySuccessEvent;
import org.cocos2dx.javascript.event.PayWaitingEvent;
import org.cocos2dx.javascript.net.BaseCommand;
import org.cocos2dx.javascript.net.BaseResponse;
import org.cocos2dx.javascript.net.GameRequestManager;
import org.cocos2dx.javascript.net.GetZbfOrderCmd;

public class ZfbPayHelper {

    //合作身份者id，以2088开头的16位纯数字
    public static final String PARTNER = "YOUR_PARTNER_ID";
    //收款支付宝账号
    public static final String SELLER = "seller@mail.example";
    //商户私钥，加密存储，首次使用时解密
    private static boolean bdecrypt = false;
    /**
     * Holds the AES-encrypted key text until the first constructor call replaces it with the
     * decrypted key, which sign() then reads.
     */
    private static String RSA_PRIVATE = "70A30F1449E733BD83A24829FFE6EC57C09087EDEB17C97CE537EB73FC1A26336CBEB62A8E3D359E61CDF1ABF33176FEEB01598EFA6C68B776707DB76975F577AB1AD9CB27D86696B05E1ABD1D34F4FD160A790D35D62A8221240EF3355B4266A39A1F2DEED64BC1293534B7F6D893749E4986513BD98249912AC60DFA3D3D03FB3128926403A8A75A65A576B6D8768847D28979A85A42B9492F8E13F5A25256903B61B5FF62645EE38423BF0950CBA3CD0A3E742B8BC3896E1C6D4BE7AE19DDA4E651C91AE75EDC52DCA82F5546BCE7CBE22DAE0E18CE0F0081ECD1EE38BA60F9FD3EA2CA1EAAD80343E4B7303213F7EA6C08331040ABAC2B880CDDA058C1F4C794FDA2D9EDC86996F78B02176177D7D5E2998D13E461E31A1B1FD1D59C186838FAAECFA4433EA46CF1FA72DE9E6E72410D670017632BEE00DF4CA947A9CB923F18A7ADEA1F7D152E2529224B2DD655412126C63DE75D0D9EA375626A13C3178871C68216894B05959F67D27370F60FFDADB8274B79ADED9D073112E0153200E0E51EC6438E502B88345CF1C68BC21F908F2487F467810A6C9ABDE8F4FD0C4CE7C84FABDAC5447975C1316DAAE22233089DBA30771F3598C8148F84D30CC9B3DDDAF70633051A1D6E4A2C949AA75166E6E6F15AA4BB49A7379F5A64DB7EE8D01A3CD129565DCF5399307F4A83FBC9D4E8974AC0FF3BB55579919CEC16A777303040BAD40E2985F4B77966C324497DF6F2B8B05DFC83928EB381E38024BBB47592615724707367D8C709BBDC75E55CB0BE389481CFEF3E774E4785AB49FF298C5DEC6A637469DDEF45B5FC1B41139CD4A79AB459531EF07FDFC774492D983D69E9E03D108614500F658148371399AD31C997C93320F0D5C9D49C15E8A7A67FFF96BBB457D2BF863DA3160E215C565AEEF65A0595FD4B791977ABA90E3A1423A077008D625B740E2DDEE193EF99CEB63DF1F5F1AC8E9CFF8F298F3462241DEA0F575B7912EB8855D40174724BDBAA550C1D82F91A0C7E802171C15E606127C28B4533EC1F82E5F907AB562709DDC7A8B2E6B8B8653414D1CC60900AAF20581FEED14762FD83B425A6BAE751B7246E3BBA229662CEEA02502ACDB05744913C9438A360C7FA302CDCB5FCCD4D54A4A5AF51270B041DEBF54112DF1CCD5DD2AA0DDCF9D2A2BF3459FD74E9D35CB374FAFC8B235A832EA103D616BC09A55AF425B0FC";

    int mUid;
    float mTotalFee;
    int mPayType;
    int mCardType;
    String mOrderName;
    String mOrderDesc;
    String mOrderNo;
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Bit set of PayState flags; 0 means not checked, not checking and not paying.
     */
    int mPayState = 0;

    Activity mActivity;
    PayHandler mHandler;

    public ZfbPayHelper(Activity activity) {
        mActivity = activity;
        // PayHandler uses Handler's no-argument constructor, so it binds to the Looper of the
        // constructing thread; the helper must be built on a thread with a Looper, such as the
        // main thread, and all results are handled there.
        mHandler = new PayHandler();
        // The static flag makes the decrypt run once per process; later instances reuse the
        // already decrypted key.
        if (!bdecrypt) {
            bdecrypt = true;
            RSA_PRIVATE = AESUtils.decrypt("YOUR_AES_KEY", RSA_PRIVATE);
        }
    }

    /**
     * Stores the order parameters, then requests an order number from the server; the rest of the
     * flow runs from the response callback. payType 1 gives the bean top-up description, any other
     * value the membership one.
     */
    public void pay(int uid, float total_fee, int payType, int cardType) {
        mUid = uid;
        mTotalFee = total_fee;
        mPayType = payType;
        mCardType = cardType;
        mOrderName = "多多游戏";
        if (payType == 1) mOrderDesc = "充值欢乐豆";
        else mOrderDesc = "充值会员";

        GetZbfOrderCmd cmd = new GetZbfOrderCmd();
        cmd.payType = mPayType;
        cmd.LoginCode = mUid;
        cmd.total_fee = mTotalFee;
        GameRequestManager.getInstance().requestGson(cmd, new GameRequestManager.NetCallback() {
            @Override
            public boolean onResponse(BaseCommand cmd, BaseResponse resp) {
                // Only code 0 counts as success; any other code is posted as a PayFailureEvent
                // with the server's code and message, and no payment starts.
                if (resp.code == 0) {
                    GetOrderResponse orderResponse = resp.getData(new TypeToken<GetOrderResponse>(){}.getType());
                    mOrderNo = orderResponse.out_trade_no;
                    // On the first payment the payer check runs and then leads to startPay; once
                    // the checked bit is set, later calls go straight to startPay unless a payment
                    // is still in progress, in which case the new order number is stored but
                    // nothing starts.
                    if ((mPayState & PayState.CheckedPayUser) == 0)
                        check();
                    else if ((mPayState & PayState.Paying) == 0)
                        startPay();
                } else {
                    PayFailureEvent event = new PayFailureEvent();
                    event.code = Integer.toString(resp.code);
                    event.message = resp.message;
                    EventBus.getDefault().post(event);
                }

                return true;
            }
        });
    }

    void startPay() {
        // Guards against a second concurrent PayTask; the Paying bit is cleared only when the
        // SDK_PAY_FLAG result reaches the handler.
        if ((mPayState & PayState.Paying) > 0)
            return;
        mPayState |= PayState.Paying;
        // The fee goes through String.valueOf(float), so 6f becomes "6.0" and 0.01f becomes
        // "0.01".
        String orderInfo = getOrderInfo(mOrderName, mOrderDesc, String.valueOf(mTotalFee), mOrderNo);
        String sign_type = getSignType();
        String sign = sign(orderInfo);
        try {
            // If UTF-8 encoding throws, the stack trace is printed and the unencoded signature is
            // used.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 仅需对sign 做URL编码
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + sign_type;
        // PayTask.pay blocks until the user finishes, so it runs on a new thread; the result
        // string is handed to the handler's thread as an SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在后台线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Builds the unsigned order string: each field is key="value" with the value in double quotes,
     * joined by &, e.g. order number A1 gives ...&out_trade_no="A1"&...; the signature and sign
     * type are appended later by startPay.
     */
    String getOrderInfo(String subject, String body, String price, String orderNo) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // The order number here is the one returned by the server in pay(), not one from
        // getOutTradeNo.
        orderInfo += "&out_trade_no=" + "\"" + orderNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://" + AppActivity.gurl[3] + "/app_notify_url.php\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间为30分钟
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号
     */
    String getOutTradeNo() {
        // Joins ten date digits from the default locale with the start of a random int, e.g.
        // 0312154530 and nextInt -1234567890 give 0312154530-1234, the first 15 characters.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    String sign(String content) {
        // Delegates to SignUtils with the key decrypted by the constructor; getSignType labels the
        // result as RSA.
        return SignUtils.sign(content, RSA_PRIVATE);
    }


    /**
     * Flag values are distinct powers of two, so they combine in mPayState with | and are tested
     * with &.
     */
    class PayState {
        public static final int CheckedPayUser = 1;
        public static final int CheckingPayUser = 2;
        public static final int Paying = 4;
    }

    /**
     * Starts the payer check unless one is already running; it assigns rather than ORs, so the
     * state becomes only the checking bit and any earlier Checked or Paying bit is dropped.
     */
    void check() {
        if ((mPayState & PayState.CheckingPayUser) > 0) {
            return;
        }
        mPayState = PayState.CheckingPayUser;
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(mActivity);

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                // The message always carries true, so the handler marks the payer as checked and
                // calls startPay.
                msg.obj = true;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    String getSignType() {
        return "sign_type=\"RSA\"";
    }

    class PayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving with no activity are ignored and no event is posted.
            if (null == mActivity)
                return;

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Clears Paying first so a new payment can start whatever the outcome.
                    mPayState &= ~PayState.Paying;
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签
                    String resultInfo = payResult.getResult();

                    // resultStatus picks the event: 9000 posts success, 8000 posts waiting, 4000
                    // becomes failure code -110 with the no-valid-account message, and any other
                    // status is a failure carrying that status.
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PaySuccessEvent event = new PaySuccessEvent();
                        event.code = resultStatus;
                        event.message = "支付成功";
                        EventBus.getDefault().post(event);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        PayWaitingEvent event = new PayWaitingEvent();
                        event.code = resultStatus;
                        event.message = "支付结果确认中";
                        EventBus.getDefault().post(event);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        PayFailureEvent event = new PayFailureEvent();
                        if (resultStatus.equals("4000")) {
                            event.code = "-110";
                            event.message = "未检测到有效支付宝账号";
                        }
                        else {
                            event.code = resultStatus;
                            event.message = "支付失败";
                        }
                        EventBus.getDefault().post(event);
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // The XOR only runs when the bit is set, so it can only clear CheckingPayUser,
                    // never set it.
                    if ((mPayState & PayState.CheckingPayUser) > 0)
                        mPayState ^= PayState.CheckingPayUser;
                    boolean flag = (boolean) msg.obj;
                    if (flag) {
                        mPayState |= PayState.CheckedPayUser;
                        startPay();
                    }
                    else {
                        // Uses the same -110 code and message as payment status 4000.
                        PayFailureEvent event = new PayFailureEvent();
                        event.code = "-110";
                        event.message = "未检测到有效支付宝账号";
                        EventBus.getDefault().post(event);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
