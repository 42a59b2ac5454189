/*
 * Collects a phone number and requests a verification code in one of four modes, chosen by the
 * "identify_code_type" extra: reset password, forgotten password, account binding, or
 * registration. The mode sets two flags that decide the title, whether the third-party sign-in row
 * is shown, which code type is sent and which screen opens once the code is sent. Next stays
 * disabled until the typed text passes isPhoneNumber, and tapping it asks AuthPresenter to send
 * the code. Both presenters are built with this activity and report back through the view methods
 * it implements. Third-party buttons start a bind whose results arrive through onActivityResult.
 */
package cc.dorrario.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.dorrario.R;
import cc.dorrario.auth.presenter.AuthPresenter;
import cc.dorrario.auth.presenter.SnsLoginPresenter;
import cc.dorrario.mvp.view.IdentifyCodeView;
import cc.dorrario.mvp.view.SnsLoginView;
import cc.dorrario.ui.activity.base.InputValidateActivity;
import cc.dorrario.ui.activity.setting.BindAccountPhoneActivity;
import cc.dorrario.utils.ActivityNavigator;

import com.umeng.analytics.MobclickAgent;

public class IdentifyCodeActivity extends InputValidateActivity implements IdentifyCodeView, SnsLoginView {
	private boolean mIsRegister;
	private boolean mIsBinding;

	private EditText mPhoneView;
	private Button mNextButton;

	private AuthPresenter mPhonePresenter;
	private SnsLoginPresenter mThirdPartyPresenter;

	private String mIdentifyType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_code);

		mPhonePresenter = new AuthPresenter(this);
		mThirdPartyPresenter = new SnsLoginPresenter(this);
		final View operationLayout = findViewById(R.id.operation_layout);
		// A missing extra yields "", and any unrecognised value also falls through to the
		// registration branch.
		mIdentifyType = getExtra("identify_code_type", "");
		if (mIdentifyType.equals("reset_password_identify_code")) {
			mIsRegister = false;
			titleView.setText(R.string.reset_password_text);
			operationLayout.setVisibility(View.GONE);
		}
		else if (mIdentifyType.equals("forget_password_identify_code")) {
			mIsRegister = false;
			titleView.setText(R.string.find_back_password_text);
			operationLayout.setVisibility(View.GONE);
		}
		else if(mIdentifyType.equals("bind_identify_code")){
			// Binding sets both flags, so it counts as registration for the menu and onCodeSent,
			// and mIsBinding then picks the bind screen.
			mIsRegister = true;
			mIsBinding = true;
			titleView.setText(R.string.bind_text);
			operationLayout.setVisibility(View.GONE);
		}
		else {
			mIsRegister = true;
			titleView.setText(R.string.register_text);
		}

		initViews();
	}

	private void initViews() {
		mPhoneView = (EditText) findViewById(R.id.edit_view_phone);
		mNextButton = (Button) findViewById(R.id.identify_next_button);
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// register code or forget code;
				int codeType;
				// Maps the mode to a code type: reset and forgot give 1, bind gives 2, register
				// gives 0. Binding must be checked before the register default because it also has
				// mIsRegister set.
				if (!mIsRegister) {
					codeType = 1;
				}
				else if(mIsBinding){
					codeType = 2;
				}
				else {
					codeType = 0;
				}
				mPhonePresenter.sendCode(codeType);
			}
		});
		// Starts disabled because the field is empty, and the watcher below enables it once the
		// text passes isPhoneNumber.
		mNextButton.setEnabled(false);
		watchPhoneInput();


		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.login_wechat:
						// Each provider button logs an analytics event, then passes its own
						// provider number to startBind.
						MobclickAgent.onEvent(IdentifyCodeActivity.this, "wechat");
						mThirdPartyPresenter.startBind(5);
						break;
					case R.id.login_sina:
						MobclickAgent.onEvent(IdentifyCodeActivity.this, "sina");
						mThirdPartyPresenter.startBind(4);
						break;
					case R.id.login_qq:
						MobclickAgent.onEvent(IdentifyCodeActivity.this, "qq");
						mThirdPartyPresenter.startBind(3);
						break;
					case R.id.login_xingmi:
						MobclickAgent.onEvent(IdentifyCodeActivity.this, "xiaomi");
						mThirdPartyPresenter.startBind(6);
						break;
				}
			}
		};

		findViewById(R.id.login_qq).setOnClickListener(clickListener);
		findViewById(R.id.login_wechat).setOnClickListener(clickListener);
		findViewById(R.id.login_sina).setOnClickListener(clickListener);
		findViewById(R.id.login_xingmi).setOnClickListener(clickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(mIsRegister){
			// Item id 1 is added only in register and bind modes; onOptionsItemSelected matches
			// the same id.
			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 1, Menu.NONE, R.string.login_text),MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if(item.getItemId() == 1){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			// Finishing after opening the login screen keeps this screen off the back stack.
			finish();
		}else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result so the SNS presenter can complete a third-party flow it started
		// from this screen.
		mThirdPartyPresenter.onActivityResult(requestCode, resultCode, data);
	}

	private void watchPhoneInput() {
		mPhoneView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluated after every edit, so deleting or changing digits disables Next
				// again.
				if(isPhoneNumber(s.toString())){
					mNextButton.setEnabled(true);
				}else{
					mNextButton.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the phone presenter is detached here; the SNS presenter gets no detach call.
		mPhonePresenter.detachView(this);
	}

	@Override
	public String getPhone() {
		return mPhoneView.getText().toString();
	}

	/**
	 * Always returns false. As a side effect it disables Next, and enableSendCode enables it again.
	 */
	@Override
	public boolean shouldCountDown() {
		mNextButton.setEnabled(false);
		return false;
	}

	@Override
	public void enableSendCode() {
		mNextButton.setEnabled(true);
	}

	@Override
	public void onCountdownTick(int percent) {

	}

	@Override
	public void onCodeSent() {
		// Bind opens BindAccountPhoneActivity and register opens RegisterActivity; both receive
		// the number as "extra_phone".
		if(mIsRegister){
			MobclickAgent.onEvent(this,  "getPhone");
			Intent registerIntent = null;
			if(mIsBinding){
				registerIntent = new Intent(this,BindAccountPhoneActivity.class);

			}
			else{
				registerIntent = new Intent(this,RegisterActivity.class);
			}
			registerIntent.putExtra("extra_phone", getPhone());
			startActivity(registerIntent);
		}
		else{
			Intent resetPasswordIntent = new Intent(this, ResetPasswordActivity.class);
			resetPasswordIntent.putExtra("extra_phone", getPhone());
			// The mode is passed on so the reset screen can tell a reset from a forgotten
			// password.
			resetPasswordIntent.putExtra("identify_code_type", mIdentifyType);
			startActivity(resetPasswordIntent);

		}
		// Finishing here means Back from the next screen skips this one.
		finish();
	}


	@Override
	public void onLoginSuccess() {
		// A rejected login opens the main guide instead; both calls pass true.
		ActivityNavigator.openMain(this, true);
	}

	@Override
	public void onLoginRejected() {
		ActivityNavigator.openMainGuide(this, true);
	}
}
