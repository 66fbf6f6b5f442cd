/*
 * Starts a WeChat login through the WeChat open SDK. Register builds the IWXAPI handle on the
 * shared Ins instance, registers the app ID, and keeps the Context. WXLogin then uses that handle
 * and Context, so Register must run before it, or wx_api is null. The login result does not come
 * back here: WeChat delivers it to WXEntryActivity, which reads APP_ID from this same Ins.
 */
package com.prisazo.AI.mengbaoqiyuji.phone.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.prisazo.AI.mengbaoqiyuji.Utils.DrLogUtils.DrLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginHelper {

    public IWXAPI wx_api = null;
    public String APP_ID = "";

    public static final LoginHelper Ins = new LoginHelper();


    /**
     * Ins is built when this class loads, so APP_ID is set even if Register never runs.
     */
    public LoginHelper(){
        APP_ID = "YOUR_WECHAT_APP_ID";
    }

    private Context context;

    private boolean IsInit = false;
    public void Register(Context c){

        // Only the first call does anything. A later call with another Context is ignored, and the
        // first Context is kept for toasts.
        if (IsInit)
            return;
        IsInit = true;
        context = c;
        DrLog.e("myTencent", "regWx WxEntryActivity onCreate " + APP_ID);
        wx_api = WXAPIFactory.createWXAPI(c, APP_ID, true);
        wx_api.registerApp(APP_ID);

        //微信刷新时重新将该app注册到微信
        c.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-registers the same ID each time WeChat broadcasts its refresh action.
                wx_api.registerApp(APP_ID);
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

	// 调用微信登录的方法
	public void WXLogin(){
                DrLog.e("myTencent", "WXLogin!! ");
                // Without WeChat installed, only a toast is shown and no request is sent, so
                // nothing ever reaches the entry activity.
                if (!wx_api.isWXAppInstalled()) {
                    Toast.makeText(context, "您未安装微信，请安装后重试！", Toast.LENGTH_LONG).show();
                    DrLog.e("myTencent", "weixin uninstall");

                } else {

                    DrLog.e("myTencent", "WXLogin!! ");
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // The state string travels with the request, but the entry activity never
                    // checks it.
                    req.state = "wechat_sdk_demo_test";
                    wx_api.sendReq(req);
                    DrLog.e("myTencent", "SendReq Finish");
                }
	}

    public void ShareLogin(){
    }

    public boolean IsLogin(){
        return false;
    }

    public void Logout(){
    }
}
