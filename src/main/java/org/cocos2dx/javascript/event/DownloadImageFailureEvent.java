/*
 * Event naming the index and URL of one image whose download failed.
 */
package org.cocos2dx.javascript.event;

/**
 * 图片下载失败事件
 */
public class DownloadImageFailureEvent
{
    public int index;
    public String url;

    public DownloadImageFailureEvent(int index, String url)
    {
        this.index = index;
        this.url = url;
    }
}
