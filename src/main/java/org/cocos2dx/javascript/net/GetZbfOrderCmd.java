/*
 * Posts LoginCode, a fixed cardType of 1, payType and total_fee to the get_new_alipay_params
 * action on gurl[0].
 */
package org.cocos2dx.javascript.net;

import org.cocos2dx.javascript.AppActivity;

//发起支付宝支付参数
public class GetZbfOrderCmd extends BaseCommand {

    public int LoginCode;
    final public int cardType = 1;
    public int payType = 1;
    public float total_fee;

    @Override
    public String getUrl() {
        return "https://"+ AppActivity.gurl[0]+ "/?n=app&a=get_new_alipay_params";
    }
}
