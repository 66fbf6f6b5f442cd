package com.renvivex.studystation.library.sharedlogin.model;

/**
 * What HttpTask got: the status code (1 for a local failure), an error message and the body.
 */
public class ResponseModel {
    /**
     * All three are final, so a model never changes after it is built.
     */
    private final int code;
    private final String errorMessage;
    private final String response;

    public ResponseModel(int code, String errorMessage, String response) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getResponse() {
        return response;
    }
}
