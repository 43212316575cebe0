package org.cocos2dx.javascript.wxapi;

/**
 * WeChat's token answer, as the server hands it on; errcode is set only when WeChat refused.
 */
public class WXResponse {
    public Integer errcode;
    public String openid;
    public String access_token;
    public String refresh_token;
}
