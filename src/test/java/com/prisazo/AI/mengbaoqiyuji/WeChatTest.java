/*
 * Tests the WeChat paths of MainUnityActivity: login when WeChat is missing, the auth code passed
 * on to Unity, and the sharing of text and web pages. Before each test the IsInit flags of the
 * LoginHelper and ShareHelper singletons are reset and a new game is started. The share tests
 * replace ShareHelper's wx_api with a recording proxy, so requests are captured instead of sent.
 */
package com.prisazo.AI.mengbaoqiyuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prisazo.AI.mengbaoqiyuji.phone.wxapi.LoginHelper;
import com.prisazo.AI.mengbaoqiyuji.phone.wxapi.ShareHelper;
import com.prisazo.AI.mengbaoqiyuji.phone.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private MainUnityActivity game;

    @Before
    public void startGame() {
        // The helpers keep the first activity they are registered with; each test has its own.
        ReflectionHelpers.setField(LoginHelper.Ins, "IsInit", false);
        ReflectionHelpers.setField(ShareHelper.Ins, "IsInit", false);
        game = GameHost.startGame(false);
    }

    @Test
    public void loginWithoutWeChatShowsTheToast() {
        // The expected toast asks the user to install WeChat and try again.
        game.WXLogin();

        assertEquals("您未安装微信，请安装后重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authCodeReachesUnityFromBothEntryActivities() {
        List<Activity> entries = new ArrayList<>();
        // The same steps run for the entry activity of each of the two packages.
        for (Class<? extends Activity> entryClass : List.of(WXEntryActivity.class,
                com.prisazo.AI.xingqihuolipaidui.phone.wxapi.WXEntryActivity.class)) {
            Activity entry = Robolectric.buildActivity(entryClass).create().get();
            // The cancel reply goes in first. Only the two OK codes appear in the expected
            // messages, so a cancelled reply must send nothing to Unity.
            SendAuth.Resp cancel = new SendAuth.Resp();
            cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            ((com.tencent.mm.opensdk.openapi.IWXAPIEventHandler) entry).onResp(cancel);
            SendAuth.Resp ok = new SendAuth.Resp();
            ok.errCode = BaseResp.ErrCode.ERR_OK;
            // entries.size() is 0 on the first pass and 1 on the second, so the codes are "code-0"
            // and "code-1". The assertion can then tell which activity sent which message.
            ok.code = "code-" + entries.size();
            ((com.tencent.mm.opensdk.openapi.IWXAPIEventHandler) entry).onResp(ok);
            entries.add(entry);
        }

        assertEquals(List.of("Launcher.OnWxLogin: code-0", "Launcher.OnWxLogin: code-1"), GameHost.unityMessages());
        // Each entry activity must finish itself after the replies.
        assertTrue(entries.get(0).isFinishing());
        assertTrue(entries.get(1).isFinishing());
    }

    /**
     * Register runs first and the proxy is set after it, so the proxy is the wx_api in place when
     * the shares run.
     */
    private List<BaseReq> recordShares() {
        ShareHelper.Ins.Register(game);
        List<BaseReq> sent = Collections.synchronizedList(new ArrayList<>());
        // The proxy answers only sendReq: it records the request and returns true. Any other
        // IWXAPI method throws UnsupportedOperationException, so a share path that calls anything
        // else fails at once.
        ShareHelper.Ins.wx_api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                        return true;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
        return sent;
    }

    @Test
    public void shareSendsTextToTheSessionAndWebPagesToTheTimeline() {
        List<BaseReq> sent = recordShares();

        // Type 1 with text is expected in the session scene, and type 102 with a URL, title,
        // description and icon is expected in the timeline as a web page.
        game.ShareContent("{\"type\": 1, \"text\": \"hello\"}");
        game.ShareContent("{\"type\": 102, \"url\": \"https://game.example/s\", \"title\": \"t\","
                + " \"description\": \"d\", \"icon_name\": \"share_icon\"}");

        assertEquals(2, sent.size());
        SendMessageToWX.Req text = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        assertEquals("hello", ((WXTextObject) text.message.mediaObject).text);
        SendMessageToWX.Req page = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene);
        assertEquals("https://game.example/s", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        // A non-empty thumbnail shows that the icon named "share_icon" was found and encoded.
        assertTrue(page.message.thumbData.length > 0);
    }

    @Test
    public void shareWithAnUnknownIconOrBadJsonSendsNothing() {
        List<BaseReq> sent = recordShares();

        // The three inputs are an unknown icon name, cut-off JSON and type 3 with text. Each must
        // end with nothing sent.
        game.ShareContent("{\"type\": 2, \"url\": \"u\", \"title\": \"t\", \"description\": \"d\", \"icon_name\": \"no_icon\"}");
        game.ShareContent("{\"type\": ");
        game.ShareContent("{\"type\": 3, \"text\": \"hello\"}");

        assertEquals(0, sent.size());
    }
}
