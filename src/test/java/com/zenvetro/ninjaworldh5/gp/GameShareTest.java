/*
 * Tests the gameDoShare bridge. With no share target installed, the game is answered "Share error"
 * at once. After installMessenger registers one, a share starts that package for a result, and the
 * result code decides the answer: "ok" for RESULT_OK, "Share cancel" for RESULT_CANCELED.
 */
package com.zenvetro.ninjaworldh5.gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.zenvetro.TestBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class GameShareTest extends TestBase {

    /**
     * Adds a resolver entry so that a text/plain ACTION_SEND intent for that package resolves,
     * which makes the app look installed to the package manager.
     */
    public static void installMessenger() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.facebook.orca";
        info.activityInfo.name = "com.facebook.orca.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.facebook.orca"), info);
    }

    @Test
    public void gameShareGoesToMessengerAndAnswersTheGame() {
        MainActivity game = gameScreen().get();
        List<String> sent = runtime(game).sent;
        String share = "{\"title\":\"Duel\",\"subTitle\":\"Join\",\"url\":\"https://g.example/p\"}";
        runtime(game).callFromGame("gameDoShare", share);
        // Each answer is read as the last entry of the runtime's sent list.
        assertEquals("shareCallback:Share error", sent.get(sent.size() - 1));

        installMessenger();
        runtime(game).callFromGame("gameDoShare", share);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.facebook.orca", started.intent.getPackage());
        assertEquals("Duel", started.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text extra joins subTitle and url with one space.
        assertEquals("Join https://g.example/p", started.intent.getStringExtra(Intent.EXTRA_TEXT));
        // Delivering the result to the activity runs its result handler, which answers the game.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("shareCallback:ok", sent.get(sent.size() - 1));

        // A second share, started the same way; cancelling it produces the cancel answer.
        runtime(game).callFromGame("gameDoShare", share);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("shareCallback:Share cancel", sent.get(sent.size() - 1));
    }
}
