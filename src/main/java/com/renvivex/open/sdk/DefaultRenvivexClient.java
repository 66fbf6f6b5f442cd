/*
 * invoke runs in a fixed order. setParam resolves the path and writes the x-sw- headers and
 * signature into the request. execute sends it through WebUtils. errorDetect rejects any non-200
 * reply. The result class is then built from the response by reflection. All added headers go into
 * the request's parameter object, so they are part of what later calls read.
 */
package com.renvivex.open.sdk;

import com.renvivex.open.sdk.auth.Account;
import org.springframework.util.AntPathMatcher;
import com.renvivex.open.sdk.util.RenvivexStringUtils;
import com.renvivex.open.sdk.util.SignUtils;
import com.renvivex.open.sdk.util.WebUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs and sends OpenApiRequests. Any status other than 200 becomes a RenvivexApiException.
 */
public class DefaultRenvivexClient implements RenvivexClient {

    /**
     * Shared by all clients. It is used only to list the placeholders of a path template.
     */
    private static AntPathMatcher PATH_MATCHER = new AntPathMatcher();

    private Account account;

    public DefaultRenvivexClient(Account account) {
        this.account = account;
    }

    @Override
    public <R extends OpenApiResult, P extends OpenApiParam> R invoke(OpenApiRequest<P, R> r) {
        setParam(r);
        HttpResponse response = execute(r);
        errorDetect(response);
        try {
            // The result class needs a public constructor taking HttpResponse. Reflection failures
            // become RenvivexApiException, with code 400 for the two named cases.
            return r.getResponseClass().getConstructor(HttpResponse.class).newInstance(response);
        } catch (IllegalAccessException e) {
            throw new RenvivexApiException(400, "构造函数" + r.getResponseClass() + "(com.renvivex.open.sdk.HttpResponse) 不是共有的");
        } catch (NoSuchMethodException e) {
            throw new RenvivexApiException(400, "没有找到共有构造函数" + r.getResponseClass() + "(com.renvivex.open.sdk.HttpResponse)");
        } catch (Exception e) {
            throw new RenvivexApiException(e);
        }
    }

    /**
     * Uses the x-sw-message header as the error text and falls back to the status phrase when it
     * is empty.
     */
    private void errorDetect(HttpResponse r) {
        if (r.getStatusCode() != HttpURLConnection.HTTP_OK) {
            String message = r.getHeaders().get("x-sw-message");
            String errorMessage = RenvivexStringUtils.isEmpty(message) ? r.getPhrase() : message;
            throw new RenvivexApiException(r.getStatusCode(), errorMessage);
        }
    }

    private <R extends OpenApiResult, P extends OpenApiParam> void setParam(OpenApiRequest<P, R> r) {
        String path = pattern2path(r.getPathVariables(), r.getPath());
        // Taken before any x-sw- header is added. It keeps only caller headers that lack the x-sw-
        // prefix and have a non-null value. For example, {Accept:json, x-sw-foo:1} gives the name
        // Accept.
        Map<String, String> signHeaders = extraHeaders(r.getHeaders());
        r.addHeader("x-sw-app-id", account.getAppId());
        r.addHeader("x-sw-req-path", path);
        r.addHeader("x-sw-version", "2");
        r.addHeader("x-sw-timestamp", String.valueOf(System.currentTimeMillis()));
        r.addHeader("x-sw-sign-headers", RenvivexStringUtils.setJoin(signHeaders.keySet(), ","));
        r.addHeader("x-sw-sign-type", account.getSignType());
        // An empty body gets no content-MD5 header. Adding it before signing makes the signature
        // cover it.
        if (r.getBody().length != 0) {
            r.addHeader("x-sw-content-md5", md5(r.getBody()));
        }
        // Must come after every other header so they are all signed. sign() drops any earlier
        // x-sw-sign value before signing.
        r.addHeader("x-sw-sign", sign(r));
        // The path is swapped for the resolved one only after signing. x-sw-req-path already
        // carries the same value.
        r.setPath(path);
    }

    private String md5(byte[] body) {
        return SignUtils.getContentMD5(body);
    }

    private Map<String, String> extraHeaders(Map<String, String> headers) {
        Map<String, String> hs = new HashMap<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (!entry.getKey().startsWith("x-sw-") && entry.getValue() != null) {
                hs.put(entry.getKey(), entry.getValue());
            }
        }
        return hs;
    }

    private <R extends OpenApiResult, P extends OpenApiParam> String sign(OpenApiRequest<P, R> r) {
        // Queries and headers are signed as one map. A header with the same name as a query
        // overwrites it.
        Map<String, String> params = new HashMap<>(r.getQueries());
        params.putAll(r.getHeaders());
        params.remove("x-sw-sign");
        String sign = null;
        try {
            // If signing throws IOException, null is returned and the x-sw-sign header is set to
            // null.
            sign = SignUtils.signRequest(params, account.getAppSecret(), account.getSignType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sign;
    }

    @Override
    public HttpResponse execute(HttpRequest r) {
        try {
            return WebUtils.method(r);
        } catch (IOException e) {
            throw new RenvivexApiException(e);
        }
    }

    /**
     * Matching the template against itself maps each variable to its own placeholder text. For
     * example, "/users/{id}" gives id -> "{id}", which is then replaced by
     * pathVariables.get("id"), say 7, to give "/users/7". A placeholder with no entry makes
     * replace throw NullPointerException.
     */
    private String pattern2path(Map<String, String> pathVariables, String pattern) {
        if (pathVariables.isEmpty()) {
            return pattern;
        }
        Map<String, String> placeholders = PATH_MATCHER.extractUriTemplateVariables(pattern, pattern);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            pattern = pattern.replace(entry.getValue(), pathVariables.get(entry.getKey()));
        }
        return pattern;
    }
}
