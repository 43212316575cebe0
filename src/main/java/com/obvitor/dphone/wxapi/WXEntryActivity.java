/*
 * Handles WeChat SDK callbacks: payment results become EventBus events, and a successful
 * authorization starts a three-step server exchange. onCreate and onNewIntent pass the launching
 * intent to the IWXAPI, which calls back onReq or onResp. For an auth response, onResp hands the
 * code to getAccess_token. Its success callback calls getRefresh_token, whose success callback
 * calls getLogin, and each step runs only when the previous reply has code 0 and no errcode. Every
 * branch of onResp ends the activity.
 */
package com.obvitor.dphone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.event.PayFailureEvent;
import org.cocos2dx.javascript.event.PaySuccessEvent;
import org.cocos2dx.javascript.net.BaseCommand;
import org.cocos2dx.javascript.net.BaseResponse;
import org.cocos2dx.javascript.net.GameRequestManager;
import org.cocos2dx.javascript.net.GetWXAssTokenCmd;
import org.cocos2dx.javascript.net.GetWXLoginCmd;
import org.cocos2dx.javascript.net.GetWXRefTokenCmd;
import org.cocos2dx.javascript.wxapi.WXResponse;
import org.cocos2dx.javascript.wxapi.WXSdkHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {



	private Button loginBtn;
	WXSdkHelper mWXPayHelper;
	/**
	 * Created in onCreate; onNewIntent and WXLogin dereference it, so they rely on onCreate having
	 * run first.
	 */
	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		api = WXAPIFactory.createWXAPI(this, WXSdkHelper.APP_ID);
		api.handleIntent(getIntent(), this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so a later getIntent returns this newer launch rather than
		// the original one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	/**
	 * Starts an authorization request for the snsapi_userinfo scope; the answer comes back later
	 * through onResp as a COMMAND_SENDAUTH response.
	 */
	public void WXLogin()
	{
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "123!@#$";
		req.openId=WXSdkHelper.APP_ID;
		api.sendReq(req);
	}
	/**
	 * Step one of the chain: sends the auth code to the server and, on success, passes the
	 * returned refresh_token to step two.
	 */
	public void getAccess_token(String code) {
		Log.v("pay", "getAccess_token=");
		GetWXAssTokenCmd cmd = new GetWXAssTokenCmd();
		cmd.code = code;
		GameRequestManager.getInstance().requestGson(cmd, new GameRequestManager.NetCallback() {
			@Override
			public boolean onResponse(BaseCommand cmd, BaseResponse resp) {
				Log.v("pay", resp.code + "=resp111222=");

				if (resp.code == 0) {
					Log.v("pay", "resp333=");
					// The anonymous TypeToken subclass keeps the generic type at runtime so Gson
					// can decode the reply data into a WXResponse.
					Type type = new TypeToken<WXResponse>() {

					}.getType();
					WXResponse wxResponse = resp.getData(type);
					// A non-null errcode stops the chain with nothing logged, yet the callback
					// still returns true because resp.code was 0.
					if(wxResponse.errcode==null) {
						Log.v("pay", "openid=" + wxResponse.openid);
						getRefresh_token(wxResponse.refresh_token);
					}
					return true;
				}
				return false;
			}
		}, this);
	}
	/**
	 * Step two: exchanges the refresh token and, when errcode is null, forwards the returned
	 * access_token and openid to getLogin.
	 */
	public void getRefresh_token(String refresh_token) {
		GetWXRefTokenCmd cmd = new GetWXRefTokenCmd();
		cmd.refresh_token = refresh_token;
		Log.v("pay", "getRefresh_token="  );
		GameRequestManager.getInstance().requestGson(cmd, new GameRequestManager.NetCallback() {
			@Override
			public boolean onResponse(BaseCommand cmd, BaseResponse resp) {
				Log.v("pay", resp.code + "=resp111222=");

				if (resp.code == 0) {
					Log.v("pay", "resp333=");
					Type type = new TypeToken<WXResponse>() {

					}.getType();
					WXResponse wxResponse = resp.getData(type);
					if(wxResponse.errcode==null)
					{
						getLogin(wxResponse.access_token, wxResponse.openid);
					}
					return true;
				}
				return false;
			}
		}, this);
	}
	/**
	 * Final step: the server reply is only logged and reported through the callback's boolean;
	 * nothing is stored here.
	 */
	public void getLogin(String access_token, String openid) {
		GetWXLoginCmd cmd = new GetWXLoginCmd();
		cmd.access_token = access_token;
		cmd.openid = openid;
		Log.v("pay", "getLogin="  );
		GameRequestManager.getInstance().requestGson(cmd, new GameRequestManager.NetCallback() {
			@Override
			public boolean onResponse(BaseCommand cmd, BaseResponse resp) {
				Log.v("pay", resp.code + "=resp111222=" + resp.data);

				return resp.code == 0;
			}
		}, this);
	}

	@Override
	public void onReq(BaseReq req) {

		Log.v("pay", "onReq" );
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v("pay", "onResp=WXEntryActivity=" + resp.getType());
		// 判断是哪类返回。
		// 是支付就判断支付结果
		switch (resp.getType()) {
			// errCode mapping: ERR_OK posts PaySuccessEvent with code "0", ERR_COMM posts
			// PayFailureEvent "-1", and ERR_USER_CANCEL posts PayFailureEvent "-2". Any other
			// errCode posts nothing but still finishes.
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
					PaySuccessEvent paySuccessEvent = new PaySuccessEvent();
					paySuccessEvent.code = "0";
					paySuccessEvent.message = "支付成功";
					EventBus.getDefault().post(paySuccessEvent);
				} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
					PayFailureEvent payFailureEvent = new PayFailureEvent();
					payFailureEvent.code = "-1";
					payFailureEvent.message = "支付失败";
					EventBus.getDefault().post(payFailureEvent);
				} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
					PayFailureEvent payFailureEvent = new PayFailureEvent();
					payFailureEvent.code = "-2";
					payFailureEvent.message = "支付取消";
					EventBus.getDefault().post(payFailureEvent);
				}
				finish();
				break;
			case ConstantsAPI.COMMAND_SENDAUTH:
				// finish runs before the token request starts, so the network chain receives this
				// already-finishing activity as its context argument.
				finish();
				Log.v("pay", "resp.errCode="  + resp.errCode);
				if(resp.errCode==BaseResp.ErrCode.ERR_OK){
					// The cast holds because COMMAND_SENDAUTH responses are SendAuth.Resp; its
					// code is the one-time value that getAccess_token sends to the server.
					SendAuth.Resp wxresp = (SendAuth.Resp) resp;
					getAccess_token(wxresp.code);
				}
					break;
			// Response types other than pay and auth are ignored apart from closing the screen.
			default:
				finish();

				break;

		}
	}

}
