/** Stand-in for Google sign-in (not reachable here): the sign-in screen is an intent started for result; the account comes back as extras "id" and "token". */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

public class GoogleSignIn {

    public static Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public static void signOut() {
        Log.d("GoogleSignIn", "signOut");
    }
}
