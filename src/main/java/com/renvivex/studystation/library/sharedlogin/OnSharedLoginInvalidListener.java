/*
 * Notified by EncryptedTokenObserver when the provider token becomes null or empty.
 */
package com.renvivex.studystation.library.sharedlogin;

public interface OnSharedLoginInvalidListener {
    void onSharedLoginInvalid();
}
