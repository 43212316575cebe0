/*
 * This is the Gson target for the reply's data string, and startPay reads it.
 */
package org.cocos2dx.javascript.hpb;

public class PayResponse {

    public String token_id;
    public String agent_id;
    public String agent_bill_id;
}
