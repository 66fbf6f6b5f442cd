/*
 * Checks that one SendLogTask sends exactly one POST to the log path of StandInServer, carrying a
 * flat JSON object. The three constructor arguments appear in it as eventId, module and info, next
 * to five fields with fixed values.
 */
package com.prisazo.AI.mengbaoqiyuji.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SendLogTaskTest {

    @Test
    public void eventIsPostedAsJsonToTheLogServer() throws Exception {
        // With try-with-resources the server closes even when an assertion fails.
        try (StandInServer server = new StandInServer("game", "secret")) {
            SendLogTask task = new SendLogTask("enter_level", "level", "3");
            task.execute();
            // This blocks until the background work is done and fails with a TimeoutException
            // after 10 seconds.
            task.get(10, TimeUnit.SECONDS);
            // Robolectric holds main-looper work until it is idled, so this runs whatever the task
            // posted back before the assertions look.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, server.requests.size());
            RecordedRequest request = server.requests.get(0);
            assertEquals("POST", request.getMethod());
            assertEquals("/logServer/log/ai/xingqihuolipaidui", request.getPath());
            JSONObject json = new JSONObject(request.getBody().readUtf8());
            // Eight keys means the three from the constructor plus the five fixed ones, so any
            // extra or missing field fails here.
            assertEquals(8, json.length());
            assertEquals("event_imme", json.getString("log_type"));
            assertEquals("enter_level", json.getString("eventId"));
            assertEquals("level", json.getString("module"));
            assertEquals("3", json.getString("info"));
            assertEquals("203", json.getString("channel"));
            assertEquals("mengbaoqiyuji", json.getString("project"));
            assertEquals("1141", json.getString("version"));
            assertEquals("1.14.1", json.getString("appVersion"));
        }
    }
}
