/*
 * This command has no fields, so Gson posts the empty object {}.
 */
package org.cocos2dx.javascript.net;

public class TestWXCmd extends BaseCommand {

    @Override
    public String getUrl() {
        return "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android";
    }
}
