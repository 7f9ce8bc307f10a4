package com.zenvetro.sdk.floatball.menu;

import android.graphics.drawable.Drawable;

/**
 * One icon of the float-ball menu; a click on it runs action().
 */
public abstract class MenuItem {

    public Drawable mDrawable;
    public String mUrl;
    public String mBrowser;

    public MenuItem(Drawable drawable) {
        mDrawable = drawable;
    }

    public MenuItem(Drawable drawable, String url, String browser) {
        mDrawable = drawable;
        mUrl = url;
        mBrowser = browser;
    }

    public abstract void action();
}
