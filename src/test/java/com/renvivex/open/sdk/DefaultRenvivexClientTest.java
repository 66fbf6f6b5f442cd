/*
 * Tests DefaultRenvivexClient against StandInServer. invokeSignsTheRequestAndReturnsTheResult
 * sends a user-info request and checks the parsed reply. It then rebuilds the x-sw-sign header
 * from the recorded request, separately from the client, and compares the two. A second test maps
 * annotated parameter fields into queries and headers, and a JSON array body into a result list,
 * without any network. A third test expects an error status to come back as a RenvivexApiException
 * carrying the server's code and message.
 */
package com.renvivex.open.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renvivex.open.sdk.auth.Account;
import com.renvivex.studystation.library.sharedlogin.model.ExternalAppLoginGetUserInfoParam;
import com.renvivex.studystation.library.sharedlogin.model.ExternalAppLoginGetUserInfoRequest;
import com.renvivex.studystation.library.sharedlogin.model.ExternalAppLoginGetUserInfoResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.RecordedRequest;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultRenvivexClientTest {
    private static final String APP_ID = "app-1";
    private static final String SECRET = "secret-1";

    /**
     * Two fields map to query parameters and one to a header. Only page has a default (1), so a
     * fresh instance has one query and no headers.
     */
    public static class SearchParam extends OpenApiParam {
        @ParameterPosition.Query("grade")
        private Integer grade;
        @ParameterPosition.Query("page")
        private Integer page = 1;
        @ParameterPosition.Header("x-class")
        private String classId;
    }

    public static class NamesResult extends OpenApiResult {
        /**
         * The element type tells the result how to read each item of a top-level JSON array body
         * into this list.
         */
        @ParameterPosition.ResponseArray(element = String.class)
        private List<String> names;

        public NamesResult(HttpResponse httpResponse) {
            super(httpResponse);
        }
    }

    /**
     * The token and app id sit in an externalLoginParamDto inside the request body. The added
     * header begins with x-sw-, so it is one of the headers the signature covers.
     */
    private static ExternalAppLoginGetUserInfoRequest userInfoRequest(String token) {
        ExternalAppLoginGetUserInfoParam param = new ExternalAppLoginGetUserInfoParam();
        ExternalAppLoginGetUserInfoParam.RequestBody body = ExternalAppLoginGetUserInfoParam.RequestBody.builder().build();
        body.setExternalLoginParamDto(ExternalAppLoginGetUserInfoParam.ExternalLoginParamDto.builder()
                .token(token).appId(APP_ID).build());
        param.setRequestBody(body);
        ExternalAppLoginGetUserInfoRequest request = new ExternalAppLoginGetUserInfoRequest(param);
        request.addHeader("x-sw-apk-package", "com.example.app");
        return request;
    }

    @Test
    public void invokeSignsTheRequestAndReturnsTheResult() throws Exception {
        try (StandInServer server = new StandInServer(APP_ID, SECRET)) {
            // Only "token-1" is known to the server. The error test relies on this by asking with
            // another token.
            server.addUser("token-1", "xiaoming", "13800000000");

            ExternalAppLoginGetUserInfoResult result = new DefaultRenvivexClient(new Account(APP_ID, SECRET))
                    .invoke(userInfoRequest("token-1"));

            assertEquals(200, (int) result.getStatusCode());
            assertEquals("xiaoming", new JSONObject(result.getBody()).getString("userName"));
            RecordedRequest sent = server.requests.get(0);
            // The body is read once and the bytes are used twice, because reading an okio buffer
            // consumes it.
            byte[] body = sent.getBody().readByteArray();
            assertEquals("token-1", new JSONObject(new String(body, StandardCharsets.UTF_8))
                    .getJSONObject("externalLoginParamDto").getString("token"));
            // Header values travel URL-encoded. The signature is the HMAC-MD5, keyed by the secret, of
            // every signed header's name and value, sorted by name.
            Map<String, String> signed = new TreeMap<>();
            // Header values are URL-decoded before use. The sign header itself and empty values
            // are left out, and the TreeMap keeps the names sorted.
            for (String name : sent.getHeaders().names()) {
                String value = URLDecoder.decode(sent.getHeader(name), "UTF-8");
                if (name.startsWith("x-sw-") && !name.equals("x-sw-sign") && !value.isEmpty()) {
                    signed.put(name, value);
                }
            }
            assertEquals(ExternalAppLoginGetUserInfoRequest.PATH, signed.get("x-sw-req-path"));
            // The content hash is the Base64 of the MD5 of the raw body bytes, not of the decoded
            // JSON text.
            assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body)),
                    signed.get("x-sw-content-md5"));
            StringBuilder text = new StringBuilder();
            // Names and values are joined with no separator: headers x-sw-a = 1 and x-sw-b = 2
            // give "x-sw-a1x-sw-b2".
            signed.forEach((name, value) -> text.append(name).append(value));
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder expected = new StringBuilder();
            // Each byte becomes two uppercase hex digits, so the 16-byte HMAC-MD5 gives 32
            // characters.
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                expected.append(String.format("%02X", b));
            }
            // The raw header is compared without URL-decoding. This works because hex digits are
            // left unchanged by URL encoding.
            assertEquals(expected.toString(), sent.getHeader("x-sw-sign"));
        }
    }

    @Test
    public void annotatedFieldsMapToTheRequestAndFromTheResponse() {
        // Optional parameters left null are not sent.
        SearchParam param = new SearchParam();
        // grade and classId are null and so are absent. page is sent as the string "1".
        assertEquals(Map.of("page", "1"), param.getQueries());
        assertEquals(Map.of(), param.getHeaders());

        HttpResponse response = new HttpResponse();
        response.setStatusCode(200);
        response.setHeaders(new HashMap<>());
        response.setBodyBuffer("[\"xiaoming\", \"xiaohong\"]".getBytes(StandardCharsets.UTF_8));
        // The body is a bare JSON array, and its two strings come back in order.
        assertEquals(List.of("xiaoming", "xiaohong"), new NamesResult(response).names);
    }

    @Test
    public void errorStatusBecomesAnExceptionWithTheServersMessage() throws Exception {
        try (StandInServer server = new StandInServer(APP_ID, SECRET)) {
            // The server does not know "unknown", so invoke must throw. fail() is reached only if
            // it returns.
            new DefaultRenvivexClient(new Account(APP_ID, SECRET)).invoke(userInfoRequest("unknown"));
            fail();
        } catch (RenvivexApiException e) {
            assertEquals(401, e.getCode());
            assertEquals("invalid token", e.getMessage());
        }
    }
}
