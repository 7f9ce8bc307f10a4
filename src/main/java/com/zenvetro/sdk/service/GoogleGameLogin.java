/*
 * Opens the Google sign-in screen with a request code chosen by the caller. When the activity
 * forwards that code's result, it is passed to FBLogin.accountLogin with the Google login URL,
 * which turns it into a game login, a cancel or an error.
 */
package com.zenvetro.sdk.service;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.net.ApiUrl;

/**
 * Google 登录：登录页面的结果交给 FBLogin 换取游戏登录
 */
public class GoogleGameLogin {

    private static GoogleGameLogin instance;
    /**
     * Stays -1 until startSignInIntent runs. Once set, it keeps unrelated results forwarded by the
     * activity from reaching FBLogin.
     */
    private int requestCode = -1;

    private GoogleGameLogin() {
    }

    public static GoogleGameLogin getInstance() {
        if (null == instance) {
            instance = new GoogleGameLogin();
        }
        return instance;
    }

    public void startSignInIntent(Activity activity, int requestCode) {
        this.requestCode = requestCode;
        activity.startActivityForResult(GoogleSignIn.getSignInIntent(), requestCode);
    }

    /**
     * Only the result of the request started here is handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            FBLogin.getInstance().accountLogin(ApiUrl.GetGO_URL, resultCode, data);
        }
    }
}
