/*
 * Presses the buttons of the sdk MainActivity test screen in a fixed order and checks what each
 * one does. The three report buttons must post the expected fields and toast the server's answer,
 * and a refused upgrade must toast failure. The share button's result must be logged as success,
 * and the ad button must fail once before it succeeds.
 */
package com.zenvetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenvetro.TestBase;
import com.zenvetro.ninjaworldh5.gp.GameShareTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SdkTestScreenTest extends TestBase {
    private MainActivity screen;

    /**
     * Waits until the latest toast starts with the prefix; String.valueOf turns a missing toast
     * into "null", so startsWith is never called on null.
     */
    private void click(int button, String toast) {
        screen.findViewById(button).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast));
    }

    private boolean logged(String message) {
        return ShadowLog.getLogsForTag("SDK***MainActivity").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void buttonsMakeTheirCallsAndShowTheAnswer() {
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.tv_uploadSid, "选服信息上报请求成功->{");
        assertEquals("1", servers.last("/Pt/getsid").get("lastsid"));
        click(R.id.tv_create_role, "创建角色上报请求成功->{");
        assertEquals("rid0001", servers.last("/Pt/userinfo").get("rid"));
        assertEquals("1", servers.last("/Pt/userinfo").get("sid"));
        click(R.id.tv_up_grade, "升级上报请求成功->{");
        assertEquals("2", servers.last("/Pt/userup").get("grade"));
        // From here on the upgrade report gets status 500, so the next tap must show the failure
        // toast with that body.
        servers.answers.put("/Pt/userup", "{\"status\":\"500\",\"msg\":\"refused\"}");
        click(R.id.tv_up_grade, "升级上报请求失败->{\"status\":\"500\"");

        // Makes the share target available; the intent the share button starts is then answered
        // with RESULT_OK.
        GameShareTest.installMessenger();
        screen.findViewById(R.id.tv_send_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(share, Activity.RESULT_OK, null);
        waitFor(() -> logged("onSuccess: 分享成功,ok"));

        // The shared ad holds the placement loaded last at start, not 4: the first tap loads 4.
        screen.findViewById(R.id.tv_test).performClick();
        assertTrue(logged("onFail: 广告播放失败"));
        // Runs the load the first tap posted before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.tv_test).performClick();
        waitFor(() -> logged("onSuccess: 广告播放成功"));
    }
}
