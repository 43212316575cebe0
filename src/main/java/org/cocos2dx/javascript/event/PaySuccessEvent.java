/*
 * Payment success event carrying a result code and message text.
 */
package org.cocos2dx.javascript.event;

public class PaySuccessEvent
{
	public String code;
	public String message;
}
