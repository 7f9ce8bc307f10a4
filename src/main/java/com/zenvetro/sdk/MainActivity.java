/*
 * A test screen for the SDK. init sets up FBLogin and sends eight buttons to onClick, whose
 * branches exercise login, share, Google purchase, reporting and ad-video features. They do this
 * through SDK singletons or one-off XCloudService subclasses whose onSuccess and onFail callbacks
 * show toasts or logs. Every activity result is forwarded to MessengerService, and GoAdService is
 * shut down in onDestroy before the superclass teardown.
 */
package com.zenvetro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.pay.GooglePayManageNew;
import com.zenvetro.sdk.service.GoAdService;
import com.zenvetro.sdk.service.MessengerService;
import com.zenvetro.sdk.utils.ToolUtils;
import com.zenvetro.sdk.view.LoginByEmailActivity;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SDK***MainActivity";

    /**
     * Source of the random order number built for the test purchase.
     */
    private final Random random = new Random();
    /**
     * Counts presses of the test button.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        // FBLogin is initialised before any click listener is attached, so no button press can
        // reach it first.
        FBLogin.getInstance().initSdk(this, this);
        findViewById(R.id.tv_fbLogout).setOnClickListener(this);
        findViewById(R.id.tv_webview).setOnClickListener(this);
        findViewById(R.id.tv_uploadSid).setOnClickListener(this);
        findViewById(R.id.tv_googlePay).setOnClickListener(this);
        findViewById(R.id.tv_send_share).setOnClickListener(this);
        findViewById(R.id.tv_create_role).setOnClickListener(this);
        findViewById(R.id.tv_up_grade).setOnClickListener(this);
        findViewById(R.id.tv_test).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to MessengerService unfiltered, whatever the request code.
        MessengerService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only the first permission's result is read; an empty
        // array, as when the request is interrupted, counts as a failure.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToolUtils.toast("授权成功！");
            } else {
                ToolUtils.toast("授权失败！");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // R.id values are not constant in a library module, so no switch here
        int id = v.getId();
        if (id == R.id.tv_fbLogout) {
            FBLogin.getInstance().logout();
            ToolUtils.toast("退出成功！");
        } else if (id == R.id.tv_webview) {
            // The listener is set before LoginByEmailActivity starts so the login result reaches it. When
            // already logged in, no login screen opens.
            FBLogin.getInstance().setListener(new CallBackListener() {
                @Override
                public void onSuccess(String msg) {
                    try {
                        // Both uid and token must be present: getString throws JSONException on a
                        // missing key, so the toast is skipped and a warning is logged instead.
                        // The token is read only for this check.
                        JSONObject object = new JSONObject(msg);
                        String uid = object.getString("uid");
                        object.getString("token");
                        ToolUtils.toast("登录成功：" + uid);
                    } catch (JSONException e) {
                        Log.w(TAG, "onSuccess: " + e.getMessage());
                    }
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "onCancel: 取消登录");
                }

                @Override
                public void onError(String msg) {
                    Log.d(TAG, "onError: 登录失败" + msg);
                }
            });
            if (!FBLogin.isLogin(this)) {
                startActivity(new Intent(this, LoginByEmailActivity.class));
            }
        } else if (id == R.id.tv_uploadSid) {
            // Each button builds a new anonymous XCloudService, so the callbacks belong to that
            // one call alone.
            new XCloudService() {
                @Override
                public void onSuccess(String msg) {
                    ToolUtils.toast("选服信息上报请求成功->" + msg);
                }

                @Override
                public void onFail(String msg) {
                    ToolUtils.toast("选服信息上报请求失败->" + msg);
                }
            }.getSidInfo("1");
        } else if (id == R.id.tv_googlePay) {
            // In the order id the ints are added first and then joined to the suffix: a draw of 0
            // gives 1000000XCloudSDK and the largest draw, 8999998, gives 9999998XCloudSDK, so the
            // number always has seven digits.
            GooglePayManageNew.getInstance().goToBuy(MainActivity.this,
                    "com.xcgnarutoh5.game24.gold16.99",
                    "",
                    random.nextInt(8999999) + 1000000 + "XCloudSDK",
                    "BRL", "1", "role_name", "50.00", "data");
            // Registered right after goToBuy; its callbacks report order creation and the later
            // reward check separately.
            GooglePayManageNew.getInstance().setBuyListener(new GooglePayManageNew.BuyListener() {
                @Override
                public void orderSuccess() {
                    ToolUtils.toast("订单生成成功");
                }

                @Override
                public void orderFail() {
                    ToolUtils.toast("订单生成失败");
                }

                @Override
                public void payCheckSuccess() {
                    ToolUtils.toast("发奖成功");
                }

                @Override
                public void payCheckFail() {
                    ToolUtils.toast("发奖未成功");
                }
            });
        } else if (id == R.id.tv_send_share) {
            // Shares a fixed remote image with two "1" arguments; the result arrives through the
            // CallBackListener, which only logs it.
            MessengerService.getInstance().messengerShare("1", "1",
                    Uri.parse("https://www.huabaike.com/uploads/allimg/sltimg/201905/5cd958080c365.jpg"),
                    new CallBackListener() {
                        @Override
                        public void onSuccess(String msg) {
                            Log.d(TAG, "onSuccess: 分享成功," + msg);

                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "onCancel: 分享取消");
                        }

                        @Override
                        public void onError(String msg) {
                            Log.d(TAG, "onError: 分享失败," + msg);
                        }
                    });

        } else if (id == R.id.tv_create_role) {
            new XCloudService() {
                @Override
                public void onSuccess(String msg) {
                    ToolUtils.toast("创建角色上报请求成功->" + msg);
                }

                @Override
                public void onFail(String msg) {
                    Log.i(TAG, "onFail:创建角色上报请求失败-> " + msg);
                    ToolUtils.toast("创建角色上报请求失败->" + msg);
                }
            }.createRole("rid0001", "testRoleName", "王子", "1", "100", "");
        } else if (id == R.id.tv_up_grade) {
            new XCloudService() {
                @Override
                public void onSuccess(String msg) {
                    ToolUtils.toast("升级上报请求成功->" + msg);
                }

                @Override
                public void onFail(String msg) {
                    ToolUtils.toast("升级上报请求失败->" + msg);
                }
            }.upgrade("rid0001", "testRoleName", "", "2", "200", "");
        } else if (id == R.id.tv_test) {
            type++;
            new XCloudService() {
                @Override
                public void onSuccess(String msg) {
                    Log.d(TAG, "onSuccess: 广告播放成功");
                }

                @Override
                public void onFail(String msg) {
                    Log.d(TAG, "onFail: 广告播放失败");
                }
            }.openVideo(4);
        } else {
            new XCloudService() {
                @Override
                public void onSuccess(String msg) {

                }

                @Override
                public void onFail(String msg) {

                }
            }.language("pt");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The ad service is shut down before the superclass teardown runs.
        GoAdService.getIns().onDestroy();
        super.onDestroy();
    }

}
