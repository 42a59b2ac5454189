/*
 * Runs the home screen: a drawer whose header shows the stored user, a summary of training
 * minutes, fat burned and days, and day tabs over a ViewPager of NoteFragment pages. PlanPresenter
 * does the loading, and this activity, as its PlanView, receives the result in showPlan and builds
 * tabs and pages from it. onCreate also logs in to the chat service when needed, restarts the
 * reminder schedule and fetches a config alert shown once per etag. Account edits arrive over
 * EventBus, update the header and fetch the user again, overwriting the stored row.
 */
package cc.dorrario.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import cc.dorrario.R;
import cc.dorrario.auth.presenter.PlanPresenter;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.db.entity.User;
import cc.dorrario.mvp.view.PlanView;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.Food;
import cc.dorrario.net.module.response.GetConfig;
import cc.dorrario.net.module.response.PlanData;
import cc.dorrario.ui.activity.adapter.TabInfo;
import cc.dorrario.ui.activity.adapter.TabPagerAdapter;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.service.CallPushScheduler;
import cc.dorrario.ui.activity.setting.AccountInformationActivity;
import cc.dorrario.ui.dialog.AlertImageDialog;
import cc.dorrario.ui.dialog.MessageDialog;
import cc.dorrario.ui.fragment.NoteFragment;
import cc.dorrario.ui.fragment.main.PersonalFragment;
import cc.dorrario.ui.widget.ShapeIndicatorView;
import cc.dorrario.utils.ActivityNavigator;
import cc.dorrario.utils.DateUtils;
import cc.dorrario.utils.DeepLinkParser;
import cc.dorrario.utils.EMChatUtils;
import cc.dorrario.utils.YouzanHelper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;

import java.util.Calendar;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also the pull-to-refresh listener for mRefreshLayout, which initViews registers.
 */
public class MainActivity extends ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener, PlanView{
    /**
     * Assigned by MainActivity$$ViewBinder when ButterKnife.bind runs and nulled again on unbind,
     * so these are only usable between onCreate and onDestroy.
     */
    @Bind(R.id.tab_layout) TabLayout mTabLayout;
    @Bind(R.id.shape_indicator)
    ShapeIndicatorView mShapeIndicator;
    @Bind(R.id.home_drawer)
    DrawerLayout mDrawerLayout;
    @Bind(R.id.home_nav)
    NavigationView mNavigationView;
    @Bind(R.id.view_pager)
    ViewPager mViewPager;
    @Bind(R.id.tv_duration)
    TextView mDurationView;
    @Bind(R.id.tv_burn_fat)
    TextView mBurnFatView;
    @Bind(R.id.tv_add_up_day)
    TextView mDaysView;
    @Bind(R.id.swipe_refresh_layout) SwipeRefreshLayout mRefreshLayout;

    /**
     * Replaced by HomeFragment's presenter once the plan pane (the HomeFragment in activity_main)
     * is ready; NoteFragment submits plans through it.
     */
    private PlanPresenter mPresenter;
    /**
     * Set by setCoachNoticeListener; it may stay null, which onResume checks before calling it.
     */
    private CoachNoticeListener mCoachNoticeListener;
    /**
     * True when opened by the "delete rest day" link; HomeFragment then asks before training.
     */
    public boolean inRestDay;

