/*
 * Drives the sdk login screens through FBLogin, with this test as the listener, so every
 * onSuccess, onCancel and onError call is appended to results in order. The helpers fill fields,
 * click, read stored preferences and count posts per server path. Each test starts the sdk
 * MainActivity before any login screen. The tests cover email and guest login, the fb_login and
 * google_login buttons, registration, password reset, and the login and logout buttons of the sdk
 * screen.
 */
package com.zenvetro.sdk.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenvetro.TestBase;
import com.zenvetro.sdk.MainActivity;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.view.LoginByEmailActivity;
import com.zenvetro.sdk.view.RegisterActivity;
import com.zenvetro.sdk.view.ResetPwdActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends TestBase implements CallBackListener {
    /**
     * Server paths of the email login and the guest login.
     */
    static final String EMAIL = "/Pt/getxcg_login", GUEST = "/Pt/only_mark_login";
    /**
     * Outcomes in the order they arrive; the tests check entries by index or by count, so any
     * extra callback shifts them.
     */
    final List<String> results = new ArrayList<>();

    public void onSuccess(String msg) { results.add(msg); }
    public void onCancel() { results.add("cancel"); }
    public void onError(String msg) { results.add("error:" + msg); }

    MainActivity sdkScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    LoginByEmailActivity loginScreen() {
        // The listener is set again for each screen, so this screen's outcome lands in results.
        FBLogin.getInstance().setListener(this);
        return Robolectric.buildActivity(LoginByEmailActivity.class).setup().get();
    }

    /**
     * Returns the activity so calls can be chained, as in click(type(type(a, email, ...), pwd,
     * ...), submit).
     */
    static <T extends Activity> T type(T a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String stored(String key) {
        return (String) SPUtils.getParam(Constant.ctx, key, "");
    }

    /**
     * Counts every post to the path across the whole test, not just the last one.
     */
    long posts(String path) {
        return servers.received.stream().filter(f -> path.equals(f.get("_path"))).count();
    }

    /**
     * Shared by the login and register screens: an empty email, an address without @ and an empty
     * password are each refused with an exact toast, and none of them sends a request.
     */
    static void assertFieldChecks(Activity a, int submit) {
        String[][] cases = {{"", "p", "Por favor preencha o endereço de e-mail"},
                {"a.b.co", "p", "Incorrect Email format."}, {"a@b.co", "", "Por favor escreva a senha"}};
        for (String[] c : cases) {
            click(type(type(a, R.id.email, c[0]), R.id.pwd, c[1]), submit);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Close must open the email login screen and finish the current one.
     */
    static void assertCloseOpensLogin(Activity a) {
        click(a, R.id.close);
        assertEquals(LoginByEmailActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void emailLoginChecksFieldsKeepsLoginAndReportsWrongPassword() {
        sdkScreen();
        Map<String, String> account = new HashMap<>(Map.of("email", "a@b.co", "password", "pw"));
        // Registers the account that the later logins match. logout clears the login state
        // afterwards, so the login screen starts logged out.
        FBLogin.getInstance().xcgRegisterInfo(account);
        waitFor(() -> FBLogin.isLogin(Constant.ctx));
        FBLogin.getInstance().logout();
        LoginByEmailActivity screen = loginScreen();
        assertFieldChecks(screen, R.id.iv_entrar);

        // A wrong password reaches onError, hides the progress bar and keeps the screen open for
        // another try.
        click(type(type(screen, R.id.email, "a@b.co"), R.id.pwd, "bad"), R.id.iv_entrar);
        waitFor(() -> results.size() == 1);
        assertEquals("error:wrong email or password", results.get(0));
        assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
        assertFalse(screen.isFinishing());

        click(type(screen, R.id.pwd, "pw"), R.id.iv_entrar);
        waitFor(screen::isFinishing);
        // Success hands over JSON with the stored uid and token, and gidloginid is the uid plus
        // _24. The two posts are the failed attempt and the successful one, since the field checks
        // send nothing.
        assertEquals("{\"uid\":\"" + stored("uid") + "\",\"token\":\"" + stored("token") + "\"}", results.get(1));
        assertEquals(stored("uid") + "_24", stored("gidloginid"));
        assertEquals(2, posts(EMAIL));
    }

    @Test
    public void guestLoginKeepsItsMarkAndIgnoresSecondTap() {
        sdkScreen();
        LoginByEmailActivity first = loginScreen();
        // The second tap comes while the first request is running and is ignored. So the second
        // screen's login brings the total to two guest posts, both with the same only_mark.
        click(first, R.id.turista_login);
        click(first, R.id.turista_login);
        waitFor(first::isFinishing);
        String mark = servers.last(GUEST).get("only_mark");
        LoginByEmailActivity second = loginScreen();
        click(second, R.id.turista_login);
        waitFor(second::isFinishing);
        assertEquals(2, posts(GUEST));
        assertEquals(mark, servers.last(GUEST).get("only_mark"));
    }

    /**
     * Clicks a sign-in button and checks the request code of the activity it started; the tests
     * use 1001 for fb_login and 2001 for google_login.
     */
    IntentForResult signIn(LoginByEmailActivity screen, int button, int requestCode) {
        click(screen, button);
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void facebookAndGoogleAccountsAreExchangedAndCancelReported() {
        sdkScreen();
        LoginByEmailActivity screen = loginScreen();
        // The result carries id and token extras; the fb token is sent on as access_token.
        shadowOf(screen).receiveResult(signIn(screen, R.id.fb_login, 1001).intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "f1").putExtra("token", "ft"));
        waitFor(screen::isFinishing);
        assertEquals("ft", servers.last("/Pt/getfbandroiddata").get("access_token"));

        LoginByEmailActivity again = loginScreen();
        // A cancelled result goes to onCancel and posts nothing.
        shadowOf(again).receiveResult(signIn(again, R.id.google_login, 2001).intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", results.get(results.size() - 1));
        click(again, R.id.close);

        LoginByEmailActivity third = loginScreen();
        shadowOf(third).receiveResult(signIn(third, R.id.google_login, 2001).intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g1").putExtra("token", "gt"));
        waitFor(third::isFinishing);
        assertEquals("g1", servers.last("/Pt/getgoogle").get("openid"));
        // A total of two posts shows that the cancelled attempt sent no request.
        assertEquals(2, posts("/Pt/getfbandroiddata") + posts("/Pt/getgoogle"));
    }

    @Test
    public void cancelledOrRefusedSignInLeavesButtonsWorkingOnSameScreen() {
        sdkScreen();
        // The guest login gets a 403, whose msg alone reaches onError.
        servers.answers.put(GUEST, "{\"status\":\"403\",\"msg\":\"device banned\"}");
        LoginByEmailActivity screen = loginScreen();
        shadowOf(screen).receiveResult(signIn(screen, R.id.fb_login, 1001).intent, Activity.RESULT_CANCELED, null);
        // RESULT_OK with no id or token extras is reported as an error instead of a login.
        shadowOf(screen).receiveResult(signIn(screen, R.id.google_login, 2001).intent, Activity.RESULT_OK, new Intent());
        click(screen, R.id.turista_login);
        waitFor(() -> results.size() == 3);
        assertEquals(List.of("cancel", "error:sign-in returned no account", "error:device banned"), results);
        // After the three failures, fb_login still starts its sign-in, and the screen stays open.
        signIn(screen, R.id.fb_login, 1001);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registerLogsInAndResetToastsServerMessage() {
        sdkScreen();
        FBLogin.getInstance().setListener(this);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertFieldChecks(register, R.id.submit);
        click(type(type(register, R.id.email, "n@b.co"), R.id.pwd, "pw"), R.id.submit);
        waitFor(register::isFinishing);
        assertEquals("{\"uid\":\"" + stored("uid") + "\",\"token\":\"" + stored("token") + "\"}", results.get(0));
        // A new register screen is needed for the close check, because the first one has already
        // finished.
        assertCloseOpensLogin(Robolectric.buildActivity(RegisterActivity.class).setup().get());

        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        click(type(reset, R.id.email, "n.b.co"), R.id.submit);
        assertEquals("Incorrect Email format.", ShadowToast.getTextOfLatestToast());
        click(type(reset, R.id.email, "x@b.co"), R.id.submit);
        // The reset answer's message becomes the toast, both for an unknown address and for a
        // registered one.
        waitFor(() -> "email not registered".equals(ShadowToast.getTextOfLatestToast()));
        click(type(reset, R.id.email, "n@b.co"), R.id.submit);
        waitFor(() -> "password reset mail sent".equals(ShadowToast.getTextOfLatestToast()));
        assertCloseOpensLogin(reset);
    }

    @Test
    public void sdkScreenLoginToastsUidAndLogoutClearsIt() {
        MainActivity main = sdkScreen();
        // While logged out, the button opens the login screen; the test builds that screen from
        // the started intent.
        click(main, R.id.tv_webview);
        Intent open = shadowOf(main).getNextStartedActivity();
        LoginByEmailActivity screen = Robolectric.buildActivity(LoginByEmailActivity.class, open).setup().get();
        click(screen, R.id.turista_login);
        waitFor(screen::isFinishing);
        assertEquals("登录成功：" + stored("uid"), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Once logged in, the same button only toasts the uid and starts nothing.
        click(main, R.id.tv_webview);
        assertEquals("登录成功：" + stored("uid"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.tv_fbLogout);
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(FBLogin.isLogin(main));
    }
}
