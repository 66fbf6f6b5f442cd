/*
 * Holds one user's profile as returned by the auth request and cached by PreferenceUtil.
 * decodeFromJson maps the response fields userName, avatar, encryptedPhone and infoExtAsString
 * onto this object, decrypting the phone with AES keyed from the global options. isValid then
 * decides whether a decoded or cached account may be handed to callers. Fields start as empty
 * strings so a fresh instance fails isValid.
 */
package com.renvivex.studystation.library.sharedlogin;

import android.util.Base64;

import com.renvivex.studystation.library.sharedlogin.common.AESHelper;
import com.renvivex.studystation.library.sharedlogin.common.Logger;
import com.renvivex.studystation.library.sharedlogin.common.Utils;

import org.json.JSONObject;

public class StudyStationAccount {
    private String nickname = "";
    private String avatar = "";
    private String phone = "";

    private String extraData = "";

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Valid when nickname and phone are both non-empty, or when extraData is non-empty whatever
     * the others hold; e.g. nickname "a", phone "" and extraData "x" is valid, but the same with
     * extraData "" is not.
     */
    public boolean isValid() {
        return !(this.nickname.isEmpty() || this.phone.isEmpty()) || !this.getExtraData().isEmpty();
    }

    /**
     * Any parse or decryption exception is logged and yields an all-empty account, which isValid
     * rejects, so this method never returns null.
     */
    public static StudyStationAccount decodeFromJson(String accountJson) {
        try {
            JSONObject result = new JSONObject(accountJson);
            StudyStationAccount account = new StudyStationAccount();
            account.setNickname(result.optString("userName", ""));
            account.setAvatar(result.optString("avatar", ""));
            account.setPhone(decryptPhone(result.optString("encryptedPhone", "")));
            account.setExtraData(result.optString("infoExtAsString", ""));
            return account;
        } catch (Exception e) {
            Logger.logE("getAccountInfo: " + e.getMessage());
        }
        return new StudyStationAccount();
    }

    @Override
    public String toString() {
        return "StudyStationAccount{" +
                "nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", phone='" + phone + '\'' +
                ", extraData='" + extraData + '\'' +
                '}';
    }

    /**
     * An empty input skips decryption and stays empty. Otherwise the key is the app id fitted to
     * 16 characters by Utils.toLength, and the IV is the Base64 of the secret key fitted the same
     * way, so both depend on init having stored options.
     */
    private static String decryptPhone(String encryptedPhone) {
        if (encryptedPhone.isEmpty()) {
            return "";
        }
        StudyStationSharedLoginOptions options = StudyStationSharedLogin.getOptions();
        String appId = options.getAppId();
        String secretKey = Base64.encodeToString(options.getSecretKey().getBytes(), Base64.NO_WRAP);
        String finalKey = Utils.toLength(appId, 16);
        String finalIv = Utils.toLength(secretKey, 16);
        return AESHelper.decrypt(Base64.decode(encryptedPhone.getBytes(), Base64.NO_WRAP), finalKey, finalIv);
    }

}
