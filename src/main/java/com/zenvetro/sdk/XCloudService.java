/*
 * Builds request parameter maps from stored preferences (uid, sid, gidloginid), device data and
 * the current time, sends them through APIUser with a list of key names, and hands each response
 * to the subclass's onSuccess or onFail. State is shared through SPUtils preferences and the
 * static fields of Constant (ctx, act, wv, logger, LANGUAGE, IMEI). Order matters: getSidInfo
 * stores the sid that createRole, upgrade and sendAnalytics later read, and language sets the
 * Constant.LANGUAGE value that getSidInfo, upload and getShareImage send.
 */
package com.zenvetro.sdk;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.service.FloatBallOpen;
import com.zenvetro.sdk.service.GoAdService;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：游戏 SDK 接口
 **/

public abstract class XCloudService {

    /**
     * Log tag used by upload and sendAnalytics.
     */
    private static final String TAG = "SDK***XCloudService";
    /**
     * Holds the grade from the most recent upgrade call.
     */
    private String level;
    /**
     * Holds the role id from the most recent createRole or upgrade call; createRole writes it and
     * then reads it back when filling its map.
     */
    private String roleId;

    /**
     * Receives the response text of whichever request or ad callback succeeded; every method here
     * routes to this one callback, so the string alone does not say which call finished.
     */
    public abstract void onSuccess(String info);

    /**
     * Receives the error text from any failed request or ad playback.
     */
    public abstract void onFail(String error);


    /**
     * 发送媒体源
     */
    public void upSource() {
        // Collects the stored uid and gidloginid, the Android id and the entries from
        // ToolUtils.getSource into one map for the getsource endpoint.
        Map<String, String> map = new HashMap<>();
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        // TextUtils.isEmpty is true for null as well as "", so uid becomes "" rather than null
        // before it goes into the map.
        if (TextUtils.isEmpty(uid)) uid = "";
        String gidloginid = (String) SPUtils.getParam(Constant.ctx, "gidloginid", "");
        if (TextUtils.isEmpty(gidloginid)) gidloginid = "";
        String only = PhoneManager.getAndroidId();
        map.put("uid", uid);
        map.put("gidloginid", gidloginid);
        map.put("only", only);
        // Source entries are added after uid, gidloginid and only, so a source entry with one of
        // those keys would replace the value put above.
        map.putAll(ToolUtils.getSource());

        // Seconds since the epoch, truncated; for example 5,999 ms gives 5.
        long time = System.currentTimeMillis() / 1000;
        map.put("time", String.valueOf(time));
        // Only these four keys are named in args; the source entries travel in the map without
        // being listed.
        String[] args = {"uid", "gidloginid", "only", "time"};
        APIUser.ins().sendParam(map, args, "https://game-server.example/Pt/getsource",
                "https://game-server.example/Pt/getsource", new BaseJsonRes() {
            @Override
            public void onMySuccess(String info) {
                XCloudService.this.onSuccess(info);
            }

            @Override
            public void onMyFailure(String error) {
                XCloudService.this.onFail(error);
            }
        });
    }


    /**
     * 账号绑定
     *
     * @param info 绑定参数，含 type
     */
    public void accountBinding(Map<String, String> info) {

        // Sends the stored uid plus the caller's binding fields to the login_method endpoint.
        Map<String, String> map = new HashMap<>();
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        if (TextUtils.isEmpty(uid)) uid = "";
        map.put("uid", uid);
        // The caller's map is merged after uid, so an "uid" key in info replaces the stored one;
        // info should carry "type" because args lists it.
        map.putAll(info);
        // time is put after the merge, so it overrides any "time" the caller passed.
        long time = System.currentTimeMillis() / 1000;
        map.put("time", String.valueOf(time));
        String[] args = {"uid", "type", "time"};
        APIUser.ins().sendParam(map, args, "https://game-server.example/Suspension/login_method",
                "https://game-server.example/Suspension/login_method", new BaseJsonRes() {
            @Override
            public void onMySuccess(String info) {

                // The shared web view is reloaded only if one has been set, and before the
                // subclass is told of success.
                if (Constant.wv != null) {
                    Constant.wv.reload();
                }
                XCloudService.this.onSuccess(info);
            }

            @Override
            public void onMyFailure(String error) {
                XCloudService.this.onFail(error);
            }
        });
    }


