/*
 * Receives one login outcome: an account, an ErrorCode value and a message.
 */
package com.renvivex.studystation.library.sharedlogin;

public interface OnSharedLoginCallback {
    void onSharedLogin(StudyStationAccount account, int errorCode, String message);
}
