package com.zenvetro.sdk.floatball.menu;

/**
 * Size of the float-ball menu row in px.
 */
public class FloatMenuCfg {

    public final int mWidth;
    public final int mHeight;

    public FloatMenuCfg(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
