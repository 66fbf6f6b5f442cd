/*
 * Starts an in-app payment described by a JSON string and, on one of its two paths, reports the
 * outcome to a Unity object. GetPayUrl reads payType. With "2", it runs PayTask.payV2 on a new
 * thread and posts the result map to mHandler, which wraps it in PayResult and sends a success or
 * failure string to gameObjectName and callBackFunctionName. With "18", it fills a PayReq from the
 * same JSON and sends it through IWXAPI, and no result is handled here. The remaining public
 * methods have empty bodies.
 */
package com.prisazo.AI.mengbaoqiyuji;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {
    private static final String APPID_WX = "YOUR_WX_APP_ID";

    private static final String TAG = "PayHelper";
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final PayHelper Ins = new PayHelper();
    /**
     * These are the target object and method used with UnitySendMessage. They are public and
     * static, so callers can change where pay results are sent.
     */
    public static String gameObjectName = "Launcher";
    public static String callBackFunctionName = "OnPay";
    private static final int SDK_PAY_FLAG = 1;
    public void Register(Context applicationContext){}
    public void onActivityResult(int request,int result,Intent data){}
    public void GetPayUrl(String param){
        String payType = "";
        try {
            JSONObject jsonObject = new JSONObject(param);
            payType = jsonObject.getString("payType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the JSON lacks payType or fails to parse, payType stays empty, neither branch runs,
        // and nothing is reported back.
        if(payType.equals("2"))
        {
            String orderInfo = "";
            try {
                JSONObject jsonObject = new JSONObject(param);
                orderInfo = jsonObject.getString("orderInfo");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String orderInfo1 = orderInfo;
            // PayTask.payV2 runs on its own thread, and its result map goes to mHandler rather
            // than being handled on that thread.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(MainUnityActivity.instance);
                    Map<String,String> result = alipay.payV2(orderInfo1,true);
                    Log.i(TAG, result.toString());

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
        else if(payType.equals("18"))
        {
            // The API object is created with the APPID_WX constant, while the request's appId is
            // read separately from the JSON.
            IWXAPI msgApi = WXAPIFactory.createWXAPI(MainUnityActivity.instance, APPID_WX);
            PayReq request = new PayReq();
            try {
                JSONObject jsonObject = new JSONObject(param);
                request.appId = jsonObject.getString("appId");
                request.partnerId = jsonObject.getString("partnerId");
                request.prepayId= jsonObject.getString("prepayId");
                request.nonceStr= jsonObject.getString("nonceStr");
                request.timeStamp= jsonObject.getString("timeStamp");
                // The JSON key is packageStr, but its value fills PayReq.packageValue.
                request.packageValue = jsonObject.getString("packageStr");
                request.sign= jsonObject.getString("sign");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            msgApi.sendReq(request);
        }
    }

    public void QuitPay(){}

    public void AskPayedPurchase(){}

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs
     * PayHelper. For Ins, that is the thread that first initializes the class.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i(TAG,payResult.toString());
                    // The Unity callback gets "pay_zfb_s_" or "pay_zfb_f_" followed by
                    // PayResult.toString(), so the receiver can tell the outcome by its prefix.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        UnityPlayer.UnitySendMessage(gameObjectName,callBackFunctionName,"pay_zfb_s_"+payResult);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        UnityPlayer.UnitySendMessage(gameObjectName,callBackFunctionName,"pay_zfb_f_"+payResult);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    public void ConfirmPurchase(String productId)
    {
    }


    public void PayPolling(boolean opType,String productUrl,int maxTimes){}
}
