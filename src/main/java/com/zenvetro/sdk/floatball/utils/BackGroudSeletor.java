package com.zenvetro.sdk.floatball.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Drawables for the float ball and its menu.
 */
public class BackGroudSeletor {

    /**
     * Drawable resource looked up by name in the context's package.
     */
    public static Drawable getdrawble(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return context.getDrawable(id);
    }

    /**
     * Drawable from an image file; null when the file can't be read.
     */
    public static Drawable getdrawble2(String path, Context context) {
        return Drawable.createFromPath(path);
    }
}
