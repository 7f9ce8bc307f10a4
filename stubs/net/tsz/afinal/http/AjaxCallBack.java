/**
 * Replacement for afinal's HTTP callback (not served here): empty methods meant for overriding,
 * called by FinalHttp on the main thread.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
