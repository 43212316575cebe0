/*
 * Update check that posts CurVer, fixed at 3 by default, to the mIndex action on gurl[1].
 */
package org.cocos2dx.javascript.net;

import org.cocos2dx.javascript.AppActivity;

public class GetUpdateCmd extends BaseCommand {

    public int CurVer = 3;

    @Override
    public String getUrl() {
        return "https://"+AppActivity.gurl[1] + "/?f=mIndex";
    }
}
