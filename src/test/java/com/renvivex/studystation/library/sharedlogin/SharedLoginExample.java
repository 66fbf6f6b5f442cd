package com.renvivex.studystation.library.sharedlogin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;

import com.prisazo.AI.mengbaoqiyuji.MainUnityActivity;
import com.renvivex.studystation.library.sharedlogin.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LauncherProvider;
import standin.StandInServer;

/**
 * The README's shared-login example, run against the launcher and login-server stand-ins:
 * mvn -q test -Dtest=SharedLoginExample
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLoginExample {

    @Test
    public void logInWithTheLaunchersAccount() throws Exception {
        Activity activity = Robolectric.buildActivity(MainUnityActivity.class).setup().get();
        // The stand-ins: a launcher with a logged-in user, and the login server that knows the user.
        LauncherProvider.install(activity, true);
        ContentValues token = new ContentValues();
        token.put("token", "launcher-token");
        // Without a launcher token the request ends with NO_LOGGED_ACCOUNT instead of the consent
        // screen.
        activity.getContentResolver().update(LauncherProvider.TOKEN_URI, token, null, null);
        // The same app id and secret are given to init below.
        try (StandInServer server = new StandInServer("example-app-id", "example-secret")) {
            server.addUser("launcher-token", "xiaoming", "13800000000");

            // The library's use, as in the README.
            StudyStationSharedLogin.init(true, options -> {
                options.setAppId("example-app-id");
                options.setSecretKey("example-secret");
            });
            StudyStationSharedLogin.addOnSharedLoginInvalidListener(activity,
                    () -> System.out.println("shared login is no longer valid"));
            StudyStationSharedLogin.requestSharedLogin(activity, (account, errorCode, message) ->
                    System.out.println("shared login -> " + errorCode + " " + account + " " + message));

            // The user agrees on the consent screen.
            LoginActivity consent = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            consent.findViewById(R.id.textViewAgree).performClick();
            // Login finishes on another thread; sleeping and idling the main looper lets its
            // result post back until the consent screen closes.
            while (!consent.isFinishing()) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
