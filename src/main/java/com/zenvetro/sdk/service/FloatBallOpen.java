/*
 * Shows a floating ball overlay with a tap menu and offers three share actions. init builds the
 * ball and its FloatBallManager, fetches the menu entries from a server into the "menu_item"
 * preference, and registers a lifecycle listener; addFloatMenuItem later turns that cached JSON
 * into menu items once, ending with a hide item. Visibility follows a count of resumed activities
 * and Constant.noneflag, which the user's hide actions set and init clears. Constant.ctx and
 * Constant.act must be set before init, and init must run before addFloatMenuItem or
 * setFloatballVisible can do anything.
 */
package com.zenvetro.sdk.service;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.floatball.FloatBallManager;
import com.zenvetro.sdk.floatball.floatball.FloatBallCfg;
import com.zenvetro.sdk.floatball.menu.FloatMenuCfg;
import com.zenvetro.sdk.floatball.menu.MenuItem;
import com.zenvetro.sdk.floatball.permission.FloatPermissionManager;
import com.zenvetro.sdk.floatball.utils.BackGroudSeletor;
import com.zenvetro.sdk.floatball.utils.DensityUtil;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.utils.ImgDonwoad;
import com.zenvetro.sdk.utils.ImgDonwoad2;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;
import com.zenvetro.sdk.view.FloatballWebViewActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>说明: 悬浮球管理类，依赖悬浮球库FloatballManager
 */
public class FloatBallOpen {
    private static final String TAG = "SDK***FloatBallOpen";


    /**
     * Created on the first getInstance call and kept for the process; every caller shares its
     * manager, listener and counter.
     */
    public static FloatBallOpen floatBallOpen;
    /**
     * Null until init runs and replaced by each init; addFloatMenuItem and setFloatballVisible
     * check it for null first.
     */
    private FloatBallManager mFloatballManager;//悬浮窗管理对象
    private FloatPermissionManager mFloatPermissionManager;//悬浮窗权限

    /**
     * One listener object for the instance's whole life, so the unregister calls in init and
     * onDestroy remove the same object that was registered.
     */
    private ActivityLifeCycleListener mActivityLifeCycleListener = new ActivityLifeCycleListener();
    /**
     * 前台Activity计数（resume加一，pause减一）
     */
    private int resumed = 0;
    /**
     * Activity from the latest share call; the asynchronous share callbacks launch from it, so a
     * second share call made before the first response replaces it.
     */
    private Activity act;
    /**
     * Refreshed from preferences on each addFloatMenuItem call and appended to menu URLs that end
     * in "uid=".
     */
    private String uid;

    private FloatBallOpen() {

    }

    public static FloatBallOpen getInstance() {
        if (null == floatBallOpen) {
            floatBallOpen = new FloatBallOpen();
        }
        return floatBallOpen;
    }

