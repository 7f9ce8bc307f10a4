package com.zenvetro.sdk.utils;

import android.os.Environment;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the share images and hands back their local paths.
 */
public class ImgDonwoad2 {
    private static final String TAG = "SDK***ImgDonwoad2";

    /**
     * Each entry's "filePath" URL is saved under the local folder as its "fileName". Called on the
     * main thread, so the downloads run on a worker thread that this waits for. Only the paths of
     * files that arrived are returned.
     */
    public static List<String> donwloadImag(final JSONArray array) {
        final List<String> paths = new ArrayList<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
                String localPath = Environment.getExternalStorageDirectory().getPath() + "/zenvetro/";
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject obj = array.getJSONObject(i);
                        String url = obj.getString("filePath");
                        String path = localPath + obj.getString("fileName");
                        Request request = new Request.Builder().url(url).build();
                        try (Response response = client.newCall(request).execute()) {
                            if (!response.isSuccessful()) {
                                Log.e(TAG, "donwloadImag: HTTP " + response.code() + " for " + url);
                                continue;
                            }
                            File file = new File(path);
                            file.getParentFile().mkdirs();
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                out.write(response.body().bytes());
                            }
                        }
                        paths.add(path);
                    } catch (Exception e) {
                        Log.e(TAG, "donwloadImag: download failed", e);
                    }
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "donwloadImag: interrupted", e);
        }
        return paths;
    }
}
