/*
 * Tests how the game screen sets up the Egret runtime and answers the game's calls. It covers the
 * loading views kept until login, the Error alerts for missing version info or an empty game URL,
 * and the toast, alert and back-button bridges. Dialogs are read from Robolectric's latest-alert
 * shadow, so each check must follow the call that shows its dialog.
 */
package com.zenvetro.ninjaworldh5.gp;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetro.TestBase;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GameScreenTest extends TestBase {

    /**
     * Asserts the latest dialog's title and returns its message for the caller to compare.
     */
    private static String alert(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void runtimeStartsOnGameUrlAndFirstLoginRemovesLoadingView() {
        EgretNativeAndroid runtime = runtime(gameScreen().get());
        FrameLayout root = runtime.getRootFrameLayout();
        // The URL comes from the version info that gameScreen loads from GameServers.
        assertEquals("https://game-host.example/index.html", runtime.gameUrl);
        // With "r" false, the root holds an image first and the connecting text second.
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertEquals("Connecting to the server…", ((TextView) root.getChildAt(1)).getText().toString());
        // The loading views stay until the game asks to log in; after these calls none are left.
        runtime.callFromGame("gameDoLogin", "");
        runtime.callFromGame("gameDoLogin", "");
        assertEquals(0, root.getChildCount());

        // With "r" true, a fresh game screen shows only the text view, with no image, and login
        // still clears it.
        servers.version = servers.version.replace("\"r\":false", "\"r\":true");
        runtime = runtime(gameScreen().get());
        root = runtime.getRootFrameLayout();
        assertEquals(1, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof TextView);
        runtime.callFromGame("gameDoLogin", "");
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void missingVersionInfoShowsAlertWhoseOkExits() {
        // First confirms that a runtime is made when version info is set, so the null runtime
        // below is caused by the missing info alone.
        MySingleton.getInstance().setUpgradeInfo(JsonUtils.fromJson(servers.version, UpgradeInfo.class));
        assertNotNull(runtime(Robolectric.buildActivity(MainActivity.class).setup().get()));
        MySingleton.getInstance().setUpgradeInfo(null);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(runtime(game));
        assertEquals("The game information could not be read.", alert("Error"));
        // Clicking OK and idling the looper lets the click handler finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void emptyGameUrlStaysOnInitFailAlertWhoseOkExits() {
        // An empty URL still creates a runtime but its start fails. OK must then both exit the
        // runtime and finish the screen.
        servers.version = servers.version.replace("https://game-host.example/index.html", "");
        MyApplication.getInstance().setUpgradeInfo(JsonUtils.fromJson(servers.version, UpgradeInfo.class));
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("The game could not be started.", alert("Error"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(runtime(game).exited);
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameToastsAndAlertsThenBackExitsGame() {
        MainActivity game = gameScreen().get();
        EgretNativeAndroid runtime = runtime(game);
        runtime.callFromGame("doToast", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        runtime.callFromGame("doAlert", "{\"title\":\"Gift\",\"content\":\"You got 5 gems\"}");
        assertEquals("You got 5 gems", alert("Gift"));
        // With no title in the JSON, the alert still gets a non-empty default title.
        runtime.callFromGame("doAlert", "{\"content\":\"Bye\"}");
        AlertDialog untitled = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bye", shadowOf(untitled).getMessage().toString());
        assertNotEquals("", shadowOf(untitled).getTitle().toString());
        // Dismissing a game alert must leave the game running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.isFinishing());

        // Back exits the runtime and finishes the screen at once, with no dialog in between.
        game.onBackPressed();
        assertTrue(runtime.exited);
        assertTrue(game.isFinishing());
    }
}
