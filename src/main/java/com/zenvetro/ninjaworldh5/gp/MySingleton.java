package com.zenvetro.ninjaworldh5.gp;

/**
 * Second holder of the version info, read by MainActivity when the application has none.
 */
public class MySingleton {

    private static MySingleton instance;
    private UpgradeInfo upgradeInfo;

    public static synchronized MySingleton getInstance() {
        if (instance == null) {
            instance = new MySingleton();
        }
        return instance;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }
}
