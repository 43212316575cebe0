/*
 * Gson target for the reply: the app fields configure PayUtil, and the rest fill the token.
 */
package org.cocos2dx.javascript.jft;

public class PayResponse {

    public String agent_id;
    public String p2_order;
    public String app_id;
    public String app_key;
    public String app_iv;
}
