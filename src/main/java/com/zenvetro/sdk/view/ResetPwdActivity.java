/*
 * Password-reset screen. It checks the entered e-mail with the register screen's checks, then
 * posts the e-mail and a timestamp in seconds through APIUser to the reset URL. The server's
 * message is toasted whether the call succeeds or fails. Close returns to the e-mail login screen.
 */
package com.zenvetro.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvetro.sdk.R;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.ApiUrl;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码：把邮箱交给服务器，提示服务器的回复
 */
public class ResetPwdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ((EditText) findViewById(R.id.email)).getText().toString();
                // Passing null as the password skips the password check, so only the e-mail rules
                // apply.
                if (!RegisterActivity.checkFields(ResetPwdActivity.this, email, null)) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("email", email);
                map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                // Names the two entries of map, e-mail and time, for sendParam.
                String[] args = {"email", "time"};
                // The reset URL is given for both URL arguments.
                APIUser.ins().sendParam(map, args, ApiUrl.ResetPwd_URL, ApiUrl.ResetPwd_URL, new BaseJsonRes() {
                    @Override
                    public void onMySuccess(String msg) {
                        // Both outcomes toast FBLogin.serverMessage of the reply, so the user sees
                        // the server's text either way.
                        ToolUtils.toast(FBLogin.serverMessage(msg));
                    }

                    @Override
                    public void onMyFailure(String msg) {
                        ToolUtils.toast(FBLogin.serverMessage(msg));
                    }
                });
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.backToLogin(ResetPwdActivity.this);
            }
        });
    }
}
