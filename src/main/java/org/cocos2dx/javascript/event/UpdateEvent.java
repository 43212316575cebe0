/*
 * Event carrying the remote file URL of an available update; checkUpdate posts it.
 */
package org.cocos2dx.javascript.event;

public class UpdateEvent
{
    public String fileRemoteUrl;

    public UpdateEvent(String remoteUrl)
    {
        fileRemoteUrl = remoteUrl;
    }
}
