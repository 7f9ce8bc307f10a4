/*
 * Runs screens for inspection instead of asserting. Each test starts GameServers, builds a screen
 * with Robolectric, prints its visible view tree to standard output, and stops the servers in a
 * finally block. start builds the splash from the launch intent and polls for up to 10 s. It stops
 * on an alert or a timeout, and otherwise builds the game screen from the intent the splash
 * started.
 */
package com.zenvetro.ninjaworldh5.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetro.stubs.GameServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as the launcher does, against the servers' stand-in, and prints what each screen
 * shows until the game screen is up. Run it with the README's start command; sdkTestScreen with
 * the second one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        GameServers servers = GameServers.start();
        try {
            // The intent comes from the package manager, so the splash receives the same intent a
            // launcher would send.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            print("Splash screen", splash.getWindow().getDecorView());
            Intent next = null;
            // Ten seconds in nanoseconds: 10_000_000_000.
            long deadline = System.nanoTime() + 10_000_000_000L;
            while (next == null && System.nanoTime() < deadline) {
                // Each pass runs pending main-looper work, so the splash's callbacks and posted
                // tasks run before the checks below.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                next = shadowOf(splash).getNextStartedActivity();
                // An alert shown on the splash is printed and ends the run, and the game screen is
                // then never built.
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("Alert: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
                    return;
                }
            }
            // Reached when the deadline passed with no activity started and no alert shown.
            if (next == null) {
                System.out.println("The game screen did not open.");
                return;
            }
            // Prints the game URL from the version info the app holds once the splash is done.
            System.out.println("Version info: game url " + MyApplication.getInstance().getUpgradeInfo().getGameurl());
            // Built from the splash's own intent, so the game screen gets the same extras.
            Activity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print("Game screen (" + game.getClass().getName() + ")", game.getWindow().getDecorView());
        } finally {
            servers.stop();
        }
    }

    /** Opens the SDK's own test screen by its component, as Android starts it, and prints it. */
    @Test
    public void sdkTestScreen() {
        GameServers servers = GameServers.start();
        try {
            // Names the component by class, the way an explicit intent does, without the launcher
            // lookup.
            Intent open = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    com.zenvetro.sdk.MainActivity.class.getName());
            Activity screen = Robolectric.buildActivity(com.zenvetro.sdk.MainActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print("SDK test screen (" + screen.getClass().getName() + ")", screen.getWindow().getDecorView());
        } finally {
            servers.stop();
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        print(root, "  ");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses, buttons and edit fields included, also print their text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            // Depth-first, indenting two more spaces per level.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
