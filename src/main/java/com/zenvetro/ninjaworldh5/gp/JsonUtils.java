package com.zenvetro.ninjaworldh5.gp;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers; a text that doesn't parse gives null.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static JSONObject fromJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Fills a bean by its field names.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Map map) {
        return gson.toJson(map);
    }
}
