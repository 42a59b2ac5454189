/*
 * Binds a phone number to the current account after the user enters a verification code, a
 * password and a nickname. Three text watchers store each field's text and a validity flag, and
 * the next button is enabled only while all three flags are true. Pressing it sends a PutPhone
 * request on an io thread and handles the reply on the main thread; on success it posts a
 * UserEvent over EventBus and closes the screen. The resend control stays disabled while a
 * countdown runs, shows the remaining seconds on each tick and is enabled again by enableSendCode.
 * A height measured after the first layout lets the form shift up when the keyboard appears.
 */
package cc.dorrario.ui.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import cc.dorrario.R;
import cc.dorrario.auth.presenter.AuthPresenter;
import cc.dorrario.db.entity.User;
import cc.dorrario.mvp.view.BindPhoneView;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.request.PutPhone;
import cc.dorrario.net.module.response.Status;
import cc.dorrario.ui.activity.base.InputValidateActivity;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindAccountPhoneActivity extends InputValidateActivity implements BindPhoneView{

    @Bind(R.id.code_number)
    EditText codeEditView;

    @Bind(R.id.send_code_time)
    TextView sendCodeTimeTextView;

    @Bind(R.id.bind_password)
    EditText passWordEditView;

    @Bind(R.id.bind_password_eye)
    ImageView passWordEye;

    @Bind(R.id.nick_name)
    EditText nickEditView;

    @Bind(R.id.next_button)
    Button nextButton;

    @Bind(R.id.bind_account_operate_layout)
    View bindLayout;

    /**
     * Number to bind, taken from the "extra_phone" intent extra and null if that extra is absent;
     * it is sent in the request and posted in the success event.
     */
    private String phone;

    private AuthPresenter presenter;

    /**
     * Validity flags set by the watchers; all start false, and each watcher enables the next
     * button only when all three are true.
     */
    private boolean codeValid;
    private boolean passwordValid;
    private boolean nickValid;

    /**
     * Latest field texts, copied into the PutPhone request; each stays null until its field first
     * changes.
     */
    private String vCode;
    private String password;
    private String nickName;

    /**
     * Height of bindLayout from the first layout pass, used as the baseline in
     * onKeyboardVisibilityChanged; it is 0 until the posted runnable has run.
     */
    private int layoutHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_bind_account_phone);
        // Must run before any view field is used, since bind is what fills them; initInputWatchers
        // below depends on it.
        ButterKnife.bind(this);
        // The watchers go on before the stored nickname is filled in, so that name counts as valid.
        initInputWatchers();

        // Pre-fills the nickname from the first stored user unless that user is a guest or has no
        // name, placing the cursor after the text.
        User user = User.first(User.class);
        if (user != null && !user.isGuest()) {
            String name = user.getName();
            if (name != null) {
                nickEditView.setText(name);
                nickEditView.setSelection(name.length());
            }
        }

        // Stays disabled until every watcher attached in initInputWatchers has reported a valid value.
        nextButton.setEnabled(false);

        phone = getIntent().getStringExtra("extra_phone");
        presenter = new AuthPresenter(this);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.send_code_time: {
                        presenter.sendCode(2);
                        break;
                    }

                    case R.id.bind_password_eye: {
                        // 0x91: visible password input, 0x81: hidden password input
                        if (passWordEditView.getInputType() == 0x91) {
                            passWordEditView.setInputType(0x81);
                            passWordEye.setColorFilter(getResources().getColor(R.color.cl_grey_first));
                        } else {
                            passWordEditView.setInputType(0x91);
                            passWordEye.setColorFilter(getResources().getColor(R.color.font_blue));
                        }
                        // Puts the cursor back after the last character once the input type has
                        // changed.
                        passWordEditView.setSelection(passWordEditView.getText().length());
                        break;
                    }

                    case R.id.next_button: {
                        // Disabled at once so a second tap cannot send a duplicate request while
                        // this one runs; onError and handleResponse enable it again.
                        nextButton.setEnabled(false);
                        PutPhone putPhone = new PutPhone();
                        putPhone.phone = phone;
                        putPhone.vCode = vCode;
                        putPhone.name = nickName;
                        putPhone.pwd = password;

                        // The request runs on the io scheduler and its callbacks are delivered on
                        // the main thread, which is why they can touch views directly.
                        ApiClient.getApiService()
                                .updatePhone(putPhone)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Response<Status>>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                        // Shows the error text and enables the button again so the
                                        // user can retry.
                                        showToast(ApiException.messageOf(e));
                                        nextButton.setEnabled(true);
                                    }

                                    @Override
                                    public void onNext(Response<Status> statusResponse) {
                                        handleResponse(statusResponse);
                                    }

                                    // On a successful response it shows a toast, publishes the new
                                    // phone and nickname in a UserEvent and finishes; otherwise it
                                    // hands the response to ApiException.checkResponse. The button
                                    // is enabled again in both cases.
                                    public void handleResponse(Response<Status> response) {
                                        if (response.isSuccess()) {
                                            showToast("绑定手机号成功");
                                            AccountInformationActivity.UserEvent userEvent = new AccountInformationActivity.UserEvent();
                                            userEvent.phone = phone + "";
                                            userEvent.name = nickName;
                                            EventBus.getDefault().post(userEvent);
                                            finish();
                                        } else {
                                            ApiException.checkResponse(response);
                                        }
                                        nextButton.setEnabled(true);
                                    }
                                });
                        break;
                    }
                }
            }
        };

        // The resend control stays off while the countdown started here runs. enableSendCode enables
        // it again.
        sendCodeTimeTextView.setEnabled(false);
        // The countdown starts as soon as the screen opens, with the resend control already
        // disabled above.
        presenter.startCountdown();

        sendCodeTimeTextView.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        passWordEye.setOnClickListener(listener);

        // Posted so it runs after the first layout pass; read directly in onCreate, the height
        // would still be 0.
        bindLayout.post(new Runnable() {
            @Override
            public void run() {
                layoutHeight = bindLayout.getHeight();
            }
        });
    }

    /**
     * Attaches the three input watchers. Each watcher stores its text
     * for the request and recomputes whether the next button may be enabled.
     */
    private void initInputWatchers() {

        codeEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                vCode = s.toString();
                // Any non-empty code counts as valid; only the password and the nickname are
                // checked against a rule.
                codeValid = !TextUtils.isEmpty(s);
                nextButton.setEnabled(codeValid && nickValid && passwordValid);
            }
        });

        passWordEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                password = s.toString();
                // Checked with the inherited isPasswordValid, and the result replaces the previous
                // flag on every edit.
                passwordValid = isPasswordValid(password);
                nextButton.setEnabled(codeValid && nickValid && passwordValid);
            }
        });

        nickEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                nickName = s.toString();
                // Same pattern as the code watcher, using the inherited isNameValid.
                nickValid = isNameValid(nickName);
                nextButton.setEnabled(codeValid && nickValid && passwordValid);
            }
        });
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView title) {
        super.onToolbarReady(toolbar, title);

        title.setText(getString(R.string.str_bind_phone));
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public boolean shouldCountDown() {
        // Every call disables the resend control and asks for the countdown.
        sendCodeTimeTextView.setEnabled(false);
        return true;
    }

    /**
     * Ends the countdown state: the control accepts clicks again and shows the resend label
     * instead of the seconds.
     */
    @Override
    public void enableSendCode() {
        sendCodeTimeTextView.setEnabled(true);
        sendCodeTimeTextView.setText(R.string.send_code_again_text);
    }

    @Override
    public void onCodeSent() {

    }

    @Override
    public void onCountdownTick(int seconds) {
        // Replaces the label with the send_code_time string formatted with the remaining seconds.
        sendCodeTimeTextView.setText(getString(R.string.send_code_time, seconds));
    }

    /**
     * When the keyboard shows, the height is read again after the next layout. If it is smaller
     * than the baseline, the top margin is set to the negative difference: a baseline of 1200 and
     * a new height of 800 give -400, pulling the layout up. When the keyboard hides, the margin
     * returns to 0. The layout params must be MarginLayoutParams for the casts to work.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        if (visible) {
            bindLayout.post(new Runnable() {
                @Override
                public void run() {
                    int height = bindLayout.getHeight();
                    if (height < layoutHeight) {
                        ((ViewGroup.MarginLayoutParams) bindLayout.getLayoutParams()).topMargin = height - layoutHeight;
                        bindLayout.requestLayout();
                    }
                }
            });
        } else {
            ((ViewGroup.MarginLayoutParams) bindLayout.getLayoutParams()).topMargin = 0;
            bindLayout.requestLayout();
        }
    }
}
