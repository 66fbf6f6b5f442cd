package com.renvivex.open.sdk;

/**
 * 顶层入口
 */
public interface RenvivexClient {
    /**
     * 最基础运行
     *
     * @param httpRequest httpRequest
     * @return httpResponse
     */
    HttpResponse execute(HttpRequest httpRequest);

    /**
     * offer high level invoke, automatic convert
     */
    <R extends OpenApiResult, P extends OpenApiParam> R invoke(OpenApiRequest<P, R> apiRequest);
}
