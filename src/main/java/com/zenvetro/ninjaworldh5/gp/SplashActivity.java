/*
 * Runs the launch screen's version check: it fetches version JSON, parses it into UpgradeInfo, and
 * then either opens the game or offers an app update. Control flows from requestVerInfo to
 * checkAPKVer, then either to gotoPlayGame or to the update dialog and updateApkVer. The chosen
 * update mode leads to an in-app download and install, the Play Store page, or a browser. The
 * parsed upgradeInfo field is the shared state: it is set in the HTTP success callback, and
 * checkAPKVer, updateApkVer and downloadApk read it. So they run only after that callback has
 * stored a non-null value whose err is 0.
 */
package com.zenvetro.ninjaworldh5.gp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.steven.fileprovider.FileProvider8;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SplashActivity extends BaseActivity {

    /**
     * Set from the parsed reply in the fetch callback; checkAPKVer is reached only when it is
     * non-null with err 0.
     */
    private UpgradeInfo upgradeInfo;
    /**
     * Hidden until a download starts, then shows the download as 0 to 100.
     */
    private ProgressBar progressBar;
    private TextView loadingTip;
    /**
     * Failed fetch rounds so far; it is never reset, so the limit of three rounds covers the
     * activity's whole life.
     */
    private int connectRetryTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        loadingTip = (TextView) findViewById(R.id.loadingTip);

        // The fetch is asynchronous, so the splash layout stays shown until a callback leads to
        // the game, an update dialog or an error alert.
        requestVerInfo();
    }

    @Override
    protected void doExit() {
        finish();
    }

    private void requestVerInfo() {
        FinalHttp fh = new FinalHttp();
        fh.configUserAgent(DeviceUtil.getUserAgent(SplashActivity.this));
        // This retry count works inside a single request; the onFailure counter below adds whole
        // new requests on top, so up to three rounds are sent.
        fh.configRequestExecutionRetryCount(3);
        fh.get("https://api.game-host.example/version.php", new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                // Trace: the first failure makes the count 1 and refetches, the second makes it 2
                // and refetches, and the third makes it 3 and shows strMsg in an alert instead.
                connectRetryTimes++;
                if (connectRetryTimes < 3) {
                    requestVerInfo();
                } else {
                    showAlert(SplashActivity.this, getString(R.string.tip_fail), strMsg);
                }
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                // The parse result is null-checked below: a null parse shows the
                // package-not-defined alert, and a non-zero err shows the server's errmsg.
                upgradeInfo = JsonUtils.fromJson(result.toString(), UpgradeInfo.class);
                if (upgradeInfo != null) {
                    if (upgradeInfo.getErr() == 0) {
                        // A failure while storing the info in the application object is only
                        // printed, so the singleton copy and the version check still go ahead.
                        try {
                            MyApplication.getInstance().setUpgradeInfo(upgradeInfo);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        MySingleton.getInstance().setUpgradeInfo(upgradeInfo);

                        checkAPKVer();
                    } else {
                        showAlert(SplashActivity.this, getString(R.string.tip_fail), upgradeInfo.getErrmsg());
                    }
                } else {
                    showAlert(SplashActivity.this, getString(R.string.tip_fail), getString(R.string.package_not_defined));
                }
            }
        });
    }

    private void checkAPKVer() {

        int curVerCode = getVersionCode();

        // An update is offered only when the server code is strictly greater; equal codes, for
        // example 12 and 12, go straight to the game.
        if (upgradeInfo.getApkVerCode() > curVerCode) {

            String updateContent = upgradeInfo.getApkUpdateContent();
            // Null or empty server text falls back to the bundled default message.
            if (TextUtils.isEmpty(updateContent)) {
                updateContent = getString(R.string.update_new_version_content);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this)
                    .setTitle(R.string.update_new_version_title)
                    .setMessage(updateContent)
                    .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateApkVer();
                        }
                    });
            // Optional update: both the cancel button and a back or outside-touch cancel continue
            // into the game, so declining never leaves the user on the splash.
            if (upgradeInfo.getApkForceUpdate() == 0) {
                builder.setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                gotoPlayGame();
                            }
                        }
                ).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        gotoPlayGame();
                    }
                });
            }
            AlertDialog newVerDialog = builder.create();
            // Forced update: the dialog cannot be dismissed by back or outside touch, so the
            // update button is the only way out.
            if (upgradeInfo.getApkForceUpdate() == 1) {
                newVerDialog.setCanceledOnTouchOutside(false);
                newVerDialog.setCancelable(false);
            }
            // 显示对话框
            newVerDialog.show();

        } else {
            gotoPlayGame();
        }
    }

    private void updateApkVer() {
        String updateUrl = upgradeInfo.getApkUpdateUrl();
        String updateMode = upgradeInfo.getApkUpdateMode();
        // Mode strings must match exactly; an unknown mode matches no case and does nothing, which
        // leaves the splash shown after the dialog closes.
        switch (updateMode) {
            case "downloadapk": {
                downloadApk(updateUrl);
                break;
            }
            case "openappdetail": {
                openAppDetailPage(updateUrl);
                break;
            }
            case "openurl": {
                openUrlByBrowser(updateUrl);
                break;
            }
        }
    }

    private void openAppDetailPage(String updateUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // In this mode the update URL holds an application id, not a URL; the Play Store app
            // is tried first and the web listing is the fallback.
            intent.setData(Uri.parse("market://details?id=" + updateUrl));
            intent.setPackage("com.android.vending");

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                // 找不到Google Play，使用默认浏览器打开
                String googlePlayUrl = "https://play.google.com/store/apps/details?id=" + updateUrl;
                openUrlByBrowser(googlePlayUrl);
            }
        } catch (ActivityNotFoundException e) {
            errorLog(e.getLocalizedMessage());
            ToastUtils.show(getString(R.string.update_fail) + ":" + e.getLocalizedMessage());
        }
    }

    private void openUrlByBrowser(String updateUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(updateUrl));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                ToastUtils.show(getString(R.string.update_fail) + ":" + updateUrl);
            }
        } catch (ActivityNotFoundException e) {
            errorLog("openUrlByBrowser url:" + updateUrl + ":" + e.getLocalizedMessage());
            ToastUtils.show(getString(R.string.update_fail) + ":" + e.getLocalizedMessage());
        }
    }

    private void downloadApk(String url) {
        loadingTip.setText(R.string.update_message);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        // The file name is everything after the last slash, so a/b/game.apk gives game.apk; a URL
        // with no slash gives the whole string, since lastIndexOf returns -1 and the substring
        // starts at 0.
        final String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
        final String targetFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + filename;
        debugLog("Download apk to path:" + targetFile);
        FinalHttp fh = new FinalHttp();
        // The true flag asks FinalHttp to resume a partial file at targetFile, which is why an
        // HTTP 416 (range not satisfiable) reply is treated below as an already finished download.
        fh.download(upgradeInfo.getApkUpdateUrl(), targetFile, true, new AjaxCallBack<File>() {

            @Override
            public void onStart() {
                super.onStart();
                debugLog("Download Start");
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                // The float cast keeps the fraction before scaling: 512 of 2048 bytes gives 0.25 ×
                // 100 = 25, where integer division would give 0.
                int progress = (int) (((float) current / count) * 100);
                debugLog("Downloading... " + current + "/" + count + " " + progress + "%");
                progressBar.setProgress(progress);
            }

            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                debugLog("Download Success: " + t);
                installApk(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String msg) {
                super.onFailure(t, errorNo, msg);
                debugLog("Download Failure: " + errorNo + "," + msg);
                if (errorNo == 416) {
                    // 文件已下载完整，直接安装
                    File file = new File(targetFile);
                    // If no file exists after a 416 reply, nothing is installed and no toast is
                    // shown.
                    if (file.exists()) {
                        installApk(file);
                    }
                } else {
                    ToastUtils.show(getString(R.string.update_fail) + ":" + msg + "(" + errorNo + ")");
                }
            }

        });
    }

    private void installApk(File file) {
        // The archive must carry this app's package name and exactly the installed signer set; a
        // mismatching file is deleted so that a resumed download cannot reuse it.
        if (!hasSameSigner(file)) {
            debugLog("Downloaded apk does not match this package: " + file);
            file.delete();
            ToastUtils.show(getString(R.string.update_fail));
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        FileProvider8.setIntentDataAndType(this, installIntent, "application/vnd.android.package-archive", file, true);
        startActivity(installIntent);
        // The splash finishes once the installer has started, so leaving the installer does not
        // land back on this screen.
        finish();
    }

    /**
     * Returns true only when the archive parses, names this package, has signatures, and its
     * signatures equal the installed ones as a set.
     */
    private boolean hasSameSigner(File file) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            List<android.content.pm.Signature> expected = Arrays.asList(installed.signatures);
            List<android.content.pm.Signature> actual = Arrays.asList(archive.signatures);
            // Mutual containsAll compares as sets, ignoring order: installed {A} against archive
            // {A, B} fails the first check, so an extra signer is rejected.
            return expected.containsAll(actual) && actual.containsAll(expected);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private int getVersionCode() {
        // 1 is the fallback if the package lookup fails, so any server code above 1 would then
        // still offer an update.
        int curVerCode = 1;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            curVerCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return curVerCode;
    }

    private void gotoPlayGame() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Zero animation ids switch off the transition, and finish removes the splash from the
        // back stack.
        overridePendingTransition(0, 0);

        finish();
    }

}
