package cc.dorrario.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.auth.presenter.AuthPresenter;
import cc.dorrario.mvp.view.RegisterView;
import cc.dorrario.ui.activity.base.InputValidateActivity;
import cc.dorrario.utils.ActivityNavigator;

/**
 * Registration form for the phone verified in IdentifyCodeActivity ("extra_phone"): code,
 * nickname and password go to AuthPresenter.register. A new account has no training profile, so
 * success leads to the guide. The code can be sent again once AuthPresenter's 60 s countdown ends;
 * without registering, the device can sign in as a guest (AuthPresenter.loginWithDevice).
 */
public class RegisterActivity extends InputValidateActivity implements RegisterView {

    private String phone;
    private EditText codeView;
    private EditText nameView;
    private EditText passwordView;
    private TextView sendCodeTimeView;
    private AuthPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phone = getIntent().getStringExtra("extra_phone");
        presenter = new AuthPresenter(this);
        codeView = (EditText) findViewById(R.id.register_code);
        nameView = (EditText) findViewById(R.id.register_name);
        passwordView = (EditText) findViewById(R.id.register_password);
        sendCodeTimeView = (TextView) findViewById(R.id.send_code_time);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.send_code_time) {
                    presenter.sendCode(0);
                } else if (v.getId() == R.id.register_device) {
                    presenter.loginWithDevice();
                } else if (getCode().length() == 0) {
                    showToast("请输入验证码");
                } else if (!isNameValid(getNickname())) {
                    showToast("昵称为2-8位字母、数字或汉字");
                } else if (!isPasswordValid(getPassword())) {
                    showToast("密码为6-16位");
                } else {
                    presenter.register();
                }
            }
        };
        findViewById(R.id.register_button).setOnClickListener(listener);
        findViewById(R.id.register_device).setOnClickListener(listener);
        sendCodeTimeView.setOnClickListener(listener);
        // The code was just sent on the previous screen.
        sendCodeTimeView.setEnabled(false);
        presenter.startCountdown();
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText(R.string.register_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView(this);
    }

    @Override
    public String getPhone() {
        return phone;
    }

    /**
     * The password.
     */
    @Override
    public String getPassword() {
        return passwordView.getText().toString();
    }

    /**
     * The verification code.
     */
    @Override
    public String getCode() {
        return codeView.getText().toString();
    }

    /**
     * The portrait; none is chosen at registration.
     */
    @Override
    public String getPortrait() {
        return "";
    }

    /**
     * The nickname.
     */
    @Override
    public String getNickname() {
        return nameView.getText().toString();
    }

    /**
     * Registration or device login succeeded.
     */
    @Override
    public void onRegistered() {
        dismissProgressDialog();
        ActivityNavigator.openMainGuide(this, true);
    }

    /**
     * A resend starts the countdown again once sent; resend stays off meanwhile.
     */
    @Override
    public boolean shouldCountDown() {
        sendCodeTimeView.setEnabled(false);
        return true;
    }

    @Override
    public void enableSendCode() {
        sendCodeTimeView.setEnabled(true);
        sendCodeTimeView.setText(R.string.send_code_again_text);
    }

    @Override
    public void onCodeSent() {
    }

    @Override
    public void onCountdownTick(int seconds) {
        sendCodeTimeView.setText(getString(R.string.send_code_time, seconds));
    }
}
