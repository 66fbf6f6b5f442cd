/*
 * WeChat opens this activity with the result of a request. onCreate passes the launch intent to
 * the SDK, which calls back onReq or onResp. A successful login's authorization code is forwarded
 * to Unity, and the activity then closes. The two static names pick the Unity object and method
 * that receive the code.
 */
package com.prisazo.AI.mengbaoqiyuji.phone.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public IWXAPI wxapi = null;

	/**
	 * Static, so the setters change the target for every later login callback.
	 */
	public static String gameObjectName = "Launcher";
	public static String callBackFunctionName = "OnWxLogin";

	public static void setGameObjectName(String name) {
		gameObjectName = name;
	}

	public static void setCallBackFunctionName(String name) {
		callBackFunctionName = name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("myTencent", "WxEntryActivity onCreate");

		// The field starts null in each new activity, so a fresh handle is built per launch with
		// the ID from LoginHelper.Ins.
		if (wxapi == null)
			wxapi = WXAPIFactory.createWXAPI(this, LoginHelper.Ins.APP_ID);

		wxapi.registerApp(LoginHelper.Ins.APP_ID);
		// This dispatch is what calls onReq or onResp on this activity.
		wxapi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("myTencent", "收到 resp ");
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {

			// A cancelled or denied login sends nothing to Unity, so the game gets no callback for
			// it.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				String code = ((SendAuth.Resp) resp).code;
				UnityPlayer.UnitySendMessage(gameObjectName, callBackFunctionName, code);
			}
		}

		// Finishes for every response, whether it is a login or not.
		finish();

	}
}
