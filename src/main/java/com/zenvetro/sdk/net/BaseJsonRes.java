/*
 * Adapts OkHttpUtils string callbacks to two outcomes: subclasses implement onMySuccess and
 * onMyFailure and receive the response text. A body whose status reads "200" goes to success; any
 * other status, a body that is not JSON or lacks status, or a request error goes to failure. The
 * other overrides only defer to StringCallback.
 */
package com.zenvetro.sdk.net;

import android.util.Log;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonRes extends StringCallback {
    private static final String TAG = "SDK***" + BaseJsonRes.class.getSimpleName();

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
    }

    @Override
    public void inProgress(float progress, long total, int id) {
        super.inProgress(progress, total, id);
    }

    @Override
    public boolean validateReponse(Response response, int id) {
        return super.validateReponse(response, id);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.e(TAG, "onError: ", e);
        // A request error has no body to forward, so subclasses get the fixed text {"status":400}
        // instead.
        onMyFailure("{\"status\":400}");
    }

    @Override
    public void onResponse(String response, int id) {
        try {
            Log.i(TAG, "请求返回: " + response);
            JSONObject object = new JSONObject(response);
            // getString throws when status is missing, sending the response to the catch; on
            // Android it coerces a numeric 200 to "200".
            String msg_status = object.getString("status");
            if (msg_status != null) {
                if (msg_status.equals("200")) {
                    onMySuccess(response);
                } else {
                    onMyFailure(response);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "onMyFailure", e);
            // The raw, possibly non-JSON text is forwarded, so onMyFailure must cope with bodies
            // it cannot parse.
            onMyFailure(response);
        }
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return super.parseNetworkResponse(response, id);
    }

    public abstract void onMySuccess(String msg);

    public abstract void onMyFailure(String msg);

}
