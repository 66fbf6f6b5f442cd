/*
 * Turns an HTTP response into a typed result: the constructor copies the status, phrase and
 * headers, decodes the body to a string, and then fills each field declared on the concrete
 * subclass by reflection. The field list comes from declaredFields, which caches it on the
 * instance after the first call, and every write goes through setValueToField. Because this runs
 * inside the superclass constructor, any initializer on a subclass field runs afterwards and
 * replaces the value set here.
 */
package com.renvivex.open.sdk;

import com.alibaba.fastjson.JSON;
import com.renvivex.open.sdk.util.CodecUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

public abstract class OpenApiResult {
    private String reqId;
    private String message;
    private Integer statusCode;
    private String phrase;
    private Map<String, String> headers;
    private String body;

    private Field[] declaredFields;

    public OpenApiResult(HttpResponse httpResponse) {
        this.statusCode = httpResponse.getStatusCode();
        this.phrase = httpResponse.getPhrase();
        // The request id and the message come from fixed response header names, so a header
        // missing from the map leaves them null.
        this.reqId = httpResponse.getHeaders().get("x-sw-req-id");
        this.message = httpResponse.getHeaders().get("x-sw-message");
        this.headers = httpResponse.getHeaders();
        this.body = CodecUtils.byte2string(httpResponse.getBodyBuffer());

        // Each field is filled in one of three ways: a Header field gets that header's value, a
        // ResponseArray field gets the body as a JSON array, and any other field gets the whole
        // body parsed by fastjson into its declared type.
        for (Field field : this.declaredFields()) {
            ParameterPosition.Header header = field.getAnnotation(ParameterPosition.Header.class);
            if (header != null) {
                String headerName = header.value();
                setValueToField(field, headers.get(headerName));
                continue;
            }

            // response array..
            ParameterPosition.ResponseArray array = field.getAnnotation(ParameterPosition.ResponseArray.class);
            if (array != null) {
                // Only a field declared as a collection takes the parsed array; others keep their
                // default value.
                if (Collection.class.isAssignableFrom(field.getType())) {
                    // The element class tells the parser what each array item becomes; for
                    // example, a List field with element Foo receives a list of Foo objects.
                    Class<?> element = array.element();
                    setValueToField(field, CodecUtils.parseJsonArray(body, element));
                }
                continue;
            }

            // field to object
            setValueToField(field, JSON.parseObject(body, field.getType()));
        }
    }

    /**
     * getClass() is the runtime subclass, so this returns only that class's own declared fields
     * and never the fields of this base class.
     */
    protected Field[] declaredFields() {
        if (declaredFields != null) {
            return declaredFields;
        }

        this.declaredFields = getClass().getDeclaredFields();
        return this.declaredFields;
    }

    /**
     * setAccessible lets private subclass fields be written; an IllegalAccessException is
     * swallowed, and the field keeps its old value.
     */
    private void setValueToField(Field field, Object value) {
        field.setAccessible(true);
        try {
            field.set(this, value);
        } catch (IllegalAccessException ignore) {
        }
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    @Override
    public String toString() {
        return this.getClass() +
                "{reqId='" + reqId + '\'' +
                ", message='" + message + '\'' +
                ", statusCode=" + statusCode +
                ", phrase='" + phrase + '\'' +
                ", headers=" + headers +
                "\r\n, body='" + body + '\'' +
                '}';
    }
}
