/*
 * Drives MainUnityActivity.AskPayUrl with JSON whose payType picks the payment route. "2" goes to
 * the Alipay SDK and reports back to Unity, "18" builds a WeChat PayReq, and other types, as well
 * as text that is not JSON, send nothing. HostShadows.WeChatShadow records requests in a static
 * list, so each test empties it before starting the activity and calling EnterPay.
 */
package com.prisazo.AI.mengbaoqiyuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private MainUnityActivity game;

    @Before
    public void enterPay() {
        HostShadows.WeChatShadow.requests.clear();
        game = GameHost.startGame(false);
        game.EnterPay();
    }

    @Test
    public void alipayAnswerReachesUnity() throws Exception {
        // Alipay refuses a second payment within 3 s of the last one.
        ReflectionHelpers.setStaticField(Class.forName("com.alipay.sdk.m.y.c"), "b", 0L);
        // Five seconds is more than the three-second window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

        game.AskPayUrl("{\"payType\": \"2\", \"orderInfo\": \"app_id=2021&biz_content=%7B%7D&sign=x\"}");
        // Waits up to 3000 rounds of 10 ms, about 30 s, sleeping for off-thread work and idling
        // the main looper until a message reaches Unity.
        for (int i = 0; i < 3000 && GameHost.unityMessages().isEmpty(); i++) {
            Thread.sleep(10);
            GameHost.idle();
        }

        List<String> messages = GameHost.unityMessages();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("Launcher.OnPay: pay_zfb_f_resultStatus={4000};memo={"));
    }

    @Test
    public void weChatPayRequestIsBuiltFromTheJson() {
        // The camelCase keys fill the PayReq fields, and packageStr becomes packageValue.
        game.AskPayUrl("{\"payType\": \"18\", \"appId\": \"wx-app\", \"partnerId\": \"partner\", \"prepayId\": \"prepay\","
                + " \"nonceStr\": \"nonce\", \"timeStamp\": \"1700000000\", \"packageStr\": \"Sign=WXPay\", \"sign\": \"signed\"}");

        assertEquals(1, HostShadows.WeChatShadow.requests.size());
        PayReq request = (PayReq) HostShadows.WeChatShadow.requests.get(0);
        assertEquals("wx-app", request.appId);
        assertEquals("prepay", request.prepayId);
        assertEquals("Sign=WXPay", request.packageValue);
        assertEquals("signed", request.sign);
    }

    @Test
    public void otherPayTypesDoNothing() throws Exception {
        game.AskPayUrl("{\"payType\": \"3\"}");
        game.AskPayUrl("not json");
        // The short sleep and the idle give any background work a chance to report before the test
        // checks that nothing was sent.
        Thread.sleep(100);
        GameHost.idle();

        assertTrue(HostShadows.WeChatShadow.requests.isEmpty());
        assertTrue(GameHost.unityMessages().isEmpty());
    }
}
