/*
 * Hosts an Egret native runtime game and connects the game's script layer to login, payment,
 * reporting, share, toast and alert services. onCreate first resolves UpgradeInfo, then starts the
 * runtime, which binds named external interfaces and loads the game URL, and then sets up the SDK
 * listeners and the loading overlay. Calls from the game arrive through setExternalInterfaces and
 * go to the callSdk* methods. Results travel back through callClient, which maps a numeric mode to
 * one of four script callbacks. Login state lives in curUid, curToken and gameLoaded, which the
 * login listener and the gameDoLogin handler share so that a login that finishes early is still
 * passed to the game.
 */
package com.zenvetro.ninjaworldh5.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.pay.GooglePayManageNew;
import com.zenvetro.sdk.service.MessengerService;
import com.zenvetro.sdk.view.LoginByEmailActivity;

import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /////// 引擎相关标识
    private EgretNativeAndroid nativeAndroid;
    ////////

    /////// 加载页面相关
    private FrameLayout rootLayout = null;
    protected ImageView launchScreenImageView  = null;
    protected TextView loadingTxt;
    protected UpgradeInfo upgradeInfo;
    /**
     * Becomes true on the first gameDoLogin message and is never reset here; until then, login
     * successes are only cached and not sent to the game.
     */
    protected boolean gameLoaded = false;
    ///////

    ///////// SDK相关标识
    protected String curUid = "";
    /**
     * curUid and curToken empty means no login is cached: callSdkLogin needs both to be non-empty
     * before it replays the cached login, and callSdkLogout sets both back to empty.
     */
    protected String curToken = "";
    ///////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        debugLog("MainActivity onCreate");

        super.onCreate(savedInstanceState);

        // The application instance is asked first and the singleton is the fallback; if both
        // return null, the activity shows only a failure alert and no engine starts.
        upgradeInfo = MyApplication.getInstance().getUpgradeInfo();
        if (upgradeInfo==null)
        {
            upgradeInfo = MySingleton.getInstance().getUpgradeInfo();
        }
        if (upgradeInfo==null)
        {
            //异常
            showAlert(this, getString(R.string.tip_fail), getString(R.string.package_not_defined));
        }
        else
        {
            //初始化
            initRuntime();

            // initSdk must run after initRuntime, because showLoadingView adds its views to
            // rootLayout, which initRuntime sets. A failed start leaves it null and stays on its alert.
            if (rootLayout != null)
                initSdk(this, this); //内含loading加载
        }
    }

    @Override
    protected void onResume() {
        debugLog(getClass().getSimpleName()+".onResume");

        super.onResume();

        // The engine is null when onCreate stopped at the missing-UpgradeInfo alert, so each
        // lifecycle hook checks for null first.
        if (nativeAndroid!=null)
            nativeAndroid.resume();
    }

    @Override
    protected void onPause() {
        debugLog(getClass().getSimpleName()+".onPause");

        // The engine is paused before super.onPause and resumed after super.onResume, so the
        // engine runs only between those two calls.
        if (nativeAndroid!=null)
            nativeAndroid.pause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 游戏销毁，页面销毁
        GooglePayManageNew.getInstance().dispose(this);

        // Disposing the pay manager before super.onDestroy ends the purchase flow that callSdkPay
        // started with this activity.
        super.onDestroy();
    }

    /**
     * 初始化运行时
     */
    protected void initRuntime()
    {
        nativeAndroid = new EgretNativeAndroid(this);

        if (!nativeAndroid.checkGlEsVersion()) {
            // Failing here returns before setExternalInterfaces and initialize, so no game
            // interface is bound and nativeAndroid stays non-null but unused.
            errorLog("This device does not support OpenGL ES 2.0.");
            showAlert(this, getString(R.string.tip_fail),"This device does not support OpenGL ES 2.0.");
            // Returning early leaves the content view and rootLayout unset, so onCreate skips initSdk.
            return;
        }

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.immersiveMode = false;
        // disableNativeRender and clearCache are set on the config before initialize reads it;
        // with clearCache false the cached game resources are kept between launches.
        nativeAndroid.config.clearCache = false; //不清理缓存

        //绑定接口
        setExternalInterfaces();

        //启动游戏
        debugLog("Game url: " + upgradeInfo.getGameurl());
        // Interfaces are bound before initialize so that early messages such as @onState
        // "starting" already have a handler.
        if (!nativeAndroid.initialize(upgradeInfo.getGameurl())) {
            showAlert(this, getString(R.string.tip_fail), getString(R.string.init_fail));
            return;
        }

        //加载页面
        setContentView(nativeAndroid.getRootFrameLayout());

        //保存关键状态
        rootLayout = nativeAndroid.getRootFrameLayout();
    }

    /**
     * 初始化SDK相关
     */
    protected void initSdk(Context context, Activity activity)
    {
        //1, 显示加载动效
        showLoadingView();

        //2.1 初始化
        FBLogin.getInstance().initSdk(context, activity);
        //2.2 设置回调
        FBLogin.getInstance().setListener(new CallBackListener() {
            @Override
            public void onSuccess(String str) {
                // str就是当前登录信息

                debugLog("FBLogin.onSuccess:" + str);

                // The login payload is parsed as JSON, and if parsing fails the success is
                // ignored, leaving the cached uid and token as they were.
                JSONObject obj = JsonUtils.fromJson(str);

                if (null == obj) return;

                final String userid = obj.optString("uid");
                final String token = obj.optString("token");

                boolean tokenChanged = false;

                // 切换账号
                if (!TextUtils.isEmpty(curUid) && !curUid.equals(userid)) {
                    tokenChanged = true;
                }

                // 首次登录或切换账号
                final boolean switchToken = tokenChanged;
                if (TextUtils.isEmpty(curUid) || switchToken) {
                    curUid = userid;
                    curToken = token;

                    // 未加载好，先不处理；只要加载好，就通知游戏
                    if (gameLoaded) {
                        // Mode 5 (switch) goes to switchCallback and mode 3 (first login) goes to
                        // loginCallback; if the game has not loaded yet, gameDoLogin later replays
                        // the cached values as mode 3 through callSdkLogin.
                        loginOkAndNotifyGame(switchToken);
                    }
                }
                else if (!TextUtils.isEmpty(curUid)) {
                    // 已经登录过了，只更新用户信息就行了
                    curUid = userid;
                    // Same uid again: the token is refreshed silently and the game is not told, so
                    // it keeps the session it already has.
                    curToken = token;
                }
            }

            @Override
            public void onCancel() {
                Log.w("TheGameLog", "登录取消");
            }

            @Override
            public void onError(String str) {
                Log.e("TheGameLog", "登录失败：" + str);
                // The SDK's error text is shown to the user as a toast as well as logged.
                ToastUtils.show(str);
            }
        });

        // 支付回调装载
        GooglePayManageNew.getInstance().setBuyListener(new GooglePayManageNew.BuyListener() {
            @Override
            public void orderSuccess() {
                Log.d("TheGameLog", "下单成功");
            }

            @Override
            public void orderFail() {
                Log.e("TheGameLog", "下单失败");
                // An order failure and a failed payment check both send mode 8 with empty data, so
                // the game receives the same payCallback for either failure.
                callClient(8, ""); // 支付失败
            }

            @Override
            public void payCheckSuccess() {
                Log.d("TheGameLog", "支付成功");
                // Only a passed payment check sends success (mode 7); orderSuccess alone only
                // logs, because the payment is not yet confirmed at that stage.
                callClient(7, ""); // 支付成功
            }

            @Override
            public void payCheckFail() {
                Log.e("TheGameLog", "支付失败");
                callClient(8, "");  // 支付失败
            }
        });
    }

    /**
     * Builds {"userid","token"} from the cached fields and sends it as JSON through
     * callClient(HashMap); the key names are what the game script reads.
     */
    protected void loginOkAndNotifyGame(boolean switchToken)
    {
        final HashMap<String, String> data = new HashMap<>();
        //以下字段不要乱改
        data.put("userid", curUid);
        data.put("token", curToken);
        debugLog("loginOkAndNotifyGame: userid->" + curUid + ", token->" + curToken + ", switch->" + switchToken);
        callClient(switchToken?5:3, data);
    }

    /**
     * 处理游戏启动登录
     */
    protected void doSdkLogin()
    {
        debugLog("doSdkLogin");

        // 主动登录
        if (!FBLogin.isLogin(this)) {
            // When not logged in, the email login screen is opened, and its result comes back
            // through the FBLogin listener's onSuccess, not through this method.
            startActivity(new Intent(this, LoginByEmailActivity.class));
        } else {
            // 已登录
            debugLog("FBLogin.isLogin true");
        }
    }

    /**
     * 开始游戏启动登录
     * @param data 网页层传递过来的数据
     */
    public void callSdkLogin(final String data)
    {
        debugLog("callSdkLogin:"+data);

        // Both fields must be non-empty to replay the cached login; if either one is empty, a
        // fresh login starts.
        if (!(TextUtils.isEmpty(curUid) || TextUtils.isEmpty(curToken)))
        {
            //已经登录过，直接把缓存的结果告诉游戏
            loginOkAndNotifyGame(false);
        }
        else
        {
            //处理登录
            doSdkLogin();
        }
    }

    /**
     * 退出登录，切换账号
     * @param data NA
     */
    protected void callSdkLogout(final String data) {
        // The SDK logout comes first, then the cache is cleared, then the game gets mode 6 with
        // empty data on switchCallback, the same callback that mode 5 uses for an account switch.
        FBLogin.getInstance().logout();

        // 这个只是 SDK 层数据清空，如果是切换账号，请在切换账号成功后 onSuccess 把 数据重新赋值；
        curToken = "";
        curUid = "";

        callClient(6, ""); // 退出登录
    }

    /**
     * 上报游戏数据
     * @param data 网页层传递过来的数据
     */
    public void callSdkExdata(final String data)
    {
        debugLog("callSdkExdata:"+data);

        JSONObject obj = JsonUtils.fromJson(data);
        if (null == obj) return;

        // optInt returns 0 when "type" is missing or not a number, and 0 matches no case, so
        // nothing is reported; the same holds for any type other than 1, 3, 6 and 7.
        int type = obj.optInt("type");

        switch (type) {
            case 1: // 角色创建 type=1;
            {
                // A new XCloudService is created for each report; the empty-string arguments are
                // passed as given, and the result is only logged, never sent back to the game.
                new XCloudService() {

                    @Override
                    public void onSuccess(String result) {
                        Log.d("TheGameLog", "创角上报成功：" + result);
                    }

                    @Override
                    public void onFail(String result) {
                        Log.w("TheGameLog", "创角上报失败：" + result);
                    }
                }.createRole(obj.optString("rid"), obj.optString("rname"), "", obj.optString("grade"), obj.optString("combat"), "");
            }
            break;

            // Level-up and power-change reports share one call, upgrade, with the same field
            // mapping as role creation.
            case 3:  // 角色升级 type=3;
            case 6:  // 角色战力 type=6;
            {
                new XCloudService() {

                    @Override
                    public void onSuccess(String result) {
                        Log.d("TheGameLog", "等级上报成功：" + result);
                    }

                    @Override
                    public void onFail(String result) {
                        Log.w("TheGameLog", "等级上报失败：" + result);
                    }
                }.upgrade(obj.optString("rid"), obj.optString("rname"), "", obj.optString("grade"), obj.optString("combat"), "");
            }
            break;

            case 7: // 选服上报
            {
                new XCloudService() {

                    @Override
                    public void onSuccess(String result) {
                        Log.d("TheGameLog", "选服上报成功：" + result);
                    }

                    @Override
                    public void onFail(String result) {
                        Log.w("TheGameLog", "选服上报失败：" + result);
                    }
                }.getSidInfo(obj.optString("sid"));
            }
            break;
        }
    }

    /**
     * 上报事件
     * @param data 网页层传递过来的数据
     */
    public void callSdkEvent(final String data)
    {
        JSONObject obj = JsonUtils.fromJson(data);
        if (null == obj) return;

        new XCloudService() {

            @Override
            public void onSuccess(String result) {
                Log.d("TheGameLog", "事件上报成功：" + result);
            }

            @Override
            public void onFail(String result) {
                Log.w("TheGameLog", "事件上报失败：" + result);
            }
        }.sendAnalytics(obj.optString("sid", "0"), obj.optInt("eventId"), "");
    }

    /**
     * 发起支付
     * @param data 网页层传递过来的数据
     */
    public void callSdkPay(final String data)
    {
        debugLog("callSdkPay:"+data);

        final JSONObject obj = JsonUtils.fromJson(data);

        // The currency defaults to "USD" when absent; every other field defaults to an empty
        // string through optString, and the outcome comes back through the BuyListener set in
        // initSdk.
        GooglePayManageNew.getInstance().goToBuy(this,
                obj.optString("productId"),
                obj.optString("uid"),
                obj.optString("orderId"),
                obj.optString("currency", "USD"),
                obj.optString("goodsId"),
                obj.optString("roleName"),
                obj.optString("amount"),
                obj.optString("extParams")
        );
    }

    /**
     * 显示toast
     * @param data 网页层传递过来的数据
     */
    public void callSdkToast(final String data)
    {
        if (!TextUtils.isEmpty(data))
        {
            ToastUtils.show(data);
        }
    }

    /**
     * 显示Alert
     * @param data 网页层传递过来的数据, json串{"title":"apph5", "content":"this is content"}
     */
    public void callSdkAlert(final String data)
    {
        if (!TextUtils.isEmpty(data))
        {
            JSONObject obj = JsonUtils.fromJson(data);
            if (null == obj) return;

            // A missing title falls back to the game name, and a missing content becomes an empty
            // string.
            showAlert(this, obj.optString("title", "Ninja World: High Five"), obj.optString("content"), true);
        }
    }

    /**
     * 分享
     * @param data 网页层传递过来的数据, json串{"title":"apph5", "subTitle":"this is content", "url":"http://play.google.com/game...."}
     */
    protected void callSdkShare(final String data)
    {
        if (!TextUtils.isEmpty(data))
        {
            JSONObject obj = JsonUtils.fromJson(data);
            if (null == obj) return;

            MessengerService.getInstance().messengerShare(
                    obj.optString("title"),
                    obj.optString("subTitle"),
                    Uri.parse(obj.optString("url")),
                    new CallBackListener() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("TheGameLog", "分享成功：" + result);
                            // Success uses mode 13 with "ok", while cancel and error both use mode
                            // 14 with different texts; both modes go to shareCallback, so the game
                            // tells them apart by the data string.
                            callClient(13, "ok"); // 分享成功
                        }

                        @Override
                        public void onCancel() {
                            Log.w("TheGameLog", "分享取消");
                            callClient(14, "Share cancel");
                        }

                        @Override
                        public void onError(String result) {
                            Log.e("TheGameLog", "分享失败");
                            callClient(14, "Share error");
                        }
                    }
            );
        }
    }

    /**
     * 把结果转给分享服务
     * @param requestCode 请求code
     * @param resultCode 应答code
     * @param data 附带数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The share service receives every activity result, whatever the request code, so that a
        // share it started can complete and reach its listener.
        MessengerService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 通知网页层
     * @param mode 通知类型
     * @param data 带参
     */
    protected void callClient(int mode, String data)
    {
        // Modes that are not listed, such as 4, do nothing; modes 6 and 8 go to the same callbacks
        // as 5 and 7, so the data string must show the difference.
        switch (mode){
            case 3:
                nativeAndroid.callExternalInterface("loginCallback", data);
                break;
            case 5:
                nativeAndroid.callExternalInterface("switchCallback", data);
                break;
            case 6:
                nativeAndroid.callExternalInterface("switchCallback", data);
                break;
            case 7:
                nativeAndroid.callExternalInterface("payCallback", data);
                break;
            case 8:
                nativeAndroid.callExternalInterface("payCallback", data);
                break;
            case 13:
            case 14:
                nativeAndroid.callExternalInterface("shareCallback", data);
                break;
        }
    }
    protected void callClient(int mode, HashMap data)
    {
        // The map is serialized with JsonUtils before it is sent, so the game always receives a
        // JSON string.
        callClient(mode, JsonUtils.toJson(data));
    }

    /**
     * 退出游戏
     */
    @Override
    protected void doExit()
    {
        // The engine exits before the base class handles the rest of the exit.
        if (nativeAndroid!=null)
            nativeAndroid.exitGame();

        super.doExit();
    }

    /**
     * 绑定和网页层交互接口
     */
    private void setExternalInterfaces(){
        nativeAndroid.setExternalInterface("gameDoLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoLogin: " + message);
                // The overlay is removed only on the first gameDoLogin, and later login requests
                // skip it; gameLoaded is set before callSdkLogin so that a login finishing during
                // that call also reaches the game.
                if (!gameLoaded) {
                    hideLoadingView();
                }
                gameLoaded = true;
                callSdkLogin(message);
            }
        });

        nativeAndroid.setExternalInterface("gameLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameLogout: " + message);
                callSdkLogout(message);
            }
        });

        nativeAndroid.setExternalInterface("gameReport", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameReport: " + message);
                callSdkExdata(message);
            }
        });

        nativeAndroid.setExternalInterface("gameEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameEvent: " + message);
                callSdkEvent(message);
            }
        });

        nativeAndroid.setExternalInterface("gameDoPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoPay: " + message);
                callSdkPay(message);
            }
        });

        nativeAndroid.setExternalInterface("gameDoShare", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoShare: " + message);
                callSdkShare(message);
            }
        });

        nativeAndroid.setExternalInterface("doToast", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: doToast: " + message);
                callSdkToast(message);
            }
        });

        nativeAndroid.setExternalInterface("doAlert", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: doAlert: " + message);
                callSdkAlert(message);
            }
        });

        // The engine reports its state here; only "starting" triggers an action, a launch
        // analytics event with eventId 1, and any other state or unparseable JSON is ignored.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String state) {
                debugLog("Native get message: @onState: " + state);

                JSONObject obj = JsonUtils.fromJson(state);
                if (null == obj) {
                    return;
                }

                if (obj.optString("state").equals("starting"))
                {
                    final HashMap<String, String> event = new HashMap<String, String>();
                    event.put("eventId", "1"); // 启动引擎上报
                    callSdkEvent(JsonUtils.toJson(event));
                }
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                debugLog("Native get message: @onError: " + error);
            }
        });
    }

    /**
     * 显示加载动效
     */
    protected void showLoadingView()
    {
        // When isR() is true, no launch image is added and only the text overlay is shown.
        if (!upgradeInfo.isR())
        {
            launchScreenImageView = new ImageView(this);
            launchScreenImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Drawable launchDrawable = getResources().getDrawable(R.drawable.launchimg);
            launchScreenImageView.setImageDrawable(launchDrawable);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(launchScreenImageView, layoutParams);
        }

        loadingTxt = new TextView(this);
        loadingTxt.setText(R.string.connecting_server);
        loadingTxt.setTextColor(getResources().getColor(android.R.color.white));
        FrameLayout.LayoutParams textLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textLayout.gravity= Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        textLayout.bottomMargin = 20;
        // The text is added after the image, and FrameLayout draws later children on top, so it
        // appears over the image, centered 20 pixels above the bottom.
        rootLayout.addView(loadingTxt, textLayout);
    }

    /**
     * 隐藏加载动效
     */
    protected void hideLoadingView() {
        // The removal is posted to the UI thread so it happens there whatever thread the
        // gameDoLogin callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(loadingTxt);

                // The same isR() check as in showLoadingView makes sure launchScreenImageView is
                // touched only when it was created.
                if (!upgradeInfo.isR())
                {
                    rootLayout.removeView(launchScreenImageView);
                    Drawable drawable = launchScreenImageView.getDrawable();
                    launchScreenImageView.setImageDrawable(null);
                    // Clearing the image and the drawable's callback drops the links between the
                    // drawable and the removed view, so both can be freed.
                    drawable.setCallback(null);
                    launchScreenImageView = null;
                }
            }
        });
    }
}
