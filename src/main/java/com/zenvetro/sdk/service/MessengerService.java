/*
 * Shares a title, text and link through an ACTION_SEND intent limited to the Messenger package,
 * and maps the result the activity forwards back to the caller's listener. It needs either an
 * activity from init or Constant.act to be set. Each share replaces the listener of the one before
 * it.
 */
package com.zenvetro.sdk.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.CallBackListener;

/**
 * Facebook Messenger 分享
 */
public class MessengerService {

    /**
     * Differs from the request codes in Constant.
     */
    private static final int REQUEST_SHARE = 4001;

    private static MessengerService instance;
    private Activity activity;
    private CallBackListener listener;

    private MessengerService() {
    }

    public static MessengerService getInstance() {
        if (null == instance) {
            instance = new MessengerService();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void messengerShare(String title, String text, Uri link) {
        messengerShare(title, text, link, null);
    }

    /**
     * Sends title, text and link to Messenger; the result comes back through onActivityResult.
     */
    public void messengerShare(String title, String text, Uri link, CallBackListener listener) {
        // Stored before the install check, so even a share that cannot start replaces the earlier
        // listener.
        this.listener = listener;
        Activity act = activity != null ? activity : Constant.act;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.orca");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The link follows the text after one space, so "Join me" and link L give "Join me L".
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + link);
        // Null when no installed activity in that package accepts text/plain ACTION_SEND. The
        // error then goes to the new listener and nothing is started.
        if (intent.resolveActivity(act.getPackageManager()) == null) {
            if (listener != null) listener.onError("Messenger is not installed");
            return;
        }
        act.startActivityForResult(intent, REQUEST_SHARE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other codes, or a share made without a listener, are dropped.
        if (requestCode != REQUEST_SHARE || listener == null) {
            return;
        }
        // Any other code, including RESULT_CANCELED, counts as a cancel.
        if (resultCode == Activity.RESULT_OK) {
            listener.onSuccess("ok");
        } else {
            listener.onCancel();
        }
    }
}
