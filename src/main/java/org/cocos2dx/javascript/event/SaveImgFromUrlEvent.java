/*
 * Event carrying a single image URL that should be saved locally.
 */
package org.cocos2dx.javascript.event;

/**
 * 保存图片url事件
 */
public class SaveImgFromUrlEvent
{
    public String url;
}
