/*
 * Process-wide static settings: a debug flag, two permission request codes and an initialisation
 * state that starts at -1.
 */
package org.cocos2dx.javascript.data;

public class Global
{
	public static boolean DEBUG = false;
	public static int REQUEST_WRITE_EX_CARD = 1;		// 请求写入外接存储权限
	public static int REQUEST_READ_PHONE_STATE = 2;		// 请求读取设备信息权限

	public static int yunCengInitState = -1;
}
