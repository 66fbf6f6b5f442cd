/*
 * Caches shared-login data in the private "shared_login" SharedPreferences file: an encrypted
 * token, a base user-info value, and the account serialized as Gson JSON. Each method first calls
 * checkPreferenceNull, which opens the preferences on first use and reuses them from then on.
 * isBaseUserInfoChanged both compares and stores, so it doubles as an update step.
 */
package com.renvivex.studystation.library.sharedlogin.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvivex.studystation.library.sharedlogin.StudyStationAccount;

/**
 * Description：共享登录数据缓存
 **/
@SuppressWarnings("unused")
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "shared_login";
    private static final String KEY_ENCRYPTED_TOKEN = "encrypted_token";
    private static final String KEY_ENCRYPTED_USER_INFO = "encrypted_user_info";
    private static final String KEY_ACCOUNT_INFO = "account_info";

    /**
     * Static and opened from the first caller's context only; the contexts passed in later calls
     * are not used to reopen it.
     */
    private static SharedPreferences preference;

    public static String getEncryptedToken(Context context) {
        checkPreferenceNull(context);
        return preference.getString(KEY_ENCRYPTED_TOKEN, "");
    }

    private static void checkPreferenceNull(Context context) {
        if (preference == null) {
            preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }

    public static void setEncryptedToken(Context context, String token) {
        checkPreferenceNull(context);
        // apply() updates the in-memory value at once and writes to disk asynchronously, so a get
        // right after sees the new token.
        preference.edit().putString(KEY_ENCRYPTED_TOKEN, token).apply();
    }

    public static void setEncryptedBaseUserInfo(Context context, String baseUserInfo) {
        checkPreferenceNull(context);
        preference.edit().putString(KEY_ENCRYPTED_USER_INFO, baseUserInfo).apply();
    }

    public static String getEncryptedBaseUserInfo(Context context) {
        checkPreferenceNull(context);
        return preference.getString(KEY_ENCRYPTED_USER_INFO, "");
    }

    /**
     * Returns true and stores the new value when it differs from the stored one. For example, with
     * "" stored, passing "abc" returns true and saves "abc"; passing "abc" again returns false.
     */
    public static boolean isBaseUserInfoChanged(Context context, String currentBaseUserInfo) {
        checkPreferenceNull(context);
        boolean isChanged;
        String lastBaseUserInfo = preference.getString(KEY_ENCRYPTED_USER_INFO, "");
        // currentBaseUserInfo must not be null; an empty stored default means any non-empty value
        // counts as changed.
        if (currentBaseUserInfo.equals(lastBaseUserInfo)) {
            isChanged = false;
        } else {
            setEncryptedBaseUserInfo(context, currentBaseUserInfo);
            isChanged = true;

        }
        return isChanged;
    }

    public static void setAccountInfo(Context context, StudyStationAccount account) {
        checkPreferenceNull(context);
        // The whole account is stored as one JSON string, replacing any previous value.
        preference.edit().putString(KEY_ACCOUNT_INFO, new Gson().toJson(account)).apply();
    }

    public static StudyStationAccount getAccountInfo(Context context) {
        checkPreferenceNull(context);
        // A null default distinguishes "never saved" from a saved value.
        String jsonString = preference.getString(KEY_ACCOUNT_INFO, null);
        // With nothing stored, a new account is returned.
        if (jsonString == null) {
            return new StudyStationAccount();
        }
        try {
            return new Gson().fromJson(jsonString, StudyStationAccount.class);
        } catch (Exception e) {
            Logger.logE("getAccountInfo: " + e.getMessage());
            return new StudyStationAccount();
        }
    }
}