    /**
     * 充值提交订单
     */
    public void order(String uid, int sid, int gid, String app_id, String game_order, float amount, String currency, int game_money, int game_good_id, String channel,
                      String data, int time, String product_id, String role_name) {

        // Every numeric argument is turned into text with String.valueOf; for example amount 4.99f
        // becomes "4.99".
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("sid", String.valueOf(sid));
        map.put("gid", String.valueOf(gid));

        map.put("app_id", app_id);
        map.put("game_order", game_order);
        map.put("amount", String.valueOf(amount));
        map.put("currency", currency);
        map.put("game_money", String.valueOf(game_money));
        map.put("game_good_id", String.valueOf(game_good_id));
        // The channel field is always sent as this fixed literal.
        map.put("channel", "Google play");
        map.put("data", data);
        map.put("time", String.valueOf(time));
        map.put("product_id", product_id);
        map.put("role_name", role_name);
        // The device IP is added here rather than passed in by the caller.
        map.put("ip", PhoneManager.getIP(Constant.ctx));

        // Unlike the other requests, args here names every key in the map.
        String[] args = {"amount", "app_id", "channel", "currency",
                "data", "game_good_id", "game_money", "game_order", "gid",
                "product_id", "sid", "time", "uid", "role_name", "ip"};
        // Payment orders go through sendPayParam instead of sendParam.
        APIUser.ins().sendPayParam(map, args, "https://game-server.example/Api/order",
                "https://game-server.example/Api/order", new BaseJsonRes() {
            @Override
            public void onMySuccess(String info) {
                XCloudService.this.onSuccess(info);
            }

            @Override
            public void onMyFailure(String error) {
                XCloudService.this.onFail(error);
            }
        });
    }


    /**
     * 选区服结果返回
     * <p>
     * 接口传参
     */
    public void getSidInfo(String sid) {
        // The sid is saved before the request, so createRole, upgrade and sendAnalytics read it
        // even if this request then fails.
        SPUtils.putParam(Constant.ctx, "sid", String.valueOf(sid));
        // The url field is always sent as an empty string.
        String url = "";
        String gidloginid = (String) SPUtils.getParam(Constant.ctx, "gidloginid", "");
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("lastsid", sid);
        map.put("entry_type", "Google play");
        map.put("entry_name", "com.zenvetro.ninjaworldh5.gp");
        map.put("entry_lang", Constant.LANGUAGE);
        // Source entries come after lastsid and the entry fields but before gidloginid, url and
        // time, so those last three win over any source entry with the same key.
        map.putAll(ToolUtils.getSource());
        map.put("gidloginid", gidloginid);
        map.put("url", url);

        long time = System.currentTimeMillis() / 1000;
        map.put("time", String.valueOf(time));

        String[] args = {"uid", "lastsid", "entry_type", "entry_name", "entry_lang", "gidloginid", "url", "time"};
        APIUser.ins().sendParam(map, args, "https://game-server.example/Pt/getsid",
                "https://game-server.example/Pt/getsid", new BaseJsonRes() {
            @Override
            public void onMySuccess(String info) {

                // The floating menu item is added only when server selection succeeds, before the
                // subclass callback runs.
                FloatBallOpen.getInstance().addFloatMenuItem();

                XCloudService.this.onSuccess(info);
            }

            @Override
            public void onMyFailure(String error) {
                XCloudService.this.onFail(error);
            }
        });
    }


