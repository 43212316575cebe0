/*
 * Progress event naming the position of the current image, the total count and that image's URL.
 */
package org.cocos2dx.javascript.event;

/**
 * 图片下载事件
 */
public class DownloadImageEvent
{
    public int index;
    public int total;
    public String url;

    public DownloadImageEvent(int index, int total, String url)
    {
        this.index = index;
        this.total = total;
        this.url = url;
    }
}
