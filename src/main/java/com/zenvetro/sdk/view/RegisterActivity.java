/*
 * Registration screen. On submit it validates the e-mail and password, then builds the
 * registration map from the input, the channel, entry name, language, stored install source and a
 * timestamp in seconds. It passes that map to FBLogin.xcgRegisterInfo. While alive it occupies
 * Constant.loginAct, and its static check and return-to-login helpers are shared with
 * ResetPwdActivity.
 */
package com.zenvetro.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvetro.sdk.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.utils.ToolUtils;
import com.zenvetro.sdk.utils.Validator;

import java.util.HashMap;
import java.util.Map;

/**
 * 邮箱注册；注册成功即登录，并关闭本页面
 */
public class RegisterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // FBLogin closes the open login screen when the login succeeds.
        Constant.loginAct = this;
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so the text sent is whatever is typed when
                // submit is pressed.
                String email = ((EditText) findViewById(R.id.email)).getText().toString();
                String password = ((EditText) findViewById(R.id.pwd)).getText().toString();
                // A failed check has already shown its toast, so the click only stops here.
                if (!checkFields(RegisterActivity.this, email, password)) {
                    return;
                }
                Map<String, String> oauthInfo = new HashMap<>();
                oauthInfo.put("email", email);
                oauthInfo.put("password", password);
                oauthInfo.put("entry_type", Constant.CHANNEL);
                oauthInfo.put("entry_name", Constant.ENTRY_NAME);
                oauthInfo.put("entry_lang", Constant.LANGUAGE);
                // Adds one entry: the install source kept in preferences.
                oauthInfo.putAll(ToolUtils.getSource());
                // Milliseconds divided by 1000 give whole seconds; 1700000000123 ms becomes
                // "1700000000".
                oauthInfo.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                FBLogin.getInstance().xcgRegisterInfo(oauthInfo);
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLogin(RegisterActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Another login screen may have taken the slot since onCreate, so it is cleared only while
        // it still points here.
        if (Constant.loginAct == this) {
            Constant.loginAct = null;
        }
        super.onDestroy();
    }

    /**
     * The login screen's checks and toasts; a null password is not checked.
     */
    static boolean checkFields(Activity activity, String email, String password) {
        // The first failing check sets the tip, so at most one message shows. The order is: empty
        // e-mail, then e-mail format, then empty password.
        String tip = null;
        if (TextUtils.isEmpty(email)) {
            tip = "Por favor preencha o endereço de e-mail";
        } else if (!Validator.isEmail(email)) {
            tip = "Incorrect Email format.";
        } else if (password != null && TextUtils.isEmpty(password)) {
            tip = "Por favor escreva a senha";
        }
        if (tip != null) {
            Toast toast = Toast.makeText(activity, tip, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
        return tip == null;
    }

    static void backToLogin(Activity activity) {
        // The e-mail login screen is started first, then the caller finishes, so the caller leaves
        // the back stack.
        activity.startActivity(new Intent(activity, LoginByEmailActivity.class));
        activity.finish();
    }
}
