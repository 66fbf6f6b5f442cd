/*
 * Configures the user-info call. The constructor stores the parameter as the business model and
 * fixes the server, path and POST method. The two class getters tell the base request which type
 * it sends and which type it builds from the response.
 */
package com.renvivex.studystation.library.sharedlogin.model;

import com.renvivex.open.sdk.OpenApiRequest;

/**
 * POSTs the launcher's token to the open API and gets back the user's account.
 */
public class ExternalAppLoginGetUserInfoRequest extends OpenApiRequest<ExternalAppLoginGetUserInfoParam, ExternalAppLoginGetUserInfoResult> {
    public static final String SERVER_URL = "https://openapi.renvivex.com";
    public static final String PATH = "/studystation/v2/external-app-login/user-info";

    /**
     * The parameter's request body should already be set, since this constructor only stores the
     * parameter.
     */
    public ExternalAppLoginGetUserInfoRequest(ExternalAppLoginGetUserInfoParam param) {
        setBizModel(param);
        setServerUrl(SERVER_URL);
        setPath(PATH);
        setHttpMethod("POST");
    }

    @Override
    public Class<ExternalAppLoginGetUserInfoParam> getDomainClass() {
        return ExternalAppLoginGetUserInfoParam.class;
    }

    @Override
    public Class<ExternalAppLoginGetUserInfoResult> getResponseClass() {
        return ExternalAppLoginGetUserInfoResult.class;
    }
}
