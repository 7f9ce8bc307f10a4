/*
 * Publishes the Application object through a static getInstance() during onCreate and sets up the
 * toast library, so other screens can share one UpgradeInfo through it.
 */
package com.zenvetro.ninjaworldh5.gp;

import com.hjq.toast.ToastUtils;
import com.zenvetro.sdk.XCGApplication;

/**
 * The app's Application: keeps the version info fetched by the splash screen.
 */
public class MyApplication extends XCGApplication {

    private static MyApplication instance;
    private UpgradeInfo upgradeInfo;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance() returns null until onCreate has run.
        instance = this;
        ToastUtils.init(this);
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }
}
