/*
 * Runs the shared-login user-info request on a background thread and reports the outcome through a
 * Callback. AsyncTask calls onPreExecute first, which signals loading. doInBackground then waits
 * one second and builds and sends the request from a parameter map, returning a ResponseModel.
 * onPostExecute turns that model into an onFinished call carrying a code and either the response
 * body or an error message. Both callback methods run on the main thread, as AsyncTask's pre and
 * post hooks do.
 */
package com.renvivex.studystation.library.sharedlogin.common;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.renvivex.open.sdk.DefaultRenvivexClient;
import com.renvivex.open.sdk.RenvivexClient;
import com.renvivex.open.sdk.auth.Account;
import com.renvivex.studystation.library.sharedlogin.ErrorCode;
import com.renvivex.studystation.library.sharedlogin.StudyStationSharedLogin;
import com.renvivex.studystation.library.sharedlogin.model.ExternalAppLoginGetUserInfoParam;
import com.renvivex.studystation.library.sharedlogin.model.ExternalAppLoginGetUserInfoRequest;
import com.renvivex.studystation.library.sharedlogin.model.ExternalAppLoginGetUserInfoResult;
import com.renvivex.studystation.library.sharedlogin.model.ResponseModel;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Description：执行网络请求的异步任务
 **/
@SuppressLint("StaticFieldLeak")
public class HttpTask extends AsyncTask<Object, Void, ResponseModel> {

    /**
     * Receives onLoading before the request starts and onFinished after it completes.
     */
    private final Callback callback;

    public HttpTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onLoading();
    }

    @Override
    protected ResponseModel doInBackground(Object... params) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return postRequest((Map<String, String>) params[0]);
    }

    @Override
    protected void onPostExecute(ResponseModel result) {
        if (result == null) {
            callback.onFinished(ErrorCode.UNKNOWN_ERROR, "result is null");
            return;
        }
        // postRequest reports its own failures with an empty body and the exception message. This
        // branch therefore forwards that message with UNKNOWN_ERROR.
        if (result.getResponse().isEmpty()) {
            callback.onFinished(ErrorCode.UNKNOWN_ERROR, result.getErrorMessage());
            return;
        }
        // With a non-empty body and any status other than 200, the HTTP status code itself becomes
        // the callback code.
        if (result.getCode() == HttpURLConnection.HTTP_OK) {
            try {
                String response = result.getResponse();
                if (response.isEmpty()) {
                    callback.onFinished(ErrorCode.UNKNOWN_ERROR, "response is empty");
                    return;
                }
                callback.onFinished(ErrorCode.NO_ERROR, response);
            } catch (Exception e) {
                callback.onFinished(ErrorCode.UNKNOWN_ERROR, result.getErrorMessage());
            }
        } else {
            callback.onFinished(result.getCode(), result.getErrorMessage());
        }
    }

    /**
     * A key missing from the map reads as null. The token and appId go into the request body,
     * while the signature and package name travel as headers.
     */
    private ResponseModel postRequest(Map<String, String> param) {
        try {
            String appId = param.get("appId");
            String secretKey = param.get("secretKey");
            String appSignSha1 = param.get("appSignSha1");
            String appPackageName = param.get("packageName");
            String encryptedToken = param.get("encryptedToken");

            Account account = new Account(appId, secretKey);
            RenvivexClient renvivexClient = new DefaultRenvivexClient(account);
            ExternalAppLoginGetUserInfoParam externalAppLoginParam = new ExternalAppLoginGetUserInfoParam();
            ExternalAppLoginGetUserInfoParam.RequestBody requestBody = ExternalAppLoginGetUserInfoParam.RequestBody.builder().build();
            requestBody.setExternalLoginParamDto(ExternalAppLoginGetUserInfoParam.ExternalLoginParamDto.builder()
                    .token(encryptedToken).
                            appId(appId).
                            build());
            externalAppLoginParam.setRequestBody(requestBody);
            ExternalAppLoginGetUserInfoRequest request = new ExternalAppLoginGetUserInfoRequest(externalAppLoginParam);
            request.addHeader("x-sw-apk-sign", appSignSha1);
            request.addHeader("x-sw-apk-package", appPackageName);
            // When the sandbox flag is set, the request goes to the test server instead of the
            // SDK's default URL.
            if (StudyStationSharedLogin.useSandboxEnv) {
                request.setServerUrl("https://openapi.test.renvivex.com");
            }
            // Output appears only while Logger.isDebug is true.
            Logger.logI("HttpTask 入参：" + request);
            ExternalAppLoginGetUserInfoResult externalAppLoginResult = renvivexClient.invoke(request);
            Logger.logI("HttpTask 出参：" + externalAppLoginResult);
            // On success the model carries the HTTP status code, an empty error message and the
            // body text.
            return new ResponseModel(externalAppLoginResult.getStatusCode(), "", externalAppLoginResult.getBody());
        } catch (Exception e) {
            Logger.logE("HttpTask postRequest Exception：" + e.getMessage());
            // Any exception becomes UNKNOWN_ERROR with an empty body, which onPostExecute routes
            // through its empty-response branch.
            return new ResponseModel(ErrorCode.UNKNOWN_ERROR, e.getMessage(), "");
        }
    }

    public interface Callback {
        void onLoading();

        void onFinished(int code, String response);
    }
}
