/*
 * Shows the home screen's training plan: a summary row, a strip of day tabs with a shape
 * indicator, and a ViewPager with one NoteFragment page per day. A PlanPresenter is created with
 * this fragment as its PlanView, handed to MainActivity, and asked to prefetch actions and load
 * plans. Plan data arrives through showPlan, which rebuilds the pager adapter and reuses or adds
 * tabs. Views are bound in onViewCreated and cleared in onDestroyView, so callbacks check
 * mTabLayout or mRefreshLayout for null. On a rest day a dialog first offers to submit today's
 * plan, and the plan views are set up once that submission emits a result.
 */
package cc.dorrario.ui.fragment.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.auth.presenter.PlanPresenter;
import cc.dorrario.mvp.view.PlanView;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.net.module.response.Food;
import cc.dorrario.net.module.response.PlanData;
import cc.dorrario.ui.activity.MainActivity;
import cc.dorrario.ui.activity.adapter.TabInfo;
import cc.dorrario.ui.activity.adapter.TabPagerAdapter;
import cc.dorrario.ui.dialog.MessageDialog;
import cc.dorrario.ui.fragment.NoteFragment;
import cc.dorrario.ui.fragment.base.BaseFragment;
import cc.dorrario.ui.widget.ShapeIndicatorView;
import cc.dorrario.utils.DateUtils;
import cc.dorrario.utils.Logger;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PlanView {

    @Bind(R.id.tab_layout)
    TabLayout mTabLayout;
    @Bind(R.id.shape_indicator)
    ShapeIndicatorView mShapeIndicator;
    @Bind(R.id.view_pager)
    ViewPager mViewPager;
    @Bind(R.id.tv_duration)
    TextView mDurationView;
    @Bind(R.id.tv_burn_fat)
    TextView mBurnFatView;
    @Bind(R.id.tv_add_up_day)
    TextView mDaysView;
    @Bind(R.id.fragment_home_title)
    TextView titleTextView;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    private PlanPresenter presenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new presenter is made each time the activity is created and shared with MainActivity,
        // so the activity works with the same instance this fragment uses.
        presenter = new PlanPresenter(this);
        MainActivity activity = (MainActivity) getActivity();
        boolean isInRest = false;
        if (activity != null) {
            activity.setPlanPresenter(presenter);
            isInRest = activity.inRestDay;
        }
        if (isInRest) {
            MessageDialog messageDialog = new MessageDialog(getActivity(), R.style.CustomDialogTheme);
            messageDialog.setMessage(R.string.str_train_in_rest, true);
            messageDialog.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MobclickAgent.onEvent(getActivity(), "startPractice");
                    // The loading dialog is dismissed in both onCompleted and onError, so it is
                    // hidden however the stream ends.
                    showLoadingDialog(R.string.str_sync_data);
                    Subscriber<Boolean> subscriber = new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast(R.string.str_sync_failure);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onNext(Boolean success) {
                            initPlanViews();
                        }
                    };
                    // Looks up the stored DayPlan for today's day index and submits it by its
                    // identifier. Results are moved to the main thread because the subscriber
                    // touches views.
                    DayPlan dayPlan = PlanRepository.getInstance().findDayPlan(DateUtils.currentDay());
                    PlanRepository.getInstance().submitPlan(dayPlan.getIdentify())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(subscriber);
                }
            });
            messageDialog.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            messageDialog.show();
        } else {
            initPlanViews();
        }
        Logger.logDebug("homeUserId", AuthPreferences.getInstance().getString(AuthPreferences.keyUserId, ""));
    }

    private void initPlanViews() {
        // The refresh listener is registered here rather than in onViewCreated, so pull-to-refresh
        // does nothing until the plan views have been set up.
        mRefreshLayout.setOnRefreshListener(this);
        // Zeros and a null title clear the numbers while keeping whatever title is already shown.
        showSummary(0, 0, 0, 0, null);
        presenter.prefetchActions();
        presenter.loadPlans();
        int black = getResources().getColor(R.color.cl_black);
        int blue = getResources().getColor(R.color.font_blue);
        mTabLayout.setTabTextColors(black, blue);
    }


    @Override
    public void showPlan(PlanData planData) {
        // Plans that arrive after unbind has cleared the fields are not shown.
        if (null != planData && null != mTabLayout) {
            showSummary(planData.cost.dayIndex, planData.cost.allCount,
                    planData.cost.fat, planData.cost.time, planData.title);

            List<PlanData.Plan> plans = planData.plans;
            //create page adapter
            TabPagerAdapter adapter = new TabPagerAdapter(getActivity(), getActivity().getSupportFragmentManager());
            // getSelectedTabPosition returns -1 when no tab is selected, as on a first load with
            // an empty TabLayout, so the page falls back to index 0.
            int pageIndex = mTabLayout.getSelectedTabPosition();
            pageIndex = pageIndex == -1 ? 0 : pageIndex;
            int todayIndex = DateUtils.currentDay();
            for (int i = 0; i < plans.size(); i++) {
                PlanData.Plan plan = plans.get(i);
                TabInfo tabInfo = buildTabPage(i, plan.date, plan.train, plan.food);
                TabLayout.Tab tabView = null;
                // Each call builds a fresh adapter with one NoteFragment page per plan, in plan
                // order, so page i matches tab i.
                adapter.addPage(null, tabInfo.fragmentClass, tabInfo.args);
                // Tabs that already exist are reused and only relabelled, which keeps the user's
                // current tab selected across refreshes.
                if (i < mTabLayout.getTabCount()) {
                    tabView = mTabLayout.getTabAt(i);
                } else {
                    // new tabs select today's page, or keep the previous selection
                    boolean shouldSelect = pageIndex == i;
                    // Example: on a first load with seven plans and today at index 3, tab 0 is
                    // added selected because pageIndex is 0. Tab 3 is then added selected and
                    // pageIndex becomes 3, so the pager opens on today.
                    if (plan.date == todayIndex) {
                        shouldSelect = true;
                        pageIndex = i;
                    }
                    tabView = mTabLayout.newTab();
                    mTabLayout.addTab(tabView, shouldSelect);
                }
                if (null != tabView) {
                    tabView.setText(tabInfo.tag);
                }
            }

            // The old adapter is read before setAdapter replaces it, and cleared only after the
            // pager and indicator point at the new one.
            TabPagerAdapter oldAdapter = (TabPagerAdapter) mViewPager.getAdapter();
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(pageIndex);

            // The indicator is wired again on every call because the pager now holds a different
            // adapter.
            mShapeIndicator.setupWithTabLayout(mTabLayout);
            mShapeIndicator.setupWithViewPager(mViewPager);

            if (null != oldAdapter) {
                oldAdapter.clear();
            }
        }
    }

    private void showSummary(int dayIndex, int allCount, int calorie, int duration, String title) {
        if (null != title) {
            titleTextView.setText(title);
        }
        // duration is in milliseconds and is shown as whole minutes by integer division; for
        // example, 150000 becomes "2".
        mDurationView.setText(String.valueOf(duration / 60000));
        mBurnFatView.setText(String.valueOf(calorie));
        mDaysView.setText(String.valueOf(dayIndex));
    }

    private TabInfo buildTabPage(int index, int date, DayPlan dayPlan, Food food) {
        Bundle args = new Bundle();
        args.putInt("extra_arg_index", index);
        args.putInt("extra_arg_day", date);
        // The page fragment receives its tab position, the plan's day number and its food under
        // these keys.
        args.putParcelable("extra_food", food);
        String tag = null;
        // date is compared directly with DateUtils.currentDay, so both count whole days on the
        // same scale.
        if (DateUtils.currentDay() == date) {
            tag = getString(R.string.str_today).substring(0, 1);
        } else {
            Calendar calendar = Calendar.getInstance();
            // dayDuration is a long, so date * dayDuration is computed in long arithmetic and
            // turns the day number into milliseconds since the epoch. The day of month is then
            // read in the device's default time zone.
            long dayDuration = 24 * 3600 * 1000;
            calendar.setTimeInMillis(date * dayDuration);
            tag = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }
        return new TabInfo(tag, NoteFragment.class, args);
    }


    @Override
    public void setLoading(boolean loading) {
        // Only ever clears the refresh indicator; the null check covers calls that arrive after
        // onDestroyView has unbound the views.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean isRefreshing() {
        // Has no null check, so it may only be called while the views are bound.
        return mRefreshLayout.isRefreshing();
    }

    @Override
    public void onRefresh() {
        // Makes the same presenter calls as initPlanViews but leaves the current summary on screen
        // while new data loads.
        presenter.prefetchActions();
        presenter.loadPlans();
    }

}
