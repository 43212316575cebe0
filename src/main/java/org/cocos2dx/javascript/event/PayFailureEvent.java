/*
 * Payment failure event carrying a result code and message text.
 */
package org.cocos2dx.javascript.event;

public class PayFailureEvent
{
	public String code;
	public String message;
}
