/*
 * Volley request that posts a preset string body and parses every reply into a BaseResponse.
 * parseNetworkResponse decodes the bytes with the charset from the headers, strips BOM characters,
 * parses the text with Gson, replaces a null message with "" and logs the fields. deliverResponse
 * hands the result to the listener that GameRequestManager supplied.
 */
package org.cocos2dx.javascript.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.tordaria.lib.util.LogUtil;

public class GsonRequest extends Request<BaseResponse> {
    /**
     * gson
     */
    private Gson mGson;
    /**
     * listener
     */
    private final Response.Listener<BaseResponse> mListener;
    private String params;

    public GsonRequest(int method, String url, String params,
                       Response.Listener<BaseResponse> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mGson = new Gson();
        mListener = listener;
        this.params = params;
        setShouldCache(false);
        // A 120000 ms timeout, 0 retries and a 1.0 backoff mean each request is sent once and
        // waits up to two minutes.
        setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                1.0f));


    }


    public GsonRequest(String url, String params ,
                       Response.Listener<BaseResponse> listener,
                       Response.ErrorListener errorListener) {
        this(Method.POST, url, params, listener, errorListener);
    }

    @Override
    protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {
        Response<BaseResponse> result;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // 去除BOM字符
            jsonString = jsonString.replace("\ufeff", "");
            BaseResponse datas = mGson.fromJson(jsonString, BaseResponse.class);
            if (datas.message == null) {
                datas.message = "";
            }
            LogUtil.I("result code: " + datas.code);
            LogUtil.I("result message: " + datas.message);
            LogUtil.I("result data: " + datas.data);
            result = Response.success(
                    datas,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(BaseResponse response) {
        mListener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        // A null params falls back to Volley's default body.
        if( params == null )
            return super.getBody();

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return params.getBytes();
    }

}
