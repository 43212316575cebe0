package org.cocos2dx.javascript.net;

import org.cocos2dx.javascript.AppActivity;

/**
 * Login request that carries access_token, openid and channel to the Login action on gurl[4].
 */
public class GetWXLoginCmd extends BaseCommand {

    public String access_token;
    public String openid;
    public String channel;

    @Override
    public String getUrl() {
        return "https://" + AppActivity.gurl[4] + "/?n=app&a=Login";
    }
}
