/*
 * Singleton that posts commands as JSON and routes the replies. init must run before getInstance.
 * requestGson serializes the command, wraps it in a GsonRequest and queues it. A reply goes first
 * to an optional filter, then to the callback, then to the filter's afterResponse if the callback
 * did not handle it. A network error gives the callback a made-up reply with code -500 and shows a
 * toast if the callback returns false.
 */
package org.cocos2dx.javascript.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.tordaria.lib.net.RequestManager;
import org.tordaria.lib.util.ToastUtil;

public class GameRequestManager extends RequestManager {
    public interface RespFilterCallback {
        boolean beforeResponse(BaseCommand cmd, BaseResponse resp);
        void afterResponse(BaseCommand cmd, BaseResponse resp);
    }

    /**
     * 服务器请求回调
     * 返回false时, 交由过滤器的afterResponse处理; 请求失败且返回false时, 弹出错误提示
     */
    @FunctionalInterface
    public interface NetCallback {
        boolean onResponse(BaseCommand cmd, BaseResponse resp);
    }

    /**
     * gson
     */
    private Gson gson = new Gson();

    /**
     * 过滤器
     */
    protected RespFilterCallback mRespFilter = null;

    /**
     * 仅供初始化使用
     * @param context 全局context
     */
    protected GameRequestManager(Context context) {
        super(context);
    }

    /**
     * 设置服务器请求过滤回调
     * @param callback 过滤回调
     */
    public void setRespFilter(RespFilterCallback callback) {
        mRespFilter = callback;
    }

    public void requestGson(BaseCommand cmd, NetCallback callback) {
        requestGson(cmd, callback, null);
    }

    public static void init(Context context)
    {

        mInstance = new GameRequestManager(context);
    }
    public static GameRequestManager getInstance() {
        // The instanceof check also fails when mInstance is null, so calling before init throws
        // with the message set here.
        if(!(mInstance instanceof GameRequestManager)) {
            throw new NullPointerException("未初始化网络管理类");
        }
        return (GameRequestManager) mInstance;
    }

    /**
     * gson形式请求
     * @param cmd
     * @param callback
     * @param cancelNetTag
     */
    public void requestGson(BaseCommand cmd, NetCallback callback, Object cancelNetTag) {
        String cmdJson = gson.toJson(cmd);
        GsonRequest gsonRequest = new GsonRequest(
                cmd.getUrl(),
                cmdJson,
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse resp) {
                        // If beforeResponse returns true, it consumes the reply and neither the
                        // callback nor afterResponse runs.
                        if (mRespFilter == null || !mRespFilter.beforeResponse(cmd, resp)) {
                            boolean deal = false;
                            if (callback != null) {
                                deal = callback.onResponse(cmd, resp);
                            }
                            // With a null callback, deal stays false, so the filter still sees the
                            // reply.
                            if (!deal && mRespFilter != null)
                                mRespFilter.afterResponse(cmd, resp);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseResponse resp = new BaseResponse();
                resp.code = -500;
                resp.message = "网络连接不可用，请稍后再试";
                // The filter is not consulted on errors. A null callback means no toast either.
                if (callback != null && !callback.onResponse(cmd, resp)) {
                    ToastUtil.toastShort(mContext, resp.message);
                }
            }
        });
        // Without a tag, the request cannot be cancelled by tag.
        if (cancelNetTag != null) {
            gsonRequest.setTag(cancelNetTag);
        }
        addRequest(gsonRequest);
    }
}
