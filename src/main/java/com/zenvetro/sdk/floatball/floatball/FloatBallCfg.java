package com.zenvetro.sdk.floatball.floatball;

import android.graphics.drawable.Drawable;

/**
 * Look of the float ball: size in px, icon and the screen side it sits on.
 */
public class FloatBallCfg {

    public enum Gravity {
        RIGHT_CENTER
    }

    public final int mSize;
    public final Drawable mIcon;
    public final Gravity mGravity;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity) {
        mSize = size;
        mIcon = icon;
        mGravity = gravity;
    }
}
