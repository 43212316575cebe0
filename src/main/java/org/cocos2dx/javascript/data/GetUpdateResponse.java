/*
 * Holds one server update entry; getFileRemoteURL joins host, path and file name into an http URL.
 */
package org.cocos2dx.javascript.data;

public class GetUpdateResponse
{
    public int Version;
    public String FileURL;
    public String FileName;
    public String ServerIP;

    public String getFileRemoteURL()
    {
        return String.format("http://%s%s%s", ServerIP, FileURL, FileName);
    }
}
