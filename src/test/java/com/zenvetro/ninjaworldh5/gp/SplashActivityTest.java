/*
 * Drives SplashActivity under Robolectric against the TestBase servers, with each test setting the
 * version reply through servers.version. A good reply must open MainActivity, store the game URL
 * in both MyApplication and MySingleton, and finish the splash. Bad replies, or stopped servers,
 * must end in an alert dialog instead.
 */
package com.zenvetro.ninjaworldh5.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zenvetro.TestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends TestBase {

    /**
     * Launches with the package's own launcher intent, as a home-screen start would, and runs
     * create, start and resume through setup.
     */
    private SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * The dialog follows a background fetch, so it can appear after setup returns; this polls
     * until ShadowAlertDialog holds one.
     */
    private AlertDialog alertOf(SplashActivity splash) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launchFetchesVersionInfoAndOpensGameScreen() {
        SplashActivity splash = launch();
        // A one-element array lets the lambda both poll and keep the intent, since a lambda may
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("https://game-host.example/index.html", MyApplication.getInstance().getUpgradeInfo().getGameurl());
        assertEquals("https://game-host.example/index.html", MySingleton.getInstance().getUpgradeInfo().getGameurl());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versionErrorsShowAlerts() {
        servers.version = "not version info";
        AlertDialog alert = alertOf(launch());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.package_not_defined),
                shadowOf(alert).getMessage().toString());

        // Clears the first alert so alertOf waits for the second launch's dialog rather than
        // returning the old one.
        ShadowAlertDialog.reset();
        servers.version = "{\"err\":3,\"errmsg\":\"server closed\"}";
        alert = alertOf(launch());
        assertEquals("server closed", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void fetchFailingThreeTimesShowsAlertWhoseOkExits() {
        servers.stop();
        SplashActivity splash = launch();
        AlertDialog alert = alertOf(splash);

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, and idling runs it before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
