/*
 * Tests APIUser and XCloudService against the TestBase servers. posted waits for a post to a path
 * and joins the named fields of the last one with spaces, so an empty value shows as an empty slot
 * and a missing one as "null". reply sends an empty request and returns what Reply recorded. The
 * tests cover request signing, which replies count as success, how game reports and events from
 * the Egret runtime turn into posts, and the account, share and upload calls.
 */
package com.zenvetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.webkit.WebView;

import com.zenvetro.TestBase;
import com.zenvetro.ninjaworldh5.gp.MainActivity;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.SPUtils;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class XCloudServiceTest extends TestBase {
    private static final String HOST = "https://game-server.example";

    /**
     * Records a BaseJsonRes outcome as "ok " or "fail " plus the message, so a single string shows
     * both the branch taken and the body.
     */
    static class Reply extends BaseJsonRes {
        String got;
        public void onMySuccess(String m) { got = "ok " + m; }
        public void onMyFailure(String m) { got = "fail " + m; }
    }

    /**
     * The same recording for XCloudService's own callbacks; await polls got until one of them has
     * run.
     */
    static class Svc extends XCloudService {
        String got;
        public void onSuccess(String m) { got = "ok " + m; }
        public void onFail(String m) { got = "fail " + m; }
    }

    /**
     * Hex MD5 applied twice, the second round hashing the 32-digit lowercase hex of the first;
     * %032x restores the leading zeros that BigInteger drops.
     */
    private static String md5x2(String s) throws Exception {
        for (int i = 0; i < 2; i++) {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            s = String.format("%032x", new BigInteger(1, d));
        }
        return s;
    }

    private String posted(String path, String... keys) {
        waitForPost(path);
        // Collectors.joining writes a null from a missing key as "null", so a field that was not
        // sent can't pass for an empty one.
        return Arrays.stream(keys).map(servers.last(path)::get).collect(Collectors.joining(" "));
    }

    private String reply(String url) {
        Reply r = new Reply();
        APIUser.ins().sendParam(new HashMap<>(), null, url, url, r);
        waitFor(() -> r.got != null);
        return r.got;
    }

    private void await(Svc s) {
        waitFor(() -> s.got != null);
    }

    @Test
    public void sendersPostAllFieldsAndSignNamedOnesSortedWithTheirKey() throws Exception {
        // b's value 0 reaches the server empty and is signed as b=. c is posted but left out of
        // the sign because it is not in the signed list. Signed names are sorted, so a comes
        // before b and the key follows: md5x2("a=x&b=&YOUR_UC_KEY").
        Map<String, String> m = new HashMap<>(Map.of("b", "0", "a", "x", "c", "y"));
        String[] signed = {"b", "a"};
        APIUser.ins().sendParam(new HashMap<>(m), signed, HOST + "/p1", "t", new Reply());
        assertEquals("x  y " + md5x2("a=x&b=&YOUR_UC_KEY"), posted("/p1", "a", "b", "c", "sign"));
        // The pay sender differs only in the key at the end of the signed text.
        APIUser.ins().sendPayParam(new HashMap<>(m), signed, HOST + "/p2", "t", new Reply());
        assertEquals("x  y " + md5x2("a=x&b=&YOUR_PAY_KEY"), posted("/p2", "a", "b", "c", "sign"));
        File file = File.createTempFile("pic", ".png");
        // The file variant adds a pic field, which arrives as "pic", and signs the other fields
        // just as sendParam does.
        APIUser.ins().sendParam(m, signed, "pic", file, HOST + "/p3", "t", new Reply());
        assertEquals("pic x  y " + md5x2("a=x&b=&YOUR_UC_KEY"), posted("/p3", "pic", "a", "b", "c", "sign"));
    }

    @Test
    public void repliesSucceedOnlyWithStatus200() {
        // Only status "200" succeeds. A 500 status, a missing status and a non-JSON body each go
        // to onMyFailure with the raw body.
        for (String body : new String[]{"{\"status\":\"200\",\"a\":1}", "{\"status\":\"500\"}", "{\"a\":1}", "oops"}) {
            servers.answers.put("/r", body);
            assertEquals((body.contains("200") ? "ok " : "fail ") + body, reply(HOST + "/r"));
        }
        // Nothing listens on port 1 of localhost, so the connection fails, and the failure
        // callback gets a status-400 body built on the client side.
        assertEquals("fail {\"status\":400}", reply("http://127.0.0.1:1/r"));
    }

    @Test
    public void gameReportsPostRoleAndServerInfo() {
        // callFromGame delivers a message to the runtime as if the game had sent it.
        EgretNativeAndroid game = runtime(gameScreen().get());
        // Type 2 causes no post here; the count of four at the end is one post each for types 7,
        // 1, 3 and 6. Server id 5 from type 7 is reused by the later reports.
        game.callFromGame("gameReport", "{\"type\":2,\"rid\":\"r1\"}");
        game.callFromGame("gameReport", "{\"type\":7,\"sid\":\"5\"}");
        assertEquals("5", posted("/Pt/getsid", "lastsid"));
        game.callFromGame("gameReport", "{\"type\":1,\"rid\":\"r1\",\"rname\":\"Ann\"}");
        assertEquals("5 r1 Ann", posted("/Pt/userinfo", "sid", "rid", "rolename"));
        game.callFromGame("gameReport", "{\"type\":3,\"rid\":\"r1\",\"grade\":\"4\"}");
        assertEquals("5 4", posted("/Pt/userup", "sid", "grade"));
        game.callFromGame("gameReport", "{\"type\":6,\"rid\":\"r1\",\"combat\":\"99\"}");
        // Type 6 posts to the same path as type 3, so the wait is on the combat field rather than
        // on the path.
        waitFor(() -> "99".equals(servers.last("/Pt/userup").get("combat")));
        assertEquals(4, servers.received.stream().filter(f -> f.get("_path").startsWith("/Pt/")).count());
    }

    @Test
    public void gameEventsAndEngineStartAreTrackedLoggedAndBuried() {
        EgretNativeAndroid game = runtime(gameScreen().get());
        // eventId 4 becomes mainclass 4, the sid value is posted as rid, and subclass stays empty:
        // "4 r9 ".
        game.callFromGame("gameEvent", "{\"eventId\":4,\"sid\":\"r9\"}");
        assertEquals("4 r9 ", posted("/Pt/buried", "mainclass", "rid", "subclass"));
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains("active=4"));
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.matches("4 .*active=4.*"));
        // The starting state is posted with mainclass 1 and an empty rid, and adds one more entry
        // under each logging tag.
        game.callFromGame("@onState", "{\"state\":\"starting\"}");
        waitFor(() -> "1".equals(servers.last("/Pt/buried").get("mainclass")));
        assertEquals("", servers.last("/Pt/buried").get("rid"));
        assertEquals(2, ShadowLog.getLogsForTag("AppEventsLogger").size());
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(1).msg.contains("&ec=1"));
    }

    @Test
    public void accountCallsSendStoredIdentity() {
        MainActivity screen = gameScreen().get();
        Context ctx = Constant.ctx;
        // These stored values supply the identity fields of the calls below, none of which take
        // them as arguments.
        SPUtils.putParam(ctx, "uid", "77");
        SPUtils.putParam(ctx, "gidloginid", "77_24");
        SPUtils.putParam(ctx, Constant.SOURCE_TYPE, "fb");
        new Svc().upSource();
        assertEquals("77 77_24 fb", posted("/Pt/getsource", "uid", "gidloginid", "source_type"));

        WebView wv = new WebView(screen);
        Constant.wv = wv;
        // Starts at -1 so the wait can tell "callback not yet run" from zero reloads; success
        // records how often Constant.wv had reloaded by then.
        int[] reloadsHeard = {-1};
        new Svc() {
            public void onSuccess(String m) { reloadsHeard[0] = shadowOf(wv).getReloadInvocations(); }
        }.accountBinding(Map.of("type", "2"));
        waitFor(() -> reloadsHeard[0] >= 0);
        assertEquals(1, reloadsHeard[0]);
        assertEquals("77 2", posted("/Suspension/login_method", "uid", "type"));

        new Svc().getPhoneInfo();
        // Takes the size from PhoneManager, so the expectation follows whatever display
        // Robolectric emulates.
        Point size = PhoneManager.getWindowSize(ctx);
        assertEquals(Build.MODEL + " " + size.x + " " + size.y, posted("/Pt/getandroid", "model", "width", "height"));

        // Per-uid share codes are stored first and must read back empty once getShareCDK has run.
        SPUtils.putParam(ctx, "share_whatsapp_cdk_77", "w");
        SPUtils.putParam(ctx, "share_messenger_cdk_77", "m");
        new Svc().getShareCDK("1");
        assertEquals("", SPUtils.getParam(ctx, "share_whatsapp_cdk_77", "") + "" + SPUtils.getParam(ctx, "share_messenger_cdk_77", ""));
    }

    @Test
    public void shareAndUploadCallsCarryChosenLanguage() throws Exception {
        gameScreen();
        Svc share = new Svc();
        // The language set here also shows up in the upload below, made by a new Svc, so the
        // choice is shared across instances.
        share.language("es");
        share.getShareImage("2");
        await(share);
        assertTrue(share.got.startsWith("ok ") && share.got.contains("share.png"));
        assertEquals("2 es", posted("/Suspension/share", "type", "lang"));

        Svc url = new Svc();
        url.getShareUrl();
        await(url);
        assertTrue(url.got.contains("game-host.example/s/"));

        // The two dots show how filename is built: dots become underscores (shot_v2_png), while
        // the file part keeps the name shot.v2.png.
        File file = new File(Constant.ctx.getCacheDir(), "shot.v2.png");
        Files.write(file.toPath(), new byte[]{1, 2});
        Svc up = new Svc();
        up.upload("c7", file.getPath());
        await(up);
        assertEquals("shot_v2_png c7 es shot.v2.png", posted("/Pt/upload", "filename", "imagecode", "lang", "shot.v2.png"));
    }
}
