/*
 * Singleton that drives game login. initSdk fills the shared Constant fields, including the
 * context that setListener, isLogin, sendLogin and logout read, so it has to run first. Email,
 * guest and register requests go straight to sendLogin. Facebook and Google results arrive through
 * accountLogin and are turned into an openid/token request. A reply holding uid, token and
 * gidloginid is stored in preferences, the login screen is closed and the listener gets a
 * uid/token JSON. Every failure clears Constant.ON_LOGIN and reports the server's message.
 */
package com.zenvetro.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.ApiUrl;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.service.FloatBallOpen;
import com.zenvetro.sdk.service.GoAdService;
import com.zenvetro.sdk.service.MessengerService;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;
import com.zenvetro.sdk.view.LoginByEmailActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录中心：SDK 初始化，邮箱、游客、Facebook、Google 登录和注册；结果交给 setListener 设置的监听。
 */
public class FBLogin {
    private static final String TAG = "SDK***FBLogin";

    /**
     * Made on the first getInstance(). Every login path reports to the single listener held here.
     */
    private static FBLogin instance;
    private CallBackListener listener;
    /**
     * Keeps the code login() used, so onActivityResult can pick the Facebook result out of
     * everything the activity forwards.
     */
    private int fbRequestCode = -1;

    private FBLogin() {
    }

    public static FBLogin getInstance() {
        if (null == instance) {
            instance = new FBLogin();
        }
        return instance;
    }

    /**
     * SDK 初始化：全局上下文、悬浮球、广告、Messenger 分享和分享链接
     */
    public void initSdk(Context context, Activity activity) {
        // The application context and the activity are both kept in Constant. Preferences and the
        // event logger use the context, and MessengerService below keeps the activity for later
        // shares.
        Constant.ctx = context.getApplicationContext();
        Constant.act = activity;
        Constant.logger = AppEventsLogger.newLogger(Constant.ctx);
        Constant.IMEI = PhoneManager.getAndroidId();

        FloatBallOpen.getInstance().init();
        GoAdService.getIns().init();
        MessengerService.getInstance().init(activity);

        // The share URL is fetched in the background. Until onSuccess runs, Constant.SHARE_URL
        // keeps its earlier value, and a reply without "url" is only logged.
        new XCloudService() {
            @Override
            public void onSuccess(String info) {
                try {
                    Constant.SHARE_URL = new JSONObject(info).getString("url");
                } catch (JSONException e) {
                    Log.e(TAG, "getShareUrl: ", e);
                }
            }

            @Override
            public void onFail(String error) {
                Log.w(TAG, "getShareUrl: " + error);
            }
        }.getShareUrl();
    }

    /**
     * 已有登录时立即交给新的监听，老玩家不用再登录
     */
    public void setListener(CallBackListener listener) {
        this.listener = listener;
        // The callback runs synchronously inside setListener, before any network call, so the
        // caller has to be ready for it before this method returns.
        if (isLogin(Constant.ctx)) {
            listener.onSuccess(loginJson((String) SPUtils.getParam(Constant.ctx, Constant.SP_KEY_UID, ""),
                    (String) SPUtils.getParam(Constant.ctx, Constant.SP_KEY_TOKEN, "")));
        }
    }

