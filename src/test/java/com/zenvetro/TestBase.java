package com.zenvetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvetro.ninjaworldh5.gp.JsonUtils;
import com.zenvetro.ninjaworldh5.gp.MainActivity;
import com.zenvetro.ninjaworldh5.gp.MyApplication;
import com.zenvetro.ninjaworldh5.gp.MySingleton;
import com.zenvetro.ninjaworldh5.gp.UpgradeInfo;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.pay.GooglePayManageNew;
import com.zenvetro.sdk.service.FloatBallOpen;
import com.zenvetro.sdk.service.GoAdService;
import com.zenvetro.sdk.service.GoogleGameLogin;
import com.zenvetro.sdk.service.MessengerService;
import com.zenvetro.stubs.GameServers;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every test runs against a fresh servers' stand-in, with the SDK's singletons and shared state as
 * the process starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

    protected GameServers servers;

    @Before
    public void startServers() {
        servers = GameServers.start();
        for (Class<?> c : new Class<?>[]{FBLogin.class, GoogleGameLogin.class, MessengerService.class,
                GooglePayManageNew.class, MySingleton.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        FloatBallOpen.floatBallOpen = null;
        GoAdService.goAdService = null;
        Constant.ON_LOGIN = false;
        Constant.noneflag = false;
        Constant.LANGUAGE = "pt";
        Constant.SHARE_URL = "";
        Constant.loginAct = null;
        Constant.pBar = null;
        Constant.wv = null;
        Constant.floatballWebViewActivity = null;
    }

    /** Requests still under way finish and report inside this test, not in the next one. */
    @After
    public void stopServers() {
        waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        servers.stop();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        boolean done;
        while (!(done = condition.getAsBoolean()) && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done);
    }

    /** Waits until the stand-in has received a post to the path. */
    protected void waitForPost(String path) {
        waitFor(() -> servers.last(path) != null);
    }

    /** The game screen as the splash screen opens it, with the stand-in's version info. */
    protected ActivityController<MainActivity> gameScreen() {
        MyApplication.getInstance().setUpgradeInfo(JsonUtils.fromJson(servers.version, UpgradeInfo.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !Constant.SHARE_URL.isEmpty());
        return controller;
    }

    protected static EgretNativeAndroid runtime(MainActivity game) {
        return ReflectionHelpers.getField(game, "nativeAndroid");
    }
}
