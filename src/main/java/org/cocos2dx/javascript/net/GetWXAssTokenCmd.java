/*
 * Posts an authorization code to the getToken action on gurl[4] to obtain an access token.
 */
package org.cocos2dx.javascript.net;

import org.cocos2dx.javascript.AppActivity;

public class GetWXAssTokenCmd extends BaseCommand {

    public String code;

    @Override
    public String getUrl() {
        return "https://" +AppActivity.gurl[4] + "/?n=app&a=getToken";
    }
}