    /**
     * 悬浮球初始
     */
    public void init() {
        // Clears a hide chosen by the user, so after a fresh init the ball can be shown again.
        Constant.noneflag = false;
        // Hides the old ball before dropping the reference; otherwise its view could stay on
        // screen with nothing left to hide it.
        if (null != mFloatballManager) {
            mFloatballManager.hide();
            mFloatballManager = null;
        }
        // Always passes true, so the manager is built with a menu configuration.
        initSinglePageFloatball(true);
        try {
            // The response handler writes the "menu_item" cache that addFloatMenuItem reads; an
            // addFloatMenuItem call that runs before that write uses whatever was cached earlier.
            downloadImage();
        } catch (Exception e) {
            Log.e(TAG, "init: 下载悬浮球菜单图片失败", e);
        }
        //长按悬浮球点击事件，隐藏掉悬浮球
        mFloatballManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
            @Override
            public void onFloatBallLongClick() {
                // A long press sets noneflag, so later setFloatballVisible(true) calls keep the
                // ball hidden until the next init.
                Constant.noneflag = true;
                mFloatballManager.hide();
            }

            @Override
            public void onFloatBallClick() {

                //点击悬浮球触发方法
            }
        });


        //注册activity生命周期事件 mActivityLifeCycleListener，通过这个类来判断是否有activity在前台
        // A repeated init registers it once only, so each resume counts once.
        Constant.act.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifeCycleListener);
        Constant.act.getApplication().registerActivityLifecycleCallbacks(mActivityLifeCycleListener);//注册activity生命周期事件
    }

    /**
     * 初始化悬浮球
     */
    private void initSinglePageFloatball(boolean isMenuFloat) {

        //悬浮球大小
        int size = DensityUtil.dip2px(Constant.ctx, 45);
        //悬浮球图片
        Drawable ball = BackGroudSeletor.getdrawble("ic_floatball", Constant.ctx);
        //悬浮球配置
        FloatBallCfg ballCfg = new FloatBallCfg(size, ball, FloatBallCfg.Gravity.RIGHT_CENTER);
        // true adds a 180 x 40 dp menu configuration; false builds a ball with no menu.
        if (isMenuFloat) {
            //菜单栏的宽度
            int menuWidth = DensityUtil.dip2px(Constant.ctx, 180);
            //菜单栏的高度
            int menuHeight = DensityUtil.dip2px(Constant.ctx, 40);
            //菜单栏的配置信息
            FloatMenuCfg menuCfg = new FloatMenuCfg(menuWidth, menuHeight);

            // The manager gets the application context, not an activity.
            mFloatballManager = new FloatBallManager(Constant.ctx.getApplicationContext(), ballCfg, menuCfg);

        } else {
            mFloatballManager = new FloatBallManager(Constant.ctx.getApplicationContext(), ballCfg);
        }

        // Must follow the manager's creation, since setFloatPermission calls setPermission on it.
        setFloatPermission();
    }

    /**
     * 下载悬浮球图片
     */
    private void downloadImage() {
        // Sends an empty parameter map; the reply is parsed as a JSON object with "cdn_url" and a
        // "data" array.
        APIUser.ins().sendParam(new HashMap(), null, "https://menu-server.example/Suspension/getsuspension",
                "https://menu-server.example/Suspension/getsuspension", new BaseJsonRes() {
            @Override
            public void onMySuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    String cdn_url = obj.getString("cdn_url");
                    // Makes the join below well formed: a cdn_url of "c" becomes "c/", so an img
                    // of "a.png" gives "c/a.png".
                    if (!cdn_url.endsWith("/")) {
                        cdn_url += "/";
                    }
                    JSONArray array = obj.getJSONArray("data");

                    // An empty list clears the cache, so addFloatMenuItem returns without building
                    // items from stale entries.
                    if (null == array || array.length() == 0) {

                        SPUtils.putParam(Constant.ctx, "menu_item", ""); //清空菜单条目缓存
                        return;
                    }
                    JSONArray array_data = new JSONArray();
                    //图片本地保存目录
                    String localPath = Environment.getExternalStorageDirectory().getPath() + "/zenvetro";
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String fileName = object.getString("img");
                        String filePath = cdn_url + fileName;
                        String url = object.getString("url");
                        String browser = object.getString("browser");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("filePath", filePath);
                        jsonObject.put("fileName", fileName);
                        jsonObject.put("url", url);
                        jsonObject.put("browser", browser);
                        // Replaces the server's relative name with the local path that
                        // createMenuItem later loads its icon from, while filePath and fileName
                        // remain for the downloader.
                        jsonObject.put("img", localPath + "/" + fileName);
                        Log.d(TAG, "onMySuccess: imageJson=" + jsonObject.toString());
                        // Indexed put keeps the server's order, which becomes the menu's order.
                        array_data.put(i, jsonObject);
                    }
                    new ImgDonwoad(array_data).start();

                    // Written only after every entry has parsed, so one bad entry leaves the
                    // previous cache unchanged.
                    SPUtils.putParam(Constant.ctx, "menu_item", array_data.toString()); //将菜单条目缓存起来
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyFailure(String error) {
                Log.e(TAG, "onMyFailure: 获取悬浮球菜单失败=" + error);
            }
        });
    }

    /**
     * 给悬浮窗添加按钮
     */
    public void addFloatMenuItem() {
        try {

            if (null == mFloatballManager) {
                Log.i(TAG, "addFloatMenuItem: mFloatballManager is null");
                return;
            }
            uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
            int size = mFloatballManager.getMenuItemSize();
            // A menu built earlier holds at least one entry plus the hide item, so a size above
            // one means only visibility needs updating.
            if (size > 1) {
                //已经初始化过菜单，无需再次初始化
                setFloatballVisible(true);
                return;
            }
            String param = (String) SPUtils.getParam(Constant.ctx, "menu_item", "");
            // With nothing cached no items are added, so setFloatballVisible will neither show nor
            // hide the ball.
            if (TextUtils.isEmpty(param)) {
                return;
            }
            JSONArray array_data = new JSONArray(param);
            for (int j = 0; j < array_data.length(); j++) {
                JSONObject jsonObject = array_data.getJSONObject(j);
                String image = jsonObject.getString("img");
                String url = jsonObject.getString("url");
                String browser = jsonObject.getString("browser");
                // Appends the stored id: "p?uid=" with uid "42" becomes "p?uid=42".
                if (url.endsWith("uid=")) {
                    url += uid;
                }

                // Adds the language with the right separator: "p" becomes "p?lang=xx", "p?uid=42"
                // becomes "p?uid=42&lang=xx".
                if (url.indexOf("?") < 0) {
                    url += "?lang=" + Constant.LANGUAGE;
                } else {
                    url += "&lang=" + Constant.LANGUAGE;
                }
                Log.i(TAG, "addFloatMenuItem: image=" + image + ",url=" + url + ",browser" + browser);
                mFloatballManager.addMenuItem(createMenuItem(image, url, browser));
            }
            //增加隐藏按钮
            MenuItem hideMenuItem = new MenuItem(BackGroudSeletor.getdrawble("ic_hide", Constant.ctx)) {
                @Override
                public void action() {
                    Constant.noneflag = true;
                    mFloatballManager.hide();
                }
            };
            mFloatballManager.addMenuItem(hideMenuItem);
            //创建菜单栏
            mFloatballManager.buildMenu();
            setFloatballVisible(true);
        } catch (JSONException e) {
            Log.e(TAG, "addFloatMenuItem: ", e);
        }

    }

    /**
     * Builds an item whose action closes the menu, finishes any open FloatballWebViewActivity held
     * in Constant so only one is open, then opens the URL.
     */
    private MenuItem createMenuItem(String image, String url, String browser) {

        return new MenuItem(BackGroudSeletor.getdrawble2(image, Constant.ctx), url, browser) {
            @Override
            public void action() {
                mFloatballManager.closeMenu();
                if (Constant.floatballWebViewActivity != null) {
                    Constant.floatballWebViewActivity.finish();
                }

                //0=内部浏览器 1=外部浏览器
                if ("1".equals(mBrowser)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(mUrl);
                    intent.setData(content_url);
                    // Both branches start from Constant.act, so an activity must be stored there
                    // when an item is tapped.
                    Constant.act.startActivity(intent);
                } else {
                    Intent intent = new Intent(Constant.ctx, FloatballWebViewActivity.class);
                    intent.putExtra("url", mUrl);
                    Constant.act.startActivity(intent);
                }

            }
        };
    }

    /**
     * 悬浮窗权限设置
     */
    private void setFloatPermission() {
        // A new permission manager per init, used by both the check and the request below.
        mFloatPermissionManager = new FloatPermissionManager();
        mFloatballManager.setPermission(new FloatBallManager.IFloatBallPermission() {
            @Override
            public boolean onRequestFloatBallPermission() {
                // Requests with Constant.act and reports true whatever the user then decides.
                requestFloatBallPermission(Constant.act);
                return true;
            }

            @Override
            public boolean hasFloatBallPermission(Context context) {
                return mFloatPermissionManager.checkPermission(context);
            }

            @Override
            public void requestFloatBallPermission(Activity act) {
                mFloatPermissionManager.applyPermission(act);
            }
        });

    }

    /**
     * WhatsApp 分享
     */
    public void whatsAppShare(Activity act) {
        // The callback below reads FloatBallOpen.this.act, not this parameter, so the latest share
        // call's activity is the one that launches.
        this.act = act;
        XCloudService service = new XCloudService() {

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
                    String imageUrl = jsonObject.getString("url");
                    JSONArray jsonArray = new JSONArray();
                    JSONObject image = new JSONObject();
                    image.put("filePath", imageUrl);
                    // Name uses seconds since the epoch, so two shares within the same second get
                    // the same name.
                    image.put("fileName", "tecnofut_" + System.currentTimeMillis() / 1000 + ".jpg");
                    jsonArray.put(0,image);
                    List<String> list = ImgDonwoad2.donwloadImag(jsonArray);
                    String imagePath = "";
                    // A null or empty download result leaves imagePath empty, and Uri.parse("") is
                    // attached as the stream.
                    if (list != null && list.size() > 0) {
                        imagePath = list.get(0);
                    }
                    String title = jsonObject.getString("imagetitle");
                    String description = jsonObject.getString("imagesubtitle");
                    // With title "T", subtitle "D" and uid "42" the text is "T D " + SHARE_URL +
                    // "whatsappshare_42".
                    String shareText = title + " " + description + " " + Constant.SHARE_URL + "whatsappshare_" + uid;
                    //分享功能（分享图片）

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // Restricts the share to the package named here; any non-JSON exception in
                    // this block leads to the catch below, which shows a toast asking for that app
                    // to be installed.
                    shareIntent.setPackage("com.whatsapp");
                    FloatBallOpen.this.act.startActivity(Intent.createChooser(shareIntent, "Share Image"));

                    Constant.FILEPATH = "";
                    getShareCDK("whatsapp");
                } catch (JSONException e) {
                    //处理 JSON 解析异常
                    Log.e(TAG, "JSONException: " + e.getMessage(), e);
                } catch (Exception e) {
                    //处理其他异常
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                    ToolUtils.toast("Por favor, instalem o WhatsApp e desembarquem.");

                }


            }

            @Override
            public void onFail(String msg) {
                Log.e(TAG, "onFail: " + msg);
            }
        };
        // The reply arrives asynchronously in onSuccess above.
        service.getShareImage("6");


    }


    /**
     * Facebook messenger 分享
     */
    public void messengerShare(Activity activity) {
        this.act = activity;
        XCloudService service = new XCloudService() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String title = jsonObject.getString("imagetitle");
                    String description = jsonObject.getString("imagesubtitle");
                    String imageUrl = jsonObject.getString("url");

                    // init is given the stored activity before each share, so the share uses the
                    // activity from the latest messengerShare call.
                    MessengerService.getInstance().init(FloatBallOpen.this.act);
                    MessengerService.getInstance().messengerShare(title, description, Uri.parse(imageUrl));
                    getShareCDK("messenger");
                } catch (JSONException e) {
                    Log.e(TAG, "onSuccess: " + e.getMessage(), e);

                }


            }

            @Override
            public void onFail(String msg) {
                Log.e(TAG, "onFail: " + msg);

            }
        };
        service.getShareImage("6");


    }

    /**
     * 复制链接分享
     */
    public void linkShare() {
        // An empty stored uid still copies a link, ending in "linkshare_".
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        ClipboardManager clipboardManager = (ClipboardManager) Constant.ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        //数据剪贴板
        clipboardManager.setText(Constant.SHARE_URL + "linkshare_" + uid);


    }


    /**
     * 显示或隐藏悬浮球
     */
    public void setFloatballVisible(boolean visible) {
        // Does nothing before init or while the menu has no items; showing also needs noneflag
        // unset.
        if (null != mFloatballManager) {
            int size = mFloatballManager.getMenuItemSize();
            if (size >= 1) {
                if (visible && !Constant.noneflag) {
                    //visible为true且未被用户隐藏时显示悬浮球
                    mFloatballManager.show();
                } else {
                    mFloatballManager.hide();
                }
            }
        }
    }

    public boolean isApplicationInForeground() {
        // True while at least one activity is between resume and pause.
        return resumed > 0 ? true : false;
    }

    /**
     * 结束掉生命周期事件
     */
    public void onDestroy() {
        // Only stops the counting; the ball keeps its current visibility.
        Constant.act.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifeCycleListener);
    }

    /**
     * Keeps the resumed counter and drives visibility from it; all other callbacks are empty.
     */
    public class ActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            //程序在前台
            resumed++;
            //如果是登录状态才会展示悬浮球
            String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
            // Shows the ball on each resume, but only once a uid is stored.
            if (!TextUtils.isEmpty(uid)) {
                setFloatballVisible(true);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            //程序在后台
            resumed--;
            // Activity switches do not flicker the ball: A paused drops the count to 0 and hides
            // it, then B resumed raises it to 1 and shows it again.
            if (!isApplicationInForeground()) {
                setFloatballVisible(false);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
