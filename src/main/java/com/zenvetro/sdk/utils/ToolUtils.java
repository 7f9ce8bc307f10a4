package com.zenvetro.sdk.utils;

import android.widget.Toast;

import com.zenvetro.sdk.constant.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small helpers: toast, sorting and listing of parameter names, source info.
 */
public class ToolUtils {

    public static void toast(String msg) {
        Toast.makeText(Constant.ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ascending copy; the given array is left as it is.
     */
    public static String[] strSort(String[] arr) {
        String[] copy = Arrays.copyOf(arr, arr.length);
        Arrays.sort(copy);
        return copy;
    }

    public static List<String> arr2list(String[] arr) {
        return new ArrayList<>(Arrays.asList(arr));
    }

    /**
     * Puts "" in place of each null value.
     */
    public static void checkMap(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
    }

    /**
     * The stored install source, "" when none is stored.
     */
    public static Map<String, String> getSource() {
        Map<String, String> map = new HashMap<>();
        map.put(Constant.SOURCE_TYPE, (String) SPUtils.getParam(Constant.ctx, Constant.SOURCE_TYPE, ""));
        return map;
    }
}
