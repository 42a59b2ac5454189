/*
 * Shows suggested foods as tabs over a view pager. onCreate binds views, colours the tabs and
 * starts the request. onNext only stores the returned list, and the pages are built in onCompleted
 * by initViews, one tab and one DietSuggestFoodFragment page per entry. Each page receives just
 * its index, and getSuggestFood maps an index back to its entry. The action button opens the
 * general suggestion screen, and onDestroy cancels the request.
 */
package cc.dorrario.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetSuggestFood;
import cc.dorrario.ui.activity.adapter.TabInfo;
import cc.dorrario.ui.activity.adapter.TabPagerAdapter;
import cc.dorrario.ui.activity.base.TitleBarActivity;
import cc.dorrario.ui.fragment.diet.DietSuggestFoodFragment;
import cc.dorrario.ui.widget.ShapeIndicatorView;

import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TodayDietSuggestFoodsActivity extends TitleBarActivity {

    @Bind(R.id.diet_suggest_tab_layout) TabLayout mTabLayout;
    @Bind(R.id.diet_suggest_shape_indicator) ShapeIndicatorView mShapeIndicator;
    @Bind(R.id.diet_suggest_view_pager) ViewPager mViewPager;

    /**
     * Null until onNext stores the response body; initViews and getSuggestFood both treat null as
     * no data.
     */
    private List<GetSuggestFood> suggestFoods;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_diet_suggest_food);
        ButterKnife.bind(this);

        int normalColor = getResources().getColor(R.color.cl_black);
        int selectColor = getResources().getColor(R.color.font_blue);
        mTabLayout.setTabTextColors(normalColor, selectColor);

        setActionButton(R.string.today_diet_record_title_suggest, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TodayDietSuggestFoodsActivity.this, TodayDietSuggestActivity.class));
            }
        });

        subscription = ApiClient.getApiService().getSuggestFoods()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<GetSuggestFood>>>() {
                    @Override
                    public void onNext(Response<List<GetSuggestFood>> listResponse) {
                        handleResponse(listResponse);
                    }

                    @Override
                    public void onCompleted() {
                        initViews();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(ApiException.messageOf(e));
                    }

                    // If checkResponse throws, RxJava routes the exception to onError, which only
                    // shows a toast; onCompleted is then not called, so initViews does not run and
                    // the pager stays empty.
                    public void handleResponse(Response<List<GetSuggestFood>> response) {
                        ApiException.checkResponse(response);
                        TodayDietSuggestFoodsActivity.this.suggestFoods = response.body();
                    }
                });
    }

    /**
     * A null or empty list changes nothing. Otherwise existing tabs are relabelled and missing
     * ones appended, keeping the selected position, with -1 (no selection) treated as 0. For
     * example, three entries and no tabs give tabs 0 to 2 with tab 0 selected and the pager on
     * page 0. The old adapter is cleared only after the pager has switched to the new one.
     */
    private void initViews() {
        if (suggestFoods != null && suggestFoods.size() > 0) {
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
            int selected = mTabLayout.getSelectedTabPosition();
            if (selected == -1) {
                selected = 0;
            }
            for (int i = 0; i < suggestFoods.size(); i++) {
                TabInfo item = createPageItem(i, suggestFoods.get(i));
                pagerAdapter.addPage(null, item.fragmentClass, item.args);
                TabLayout.Tab tab;
                if (i < mTabLayout.getTabCount()) {
                    tab = mTabLayout.getTabAt(i);
                } else {
                    boolean isSelected = selected == i;
                    tab = mTabLayout.newTab();
                    mTabLayout.addTab(tab, isSelected);
                }
                if (tab != null) {
                    tab.setText(item.tag);
                }
            }
            TabPagerAdapter oldPagerAdapter = (TabPagerAdapter) mViewPager.getAdapter();
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.setCurrentItem(selected);
            mShapeIndicator.setupWithTabLayout(mTabLayout);
            mShapeIndicator.setupWithViewPager(mViewPager);

            if (oldPagerAdapter != null) {
                oldPagerAdapter.clear();
            }
        }
    }

    /**
     * The tab text is the entry's name; the page's arguments hold only its position under
     * extra_arg_index.
     */
    private TabInfo createPageItem(int index, GetSuggestFood item) {
        Bundle args = new Bundle();
        args.putInt("extra_arg_index", index);
        return new TabInfo(item.name, DietSuggestFoodFragment.class, args);
    }

    /**
     * Returns null while suggestFoods is unloaded or when index is not below its size; with 3
     * entries, index 3 gives null.
     */
    public GetSuggestFood getSuggestFood(int index) {
        GetSuggestFood suggestFood = null;
        if (suggestFoods != null && suggestFoods.size() > index) {
            suggestFood = suggestFoods.get(index);
        }
        return suggestFood;
    }

    @Override
    protected void onTitleBound(TextView titleView) {
        super.onTitleBound(titleView);
        titleView.setText(getString(R.string.today_diet_record_title_suggest_food));
    }

    @Override
    protected void onDestroy() {
        // Released first, so a late answer never reaches the unbound views.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
