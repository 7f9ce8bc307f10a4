package com.zenvetro.sdk.net;

/**
 * Result of an SDK call (login, share) handed back to the game.
 */
public interface CallBackListener {

    void onSuccess(String result);

    void onCancel();

    void onError(String result);
}
