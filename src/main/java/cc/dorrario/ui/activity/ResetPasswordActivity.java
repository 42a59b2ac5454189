package cc.dorrario.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.auth.presenter.AuthPresenter;
import cc.dorrario.mvp.view.ResetPasswordView;
import cc.dorrario.ui.activity.base.InputValidateActivity;

/**
 * Sets a new password for the phone verified in IdentifyCodeActivity ("extra_phone"), either to
 * reset it ("reset_password_identify_code") or to recover a forgotten one. The code can be sent
 * again once AuthPresenter's 60 s countdown ends.
 */
public class ResetPasswordActivity extends InputValidateActivity implements ResetPasswordView {

    private String phone;
    private String identifyType;
    private EditText codeView;
    private EditText passwordView;
    private TextView sendCodeTimeView;
    private AuthPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // read before setContentView, which calls onToolbarReady
        identifyType = getExtra("identify_code_type", "");
        setContentView(R.layout.activity_reset_password);
        phone = getIntent().getStringExtra("extra_phone");
        presenter = new AuthPresenter(this);
        codeView = (EditText) findViewById(R.id.reset_code);
        passwordView = (EditText) findViewById(R.id.reset_password);
        sendCodeTimeView = (TextView) findViewById(R.id.send_code_time);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.send_code_time) {
                    presenter.sendCode(1);
                } else if (getCode().length() == 0) {
                    showToast("请输入验证码");
                } else if (!isPasswordValid(getPassword())) {
                    showToast("密码为6-16位");
                } else {
                    presenter.resetPassword();
                }
            }
        };
        findViewById(R.id.reset_button).setOnClickListener(listener);
        sendCodeTimeView.setOnClickListener(listener);
        // The code was just sent on the previous screen.
        sendCodeTimeView.setEnabled(false);
        presenter.startCountdown();
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText(identifyType.equals("forget_password_identify_code")
                ? R.string.find_back_password_text : R.string.reset_password_text);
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
     * The new password.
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
     * The password was changed; back to where the code step was started (login or settings).
     */
    @Override
    public void onPasswordReset() {
        showToast("密码修改成功");
        finish();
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
