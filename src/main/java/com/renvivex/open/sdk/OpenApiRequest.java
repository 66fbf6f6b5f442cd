/*
 * An HttpRequest whose headers, queries, path variables and body all come from an OpenApiParam,
 * the bizModel. setBizModel must be called first, or almost every map or body access throws
 * UnsupportedOperationException. Subclasses supply the param and result classes.
 * DefaultRenvivexClient uses the result class to build the response. Server URL, method, path and
 * timeouts are kept here.
 */
package com.renvivex.open.sdk;

import com.renvivex.open.sdk.util.CodecUtils;

import java.util.Map;

public abstract class OpenApiRequest<P extends OpenApiParam, R extends OpenApiResult> implements HttpRequest {
    private String serverUrl;
    private P bizModel;
    private String httpMethod;
    /**
     * Default timeouts are 3000 and 15000. Whoever sends the request reads them through the
     * getters.
     */
    private int connectTimeout = 3000;
    private int readTimeout = 15000;
    private String path;

    public abstract Class<P> getDomainClass();

    public abstract Class<R> getResponseClass();

    /**
     * Content type is fixed, so setting it throws.
     */
    public void setContentType(String contentType) {
        throw new UnsupportedOperationException();
    }

    public void setBizModel(P bizModel) {
        this.bizModel = bizModel;
    }

    public P getBizModel() {
        if (bizModel == null) {
            throw new UnsupportedOperationException("请先调用 setBizModel 设置业务参数对象");
        }
        return bizModel;
    }

    @Override
    public String getHttpMethod() {
        return httpMethod;
    }

    @Override
    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The body always comes from the bizModel, so setting it directly throws.
     */
    public void setBody(byte[] body) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addHeader(String headerName, String headerValue) {
        // Writes into the bizModel's cached map, so the header stays on that param object after
        // the call.
        getBizModel().getHeaders().put(headerName, headerValue);
    }

    @Override
    public void addPathVariable(String pathVariableName, String pathVariableValue) {
        getBizModel().getPathVariables().put(pathVariableName, pathVariableValue);
    }

    @Override
    public void addQuery(String queryName, String queryValue) {
        getBizModel().getQueries().put(queryName, queryValue);
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    @Override
    public byte[] getBody() {
        P bizModel = getBizModel();
        // A null or empty body gives a zero-length array, which is the check the client uses to
        // skip the content-MD5 header.
        if (bizModel.getBody() != null && !bizModel.getBody().equals("")) {
            return CodecUtils.string2byte(bizModel.getBody());
        }
        return new byte[0];
    }

    /**
     * Builds "?" plus name=value pairs joined by "&". Values are URL-encoded and names are not.
     * The order follows the map. For example, {page:"1"} gives "?page=1", and an empty map gives
     * "".
     */
    public String getQueryString() {
        Map<String, String> queries = getQueries();
        if (queries == null || queries.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("?");
        for (Map.Entry<String, String> entry : queries.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(CodecUtils.urlEncode(entry.getValue()));
            sb.append("&");
        }
        // Drops the trailing "&" left by the loop.
        return sb.toString().substring(0, sb.length() - 1);
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public Map<String, String> getQueries() {
        return getBizModel().getQueries();
    }

    @Override
    public Map<String, String> getHeaders() {
        return getBizModel().getHeaders();
    }

    @Override
    public Map<String, String> getPathVariables() {
        return getBizModel().getPathVariables();
    }

    @Override
    public String toString() {
        return "OpenApiRequest{" +
                "serverUrl='" + serverUrl + '\'' +
                ", bizModel=" + bizModel +
                ", httpMethod='" + httpMethod + '\'' +
                ", connectTimeout=" + connectTimeout +
                ", readTimeout=" + readTimeout +
                ", path='" + path + '\'' +
                '}';
    }
}