    /**
     * Time of the back press that last showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long mLastBackPressTime;
    private TextView mNameView;
    private SimpleDraweeView mAvatarView;
    /**
     * The stored user, read in initViews and replaced once fetchUser saves a fresh copy; the
     * header click reads it to choose between the guest dialog and account details.
     */
    private User mUser;
    /**
     * Null until a chat login succeeds; holds the listener that onDestroy removes.
     */
    private EMConnectionListener mConnectionListener;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come after setContentView, since binding looks up the views of the layout just set.
        ButterKnife.bind(this);
        // Needed for onEventMainThread to receive UserEvent posts; undone in onDestroy.
        EventBus.getDefault().register(this);
        inRestDay = getIntent().getBooleanExtra("extra_delete_rest", false);
        // Created before initViews, which calls prefetchActions and loadPlans on it right away.
        mPresenter = new PlanPresenter(this);
        // Only on a fresh start: after recreation the fragment manager restores the tagged
        // personal fragment itself, and adding it again would leave two. It starts hidden and is
        // toggled against the home fragment from the options menu.
        if (savedInstanceState == null) {
            PersonalFragment personalFragment = new PersonalFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, personalFragment, "personal")
                    .hide(personalFragment)
                    .commit();
        }

        // Logs in to the chat service when there was no earlier login or the connection is down;
        // otherwise the existing session is kept and no connection listener is added here.
        if (!EMClient.getInstance().isLoggedInBefore() || !EMClient.getInstance().isConnected()) {
            EMChatUtils.login(new EMCallBack() {

                @Override
                public void onSuccess() {
                    // Groups and conversations are loaded into the chat client only after login
                    // succeeds.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    EMChatUtils.loadConversations();
                    Log.d("main", "登录聊天服务器成功！");

                    // A fresh listener is added on every successful login, and removed in
                    // onDestroy. Callbacks from it arrive off the UI thread.
                    EMClient.getInstance().addConnectionListener(mConnectionListener = new EMConnectionListener() {
                        @Override
                        public void onConnected() {
                        }

                        @Override
                        public void onDisconnected(final int error) {
                            // Both the toast and the navigation call need the UI thread.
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
        // Runs straight away, without waiting for the asynchronous login above to finish.
        EMChatUtils.registerMessageListener();
        initViews();
        AuthPreferences.getInstance().putBoolean(AuthPreferences.keyLaunchIntro, false);
        // Each use of the app starts the re-engagement reminders over from their first step.
        CallPushScheduler.scheduleCallPush(this, 0);
        fetchAlert();
    }

    /**
     * Shows the alert of GET config over the dimmed screen, once for each etag.
     */
    private void fetchAlert() {
        // The request runs on the IO scheduler and onNext is delivered on the main thread (see the
        // subscribe chain below), so the window and dialog calls happen on the UI thread.
        Observable<Response<GetConfig>> observable = ApiClient.getApiService().getConfig();
        Subscriber<Response<GetConfig>> subscriber = new Subscriber<Response<GetConfig>>() {
            @Override public void onCompleted() {
            }

            // A failed request shows nothing and leaves the stored etag unchanged, so the alert
            // can still appear on a later launch.
            @Override public void onError(Throwable e) {
            }

            @Override public void onNext(Response<GetConfig> response) {
                // A non-success HTTP response is handled as having no alert.
                GetConfig.AlertEntity alert = response.isSuccess() ? response.body().alert : null;
                // Example: with etag v2 stored, an alert tagged v2 is skipped; an alert tagged v3
                // is shown, v3 becomes the stored tag, and later launches skip it while it stays
                // stored.
                if (alert != null && !TextUtils.equals(alert.etag,
                        AuthPreferences.getInstance().getString(AuthPreferences.keyHomeAlertTag, ""))) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    // Makes the whole activity window 40% opaque behind the dialog.
                    params.alpha = 0.4f;
                    getWindow().setAttributes(params);
                    new AlertImageDialog(MainActivity.this, alert, R.style.CustomDialogTheme).show();
                    // The tag is stored as soon as the dialog is shown, not when it is closed.
                    AuthPreferences.getInstance().putString(AuthPreferences.keyHomeAlertTag, alert.etag);
                }
            }
        };
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void initViews() {
        // Null when no user row is stored; the user-related steps below, including the header
        // click, then do nothing.
        mUser = User.first(User.class);
        View headerView = mNavigationView.getHeaderView(0);
        mAvatarView = headerView.findViewById(R.id.sd_navigation_avatar);
        mNameView = headerView.findViewById(R.id.tv_navigation_name);

        if (mUser != null) {
            String portrait = mUser.getPortrait();
            // An empty or missing portrait leaves whatever image the layout gives the avatar.
            if (!TextUtils.isEmpty(portrait)) {
                mAvatarView.setImageURI(Uri.parse(portrait));
            }
            mNameView.setText(mUser.getName());
            // Only non-guest users are logged in through YouzanHelper; guests skip it.
            if (!mUser.isGuest()){
                YouzanHelper.login(this,null);
            }
        }
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mUser != null) {
                    // A guest is offered two ways on: the positive button opens LoginActivity, the
                    // negative one opens IdentifyCodeActivity with identify_code_type set to
                    // bind_identify_code instead of plain registration. Other users go straight to
                    // AccountInformationActivity.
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
        mRefreshLayout.setOnRefreshListener(this);
        // Zeros fill the header until showPlan brings real numbers.
        showSummary(0, 0, 0, 0);
        // Same two calls as onRefresh.
        mPresenter.prefetchActions();
        mPresenter.loadPlans();

        int normalTextColor = getResources().getColor(R.color.cl_black);
        int checkedTextColor = getResources().getColor(R.color.font_blue);
        mTabLayout.setTabTextColors(normalTextColor, checkedTextColor);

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
                        // Returning false keeps the tapped item from being shown as checked; the
                        // drawer closes for every item, listed in the switch or not.
                        return false;
                    }
                }
        );
    }

    /**
     * The presenter sees every result before super passes it on to this activity's fragments.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected boolean interceptHomeClick() {
        // The toolbar's navigation icon, set to the menu icon in onToolbarReady, opens the drawer
        // from the start edge.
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
                // Both tagged fragments must exist here. If personal is hidden, home is showing,
                // so home is hidden and personal shown; otherwise the reverse.
                boolean showPersonal = personal.isHidden();
                getSupportFragmentManager().beginTransaction()
                        .hide(showPersonal ? home : personal)
                        .show(showPersonal ? personal : home)
                        .commit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void showPlan(PlanData data) {
        // A null result leaves the current tabs and summary untouched.
        if (data == null)  return;

        // Plan header data
        showSummary(data.cost.dayIndex, data.cost.allCount, data.cost.fat, data.cost.time);

        final List<PlanData.Plan> plans = data.plans;
        // A fresh adapter is built for every result; the old one is cleared only after the pager
        // has switched over below.
        final TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());

        // Keeps the tab the user had selected; -1 means no tab yet, so the first pass starts from
        // 0.
        final int selectedPosition = mTabLayout.getSelectedTabPosition();
        int position = selectedPosition == -1 ? 0 : selectedPosition;
        int today = DateUtils.currentDay();

        for (int i = 0, n = plans.size(); i < n; i++) {
            PlanData.Plan plan = plans.get(i);
            final TabInfo tabInfo = createPlanTab(i, plan.date, plan.train, plan.food);
            adapter.addPage(null, tabInfo.fragmentClass, tabInfo.args);

            final TabLayout.Tab tabItem;
            // Tabs that already exist are reused and only relabelled, so the selection rules in
            // the else branch apply only to newly added tabs. Example: on a first load of 7 plans
            // with today at index 3, tab 0 is added selected because position is 0, then tab 3
            // matches today, is added selected and sets position to 3.
            if (i < mTabLayout.getTabCount()) {
                tabItem = mTabLayout.getTabAt(i);
            } else {
                boolean isSelected = position == i;
                // Select current day if it meets the condition
                if (plan.date == today) {
                    isSelected = true;
                    position = i;
                }

                tabItem = mTabLayout.newTab();
                mTabLayout.addTab(tabItem, isSelected);
            }

            if (tabItem != null) {
                tabItem.setText(tabInfo.tag);
            }
        }

        TabPagerAdapter oldAdapter = (TabPagerAdapter) mViewPager.getAdapter();

        mViewPager.setAdapter(adapter);
        // position is the kept selection, or today's index when tabs were just added.
        mViewPager.setCurrentItem(position);

        // Initialize the simple user interface for mViewPager indicator ...
        mShapeIndicator.setupWithTabLayout(mTabLayout);
        // The indicator follows both the tabs and the pager, and is linked again after each new
        // adapter.
        mShapeIndicator.setupWithViewPager(mViewPager);

        if (oldAdapter != null) {
            oldAdapter.clear();
        }
    }

    private TabInfo createPlanTab(int index, int day, DayPlan plan, Food food) {
        // The arguments NoteFragment receives: the plan's index in the list, its day number and
        // its food data as a Parcelable.
        final Bundle args = new Bundle();
        args.putInt("extra_arg_index", index);
        args.putInt("extra_arg_day", day);
        args.putParcelable("extra_food", food);

        String tabName;
        // Today's tab is labelled with the first character of str_today; any other day shows the
        // day of month of the timestamp DAY_MILLIS times day, in the device's time zone.
        if (DateUtils.currentDay() == day) {
            tabName = getString(R.string.str_today).substring(0, 1);
        } else {
            long dayTimestamp = DateUtils.DAY_MILLIS * day;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dayTimestamp);
            tabName = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }
        return new TabInfo(tabName, NoteFragment.class, args);
    }

    public void showSummary(int dayIndex, int allCount, int fat, int time) {
        // time arrives in milliseconds and is shown as whole minutes, rounded down: 150000 gives
        // 2.
        mDurationView.setText(String.valueOf(time / (1000 * 60)));
        mBurnFatView.setText(String.valueOf(fat));
        showDays(dayIndex, allCount);
    }

    private void showDays(int dayIndex, int allCount) {
        // Shows dayIndex as the day count.
        mDaysView.setText(String.valueOf(dayIndex));
    }

    @Override public void setLoading(boolean finished) {
        // Ends the pull-to-refresh spinner on every call.
        mRefreshLayout.setRefreshing(false);
    }

    @Override public boolean isRefreshing() {
        // Reports whether the refresh spinner is currently showing.
        return mRefreshLayout.isRefreshing();
    }

    @Override public void onRefresh() {
        mPresenter.prefetchActions();
        mPresenter.loadPlans();
    }

    public PlanPresenter getPlanPresenter() {
        return mPresenter;
    }

    /**
     * Swaps the presenter that onRefresh, onActivityResult and getPlanPresenter use from then on.
     */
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
        // keyCoach defaults to true when unset, so the notice only counts as read after it has
        // been stored as false.
        if (mCoachNoticeListener != null && !AuthPreferences.getInstance().getBoolean(AuthPreferences.keyCoach, true)) {
            mCoachNoticeListener.onCoachNoticeRead();
        }
    }

    /**
     * Called by EventBus on the main thread for each UserEvent post. Blank name or portrait fields
     * leave that part of the header as it is; the user is then fetched again in every non-null
     * case.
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

    private void fetchUser() {
        // GET users; on success the body is saved as the first row of the user table and becomes
        // mUser.
        Observable<Response<User>> observable = ApiClient.getApiService().getUser();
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
                    if (old != null) {
                        // Copying the id of the stored row makes save update that row instead of
                        // inserting a second one, so User.first returns the newest copy.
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
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Example: a press at t=10000 shows the hint; a second at 11500 is within 2000 ms and
        // finishes the activity, while one at 12500 shows the hint again and restarts the window.
        // super is not called, so back only leaves through finish.
        if (now - mLastBackPressTime > 2000) {
            showToast("再次点击退出");
            mLastBackPressTime = now;
        }
        else {
            finish();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound views, stops EventBus delivery and removes the chat connection listener
        // added after login.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        EMClient.getInstance().removeConnectionListener(mConnectionListener);
    }

    /**
     * Callback type for setCoachNoticeListener, called from onResume.
     */
    public interface CoachNoticeListener {
        void onCoachNoticeRead();
    }
}
