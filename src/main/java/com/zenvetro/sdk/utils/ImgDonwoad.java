/*
 * A thread that walks the array in order, fetching each URL with the shared OkHttp client and
 * writing the whole body to its file. The caller starts it and joins it to wait for every entry.
 */
package com.zenvetro.sdk.utils;

import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the float-ball menu images: each entry's "filePath" URL to its "img" local path.
 */
public class ImgDonwoad extends Thread {
    private static final String TAG = "SDK***ImgDonwoad";

    private JSONArray array;

    public ImgDonwoad(JSONArray array) {
        this.array = array;
    }

    @Override
    public void run() {
        // Uses OkHttpUtils' client so its settings are shared. execute() blocks, which is why the
        // work runs on its own thread.
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        for (int i = 0; i < array.length(); i++) {
            // A failed entry is logged and the next one is still downloaded.
            try {
                JSONObject obj = array.getJSONObject(i);
                String url = obj.getString("filePath");
                File file = new File(obj.getString("img"));
                Request request = new Request.Builder().url(url).build();
                // try-with-resources closes the response on every path, including continue.
                try (Response response = client.newCall(request).execute()) {
                    // A non-2xx code skips the entry without touching the file, so any earlier
                    // copy stays in place.
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "run: HTTP " + response.code() + " for " + url);
                        continue;
                    }
                    // Creates any missing parent folders. Nothing changes if they already exist.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // The whole body is read into memory first, and an existing file is
                        // overwritten.
                        out.write(response.body().bytes());
                    }
                }
                Log.d(TAG, "run: saved " + file.getPath());
            } catch (Exception e) {
                Log.e(TAG, "run: download failed", e);
            }
        }
    }
}
