/*
 * Plain data holder for the version-check reply parsed by JsonUtils in SplashActivity. That
 * activity reads err, errmsg and the apk fields to choose between an error alert, an update
 * dialog, or starting the game.
 */
package com.zenvetro.ninjaworldh5.gp;

public class UpgradeInfo {

    /**
     * 0 means success; any other value makes the splash show errmsg in an alert.
     */
    private int err;
    private String errmsg;
    private String gamever;
    private String gamecode;
    private String gameurl;
    private String runtime;
    /**
     * Compared with the installed versionCode; only a strictly greater value offers an update.
     */
    private int apkVerCode;
    /**
     * 1 makes the update dialog impossible to dismiss, and 0 adds a cancel button that continues
     * into the game.
     */
    private int apkForceUpdate;
    /**
     * Matched exactly against downloadapk, openappdetail and openurl.
     */
    private String apkUpdateMode;
    /**
     * A download URL or a web link, or an application id when the mode is openappdetail.
     */
    private String apkUpdateUrl;
    /**
     * Update dialog text; null or empty uses the bundled default.
     */
    private String apkUpdateContent;
    private boolean r;


    public boolean isR() {
        return r;
    }

    public void setR(boolean r) {
        this.r = r;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getGamever() {
        return gamever;
    }

    public void setGamever(String gamever) {
        this.gamever = gamever;
    }

    public String getGamecode() {
        return gamecode;
    }

    public void setGamecode(String gamecode) {
        this.gamecode = gamecode;
    }

    public String getGameurl() {
        return gameurl;
    }

    public void setGameurl(String gameurl) {
        this.gameurl = gameurl;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public int getApkVerCode() {
        return apkVerCode;
    }

    public void setApkVerCode(int apkVerCode) {
        this.apkVerCode = apkVerCode;
    }

    public int getApkForceUpdate() {
        return apkForceUpdate;
    }

    public void setApkForceUpdate(int apkForceUpdate) {
        this.apkForceUpdate = apkForceUpdate;
    }

    public String getApkUpdateMode() {
        return apkUpdateMode;
    }

    public void setApkUpdateMode(String apkUpdateMode) {
        this.apkUpdateMode = apkUpdateMode;
    }

    public String getApkUpdateUrl() {
        return apkUpdateUrl;
    }

    public void setApkUpdateUrl(String apkUpdateUrl) {
        this.apkUpdateUrl = apkUpdateUrl;
    }

    public String getApkUpdateContent() {
        return apkUpdateContent;
    }

    public void setApkUpdateContent(String apkUpdateContent) {
        this.apkUpdateContent = apkUpdateContent;
    }
}
