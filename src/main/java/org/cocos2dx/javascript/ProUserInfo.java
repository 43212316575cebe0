/*
 * Persists the login identity in info.properties under the app's private files directory.
 * saveProUserInfo writes openid as given and both tokens after passing each through
 * AESUtils.encrypt. getProObject reads the file back with values exactly as stored, so token
 * entries return in their encrypted form. removeProUserInfo overwrites the file.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class ProUserInfo {
    /**
     * Rewrites the whole file on each call. Any failure, including the NullPointerException
     * Properties throws for a null openid or null encrypt result, is logged and rethrown as a
     * RuntimeException, so the method returns true or throws.
     */
    public static boolean saveProUserInfo(Context context, String openid, String access_token, String refresh_token){

        try {
            File file = new File(context.getFilesDir(), "info.properties");
            FileOutputStream  f = new FileOutputStream(file);

            Properties pro = new Properties();
            // Each token is passed with its own first argument, so decryption must use the
            // matching argument per field.
            String ac=AESUtils.encrypt("access_tokenAESU",access_token);
            String re=AESUtils.encrypt("refresh_tokenAESU",refresh_token );
            pro.setProperty("openid", openid);
            pro.setProperty("access_token", ac);
            pro.setProperty("refresh_token", re);
            Log.v("pay", "saveopenid="+openid);
            pro.store(f, "info.properties");
            f.close();

            return true;
        } catch (Exception e) {
            Log.v("pay", "Exception="+e.getMessage());
            throw new RuntimeException();
        }
    }
    /**
     * Returns null when the file is missing or unreadable, for example before the first save, so
     * callers must check for null.
     */
    public static Properties getProObject(Context context){

        try {
            File file = new File(context.getFilesDir(), "info.properties");
            FileInputStream f = new FileInputStream(file);
            Properties p = new Properties();
            // 将属性文件中的键值对解析到当前对象中
            p.load(f);
            f.close();
            return  p;


        } catch (Exception e) {
            Log.v("pay", "Exception="+e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Opening the output stream empties the file. The fresh Properties holds no keys, so the
     * remove calls change nothing, and store writes only the comment header; a later getProObject
     * returns an empty Properties.
     */
    public static boolean removeProUserInfo(Context context){

        try {
            File file = new File(context.getFilesDir(), "info.properties");
            FileOutputStream  f = new FileOutputStream(file);

            Properties pro = new Properties();

            pro.remove("openid");
            pro.remove("access_token");
            pro.remove("refresh_token");
            pro.store(f, "info.properties");
            f.close();

            return true;
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }


}
