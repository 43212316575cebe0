/*
 * Posts refresh_token to the refreshToken action on gurl[4] to renew an access token.
 */
package org.cocos2dx.javascript.net;

import org.cocos2dx.javascript.AppActivity;

public class GetWXRefTokenCmd extends BaseCommand {

    public String refresh_token;

    @Override
    public String getUrl() {
        return "https://" + AppActivity.gurl[4] + "/?n=app&a=refreshToken";
    }
}
