/*
 * Plain holder for the shared-login settings: an app id, a secret key and a log tag, each set and
 * read through its own accessors with no validation.
 */
package com.renvivex.studystation.library.sharedlogin;

/**
 * The app id and secret key the app was given for shared login, and the log tag.
 */
public class StudyStationSharedLoginOptions {
    private String appId;
    private String secretKey;
    private String logTag;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getLogTag() {
        return logTag;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    @Override
    public String toString() {
        // Prints all three fields as they stand, each in single quotes; a null field prints as
        // null.
        return "StudyStationSharedLoginOptions{" +
                "appId='" + appId + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", logTag='" + logTag + '\'' +
                '}';
    }
}