    /**
     * 获取手机信息
     * height          手机像素高
     * imei		      手机唯一标识
     * model          手机型号
     * simoperatornam 运营商名字
     * time		      提交时间戳
     * width	      手机像素宽
     */
    public void getPhoneInfo() {
        // Reports model, screen size, SIM operator and Android id to the getandroid endpoint.
        String model = Build.MODEL;
        // getWindowSize is called once for width and again for height.
        String width = String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x);
        String height = String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y);
        String simoperatornam = PhoneManager.getSimOperator(Constant.ctx);
        // Seconds are cast to int here, unlike the long used by the other methods.
        int time = (int) (System.currentTimeMillis() / 1000);
        // The "imei" field carries the Android id, not a hardware IMEI.
        String imei = PhoneManager.getAndroidId();

        Map<String, String> map = new HashMap<>();
        map.put("imei", imei);
        map.put("model", model);
        map.put("width", width);
        map.put("height", height);
        map.put("simoperatornam", simoperatornam);
        map.put("time", String.valueOf(time));

        String[] args = new String[]{"height", "imei", "model", "simoperatornam",
                "time", "width",};

        APIUser.ins().sendParam(map, args, "https://game-server.example/Pt/getandroid",
                "https://game-server.example/Pt/getandroid", new BaseJsonRes() {
            @Override
            public void onMySuccess(String info) {
                XCloudService.this.onSuccess(info);
            }

            @Override
            public void onMyFailure(String error) {
                XCloudService.this.onFail(error);
            }
        });
    }


    /**
     * 图片上传
     *
     * @param imagecode 图片标识
     * @param pathName  文件路径
     */
    public void upload(String imagecode, String pathName) {
        // Only the file's name is taken from pathName for the map; the File object itself is
        // passed to the upload overload below.
        File file = new File(pathName);

        long time = System.currentTimeMillis() / 1000;

        Map<String, String> map = new HashMap<>();
        // Every dot in the name becomes an underscore; for example "shot.v2.png" is sent as
        // "shot_v2_png".
        map.put("filename", file.getName().replace(".", "_"));
        map.put("imagecode", imagecode);
        // lang is sent in the map but is not among the args keys.
        map.put("lang", Constant.LANGUAGE);
        map.put("time", String.valueOf(time));

        String[] args = {"filename", "imagecode", "time"};
        // This overload also takes the file name and the File for the upload.
        APIUser.ins().sendParam(map, args, file.getName(), file, "https://game-server.example/Pt/upload",
                "https://game-server.example/Pt/upload", new BaseJsonRes() {

            @Override
            public void onMySuccess(String info) {
                Log.d(TAG, "upload Success=" + info);

                XCloudService.this.onSuccess(info);
            }

            @Override
            public void onMyFailure(String error) {
                Log.d(TAG, "upload Failure=" + error);
                XCloudService.this.onFail(error);
            }
        });
    }

    /**
     * 获取分享图片
     *
     * @param type 分享类型
     */
    public void getShareImage(String type) {
        // Requests the share image for the given type in the current language.
        long time = System.currentTimeMillis() / 1000;

        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("lang", Constant.LANGUAGE);
        map.put("time", String.valueOf(time));

        String[] args = new String[]{"type", "time",};
        APIUser.ins().sendParam(map, args, "https://game-server.example/Suspension/share",
                "https://game-server.example/Suspension/share", new BaseJsonRes() {
            @Override
            public void onMySuccess(String info) {
                XCloudService.this.onSuccess(info);
            }

            @Override
            public void onMyFailure(String error) {
                XCloudService.this.onFail(error);
            }
        });
    }

    /**
     * 获取分享链接（type 固定为 1）
     */
    public void getShareUrl() {
        // Sends only type "1", with no time field and null for args.
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");

        APIUser.ins().sendParam(map, null, "https://game-server.example/Suspension/share_type",
                "https://game-server.example/Suspension/share_type", new BaseJsonRes() {
            @Override
            public void onMySuccess(String info) {
                XCloudService.this.onSuccess(info);
            }

            @Override
            public void onMyFailure(String error) {
                XCloudService.this.onFail(error);
            }
        });
    }


    /**
     * 清空当前用户缓存的分享cdk
     */
    public void getShareCDK(String type) {
        // Blanks the two cached share codes stored under keys built from the uid; for uid "42" the
        // keys are share_whatsapp_cdk_42 and share_messenger_cdk_42. The request goes out only
        // after these are cleared.
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");

        SPUtils.putParam(Constant.ctx, "share_whatsapp_cdk_" + uid, "");
        SPUtils.putParam(Constant.ctx, "share_messenger_cdk_" + uid, "");
    }


    /**
     * 创建角色参数上报
     *
     * @param rid        角色id
     * @param rolename   角色名称
     * @param profession 职业名称
     * @param grade      角色等级
     * @param combat     当前战斗力
     * @param data       当前角色扩展数据
     */
    public void createRole(String rid, String rolename, String profession, String grade, String combat, String data) {
        // The role id is kept in the field so later calls on this instance can see it.
        roleId = rid;

        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        String sid = (String) SPUtils.getParam(Constant.ctx, "sid", "");
        long time = System.currentTimeMillis() / 1000;

        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("rid", roleId);
        map.put("rolename", rolename);
        map.put("sid", sid);
        map.put("profession", profession);
        map.put("grade", grade);
        map.put("combat", combat);
        // dph is always sent empty but is still listed in args.
        map.put("dph", "");
        map.put("data", data);
        map.put("entry_type", "Google play");
        // The role timestamp goes under "moditime", not "time".
        map.put("moditime", String.valueOf(time));

        String[] args = new String[]{"uid", "rid", "sid", "profession",
                "rolename", "grade", "combat", "dph", "data", "entry_type",
                "moditime",};

        APIUser.ins().sendParam(map, args, "https://game-server.example/Pt/userinfo",
                "https://game-server.example/Pt/userinfo", new BaseJsonRes() {
            @Override
            public void onMySuccess(String info) {
                XCloudService.this.onSuccess(info);
            }

            @Override
            public void onMyFailure(String error) {
                XCloudService.this.onFail(error);
            }
        });
    }


    /**
     * 更新角色参数上报
     *
     * @param rid        角色id
     * @param rolename   角色名称
     * @param profession 职业名称
     * @param grade      角色等级
     * @param combat     当前战斗力
     * @param data       当前角色扩展数据
     */
    public void upgrade(String rid, String rolename, String profession, String grade, String combat, String data) {
        // Same fields as createRole, sent to the userup endpoint, and also records the grade.
        level = grade;
        roleId = rid;

        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        String sid = (String) SPUtils.getParam(Constant.ctx, "sid", "");
        long time = System.currentTimeMillis() / 1000;

        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("rid", rid);
        map.put("rolename", rolename);
        map.put("sid", sid);
        map.put("profession", profession);
        map.put("grade", grade);
        map.put("combat", combat);
        map.put("dph", "");
        map.put("data", data);
        map.put("entry_type", "Google play");
        map.put("moditime", String.valueOf(time));

        String[] args = new String[]{"uid", "rid", "sid", "profession",
                "rolename", "grade", "combat", "dph", "data", "entry_type",
                "moditime",};

        APIUser.ins().sendParam(map, args, "https://game-server.example/Pt/userup",
                "https://game-server.example/Pt/userup", new BaseJsonRes() {
            @Override
            public void onMySuccess(String info) {
                XCloudService.this.onSuccess(info);
            }

            @Override
            public void onMyFailure(String error) {
                XCloudService.this.onFail(error);
            }
        });
    }


    /**
     * 上报分析事件
     *
     * @param rid      角色id
     * @param category 事件类型
     * @param action   事件行为，为空时 active 取 category
     */
    public void sendAnalytics(String rid, int category, String action) {

        // active falls back to the category text when action is null or empty; for example
        // category 3 with action "" gives active "3" and eventName "3".
        String active = action;
        String categoryText = String.valueOf(category);
        if (TextUtils.isEmpty(action)) active = categoryText;
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        String sid = (String) SPUtils.getParam(Constant.ctx, "sid", "");
        long time = System.currentTimeMillis() / 1000;


        try {
            // Each of the three sinks below has its own try, so an exception in one, such as the
            // application not being an XCGApplication, is logged and the others still run.
            Tracker tracker = ((XCGApplication) Constant.act.getApplication()).getDefaultTracker();
            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            map.put("rid", rid);
            map.put("sid", sid);
            map.put("active", active);
            map.put("eventName", categoryText);
            // The event uses the category text and the raw action, and the map fields are added as
            // extra hit parameters.
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(categoryText).setAction(action);
            builder.setAll(map);

            tracker.send(builder.build());
        } catch (Exception ex) {
            Log.e(TAG, "google analytics异常", ex);
        }

        // A second event log gets the same five fields as a Bundle, named by the category text.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("rid", rid);
            bundle.putString("sid", sid);
            bundle.putString("active", active);
            bundle.putString("eventName", categoryText);
            Constant.logger.logEvent(categoryText, bundle);
        } catch (Exception ex) {
            Log.e(TAG, "facebook analytics异常", ex);
        }

        // 埋点接口
        try {
            // This endpoint gets the raw action as subclass, not the fallback value; mark is sent
            // in the map but not listed in args.
            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            map.put("sid", sid);
            map.put("rid", rid);
            map.put("mainclass", categoryText);
            map.put("subclass", action);
            map.put("entry_type", "Google play");
            map.put("moditime", String.valueOf(time));
            map.put("mark", Constant.IMEI);
            String[] args = new String[]{"uid", "sid", "rid", "mainclass", "subclass", "entry_type", "moditime"};

            // Only this third sink reports back to the subclass; failures in the first two are
            // only logged.
            APIUser.ins().sendParam(map, args, "https://game-server.example/Pt/buried",
                    "https://game-server.example/Pt/buried", new BaseJsonRes() {
                @Override
                public void onMySuccess(String info) {
                    XCloudService.this.onSuccess(info);
                }

                @Override
                public void onMyFailure(String error) {
                    XCloudService.this.onFail(error);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "sendUCAnalytics: 埋点接口异常", ex);
        }

    }


    /**
     * 打开广告
     *
     * @param code 广告类型
     */
    public void openVideo(int code) {
        // Asks GoAdService to play the ad of the given code and maps its two callbacks onto
        // onSuccess and onFail.
        GoAdService.getIns().openVideo(code, new GoAdService.CallBack() {
            @Override
            public void onSuc() {
                // Success always passes this fixed message, not data from the ad service.
                XCloudService.this.onSuccess("广告播放完成，可发奖");
            }

            @Override
            public void onFai(String message) {
                XCloudService.this.onFail(message);
            }
        });
    }


    /**
     * 选择语言
     */
    public void language(String lang) {
        // Only sets the shared language field; requests already sent are not affected.
        Constant.LANGUAGE = lang;
    }

}
