/*
 * Event carrying a download progress value; UpdateHelper posts it with a 0–100 percentage.
 */
package org.cocos2dx.javascript.event;

public class DownloadChangEvent
{
    public long Num;

    public DownloadChangEvent(long num)
    {
        Num = num;
    }
}
