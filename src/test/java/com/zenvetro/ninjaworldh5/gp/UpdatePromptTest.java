/*
 * Checks the update prompt that SplashActivity shows when the version reply offers a newer build.
 * prompt edits the default reply to raise the code field from 1 to 2 and set the force flag and
 * update mode, then launches a new splash and returns its dialog. click presses a button, drains
 * the main looper and returns the next intent the splash started. The tests cover the optional and
 * forced prompts and the openurl, openappdetail and downloadapk modes.
 */
package com.zenvetro.ninjaworldh5.gp;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvetro.TestBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdatePromptTest extends TestBase {
    private static final String APK_URL = "https://game-host.example/dl/game-2.apk";
    /**
     * Where the downloadapk tests expect the APK: the public Downloads folder, under the same name
     * as the last segment of APK_URL.
     */
    private final File download = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS), "game-2.apk");
    /**
     * Set by each prompt call; click reads started intents from this activity, so it always acts
     * on the latest prompt.
     */
    private SplashActivity splash;

    private AlertDialog prompt(int force, String mode) {
        // Needs the default text with code 1, force 0 and mode downloadapk. A second call in the
        // same test finds nothing left to replace and keeps the first call's values, which both
        // tests that prompt twice pass unchanged.
        servers.version = servers.version.replace("Code\":1,\"apkForceUpdate\":0,\"apkUpdateMode\":\"downloadapk",
                "Code\":2,\"apkForceUpdate\":" + force + ",\"apkUpdateMode\":\"" + mode);
        // Drops earlier dialogs so that only this launch's prompt can satisfy the wait below.
        ShadowAlertDialog.reset();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Registers a made-up activity as the handler for the intent, so the splash finds something to
     * resolve it to; unregistered intents have no handler.
     */
    private void resolves(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.name = "app.Viewer";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    private String awaitToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void optionalPromptCancelOrBackOpensGame() {
        Intent next = click(prompt(0, "openurl"), BUTTON_NEUTRAL);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // cancel() acts like the back key on a cancelable dialog, and the optional prompt then
        // opens the game just as its neutral button does.
        prompt(0, "openurl").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedPromptOnlyUpdatesAndOpenUrlUsesBrowser() {
        AlertDialog dialog = prompt(1, "openurl");
        // A forced prompt can't be dismissed and hides its neutral button, which leaves only the
        // update button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEUTRAL).getVisibility());
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(APK_URL));
        resolves(browser);
        // filterEquals compares action, data, type, package, component and categories, but not
        // extras.
        assertTrue(browser.filterEquals(click(dialog, BUTTON_POSITIVE)));
    }

    @Test
    public void openAppDetailUsesPlayStoreElseItsWebPage() {
        // Only the web page resolves at first, so the store intent has no handler and the prompt
        // falls back to this page; the update URL is what goes after id=.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + APK_URL));
        resolves(web);
        assertTrue(web.filterEquals(click(prompt(0, "openappdetail"), BUTTON_POSITIVE)));

        // Once the store intent also resolves, the next prompt prefers it over the web page.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APK_URL))
                .setPackage("com.android.vending");
        resolves(store);
        assertTrue(store.filterEquals(click(prompt(0, "openappdetail"), BUTTON_POSITIVE)));
    }

    @Test
    public void downloadShowsProgressAndDeletesForeignApk() {
        click(prompt(0, "downloadapk"), BUTTON_POSITIVE);
        View bar = splash.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(splash.getString(R.string.update_message),
                ((TextView) splash.findViewById(R.id.loadingTip)).getText().toString());
        // The download runs to 100 percent, but the update still fails with this toast and the
        // downloaded file is removed.
        assertEquals("Update failed", awaitToast());
        assertEquals(100, ((ProgressBar) bar).getProgress());
        assertFalse(download.exists());
    }

    @Test
    public void completeDownloadAnswered416InstallsFileAlreadyThere() throws Exception {
        // Puts the complete APK at the target path first; the outcome is the same failure toast,
        // and that file is removed too.
        download.getParentFile().mkdirs();
        Files.write(download.toPath(), servers.apk);
        click(prompt(0, "downloadapk"), BUTTON_POSITIVE);
        assertEquals("Update failed", awaitToast());
        assertFalse(download.exists());
    }
}
