/*
 * Request body for the Hfb card type 36 parameters. Gson posts LoginCode, cardType, payType and
 * total_fee to get_heepay_params on gurl[0].
 */
package org.cocos2dx.javascript.net;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.hpb.HfbPayHelper;

public class GetHfbAliPayCmd extends BaseCommand {

    public int LoginCode;
    final public int cardType = HfbPayHelper.HFB_ALIPAY_CARD_TYPE;
    public int payType = 1;
    public float total_fee;

    @Override
    public String getUrl() {
        return "https://"+ AppActivity.gurl[0]+ "/?n=app&a=get_heepay_params";
    }
}
