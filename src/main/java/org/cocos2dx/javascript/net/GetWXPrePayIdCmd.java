/*
 * Posts LoginCode, a fixed CardID of 2, payType and Amount to the get_wxpay_params action on
 * gurl[0].
 */
package org.cocos2dx.javascript.net;

import org.cocos2dx.javascript.AppActivity;

public class GetWXPrePayIdCmd extends BaseCommand {

    public int LoginCode;
    final public int CardID = 2;
    public int payType = 1;
    public float Amount;

    /**
     * Url is an ordinary instance field, so Gson also includes it in the posted JSON.
     */
    private String Url = "https://"+ AppActivity.gurl[0]+ "/?n=App&a=get_wxpay_params";

    @Override
    public String getUrl() {
        return Url;
    }
    public void setUrl(int type){
        // The type is appended directly, so type 2 gives an action ending "get_wxpay_params2".
        Url = "https://" + AppActivity.gurl[0] + "/?n=App&a=get_wxpay_params" + type;
    }
}
