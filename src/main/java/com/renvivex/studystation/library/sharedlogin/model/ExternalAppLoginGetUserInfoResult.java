package com.renvivex.studystation.library.sharedlogin.model;

import com.renvivex.open.sdk.HttpResponse;
import com.renvivex.open.sdk.OpenApiResult;

/**
 * The account JSON stays in the body, which StudyStationAccount.decodeFromJson reads.
 */
public class ExternalAppLoginGetUserInfoResult extends OpenApiResult {
    /**
     * Adds nothing to OpenApiResult; the account is read from the body later.
     */
    public ExternalAppLoginGetUserInfoResult(HttpResponse httpResponse) {
        super(httpResponse);
    }
}
