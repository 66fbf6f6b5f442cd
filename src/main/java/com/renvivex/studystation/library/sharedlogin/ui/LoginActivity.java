/*
 * Shows the shared-login consent screen and reports exactly one outcome through
 * setSharedLoginResult before finishing. Declining reports USER_DECLINED with no account. Agreeing
 * starts a SharedLoginAuthTask, which switches the screen to its loading view and later calls back
 * with an error code and a JSON result. Only a NO_ERROR result that decodes to a valid account is
 * cached and reported with that account; every other path finishes with a null account.
 */
package com.renvivex.studystation.library.sharedlogin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.studystation.library.sharedlogin.ErrorCode;
import com.renvivex.studystation.library.sharedlogin.R;
import com.renvivex.studystation.library.sharedlogin.SharedLoginAuthTask;
import com.renvivex.studystation.library.sharedlogin.StudyStationAccount;
import com.renvivex.studystation.library.sharedlogin.StudyStationSharedLogin;
import com.renvivex.studystation.library.sharedlogin.common.HttpTask;
import com.renvivex.studystation.library.sharedlogin.common.PreferenceUtil;
import com.renvivex.studystation.library.sharedlogin.common.Utils;

/**
 * Description：免登授权页，用户同意后向服务端换取账户信息
 **/
public class LoginActivity extends Activity {

    /**
     * The consent views and the loading view; onLoading swaps which one is visible.
     */
    private View layoutContainer;
    private View layoutLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharedlogin_activity_login);
        layoutContainer = findViewById(R.id.layoutContainer);
        layoutLoading = findViewById(R.id.layoutLoading);
        ((ImageView) findViewById(R.id.appIconView)).setImageDrawable(Utils.getAppIcon(this));
        ((TextView) findViewById(R.id.textViewName)).setText(
                getString(R.string.shared_login_permission_tips, Utils.getAppName(this)));
        // Agreeing starts the server request; the activity stays open until onFinished reports a
        // result.
        findViewById(R.id.textViewAgree).setOnClickListener(v -> agree());
        findViewById(R.id.textViewDisagree).setOnClickListener(v -> finishWith(null, ErrorCode.USER_DECLINED, "user declined"));
    }

    private void agree() {
        new SharedLoginAuthTask(new HttpTask.Callback() {
            @Override
            public void onLoading() {
                // The consent views are hidden while the request runs, so the buttons can't start
                // a second request.
                layoutContainer.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished(int errorCode, String result) {
                // Any error code or a missing result ends with no account; the code and the result
                // text are passed on as given.
                if (errorCode != ErrorCode.NO_ERROR || result == null) {
                    finishWith(null, errorCode, result);
                    return;
                }
                StudyStationAccount account = StudyStationAccount.decodeFromJson(result);
                // An account that decodes but isn't valid is reported as UNKNOWN_ERROR, with the
                // raw JSON as the message.
                if (!account.isValid()) {
                    finishWith(null, ErrorCode.UNKNOWN_ERROR, result);
                    return;
                }
                // Cached with the user's current base info, so the next request is answered
                // without the server.
                PreferenceUtil.setAccountInfo(LoginActivity.this, account);
                PreferenceUtil.setEncryptedBaseUserInfo(LoginActivity.this, Utils.getEncryptedBaseInfo(LoginActivity.this));
                // Success carries the account and an empty message.
                finishWith(account, ErrorCode.NO_ERROR, "");
            }
        }).requestAuth(this);
    }

    private void finishWith(StudyStationAccount account, int errorCode, String message) {
        // Every exit goes through here, so the result is set before the activity closes.
        StudyStationSharedLogin.setSharedLoginResult(this, account, errorCode, message);
        finish();
    }
}
