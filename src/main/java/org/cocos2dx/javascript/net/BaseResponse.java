/*
 * Envelope that every reply is parsed into. A code of 0 means success, and data holds a JSON
 * string for getData.
 */
package org.cocos2dx.javascript.net;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class BaseResponse {
    public int code;
    public String message;
    public String data;

    private static final Gson gson = new Gson();

    /**
     * @param type 类型
     * @return 反序列化后的数据
     */
    public <T> T getData(Type type) {
        T t = null;
        try{
            // A non-zero code or a parse exception leaves t null, so callers get null rather than
            // an exception.
            if (code == 0) {
                t = gson.fromJson(data, type);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return t;
    }
}
