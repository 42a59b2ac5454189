package cc.dorrario.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import cc.dorrario.R;
import cc.dorrario.auth.presenter.PlanPresenter;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.base.PreferenceStore;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.ui.activity.setting.AccountInformationActivity;
import cc.dorrario.ui.dialog.MessageDialog;
import cc.dorrario.ui.fragment.main.HomeFragment;
import cc.dorrario.ui.fragment.main.PersonalFragment;
import cc.dorrario.utils.ActivityNavigator;
import cc.dorrario.utils.DeepLinkParser;
import cc.dorrario.utils.EMChatUtils;
import cc.dorrario.utils.YouzanHelper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends ToolbarActivity {
    @Bind(R.id.home_drawer)
    DrawerLayout mDrawerLayout;
    @Bind(R.id.home_nav)
    NavigationView mNavigationView;

    /**
     * Set by HomeFragment, which owns the plan pane; NoteFragment submits plans through it.
     */
    private PlanPresenter mPresenter;
    private CoachNoticeListener mCoachNoticeListener;
    /**
     * True when opened by the "delete rest day" link; HomeFragment then asks before training.
     */
    public boolean inRestDay;

    private long mLastBackPressTime;
    private TextView mNameView;
    private SimpleDraweeView mAvatarView;
    private User mUser;

    /**
     * Ties the chat login, the message listener, the drawer header and the plan and personal pages
     * to this screen's creation.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        inRestDay = getIntent().getBooleanExtra("extra_delete_rest", false);
        if (savedInstanceState == null) {
            PersonalFragment personalFragment = new PersonalFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, new HomeFragment(), "home")
                    .add(R.id.main_content, personalFragment, "personal")
                    .hide(personalFragment)
                    .commit();
        }

        // Logs in to the chat server only when no earlier session exists or the current one is not
        // connected. Otherwise the existing session is reused.
        if (!EMClient.getInstance().isLoggedInBefore() || !EMClient.getInstance().isConnected()) {
            EMChatUtils.login(new EMCallBack() {

                @Override
                public void onSuccess() {
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    Log.d("main", "登录聊天服务器成功！");

                    // A fresh listener is added on every successful login. Callbacks from it
                    // arrive off the UI thread.
                    EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
                        @Override
                        public void onConnected() {
                        }

                        @Override
                        public void onDisconnected(final int error) {
                            // Moves to the UI thread because both the toast and the navigation
                            // touch the UI. Disconnect codes other than 206 and 207 are ignored
                            // here.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // 207: account removed, 206: logged in on another device
                                    if (error == 207) {
                                        showToast("显示帐号已经被移除");
                                        ActivityNavigator.openMain(MainActivity.this, true);
                                    } else if (error == 206) {
                                        showToast("显示帐号在其他设备登录");
                                        ActivityNavigator.openMain(MainActivity.this, true);
                                    }

                                }
                            });
                        }
                    });

                }

                @Override
                public void onError(int code, String message) {
                    Log.d("main", message+":"+code);
                }

                @Override
                public void onProgress(int progress, String status) { }
            });
        }
        EMChatUtils.registerMessageListener();
        initToolbar();
        ((PreferenceStore) AuthPreferences.getInstance()).putBoolean2(AuthPreferences.keyLaunchIntro, false);
    }

    /**
     * Fills the drawer header from the first stored user and wires the header and the drawer menu.
     */
    private void initToolbar() {
        mUser = User.first(User.class);
        View headerView = mNavigationView.getHeaderView(0);
        mAvatarView = (SimpleDraweeView) headerView.findViewById(R.id.sd_navigation_avatar);
        mNameView = (TextView) headerView.findViewById(R.id.tv_navigation_name);

        // With no stored user the header stays blank and the header click does nothing.
        if (mUser != null) {
            String portrait = mUser.getPortrait();
            if (!TextUtils.isEmpty(portrait)) {
                mAvatarView.setImageURI(Uri.parse(portrait));
            }
            mNameView.setText(mUser.getName());
            if (!mUser.isGuest()){
                YouzanHelper.login(this,null);
            }
        }
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mUser != null) {
                    // A guest gets the choice to log in or to bind an account. Other users go
                    // straight to account information.
                    if (mUser.isGuest()) {
                        final MessageDialog dialog = new MessageDialog(MainActivity.this, R.style.CustomDialogTheme);
                        dialog.setTitle(getString(R.string.dialog_title_account_notice));
                        dialog.setMessage(Html.fromHtml(getString(R.string.str_register_account_notice)), false);

                        dialog.setPositiveButton(getString(R.string.dialog_account_position_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                        dialog.dismiss();
                                    }
                                });

                        dialog.setNegativeButton(getString(R.string.dialog_account_negative_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MainActivity.this,
                                                IdentifyCodeActivity.class);
                                        // This value must match the bind branch in
                                        // IdentifyCodeActivity. That branch requests code type 2
                                        // and continues to BindAccountPhoneActivity.
                                        intent.putExtra("identify_code_type",
                                                "bind_identify_code");
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                    else {
                        startActivity(new Intent(MainActivity.this, AccountInformationActivity.class));
                    }
                }
            }
        });
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_settings:
                                ActivityNavigator.openSettings(MainActivity.this);
                                break;
                            case R.id.action_plans:
                                ActivityNavigator.openMyPlan(MainActivity.this);
                                break;
                            case R.id.action_data:
                                ActivityNavigator.openDataCenter(MainActivity.this);
                                break;
                        }
                        mDrawerLayout.closeDrawers();
                        // Returning false keeps the tapped item from being shown as selected.
                        return false;
                    }
                }
        );
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the result before the base class does.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected boolean interceptHomeClick() {
        mDrawerLayout.openDrawer(Gravity.START);
        return true;
    }

    @Override protected void onToolbarReady(Toolbar toolbar, TextView titleTextView) {
        super.onToolbarReady(toolbar, titleTextView);
        toolbar.setNavigationIcon(R.mipmap.menu);
        titleTextView.setText(R.string.app_name);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_right, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.home_data:
                // switches between the plan page and the personal page
                Fragment home = getSupportFragmentManager().findFragmentByTag("home");
                Fragment personal = getSupportFragmentManager().findFragmentByTag("personal");
                boolean showPersonal = personal.isHidden();
                getSupportFragmentManager().beginTransaction()
                        .hide(showPersonal ? home : personal)
                        .show(showPersonal ? personal : home)
                        .commit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public PlanPresenter getPlanPresenter() {
        return mPresenter;
    }

    public void setPlanPresenter(PlanPresenter presenter) {
        mPresenter = presenter;
    }

    public void setCoachNoticeListener(CoachNoticeListener listener) {
        mCoachNoticeListener = listener;
    }

    /**
     * The coach notice counts as read once the coach chat has been opened (ChatActivity clears
     * keyCoach).
     */
    @Override protected void onResume() {
        super.onResume();
        if (mCoachNoticeListener != null && !AuthPreferences.getInstance().getBoolean2(AuthPreferences.keyCoach, true)) {
            mCoachNoticeListener.onCoachNoticeRead();
        }
    }

    /**
     * An empty name or portrait leaves the current one in place. The full user is always refetched
     * afterwards.
     */
    public void onEventMainThread(AccountInformationActivity.UserEvent userEvent) {
        if (userEvent != null) {
            if (!TextUtils.isEmpty(userEvent.name)) {
                mNameView.setText(userEvent.name);
            }

            if (!TextUtils.isEmpty(userEvent.portrait)) {
               mAvatarView.setImageURI(DeepLinkParser.encodeUrl(userEvent.portrait));
            }
            fetchUser();
        }
    }

    /**
     * Loads the user on an IO thread and handles the result on the main thread, so the toast and
     * field updates run there.
     */
    private void fetchUser() {
        Observable<Response<User>> observeable = ApiClient.getApiService().getUser();
        Subscriber<Response<User>> subscriber = new Subscriber<Response<User>>() {
            @Override public void onCompleted() {
            }

            @Override public void onError(Throwable e) {
                showToast(ApiException.messageOf(e));
            }

            @Override public void onNext(Response<User> response) {
                handleResponse(response);
            }

            public void handleResponse(Response<User> response) {
                if (response.isSuccess()) {
                    User user = response.body();
                    User old = User.first(User.class);
                    // Reuses the stored row's id so save overwrites the single local user rather
                    // than adding a second one.
                    if (old != null) {
                        user.setId(old.getId());
                        user.save();
                    }
                    else {
                        user.save();
                    }
                    mUser = user;
                }
                else {
                    ApiException.checkResponse(response);
                }
            }
        };
        observeable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * A second press within 2000 ms finishes the screen. Since the field starts at 0, the first
     * press always shows the hint and starts the window.
     */
    @Override public void onBackPressed() {
        long now = System.currentTimeMillis();
        if (now - mLastBackPressTime > 2000) {
            showToast("再次点击退出");
            mLastBackPressTime = now;
        }
        else {
            finish();
        }
    }

    /**
     * Undoes the binding and the dispatcher registration made in onCreate.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    public interface CoachNoticeListener {
        void onCoachNoticeRead();
    }
}
