/*
 * Builds and sends the request that returns account data for the current user. requestAuth reads
 * the app id and secret key from the global options, so init must run first. It fetches the
 * encrypted token from the content provider, adds the app signing digest and package name, and
 * hands the map to the inherited execute, whose result reaches the Callback given to the
 * constructor.
 */
package com.renvivex.studystation.library.sharedlogin;

import android.content.Context;

import com.renvivex.studystation.library.sharedlogin.common.HttpTask;
import com.renvivex.studystation.library.sharedlogin.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class SharedLoginAuthTask extends HttpTask {

    public SharedLoginAuthTask(Callback callback) {
        super(callback);
    }

    public void requestAuth(Context context) {
        StudyStationSharedLoginOptions options = StudyStationSharedLogin.getOptions();
        String appId = options.getAppId();
        String secretKey = options.getSecretKey();
        String encryptedToken = getEncryptedToken(context, appId, secretKey);
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("secretKey", secretKey);
        params.put("appSignSha1", Utils.getAppSignSha1(context));
        params.put("packageName", context.getPackageName());
        params.put("encryptedToken", encryptedToken);
        execute(params);
    }

    private String getEncryptedToken(Context context, String appId, String secretKey) {
        String token = Utils.getStringFromContentProvider(context, StudyStationSharedLogin.URI_USER_ENCRYPTED_TOKEN, "token", new String[]{appId, secretKey});
        // A missing token is sent as an empty string rather than left out of the map.
        return token == null ? "" : token;
    }
}
