/*
 * Same endpoint and fields as the Hfb commands. Only cardType differs, here the Jft constant 40,
 * which the server receives in the body.
 */
package org.cocos2dx.javascript.net;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.jft.JftPayHelper;

//支付宝支付请求命令
public class GetJftAliPayCmd extends BaseCommand {

    public int LoginCode;
    final public int cardType = JftPayHelper.JFT_ALIPAY_CARD_TYPE;
    public int payType = 1;
    public float total_fee;

    @Override
    public String getUrl() {
        return "https://"+ AppActivity.gurl[0]+ "/?n=app&a=get_heepay_params";
    }
}
