package com.renvivex.open.sdk;

import java.util.Map;

/**
 * One HTTP answer: status code and phrase, content type, the headers (first value of each) and the
 * body bytes, which stay null where no body was read.
 */
public class HttpResponse {
    private int statusCode;
    private String phrase;
    private String contentType;
    /**
     * Holds only the first value of each header, so later values of a repeated header are not
     * kept.
     */
    private Map<String, String> headers;
    /**
     * CodecUtils.byte2string turns a null body into "".
     */
    private byte[] bodyBuffer;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public byte[] getBodyBuffer() {
        return bodyBuffer;
    }

    public void setBodyBuffer(byte[] bodyBuffer) {
        this.bodyBuffer = bodyBuffer;
    }
}
