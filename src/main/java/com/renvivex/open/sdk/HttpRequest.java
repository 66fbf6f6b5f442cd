package com.renvivex.open.sdk;

import java.util.Map;

/**
 * Describes one HTTP call for the client and WebUtils: server URL, path, method, body and content
 * type, timeouts, and the query, header and path-variable maps. It exposes the maps directly, and
 * DefaultRenvivexClient signs the request from those maps.
 */
public interface HttpRequest {
    String getServerUrl();

    void setServerUrl(String serverUrl);

    String getPath();

    void setPath(String path);

    /**
     * In OpenApiRequest this is empty or "?" followed by name=value pairs.
     */
    String getQueryString();

    String getHttpMethod();

    void setHttpMethod(String httpMethod);

    byte[] getBody();

    void setBody(byte[] body);

    void setContentType(String contentType);

    String getContentType();

    void addHeader(String headerName, String headerValue);

    void addPathVariable(String pathVariableName, String pathVariableValue);

    void addQuery(String queryName, String queryValue);

    int getConnectTimeout();

    void setConnectTimeout(int connectTimeout);

    int getReadTimeout();

    void setReadTimeout(int readTimeout);

    Map<String, String> getQueries();

    Map<String, String> getHeaders();

    Map<String, String> getPathVariables();
}
