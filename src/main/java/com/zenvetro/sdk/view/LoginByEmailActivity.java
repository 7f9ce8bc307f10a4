/*
 * Presents the SDK's login screen and passes each sign-in choice to shared login singletons. For
 * email sign-in, the form input is checked on the device, then a request map with device details
 * goes to FBLogin.xcgLoginInfo. The guest button builds a similar map keyed by a device UUID and
 * sends it to turistaLoginInfo. The Facebook and Google buttons start their SDK flows, and their
 * results return through onActivityResult to both handlers. State is shared through Constant: the
 * Facebook, Google and guest paths return early while ON_LOGIN is set, until windowClose or
 * FBLogin clears it, and pBar and loginAct expose this screen to other code.
 */
package com.zenvetro.sdk.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvetro.sdk.R;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.service.GoogleGameLogin;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.ToolUtils;
import com.zenvetro.sdk.utils.Validator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginByEmailActivity extends AppCompatActivity {
    private static final String TAG = "SDK***" + LoginByEmailActivity.class.getSimpleName();

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_email);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        // These are published through static fields so code outside this activity can reach the
        // progress bar and this screen; windowClose clears pBar again, and onDestroy both.
        Constant.pBar = progressBar;
        Constant.loginAct = this;
        findViewById(R.id.fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFBLogin();
            }
        });
        findViewById(R.id.google_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGoogleLogin();
            }
        });
        findViewById(R.id.turista_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                turistaLogin();
            }
        });
        findViewById(R.id.turista_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                turistaLogin();
            }
        });
        findViewById(R.id.iv_entrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the button is clicked, so the current text is used. The
                // checks run in this order: empty email, email format, empty password. The first
                // one that fails shows a toast at the top of the screen and stops before the
                // progress bar appears.
                String email = ((EditText)findViewById(R.id.email)).getText().toString();
                String password =  ((EditText)findViewById(R.id.pwd)).getText().toString();
                if (TextUtils.isEmpty(email)) {
                    Toast toast = Toast.makeText(LoginByEmailActivity.this, "Por favor preencha o endereço de e-mail", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                if (!Validator.isEmail(email)) {
                    Toast toast = Toast.makeText(LoginByEmailActivity.this, "Incorrect Email format.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast toast = Toast.makeText(LoginByEmailActivity.this, "Por favor escreva a senha", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                // The progress bar is shown only after all three checks pass. emailLogin itself
                // does not consult ON_LOGIN.
                progressBar.setVisibility(View.VISIBLE);
                emailLogin(email, password);
            }
        });
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(LoginByEmailActivity.this, RegisterActivity.class);
                startActivity(intent);
                // Finishing here after startActivity hands the screen over to the register flow;
                // windowClose also clears ON_LOGIN and pBar, so the new screen starts with no
                // login marked in progress.
                windowClose();
            }
        });
        findViewById(R.id.reset_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(LoginByEmailActivity.this, ResetPwdActivity.class);
                startActivity(intent);
                windowClose();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowClose();
            }
        });
    }

    private void emailLogin(String email, String password){
        // The callbacks are empty; this instance exists only to send the analytics event with code
        // 44.
        XCloudService xCloudService = new XCloudService() {
            @Override
            public void onSuccess(String msg) {}

            @Override
            public void onFail(String msg) {}
        };
        xCloudService.sendAnalytics("",44,"XCG点击注册");

        // Build the oauthInfo.
        Map<String, String> oauthInfo = new HashMap<>();
        // The raw email and password are sent as map values, alongside fixed entry fields and the
        // current Constant.LANGUAGE.
        oauthInfo.put("email", email);
        oauthInfo.put("password", password);
        oauthInfo.put("entry_type", "Google play");
        oauthInfo.put("entry_name","com.zenvetro.ninjaworldh5.gp");
        oauthInfo.put("entry_lang", Constant.LANGUAGE);
        // ToolUtils.getSource entries are merged after the fixed keys, so with HashMap.putAll any
        // key they share would replace the value set above.
        oauthInfo.putAll(ToolUtils.getSource());

        // Build the deviceInfo.
        JSONObject deviceInfo = new JSONObject();
        // All device fields are gathered in one try block. If any call throws, the error is logged
        // and the JSON keeps only the fields added before it. Login still proceeds with that
        // partial object.
        try{
            deviceInfo.put("imei", PhoneManager.getAndroidId());
            deviceInfo.put("time", String.valueOf(System.currentTimeMillis()/1000));
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("width", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x));
            deviceInfo.put("height", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y));
            deviceInfo.put("simoperatornam", PhoneManager.getSimOperator(Constant.ctx));
            deviceInfo.put("version", PhoneManager.getVersionRelease());
        } catch (Exception e){
            Log.e(TAG, "===获取设备信息失败:", e);
        }

        // The device JSON is flattened to a string because the map holds only strings. Time is
        // milliseconds divided by 1000, so it is truncated to whole seconds.
        oauthInfo.put("device", deviceInfo.toString());
        oauthInfo.put("time", String.valueOf(System.currentTimeMillis()/1000));

        // Login.
        FBLogin.getInstance().xcgLoginInfo(oauthInfo);
    }

    private void gotoFBLogin() {
        // A login already in progress makes this a no-op. The flag is set before the SDK call and
        // is reset in windowClose, or by FBLogin when a sign-in is cancelled or refused.
        if (Constant.ON_LOGIN) {
            return;
        }
        Constant.ON_LOGIN = true;
        XCloudService xCloudService = new XCloudService() {
            @Override
            public void onSuccess(String msg) {}

            @Override
            public void onFail(String msg) {}
        };
        xCloudService.sendAnalytics("",21,"fb登录");
        // Constant.FBLG is the request code this login is started with; its result comes back
        // through onActivityResult.
        FBLogin.getInstance().login(this, Constant.FBLG);
    }

    private void gotoGoogleLogin() {
        if (Constant.ON_LOGIN) {
            return;
        }
        Constant.ON_LOGIN = true;
        XCloudService xCloudService = new XCloudService() {
            @Override
            public void onSuccess(String msg) {}

            @Override
            public void onFail(String msg) {}
        };
        xCloudService.sendAnalytics("",31,"google登录");
        // Constant.GOLG is the request code this sign-in is started with; its result comes back
        // through onActivityResult.
        GoogleGameLogin.getInstance().startSignInIntent(this, Constant.GOLG);
    }

    /**
     * Guest login sends no credentials. It identifies the device by PhoneManager.getUUID under
     * "only_mark" and otherwise builds the same entry and device fields as emailLogin.
     */
    private void turistaLogin(){
        if (Constant.ON_LOGIN) {
            return;
        }
        Constant.ON_LOGIN = true;
        XCloudService xCloudService = new XCloudService() {
            @Override
            public void onSuccess(String msg) {}

            @Override
            public void onFail(String msg) {}
        };
        // Code 51 marks a guest-login tap. It is sent only after the ON_LOGIN check passes, so
        // taps ignored by that check send no event.
        xCloudService.sendAnalytics("",51,"truista登录");

        // Build the oauthInfo.
        Map<String, String> oauthInfo = new HashMap<>();
        oauthInfo.put("only_mark", PhoneManager.getUUID());
        oauthInfo.put("entry_type", "Google play");
        oauthInfo.put("entry_name","com.zenvetro.ninjaworldh5.gp");
        oauthInfo.put("entry_lang", Constant.LANGUAGE);
        oauthInfo.putAll(ToolUtils.getSource());

        // Build the deviceInfo.
        JSONObject deviceInfo = new JSONObject();
        try{
            deviceInfo.put("imei", PhoneManager.getAndroidId());
            deviceInfo.put("time", String.valueOf(System.currentTimeMillis()/1000));
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("width", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x));
            deviceInfo.put("height", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y));
            deviceInfo.put("simoperatornam", PhoneManager.getSimOperator(Constant.ctx));
            deviceInfo.put("version", PhoneManager.getVersionRelease());
        } catch (Exception e){
            Log.e(TAG, "===获取设备信息失败:", e);
        }

        oauthInfo.put("device", deviceInfo.toString());
        oauthInfo.put("time", String.valueOf(System.currentTimeMillis()/1000));

        // Login.
        FBLogin.getInstance().turistaLoginInfo(oauthInfo);
    }

    /**
     * Clears ON_LOGIN as the screen closes. FBLogin also clears it when a sign-in is cancelled or
     * refused, so the buttons work again on this screen.
     */
    public void windowClose() {
        Constant.ON_LOGIN = false;
        Constant.pBar = null;
        // The bar is hidden through the local field, because Constant.pBar has just been set to
        // null.
        progressBar.setVisibility(View.GONE);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A newer login screen may already have replaced them.
        if (Constant.loginAct == this) {
            Constant.loginAct = null;
        }
        if (Constant.pBar == progressBar) {
            Constant.pBar = null;
        }
        super.onDestroy();
    }

    /**
     * Every result is passed to both handlers with its request code; no filtering by FBLG or GOLG
     * happens here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For fb login.
        FBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        // For google login.
        GoogleGameLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
