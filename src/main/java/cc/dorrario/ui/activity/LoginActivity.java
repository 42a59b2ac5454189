/*
 * Phone and password login hands off to AuthPresenter only after both inputs pass the checks from
 * InputValidateActivity. The presenter is called without arguments; the LoginView getters expose
 * the current field text, and the result comes back through onLoginSuccess or onLoginRejected. A
 * single click listener routes every button by its view id. Social-account buttons go to
 * SnsLoginPresenter, which also receives this activity's results. Both presenters are detached in
 * onDestroy.
 */
package cc.dorrario.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.auth.presenter.AuthPresenter;
import cc.dorrario.auth.presenter.SnsLoginPresenter;
import cc.dorrario.mvp.view.LoginView;
import cc.dorrario.ui.activity.base.InputValidateActivity;
import cc.dorrario.utils.ActivityNavigator;

/**
 * Phone and password login, guest login and social-account login. Register and forgot password
 * go through IdentifyCodeActivity.
 */
public class LoginActivity extends InputValidateActivity implements LoginView {

    private EditText mPhoneView;
    private EditText mPasswordView;

    private AuthPresenter mPresenter;
    private SnsLoginPresenter mSnsPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPresenter = new AuthPresenter(this);
        mSnsPresenter = new SnsLoginPresenter(this);
        mPhoneView = (EditText) findViewById(R.id.login_phone);
        mPasswordView = (EditText) findViewById(R.id.login_password);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.login_button:
                        // The phone is checked first, so at most one toast shows, and login runs
                        // only when both checks pass.
                        if (!isPhoneNumber(getPhone())) {
                            showToast("请输入正确的手机号");
                        } else if (!isPasswordValid(getPassword())) {
                            showToast("密码为6-16位");
                        } else {
                            mPresenter.login();
                        }
                        break;
                    case R.id.login_register:
                        // No identify_code_type extra is passed, which IdentifyCodeActivity takes
                        // as plain registration.
                        startActivity(new Intent(LoginActivity.this, IdentifyCodeActivity.class));
                        break;
                    case R.id.login_forget_password:
                        Intent intent = new Intent(LoginActivity.this, IdentifyCodeActivity.class);
                        // Forgot password opens the same screen; only this extra sets it apart
                        // from registration.
                        intent.putExtra("identify_code_type", "forget_password_identify_code");
                        startActivity(intent);
                        break;
                    case R.id.login_guest:
                        mPresenter.loginAsGuest();
                        break;
                    // platform codes as in IdentifyCodeActivity
                    case R.id.login_wechat:
                        mSnsPresenter.startOauth(5);
                        break;
                    case R.id.login_sina:
                        mSnsPresenter.startOauth(4);
                        break;
                    case R.id.login_qq:
                        mSnsPresenter.startOauth(3);
                        break;
                    case R.id.login_xingmi:
                        mSnsPresenter.startOauth(6);
                        break;
                }
            }
        };
        // Every id here must exist in the layout, since findViewById is used without a null check;
        // each id gets the same listener.
        int[] ids = {R.id.login_button, R.id.login_register, R.id.login_forget_password, R.id.login_guest,
                R.id.login_wechat, R.id.login_sina, R.id.login_qq, R.id.login_xingmi};
        for (int id : ids) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText(R.string.login_text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base handling, so the social-account flow can finish from the result
        // returned by the other app or screen.
        mSnsPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both presenters are detached so that neither calls back into the destroyed activity.
        mPresenter.detachView(this);
        mSnsPresenter.detachView(this);
    }

    @Override
    public String getPhone() {
        // The field is read anew on each call, so the presenter sees whatever is in the field at
        // that moment.
        return mPhoneView.getText().toString();
    }

    @Override
    public String getPassword() {
        return mPasswordView.getText().toString();
    }

    /**
     * Login rejected with 2033: the account has no training profile yet.
     */
    @Override
    public void onLoginRejected() {
        ActivityNavigator.openMainGuide(this, true);
    }

    /**
     * Login succeeded.
     */
    @Override
    public void onLoginSuccess() {
        ActivityNavigator.openMain(this, true);
    }
}
