/*
 * Runs the login screen, which offers two ways to sign in. In the first, loginClick checks the
 * phone and password fields, turns the phone text into a number and posts it with the hashed
 * password. On a reply with code 0 it saves the session and closes the screen. In the second,
 * loginBainuClick calls LoginHelper.login and registers a receiver for the login broadcast, and
 * the screen closes if that broadcast reports success. The receiver field is the only shared
 * state: it is non-null exactly while the receiver is registered.
 */
package com.solranor.dic.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solranor.dic.R;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.http.LoginRequestFactory;
import com.solranor.dic.utils.LoginHelper;
import com.solranor.dic.utils.PasswordHasher;
import com.solranor.dic.utils.SessionManager;
import com.solranor.dic.utils.ToastUtils;
import com.solranor.dic.views.RightEditText;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Login screen: checks the phone number and password locally and posts them, or starts the
 * broadcast-based login through LoginHelper.login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        RightEditText.RightClickListener{

    /**
     * Phone-number field; tapping its right-hand icon clears it through onRightClick.
     */
    private RightEditText userField;
    private RightEditText pwdField;
    /**
     * Set in loginBainuClick and cleared by LoginReceiver.onReceive or onDestroy, whichever runs
     * first, so unregisterReceiver is called at most once per registration.
     */
    private LoginReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 初始化标题
        TextView title = findViewById(R.id.tv_bar_title);
        title.setText(R.string.bar_title_login);
        findViewById(R.id.iv_return).setOnClickListener(this);

        // One typeface loaded from assets is shared by both fields so they render the same font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/qagan");

        // 初始化登陆表单框
        userField = findViewById(R.id.login_user);
        userField.setTypeface(typeface);
        userField.setRightClickListener(this);
        userField.setHint(R.string.fill_phone_num);
        userField.setHintTextColor(getResources().getColor(R.color.text_hint));
        pwdField = findViewById(R.id.login_pwd);
        pwdField.setTypeface(typeface);
        pwdField.setHint(R.string.fill_pwd);
        pwdField.setHintTextColor(getResources().getColor(R.color.text_hint));
    }

    /**
     * Checks run in a fixed order (empty phone, then empty password, then numeric phone), and only
     * the first failure is shown as a toast before returning.
     */
    public void loginClick(View view){
        Editable user = userField.getText();
        Editable pwd = pwdField.getText();
        if(TextUtils.isEmpty(user)){
            ToastUtils.showVerticalToast(this, getString(R.string.longin_user_null), Toast.LENGTH_SHORT);
            return;
        }
        if(TextUtils.isEmpty(pwd)){
            ToastUtils.showVerticalToast(this, getString(R.string.longin_pwd_null), Toast.LENGTH_SHORT);
            return;
        }
        Long phone = null;
        try{
            // Long.valueOf rejects letters and spaces, and digit strings too long for a long, e.g.
            // "12345678901234567890" (20 digits), so all of these reach the not-a-number toast; a
            // leading minus sign such as "-5" still parses.
            phone = Long.valueOf(user.toString());
        }catch(NumberFormatException e){
            e.printStackTrace();
            ToastUtils.showVerticalToast(this, getString(R.string.login_user_not_num), Toast.LENGTH_SHORT);
            return;
        }
        // Only PasswordHasher's output of the password goes into the request; the raw password
        // text is not passed on.
        RequestParams request = LoginRequestFactory.buildLoginParams(this,
                phone, PasswordHasher.hash(pwd.toString()));

        x.http().post(request, new ResponseCallback(this, true, true, true){

            @Override
            public void success(int code, String body) {
                // Only code 0 saves the session and closes the screen. Any other code leaves the
                // screen open.
                if(code == 0){
                    SessionManager sm = new SessionManager();
                    sm.saveLoginResult(LoginActivity.this, code, body);
                    LoginActivity.this.finish();
                }
            }
        });
    }

    /**
     * LoginHelper.login runs on every tap, but the receiver is registered only if none is pending,
     * so repeated taps do not stack receivers.
     */
    public void loginBainuClick(View view){
        new LoginHelper().login(this);
        if(receiver == null) {
            receiver = new LoginReceiver();
            IntentFilter filter = new IntentFilter("com.solranor.intent.action.login");
            registerReceiver(receiver, filter);
        }
    }

    public void protocolClick(View view){
        Intent intent = new Intent(this, BrowserActivity.class);
        // BrowserActivity reads the page address from the "adUrl" extra.
        intent.putExtra("adUrl", LoginRequestFactory.getProtocolUrl());
        this.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the screen is destroyed before any login broadcast arrived.
        if(receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onRightClick(View view) {
        // Only userField has this listener, set in onCreate, so the icon tap always clears the
        // phone field.
        userField.setText("");
    }

    @Override
    public ViewGroup getTopContainer() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the return icon registers this listener, so any click here leaves the screen.
        finish();
    }

    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver removes itself on the first broadcast whatever its result. After a
            // failed login the screen stays open, and the next loginBainuClick registers a new
            // receiver.
            LoginActivity.this.unregisterReceiver(this);
            receiver = null;
            boolean success = intent.getBooleanExtra("IS_SUCCESS_LOGIN", false);
            if(success) {
                LoginActivity.this.finish();
            }
        }
    }
}