    /**
     * Both values must be non-empty. logout writes empty strings, which makes this false.
     */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty((String) SPUtils.getParam(context, Constant.SP_KEY_UID, ""))
                && !TextUtils.isEmpty((String) SPUtils.getParam(context, Constant.SP_KEY_TOKEN, ""));
    }

    /**
     * 邮箱登录
     */
    public void xcgLoginInfo(Map<String, String> oauthInfo) {
        sendLogin(oauthInfo, ApiUrl.GetEmail_URL);
    }

    /**
     * 游客登录
     */
    public void turistaLoginInfo(Map<String, String> oauthInfo) {
        sendLogin(oauthInfo, ApiUrl.GetTurista_URL);
    }

    /**
     * 邮箱注册，成功即登录
     */
    public void xcgRegisterInfo(Map<String, String> oauthInfo) {
        sendLogin(oauthInfo, ApiUrl.Register_URL);
    }

    /**
     * Facebook 登录，结果经 onActivityResult 返回
     */
    public void login(Activity activity, int requestCode) {
        // The code is stored before the login starts, so the result can be matched when it comes
        // back.
        fbRequestCode = requestCode;
        LoginManager.getInstance().logIn(activity, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other codes are ignored, so the activity can forward every result here.
        if (requestCode == fbRequestCode) {
            accountLogin(ApiUrl.GetFB_URL, resultCode, data);
        }
    }

    /**
     * 第三方账号（id、token）换取游戏登录；非 OK 的结果为取消
     */
    public void accountLogin(String url, int resultCode, Intent data) {
        // A non-OK result, or no data, is treated as a cancel and clears the ON_LOGIN flag.
        if (resultCode != Activity.RESULT_OK || data == null) {
            Constant.ON_LOGIN = false;
            if (listener != null) listener.onCancel();
            return;
        }
        String id = data.getStringExtra("id");
        // An OK result without an id is reported as an error, not as a cancel.
        if (TextUtils.isEmpty(id)) {
            Constant.ON_LOGIN = false;
            if (listener != null) listener.onError("sign-in returned no account");
            return;
        }
        Map<String, String> oauthInfo = new HashMap<>();
        oauthInfo.put("openid", id);
        oauthInfo.put("access_token", data.getStringExtra("token"));
        oauthInfo.put("entry_type", Constant.CHANNEL);
        oauthInfo.put("entry_name", Constant.ENTRY_NAME);
        oauthInfo.put("entry_lang", Constant.LANGUAGE);
        // Source entries are merged before time is put, so time wins over any key of the same
        // name.
        oauthInfo.putAll(ToolUtils.getSource());
        // Integer division drops the milliseconds: 12345678 ms gives 12345.
        oauthInfo.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        sendLogin(oauthInfo, url);
    }

    /**
     * 退出登录：清空保存的登录并退出第三方账号
     */
    public void logout() {
        // Empty strings are written rather than keys removed, and isLogin reads them as logged
        // out. The listener is not told about the logout.
        SPUtils.putParam(Constant.ctx, Constant.SP_KEY_UID, "");
        SPUtils.putParam(Constant.ctx, Constant.SP_KEY_TOKEN, "");
        SPUtils.putParam(Constant.ctx, Constant.GID_LOGIN_ID, "");
        LoginManager.getInstance().logOut();
        GoogleSignIn.signOut();
    }

    /**
     * 服务器的 msg，没有时为整个应答
     */
    public static String serverMessage(String body) {
        // Falls back to the whole body when it is not JSON or msg is missing or empty. {"code":1}
        // gives back {"code":1}, and {"msg":"bad"} gives bad.
        try {
            String msg = new JSONObject(body).optString("msg");
            return TextUtils.isEmpty(msg) ? body : msg;
        } catch (JSONException e) {
            return body;
        }
    }

    private void sendLogin(Map<String, String> oauthInfo, String url) {
        // The argument names follow the map's iteration order, which for the HashMap built in
        // accountLogin is not insertion order.
        String[] args = oauthInfo.keySet().toArray(new String[0]);
        APIUser.ins().sendParam(oauthInfo, args, url, url, new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                try {
                    JSONObject obj = new JSONObject(msg);
                    // uid, token and gidloginid are all required, and a missing one ends in
                    // onMyFailure. If only gidloginid is missing, uid and token are already saved
                    // when the failure is reported, so isLogin becomes true.
                    String uid = obj.getString("uid");
                    String token = obj.getString("token");
                    SPUtils.putParam(Constant.ctx, Constant.SP_KEY_UID, uid);
                    SPUtils.putParam(Constant.ctx, Constant.SP_KEY_TOKEN, token);
                    SPUtils.putParam(Constant.ctx, Constant.GID_LOGIN_ID, obj.getString("gidloginid"));
                    // The screen is closed before the listener runs, so the game gets the result
                    // with the login UI already gone.
                    closeLoginScreen();
                    if (listener != null) listener.onSuccess(loginJson(uid, token));
                } catch (JSONException e) {
                    // A reply that fails to parse takes the failure path, so the raw reply goes
                    // through serverMessage.
                    onMyFailure(msg);
                }
            }

            @Override
            public void onMyFailure(String msg) {
                Constant.ON_LOGIN = false;
                if (Constant.pBar != null) {
                    Constant.pBar.setVisibility(View.GONE);
                }
                if (listener != null) listener.onError(serverMessage(msg));
            }
        });
    }

    private void closeLoginScreen() {
        // The login screen may be gone already (back pressed), so the flag is cleared here too.
        Constant.ON_LOGIN = false;
        // An email login screen closes through its own windowClose(). Any other screen is finished
        // directly.
        if (Constant.loginAct instanceof LoginByEmailActivity) {
            ((LoginByEmailActivity) Constant.loginAct).windowClose();
        } else if (Constant.loginAct != null) {
            Constant.loginAct.finish();
        }
        // Cleared so a later success does not try to close a screen that has already been handled.
        Constant.loginAct = null;
    }

    /**
     * Builds a string such as {"uid":"42","token":"abc"} from uid 42 and token abc. The catch only
     * logs, so a JSON string always comes back.
     */
    private static String loginJson(String uid, String token) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", uid);
            obj.put("token", token);
        } catch (JSONException e) {
            Log.e(TAG, "loginJson: ", e);
        }
        return obj.toString();
    }
}
