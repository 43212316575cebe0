/*
 * Field-free event, posted when the user cancels the image progress dialog.
 */
package org.cocos2dx.javascript.event;

public class DownloadImgCancelEvent
{
}
