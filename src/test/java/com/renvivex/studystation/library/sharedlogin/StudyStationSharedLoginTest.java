/*
 * Tests StudyStationSharedLogin from the host app's side. LauncherProvider stands for the
 * launcher: install says whether the device is supported, and updates to TOKEN_URI set or clear
 * the token and user info. A request either answers at once with an error code or a cached
 * account, or opens LoginActivity for consent, asks StandInServer for the account, and reports it
 * to the callback on the main looper. Before each test the library's static preference cache and
 * listener list are reset and the library is set up again. After each test the static token
 * observer is cleared.
 */
package com.renvivex.studystation.library.sharedlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.prisazo.AI.mengbaoqiyuji.MainUnityActivity;
import com.renvivex.studystation.library.sharedlogin.common.PreferenceUtil;
import com.renvivex.studystation.library.sharedlogin.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.LauncherProvider;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StudyStationSharedLoginTest {
    private static final String APP_ID = "app-1";
    private static final String SECRET_KEY = "secret-1";

    /**
     * Each callback call is appended as {account, errorCode, message}, so tests can check both the
     * count and the order of replies.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final OnSharedLoginCallback callback = (account, errorCode, message) ->
            results.add(new Object[]{account, errorCode, message});
    private Activity app;

    @Before
    public void initLibrary() {
        // The library keeps its state in statics; each test starts from a new device.
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "preference", null);
        ReflectionHelpers.<List<?>>getStaticField(StudyStationSharedLogin.class, "onSharedLoginInvalidListeners").clear();
        StudyStationSharedLogin.init(true, options -> {
            options.setAppId(APP_ID);
            options.setSecretKey(SECRET_KEY);
        });
        app = Robolectric.buildActivity(MainUnityActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(StudyStationSharedLogin.class, "encryptedTokenObserver", null);
    }

    /**
     * Writes one launcher column. A null value clears it, which is how the listener test removes
     * the token.
     */
    private void setLauncher(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        app.getContentResolver().update(LauncherProvider.TOKEN_URI, values, null, null);
    }

    /**
     * Fails unless the next activity started from app is LoginActivity. It is then built from that
     * same intent, so its extras reach it.
     */
    private LoginActivity openedLoginActivity() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
    }

    @Test
    public void agreedLoginReturnsTheServersAccountAndThenTheCachedOne() throws Exception {
        // Nothing is cached yet: an empty account.
        assertFalse(PreferenceUtil.getAccountInfo(app).isValid());
        LauncherProvider.install(app, true);
        setLauncher("token", "token-1");
        setLauncher("user_info_json", "{\"grade\": 3}");
        try (StandInServer server = new StandInServer(APP_ID, SECRET_KEY)) {
            server.addUser("token-1", "xiaoming", "13800000000");

            StudyStationSharedLogin.requestSharedLogin(app, callback);
            LoginActivity login = openedLoginActivity();
            login.findViewById(R.id.textViewAgree).performClick();
            // After agreeing, the loading layout shows while the server call runs off the main
            // thread.
            assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLoading).getVisibility());
            // Polls up to 1000 times at 10 ms, about 10 seconds, and idles the main looper each
            // time so the posted callback can run. It stops at the first result.
            for (int i = 0; i < 1000 && results.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(1, results.size());
            StudyStationAccount account = (StudyStationAccount) results.get(0)[0];
            assertEquals(ErrorCode.NO_ERROR, results.get(0)[1]);
            assertEquals("xiaoming", account.getNickname());
            assertEquals("13800000000", account.getPhone());
            assertTrue(login.isFinishing());

            // The second request is answered from the cache before it returns, without idling:
            // results grows to 2 at once and the server still has only one request.
            StudyStationSharedLogin.requestSharedLogin(app, callback);
            assertEquals(2, results.size());
            assertEquals("13800000000", ((StudyStationAccount) results.get(1)[0]).getPhone());
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void unsupportedDeviceMissingAccountAndDeclinedConsentGiveTheirCodes() {
        // First request: provider installed as unsupported, expected DEVICE_NOT_SUPPORTED. Second:
        // supported but no token, NO_LOGGED_ACCOUNT. Third: token set, the consent screen opens
        // and is declined, USER_DECLINED.
        LauncherProvider.install(app, false);
        StudyStationSharedLogin.requestSharedLogin(app, callback);
        LauncherProvider.install(app, true);
        StudyStationSharedLogin.requestSharedLogin(app, callback);
        setLauncher("token", "token-1");
        StudyStationSharedLogin.requestSharedLogin(app, callback);
        LoginActivity login = openedLoginActivity();
        login.findViewById(R.id.textViewDisagree).performClick();

        assertEquals(3, results.size());
        assertEquals(ErrorCode.DEVICE_NOT_SUPPORTED, results.get(0)[1]);
        assertEquals(ErrorCode.NO_LOGGED_ACCOUNT, results.get(1)[1]);
        assertEquals(ErrorCode.USER_DECLINED, results.get(2)[1]);
        // A declined consent returns no account.
        assertNull(results.get(2)[0]);
        assertTrue(login.isFinishing());
        // After the decline the library reports shared login as invalid for this app.
        assertTrue(StudyStationSharedLogin.isSharedLoginInvalid(app));
    }

    @Test
    public void invalidListenersHearOfTheTokenBeingCleared() {
        LauncherProvider.install(app, true);
        setLauncher("token", "token-1");
        // A one-element array lets the lambda count calls.
        int[] calls = new int[1];
        OnSharedLoginInvalidListener listener = () -> calls[0]++;
        // A listener may leave while it is told.
        OnSharedLoginInvalidListener[] once = new OnSharedLoginInvalidListener[1];
        // This listener removes itself while being notified, so notification must cope with the
        // list changing as it is walked.
        once[0] = () -> StudyStationSharedLogin.removeOnSharedLoginInvalidListener(app, once[0]);
        StudyStationSharedLogin.addOnSharedLoginInvalidListener(app, once[0]);
        StudyStationSharedLogin.addOnSharedLoginInvalidListener(app, listener);

        // Changing the token to another value does not notify. Only clearing it does, which brings
        // the count to 1.
        setLauncher("token", "token-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls[0]);
        setLauncher("token", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);

        // The listener is removed and the token cleared again, and the count stays at 1.
        StudyStationSharedLogin.removeOnSharedLoginInvalidListener(app, listener);
        setLauncher("token", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
    }
}
