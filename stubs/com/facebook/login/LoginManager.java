/** Stand-in for Facebook Login (not reachable here): the sign-in screen is an intent started for result; the account comes back as extras "id" and "token". */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class LoginManager {

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logIn(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent("com.facebook.login.SIGN_IN"), requestCode);
    }

    public void logOut() {
        Log.d("LoginManager", "logOut");
    }
}
