/*
 * Coordinates shared sign-in. init stores process-wide options, and requestSharedLogin then either
 * fails fast, launches LoginActivity, sends the auth request or returns the cached account.
 * Validity rests on comparing the token the content provider returns now with the token last saved
 * in PreferenceUtil. setSharedLoginResult saves that token after LoginActivity reports back, while
 * logoutSharedAccount and the observer clear it. All state is static, so init must come before
 * every other call, and only one pending LoginActivity callback is held at a time.
 */
package com.renvivex.studystation.library.sharedlogin;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvivex.studystation.library.sharedlogin.common.HttpTask;
import com.renvivex.studystation.library.sharedlogin.common.Logger;
import com.renvivex.studystation.library.sharedlogin.common.PreferenceUtil;
import com.renvivex.studystation.library.sharedlogin.common.Utils;
import com.renvivex.studystation.library.sharedlogin.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class StudyStationSharedLogin {
    /**
     * Content URI queried for the encrypted token, with the app id and secret key passed along,
     * and also observed for changes.
     */
    protected static final String URI_USER_ENCRYPTED_TOKEN = "content://com.renvivex.studystation.login.UserDataProviderV2.encrypted/user_token";

    /**
     * Set only by init(Boolean, StudyStationSharedLoginConfiguration) and null until then, so it
     * must be set before any token lookup or auth request.
     */
    private static StudyStationSharedLoginOptions options;

    /**
     * Holds the callback of the request that launched LoginActivity until setSharedLoginResult
     * delivers it; a later launch replaces it.
     */
    private static OnSharedLoginCallback loginCallback;

    /**
     * 监听授权有效性变化的观察者列表
     */
    private static final List<OnSharedLoginInvalidListener> onSharedLoginInvalidListeners = new ArrayList<>();

    /**
     * 监听授权失效的观察者<br>
     * 添加第一个授权失效监听者时创建，直到不再有授权失效的监听者为止
     */
    private static ContentObserver encryptedTokenObserver = null;

    /**
     * When true, requestSharedLogin shows a sandbox toast; no other code shown here reads it.
     */
    public static boolean useSandboxEnv = false;

    /**
     * 初始化方法，必须在调用其他方法前调用此方法执行进行初始化<br>
     * 请确保在AndroidManifest.xml中按照以下node节点配置app id、secret key、log tag
     * <pre>
     * &lt;meta-data
     *      android:name="SS_SHARED_LOGIN_APP_ID"
     *      android:value="xxxxxxxxxxxxx"/>
     * &lt;meta-data
     *      android:name="SS_SHARED_LOGIN_SECRET_KEY"
     *      android:value="xxxxxxxxxxxxx"/>
     * &lt;meta-data
     *      android:name="SS_SHARED_LOGIN_LOG_TAG"
     *      android:value="xxxxxxxxxxxxx"/>
     * </pre>
     *
     * @param debugMode 是否启用debug模式，用于打印log
     */
    public static void init(Context context, Boolean debugMode) {
        // Missing meta-data becomes an empty string, so the checks in the other init overload
        // reject it.
        init(debugMode, opts -> {
            Object appId = Utils.getMetaData(context, Constants.META_DATA_NAME_APP_ID);
            Object secretKey = Utils.getMetaData(context, Constants.META_DATA_NAME_SECRET_KEY);
            Object logTag = Utils.getMetaData(context, Constants.META_DATA_NAME_LOG_TAG);

            opts.setAppId(appId == null ? "" : appId.toString());
            opts.setSecretKey(secretKey == null ? "" : secretKey.toString());
            opts.setLogTag(logTag == null ? "" : logTag.toString());
        });
    }

    /**
     * 初始化方法，必须在调用其他方法前调用此方法执行进行初始化
     *
     * @param debugMode 是否启用debug模式，用于打印log
     */
    public static void init(Boolean debugMode, StudyStationSharedLoginConfiguration configuration) {
        StudyStationSharedLoginOptions options = new StudyStationSharedLoginOptions();
        configuration.configure(options);
        // Options are stored before validation, so they stay in place even when init then throws.
        StudyStationSharedLogin.options = options;
        StringBuilder msgBuilder = new StringBuilder();
        // Both missing values are reported together; e.g. with neither set, the message ends ",
        // secret id is not set, secret key is not set".
        if (TextUtils.isEmpty(options.getAppId())) {
            msgBuilder.append(", secret id is not set");
        }
        if (TextUtils.isEmpty(options.getSecretKey())) {
            msgBuilder.append(", secret key is not set");
        }
        String msg = msgBuilder.toString();
        if (!TextUtils.isEmpty(msg)) {
            throw new IllegalStateException("StudyStation shared login init error" + msg);
        }
        // An empty log tag leaves Logger's existing tag unchanged.
        Logger.isDebug = debugMode;
        if (!TextUtils.isEmpty(options.getLogTag())) {
            Logger.tag = options.getLogTag();
        }
    }

    /**
     * 设备是否支持学习桌免登授权
     */
    public static Boolean isSupported(Context context) {
        return Utils.isLauncherSupportSharedLogin(context);
    }

    /**
     * 请求学习桌免登授权<br>
     * 首次调用本方法，用户未授权数据时，会先拉起学习桌授权页面，由用户授权后，返回appId和appSecret对应的用户信息<br>
     * 非首次调用本方法时，如果用户学习桌账号没有变化，则不会再拉起授权页面而直接返回用户数据<br>
     * 如果用户因主动或被动登出原先的学习桌账号，这里只会返回错误码，并不会拉起授权页面<br>
     *
     * @param context  调用方的Activity Context
     * @param callback 授权结果返回回调
     */
    public static void requestSharedLogin(Context context, OnSharedLoginCallback callback) {
        if (useSandboxEnv) {
            Toast.makeText(context, "当前使用测试沙箱环境，仅内部调试使用，外部正式不可使用", Toast.LENGTH_SHORT).show();
        }

        // Checks run in a fixed order: device support, then a provider token, then whether the
        // saved token still matches, then a base-info change, and only then the cache. For
        // example, a matching token with unchanged base info and a valid cached account is
        // answered synchronously with no request.
        if (!isSupported(context)) {
            callback.onSharedLogin(null, ErrorCode.DEVICE_NOT_SUPPORTED, "not support shared login");
            return;
        }

        String encryptedToken = getEncryptedToken(context);
        if (encryptedToken.isEmpty()) {
            callback.onSharedLogin(null, ErrorCode.NO_LOGGED_ACCOUNT, "not login");
            return;
        }

        if (isSharedLoginInvalid(context)) {
            // Stored before startActivity because LoginActivity reports back through
            // setSharedLoginResult, which delivers to this field and then clears it.
            loginCallback = callback;
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }

        // A change in the encrypted base info forces a fresh request even when the cached account
        // is valid.
        if (isEncryptedBaseInfoChanged(context)) {
            requestUserInfoDirectly(context, callback);
            return;
        }

        // Falls back to the request when the cache is absent or fails isValid.
        StudyStationAccount accountInfo = PreferenceUtil.getAccountInfo(context);
        if (accountInfo != null && accountInfo.isValid()) {
            callback.onSharedLogin(accountInfo, ErrorCode.NO_ERROR, "");
        } else {
            requestUserInfoDirectly(context, callback);
        }
    }


    /**
     * 设置免登结果<br>
     * 该方法是给 {@link #requestSharedLogin(Context, OnSharedLoginCallback)} 方法在登录时使用，第三方不需要调用
     */
    public static void setSharedLoginResult(Context context, StudyStationAccount account, int errorCode, String message) {
        // Saves the provider's current token only for a successful, valid result, so
        // isSharedLoginInvalid stays false until that token changes. Any failure clears the token,
        // so the next request with a provider token launches LoginActivity again.
        if (errorCode == ErrorCode.NO_ERROR && account != null && account.isValid()) {
            PreferenceUtil.setEncryptedToken(context, getEncryptedToken(context));
        } else {
            PreferenceUtil.setEncryptedToken(context, "");
        }
        if (loginCallback != null) {
            loginCallback.onSharedLogin(account, errorCode, message);
        }
        // Cleared after delivery so the same callback is not called a second time.
        loginCallback = null;
    }

    /**
     * 登出免登授权，后续再次获取免登信息，都会再拉起授权页面
     */
    public static void logoutSharedAccount(Context context) {
        // An empty saved token differs from any non-empty provider token, so the next
        // requestSharedLogin opens LoginActivity.
        PreferenceUtil.setEncryptedToken(context, "");
    }

    /**
     * 学习桌免登授权是否已失效<br>
     * 用户手动登出、默认学习桌账号变化将导致失效
     *
     * @return true为授权已失效，false为授权未失效
     */
    public static Boolean isSharedLoginInvalid(Context context) {
        // Two empty tokens are equal, so no token on either side counts as valid.
        return !getEncryptedToken(context).equals(PreferenceUtil.getEncryptedToken(context));
    }

    private static String getEncryptedToken(Context context) {
        StudyStationSharedLoginOptions options = getOptions();
        String token = Utils.getStringFromContentProvider(context, URI_USER_ENCRYPTED_TOKEN, "token", new String[]{options.getAppId(), options.getSecretKey()});
        return token == null ? "" : token;
    }

    /**
     * On first use no base info is stored, so the current value is saved and a change is reported,
     * which forces one fresh request; after that PreferenceUtil.isBaseUserInfoChanged does the
     * comparison.
     */
    private static boolean isEncryptedBaseInfoChanged(Context context) {
        String lastEncryptedBaseInfo = PreferenceUtil.getEncryptedBaseUserInfo(context);
        if (lastEncryptedBaseInfo.isEmpty()) {
            PreferenceUtil.setEncryptedBaseUserInfo(context, Utils.getEncryptedBaseInfo(context));
            return true;
        }
        return PreferenceUtil.isBaseUserInfoChanged(context, Utils.getEncryptedBaseInfo(context));
    }

    private static void requestUserInfoDirectly(Context context, OnSharedLoginCallback callback) {
        new SharedLoginAuthTask(new HttpTask.Callback() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onFinished(int errorCode, String result) {
                // A successful response that decodes to an invalid account is reported as
                // UNKNOWN_ERROR with the raw response as the message; only valid accounts are
                // cached.
                if (errorCode == ErrorCode.NO_ERROR && result != null) {
                    StudyStationAccount account = StudyStationAccount.decodeFromJson(result);
                    if (account.isValid()) {
                        PreferenceUtil.setAccountInfo(context, account);
                        callback.onSharedLogin(account, ErrorCode.NO_ERROR, "");
                    } else {
                        callback.onSharedLogin(null, ErrorCode.UNKNOWN_ERROR, result);
                    }
                } else {
                    // Other failures pass the task's code and result through unchanged.
                    callback.onSharedLogin(null, errorCode, result);
                }
            }
        }).requestAuth(context);
    }

    /**
     * 添加授权失效监听者，在没有被移除之前会始终监听
     *
     * @param context  context
     * @param listener 监听者
     */
    public static void addOnSharedLoginInvalidListener(Context context, OnSharedLoginInvalidListener listener) {
        onSharedLoginInvalidListeners.add(listener);
        // The observer is created only when the list grows from empty to one entry; the list keeps
        // duplicates, so adding a listener twice needs two removals.
        if (onSharedLoginInvalidListeners.size() == 1) {
            encryptedTokenObserver = new EncryptedTokenObserver(context, new Handler());
            // notifyForDescendants is true, so changes under the token URI also trigger onChange.
            context.getContentResolver().registerContentObserver(Uri.parse(URI_USER_ENCRYPTED_TOKEN), true, encryptedTokenObserver);
        }
    }

    /**
     * 移除授权失效监听者
     *
     * @param context  context
     * @param listener 监听者
     */
    public static void removeOnSharedLoginInvalidListener(Context context, OnSharedLoginInvalidListener listener) {
        onSharedLoginInvalidListeners.remove(listener);
        // The observer is unregistered only once the list is empty; removing a listener that was
        // never added leaves it registered while others remain.
        if (onSharedLoginInvalidListeners.size() == 0 && encryptedTokenObserver != null) {
            context.getContentResolver().unregisterContentObserver(encryptedTokenObserver);
            encryptedTokenObserver = null;
        }
    }

    public static class EncryptedTokenObserver extends ContentObserver {
        private final Context applicationContext;

        public EncryptedTokenObserver(Context context, Handler handler) {
            super(handler);
            // Keeps the application context, so the observer does not hold an Activity for as long
            // as it stays registered.
            this.applicationContext = context.getApplicationContext();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Queried without the app id and secret key. Only a null or empty token counts as
            // sign-out; any other change leaves the saved token and the listeners untouched.
            String token = Utils.getStringFromContentProvider(applicationContext, URI_USER_ENCRYPTED_TOKEN, "token");
            if (token == null || token.isEmpty()) {
                // Clearing the saved token first means isSharedLoginInvalid reports true once a
                // token reappears, which sends the next request through LoginActivity.
                PreferenceUtil.setEncryptedToken(applicationContext, "");
                // Iterates a copy, so a listener may remove itself here.
                for (OnSharedLoginInvalidListener listener : new ArrayList<>(onSharedLoginInvalidListeners)) {
                    listener.onSharedLoginInvalid();
                }
            }
        }
    }

    public static StudyStationSharedLoginOptions getOptions() {
        return options;
    }

    public static String getOptionsString() {
        // Returns an empty string before init instead of dereferencing null options.
        return options == null ? "" : options.toString();
    }
}
