/*
 * Tests the game's login flow through the Egret runtime: the game calls gameDoLogin, and the
 * messages the runtime records in its sent list are checked. A first-time player gets the e-mail
 * login screen and logs in from it. A registration through FBLogin then switches the account, and
 * gameLogout ends the session. A player with a stored uid and token gets the login callback at
 * once.
 */
package com.zenvetro.ninjaworldh5.gp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvetro.TestBase;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.view.LoginByEmailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GameLoginTest extends TestBase {

    /**
     * Reads a String preference, "" when it is absent.
     */
    static String stored(String key) {
        return (String) SPUtils.getParam(RuntimeEnvironment.getApplication(), key, "");
    }

    static void assertSentLogin(String expected, List<String> sent) throws Exception {
        // Only the latest message is checked, in the form name, colon, JSON.
        String last = sent.get(sent.size() - 1);
        assertTrue(last, last.startsWith(expected + ":"));
        // Skips the name and the colon: for "loginCallback:{...}" the JSON starts at index 14.
        JSONObject login = new JSONObject(last.substring(expected.length() + 1));
        assertEquals(stored("uid"), login.getString("userid"));
        assertEquals(stored("token"), login.getString("token"));
    }

    @Test
    public void gameDoLoginOpensLoginScreenThenSwitchAndLogoutReachGame() throws Exception {
        MainActivity game = gameScreen().get();
        EgretNativeAndroid runtime = runtime(game);
        runtime.callFromGame("gameDoLogin", "");
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginByEmailActivity.class.getName(), open.getComponent().getClassName());
        LoginByEmailActivity screen = Robolectric.buildActivity(LoginByEmailActivity.class, open).setup().get();
        // The login completes asynchronously, hence the wait for exactly one message.
        screen.findViewById(R.id.turista_login).performClick();
        waitFor(() -> runtime.sent.size() == 1);
        assertSentLogin("loginCallback", runtime.sent);
        String guest = stored("uid");

        // An answer with status "500" must end as a toast of its msg, with nothing new sent to the
        // game.
        servers.answers.put("/Pt/getxcg_reg", "{\"status\":\"500\",\"msg\":\"busy\"}");
        FBLogin.getInstance().xcgRegisterInfo(new HashMap<>(Map.of("email", "b@c.co", "password", "p")));
        waitFor(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, runtime.sent.size());

        // Without canned answers the registration succeeds. It replaces the first uid and reaches
        // the game as switchCallback rather than loginCallback.
        servers.answers.clear();
        FBLogin.getInstance().xcgRegisterInfo(new HashMap<>(Map.of("email", "b@c.co", "password", "p")));
        waitFor(() -> runtime.sent.size() == 2);
        assertNotEquals(guest, stored("uid"));
        assertSentLogin("switchCallback", runtime.sent);

        // Logout answers synchronously with switchCallback and an empty payload, and FBLogin then
        // reports no login.
        runtime.callFromGame("gameLogout", "");
        assertEquals("switchCallback:", runtime.sent.get(2));
        assertFalse(FBLogin.isLogin(game));
    }

    @Test
    public void returningPlayerGetsLoginCallbackWithoutLoginScreen() throws Exception {
        // Stored before the game screen opens, so the SDK meets a returning player.
        SPUtils.putParam(RuntimeEnvironment.getApplication(), Constant.SP_KEY_UID, "7");
        SPUtils.putParam(RuntimeEnvironment.getApplication(), Constant.SP_KEY_TOKEN, "tk");
        MainActivity game = gameScreen().get();
        runtime(game).callFromGame("gameDoLogin", "");
        // No started activity means the login screen was skipped.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(1, runtime(game).sent.size());
        assertSentLogin("loginCallback", runtime(game).sent);
    }
}
