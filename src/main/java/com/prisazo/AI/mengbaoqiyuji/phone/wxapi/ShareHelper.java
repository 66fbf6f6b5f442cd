/*
 * Shares text or a webpage link to WeChat from a JSON command string. Register must run first: it
 * creates the IWXAPI handle and stores the Context. Share later sends requests through that handle
 * and uses the Context to find thumbnail drawables. Share reads a numeric type and picks the
 * message kind and target from it. Types below 100 go to a chat, and the same type plus 100 goes
 * to the timeline.
 */
package com.prisazo.AI.mengbaoqiyuji.phone.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prisazo.AI.mengbaoqiyuji.Utils.DrLogUtils.DrLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
    public IWXAPI wx_api = null;
    public String APP_ID = "";

    public static final ShareHelper Ins = new ShareHelper();


    public ShareHelper(){
        APP_ID = "YOUR_WECHAT_APP_ID";
    }

    private Context context;

    /**
     * Guards Register so the handle and the refresh receiver are set up once per instance.
     */
    private boolean IsInit = false;
    public void Register(Context c){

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
                wx_api.registerApp(APP_ID);
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

    /**
     * msg must be a JSON object. Types 1/101 need "text". Types 2/102 need "url", "title",
     * "description" and "icon_name". Any other type sends nothing. A missing key throws
     * JSONException, which is printed and swallowed, so the caller gets no error. For example,
     * {"type":102,...} sends a webpage to the timeline.
     */
    public void Share(String msg){
        try {
            JSONObject obj = new JSONObject(msg);
            //1分享文本到会话，101分享文本到朋友圈，2分享图文到会话，102分享图文到朋友圈
            int shareType = obj.getInt("type");
            if(shareType == 1 || shareType==101){
                //分享文字
                WXTextObject textObj = new WXTextObject();
                textObj.text = obj.getString("text");

                WXMediaMessage textMessage = new WXMediaMessage();
                textMessage.mediaObject = textObj;
                textMessage.description = obj.getString("text");

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = textMessage;
                // Type 1 targets a chat. Type 101 is the only other value that reaches here, and
                // it targets the timeline.
                req.scene = shareType == 1? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;

                wx_api.sendReq(req);
            }
            else if(shareType==2 || shareType==102){
                //分享图文
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = obj.getString("url");
                WXMediaMessage webpageMessage = new WXMediaMessage(webpage);
                webpageMessage.title = obj.getString("title");
                webpageMessage.description = obj.getString("description");
                //缩略图
                String iconName = obj.getString("icon_name");
                Resources resources = context.getResources();
                // Looks up a drawable with this name in the app's own package. getIdentifier
                // returns 0 when there is none.
                int resId = resources.getIdentifier(iconName , "drawable" ,context.getPackageName());
                // With no matching drawable the share is silently dropped, so a wrong icon_name
                // sends nothing at all.
                if(resId != 0){
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
                    // Passing true recycles the decoded bitmap once its bytes are taken.
                    webpageMessage.thumbData = bmpToByteArray(bmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = webpageMessage;
                    // Type 2 targets a chat, and 102 targets the timeline.
                    req.scene = shareType == 2? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;

                    wx_api.sendReq(req);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into memory and returns the bytes. If
     * needRecycle is true the bitmap is recycled, and the caller must not use it again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
