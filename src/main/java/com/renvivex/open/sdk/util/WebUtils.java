/*
 * Sends one HTTP or HTTPS request described by an HttpRequest and gathers its status, headers and
 * body into an HttpResponse. method builds the URL and asks getConnection for a configured
 * connection. It then copies the headers and timeouts, writes any body, reads the reply and
 * releases the streams and the connection in a finally block. All HTTPS connections share one TLS
 * socket factory and one host verifier, created once in the static initializer.
 */
package com.renvivex.open.sdk.util;

import com.renvivex.open.sdk.HttpRequest;
import com.renvivex.open.sdk.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * Http connection utilities.
 */
public abstract class WebUtils {

    /**
     * Shared by every HTTPS connection; if TLS setup throws in the static block, ctx and
     * socketFactory stay null.
     */
    private static SSLContext ctx;
    private static SSLSocketFactory socketFactory;
    private static HostnameVerifier verifier;

    static {
        try {
            ctx = SSLContext.getInstance("TLS");
            // null trust managers: the platform's default certificate validation is used
            ctx.init(new KeyManager[0], null, new SecureRandom());
            // Client sessions are cached for 15 seconds, with at most 1000 kept, so repeat calls
            // to a host within that window can resume a session.
            ctx.getClientSessionContext().setSessionTimeout(15);
            ctx.getClientSessionContext().setSessionCacheSize(1000);
            socketFactory = ctx.getSocketFactory();
        } catch (Exception e) {
            //ignore
        }
        verifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                // A host is accepted only if its name contains "renvivex" and the platform's default
                // verifier also accepts it.
                return hostname.contains("renvivex")
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            }
        };
    }

    private WebUtils() {
    }

    public static HttpResponse method(HttpRequest request) throws IOException {
        HttpResponse response = new HttpResponse();
        OutputStream bodyOut = null;
        InputStream bodyIn = null;
        HttpURLConnection conn = null;
        ByteArrayOutputStream out = null;
        try {
            // The three parts are joined as they are, so any separators, such as a leading '?' on
            // the query string, must already be in them.
            URL url = new URL(request.getServerUrl() + request.getPath() + request.getQueryString());
            conn = getConnection(url, request.getHttpMethod(), request.getContentType());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                // Each header value is URL-encoded by CodecUtils before it is set, while the names
                // pass unchanged; these calls come after getConnection, so they replace its
                // defaults for the same name.
                conn.setRequestProperty(header.getKey(), CodecUtils.urlEncode(header.getValue()));
            }
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());

            // A body is sent only when present and non-empty; an empty array opens no output
            // stream.
            if (request.getBody() != null && request.getBody().length != 0) {
                bodyOut = conn.getOutputStream();
                bodyOut.write(request.getBody());
                bodyOut.flush();
            }

            response.setStatusCode(conn.getResponseCode());
            response.setPhrase(conn.getResponseMessage());
            response.setContentType(conn.getContentType());
            response.setHeaders(getResponseHeaders(conn));


            // getErrorStream is non-null only for a failed response that has a body, so it is
            // checked first. Otherwise the normal stream is read only for status 200, and any
            // other status, such as 201 or 204, leaves the body buffer unset.
            bodyIn = conn.getErrorStream();
            out = new ByteArrayOutputStream();
            byte data[] = null;
            if (bodyIn != null) {
                data = new byte[256 * 1024];
                int len = -1;
                // Reads in 256 KiB chunks until read returns -1 at end of stream, or 0.
                while ((len = bodyIn.read(data)) > 0) {
                    out.write(data, 0, len);
                }
                response.setBodyBuffer(out.toByteArray());
            } else {
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    bodyIn = conn.getInputStream();
                    data = new byte[256 * 1024];
                    int len = -1;
                    while ((len = bodyIn.read(data)) > 0) {
                        out.write(data, 0, len);
                    }
                    response.setBodyBuffer(out.toByteArray());
                }
            }

        } finally {
            // Runs on both success and failure; close skips streams that were never opened, such
            // as bodyOut when no body was sent.
            close(bodyOut);
            close(bodyIn);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Keeps only the first value of each header name. HttpURLConnection lists the status line
     * under a null key, which HashMap accepts, so the result may hold a null key.
     */
    private static Map<String, String> getResponseHeaders(HttpURLConnection conn) {
        Map<String, String> respHeaders = new HashMap<String, String>();
        String key = null;
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            key = header.getKey();
            List<String> value = header.getValue();
            if (value != null && !value.isEmpty()) respHeaders.put(key, value.get(0));
        }
        return respHeaders;
    }

    /**
     * Only the "https" protocol gets the shared socket factory and verifier; any other URL is
     * opened and cast to HttpURLConnection as it is.
     */
    private static HttpURLConnection getConnection(URL url, String method, String ctype) throws IOException {
        HttpURLConnection conn = null;
        if ("https".equals(url.getProtocol())) {
            HttpsURLConnection connHttps = (HttpsURLConnection) url.openConnection();
            connHttps.setSSLSocketFactory(socketFactory);
            connHttps.setHostnameVerifier(verifier);
            conn = connHttps;
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }

        conn.setRequestMethod(method);
        conn.setDoInput(true);
        // Output is enabled for every request so that method can write a body whatever the HTTP
        // method is.
        conn.setDoOutput(true);
        conn.setRequestProperty("Accept", "text/xml,text/javascript,text/html,application/json");
        conn.setRequestProperty("User-Agent", "x-sw-client- 2.0.1 - java");
        conn.setRequestProperty("Content-Type", ctype);
        return conn;
    }
}
