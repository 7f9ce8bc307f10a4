package com.zenvetro.sdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the share images and hands back their local paths.
 */
public class ImgDonwoad2 {
    private static final String TAG = "SDK***ImgDonwoad2";

    /**
     * Each entry's "filePath" URL is saved under the local folder as its "fileName". Called on the
     * main thread, so the download runs on an ImgDonwoad thread that this waits for. Only the paths
     * of files that arrived are returned.
     */
    public static List<String> donwloadImag(JSONArray array) {
        String localPath = Environment.getExternalStorageDirectory().getPath() + "/zenvetro/";
        List<String> paths = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String path = localPath + obj.getString("fileName");
                obj.put("img", path);
                paths.add(path);
            }
            ImgDonwoad download = new ImgDonwoad(array);
            download.start();
            download.join();
        } catch (JSONException | InterruptedException e) {
            Log.e(TAG, "donwloadImag: ", e);
        }
        List<String> arrived = new ArrayList<>();
        for (String path : paths) {
            if (new File(path).exists()) {
                arrived.add(path);
            }
        }
        return arrived;
    }
}
