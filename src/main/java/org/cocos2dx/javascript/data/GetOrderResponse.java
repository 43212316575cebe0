/*
 * Plain data holder for an order reply: trade number, login code, pay type and fee.
 */
package org.cocos2dx.javascript.data;

public class GetOrderResponse
{
	public String out_trade_no;
	public String LoginCode;
	public int payType;
	public float total_fee;
}
