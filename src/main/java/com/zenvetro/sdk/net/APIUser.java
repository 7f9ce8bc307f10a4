/*
 * Builds signed form POST requests through OkHttpUtils and hands each reply to a BaseJsonRes
 * callback. All three send methods take the same path: mask the host in the logged URL, sort the
 * names to be signed, join them with their values into a name=value& string, append a secret key,
 * hash it with MD5 twice, then post every parameter plus the resulting sign field. sendPayParam
 * signs with payKey, the other two with ucKey, and one sendParam overload also attaches a file.
 */
package com.zenvetro.sdk.net;

import android.util.Log;

import com.zenvetro.sdk.utils.CipherUtils;
import com.zenvetro.sdk.utils.ToolUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class APIUser {
    private static final String TAG = "SDK***" + APIUser.class.getSimpleName();

    /**
     * Created by ins() on its first call and reused after that, so one instance holds both keys
     * for every caller.
     */
    private static APIUser instance;
    /**
     * Appended to the signing string of both sendParam overloads; it is never posted itself, only
     * folded into sign.
     */
    private String ucKey = "YOUR_UC_KEY";
    /**
     * Used only by sendPayParam in place of ucKey, so a pay sign and a plain sign over the same
     * fields differ.
     */
    private String payKey = "YOUR_PAY_KEY";

    private APIUser() {
    }

    public static APIUser ins() {
        if (instance == null)
            instance = new APIUser();
        return instance;
    }

    /**
     * Only the names in signNames are signed, in the order ToolUtils.strSort gives; every entry of
     * params is posted. For signNames {"a","b"} with a=1, b=0 the signed text is "a=1&b=&" followed
     * by ucKey, hashed with MD5 twice.
     */
    public void sendParam(Map<String, String> params, String[] signNames, String url, String tag, BaseJsonRes callback) {
        // Replaces the HOST_URL prefix with a masked host before logging, so the log shows the
        // path but not the server.
        Log.i(TAG, "sendParam: url---------------------" + url.replaceAll(ApiUrl.HOST_URL, "https://******/"));

        // Stays empty when signNames is null or empty; the signing string is then just ucKey,
        // giving md5(md5(ucKey)).
        List<String> paramNames = new ArrayList<>();
        if (signNames != null && signNames.length > 0) {
            paramNames = ToolUtils.arr2list(ToolUtils.strSort(signNames));
        }

        ToolUtils.checkMap(params);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paramNames.size(); i++) {
            String name = paramNames.get(i);
            String value = params.get(name);
            // A value of "0" is signed as empty, matching the same rewrite in the posting loop, so
            // the signed and posted values stay equal.
            if ("0".equals(value)) {
                value = "";
            }
            sb.append(name).append("=").append(value).append("&");
        }
        Log.d(TAG, "sendParam: signParam---------------------" + sb.toString());

        String sign = CipherUtils.md5(CipherUtils.md5(sb.append(ucKey).toString()));
        PostFormBuilder builder = OkHttpUtils.post().url(url).tag(tag);
        for (String s : params.keySet()) {
            String value = params.get(s);
            if ("0".equals(value)) {
                value = "";
            }
            builder.addParams(s, value);
        }
        // sign is added after all other fields; connect and read timeouts are 200 * 1000 ms, that
        // is 200 seconds, and execute runs asynchronously, reporting to the callback.
        builder.addParams("sign", sign).build().connTimeOut(200 * 1000).readTimeOut(200 * 1000).execute(callback);
    }

    /**
     * Same steps as sendParam, but the signing string ends with payKey; for signNames {"a"} with
     * a=5 the sign is md5(md5("a=5&" + payKey)).
     */
    public void sendPayParam(Map<String, String> params, String[] signNames, String url, String tag, BaseJsonRes callback) {
        Log.i(TAG, "sendParam: url---------------------" + url.replaceAll(ApiUrl.HOST_URL, "https://******/"));

        List<String> paramNames = new ArrayList<>();
        if (signNames != null && signNames.length > 0) {
            paramNames = ToolUtils.arr2list(ToolUtils.strSort(signNames));
        }

        ToolUtils.checkMap(params);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paramNames.size(); i++) {
            String name = paramNames.get(i);
            String value = params.get(name);
            if ("0".equals(value)) {
                value = "";
            }
            sb.append(name).append("=").append(value).append("&");
        }
        // logged before the key is appended so the key stays out of the log
        Log.d(TAG, "sendParam: signParam---------------------" + sb.toString());
        sb.append(payKey);

        String sign = CipherUtils.md5(CipherUtils.md5(sb.toString()));
        PostFormBuilder builder = OkHttpUtils.post().url(url).tag(tag);
        for (String s : params.keySet()) {
            String value = params.get(s);
            if ("0".equals(value)) {
                value = "";
            }
            builder.addParams(s, value);
        }
        builder.addParams("sign", sign).build().connTimeOut(200 * 1000).readTimeOut(200 * 1000).execute(callback);
    }

    /**
     * Multipart form of sendParam, signed with ucKey; the file itself takes no part in the sign.
     */
    public void sendParam(Map<String, String> params, String[] signNames, String name, File file, String url, String tag, BaseJsonRes callback) {
        Log.i(TAG, "sendParam: url---------------------" + url.replaceAll(ApiUrl.HOST_URL, "https://******/"));
        List<String> paramNames = new ArrayList<>();
        if (signNames != null && signNames.length > 0) {
            paramNames = ToolUtils.arr2list(ToolUtils.strSort(signNames));
        }

        ToolUtils.checkMap(params);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paramNames.size(); i++) {
            // Called sname because the parameter name already holds the file field name.
            String sname = paramNames.get(i);
            String value = params.get(sname);
            if ("0".equals(value)) {
                value = "";
            }
            sb.append(sname).append("=").append(value).append("&");
        }
        Log.d(TAG, "sendParam: signParam---------------------" + sb.toString());
        String sign = CipherUtils.md5(CipherUtils.md5(sb.append(ucKey).toString()));
        // name serves as both the form field name and the file name of the upload part.
        PostFormBuilder builder = OkHttpUtils.post().url(url).tag(tag).addFile(name, name, file);
        for (String s : params.keySet()) {
            String value = params.get(s);
            if ("0".equals(value)) {
                value = "";
            }
            builder.addParams(s, value);
        }
        builder.addParams("sign", sign).build().connTimeOut(200 * 1000).readTimeOut(200 * 1000).execute(callback);
    }
}
