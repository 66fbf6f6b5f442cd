// Stand-in for the servers this program talks to, which are not here: the vendor's open-API login
// server (openapi.renvivex.com) and the game's log server (log-server.example). One HTTPS server on
// 127.0.0.1:443, reached through the hosts file and trust store that the build makes; it records
// every request. The login server knows the users that a test or example adds: for a known app id
// and token it answers the account JSON (phone encrypted with the app's key), otherwise an error
// status with x-sw-message. The log server accepts every post.
package standin;

import android.util.Base64;

import com.renvivex.studystation.library.sharedlogin.common.AESHelper;
import com.renvivex.studystation.library.sharedlogin.common.Utils;
import com.renvivex.studystation.library.sharedlogin.model.ExternalAppLoginGetUserInfoRequest;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StandInServer extends okhttp3.mockwebserver.Dispatcher implements Closeable {
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private final String appId;
    private final String secretKey;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();

    public StandInServer(String appId, String secretKey) throws Exception {
        this.appId = appId;
        this.secretKey = secretKey;
        server.setDispatcher(this);
        server.useHttps(SSLContext.getDefault().getSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    public void addUser(String token, String userName, String phone) throws Exception {
        String key = Utils.toLength(appId, 16);
        String iv = Utils.toLength(Base64.encodeToString(secretKey.getBytes(), Base64.NO_WRAP), 16);
        users.put(token, new JSONObject()
                .put("userName", userName)
                .put("avatar", "https://openapi.renvivex.com/avatar/" + userName)
                .put("encryptedPhone", Base64.encodeToString(AESHelper.encrypt(phone, key, iv), Base64.NO_WRAP)));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        if (request.getPath().startsWith("/logServer/")) {
            return new MockResponse();
        }
        if (!ExternalAppLoginGetUserInfoRequest.PATH.equals(request.getPath())) {
            return error(404, "no such api");
        }
        if (!appId.equals(request.getHeader("x-sw-app-id"))) {
            return error(403, "unknown app");
        }
        try {
            String token = new JSONObject(request.getBody().clone().readUtf8())
                    .getJSONObject("externalLoginParamDto").optString("token");
            JSONObject user = users.get(token);
            return user == null ? error(401, "invalid token") : new MockResponse().setBody(user.toString());
        } catch (Exception e) {
            return error(400, "bad request");
        }
    }

    private static MockResponse error(int code, String message) {
        return new MockResponse().setResponseCode(code).addHeader("x-sw-message", message);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
