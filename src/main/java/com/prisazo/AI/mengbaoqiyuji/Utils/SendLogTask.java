/*
 * Posts one JSON log event to a fixed logging endpoint on a background thread with OkHttp. Only
 * eventId, module and info vary per instance, while the log type, channel, project and version
 * fields are fixed. Failures are printed and nothing is returned, so callers get no result.
 */
package com.prisazo.AI.mengbaoqiyuji.Utils;

import android.os.AsyncTask;

import com.prisazo.AI.mengbaoqiyuji.Utils.DrLogUtils.DrLog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SendLogTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "SendLogTask";
    private String log_type = "event_imme";
    private String module;
    private String eventId;
    private String info;
    private String channel = "203";
    private String project = "mengbaoqiyuji";
    private String version = "1141";
    private  String appVersion = "1.14.1";
    //线上地址
    private String logUrl;


    public SendLogTask(String eventId, String module, String info) {
        super();
        // The endpoint is set here, and callers cannot change it.
        this.logUrl = "https://log-server.example/logServer/log/ai/xingqihuolipaidui";
        this.eventId = eventId;
        this.module = module;
        this.info = info;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A new client is built for every task run.
        OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null eventId, module or info is
        // left out of the body rather than sent as null.
        try {
            json.put("log_type", log_type);
            json.put("eventId", eventId);
            json.put("module", module);
            json.put("info", info);
            json.put("channel", channel);
            json.put("project", project);
            json.put("version", version);
            json.put("appVersion", appVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DrLog.d(TAG, json.toString());
        RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString());
        Request request = new Request.Builder()
                .url(logUrl)
                .post(requestBody)
                .build();
        // Runs synchronously, which is allowed here because this method runs off the main
        // thread. The response, and with it the connection, is closed when the block ends.
        try (Response response = client.newCall(request).execute()) {
            DrLog.d(TAG, response.toString());
            // A non-2xx response becomes an IOException, which the catch below only prints.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
