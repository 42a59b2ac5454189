/*
 * Fetches the user's totals and a list of months, shows the totals and builds one pager page per
 * month. onCreate shows a loading dialog and starts the request. onNext stores the fat, day and
 * time totals and fills months and monthLabels, and onCompleted then creates the pager adapter and
 * links the tab indicator to the pager. DataPagerAdapter reads both lists, so it works only once
 * they are filled. On error, a toast is shown and the pager keeps no adapter.
 */
package cc.dorrario.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetData;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.ui.fragment.data.DataDateFragment;
import cc.dorrario.ui.widget.GuideItemLine;
import cc.dorrario.ui.widget.MyTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DataCenterActivity extends ToolbarActivity {

    @Bind(R.id.tv_burn_fat)
    TextView mFatView;
    @Bind(R.id.tv_duration)
    TextView mDurationView;
    @Bind(R.id.tv_insist_date)
    TextView mDayView;
    @Bind(R.id.indicator)
    MyTabPageIndicator myTabPageIndicator;
    @Bind(R.id.pager)
    ViewPager viewPager;

    @Bind(R.id.selector_line)
    GuideItemLine lineView;

    /**
     * Filled in onNext and written to the text views in onCompleted. durationMillis is shown in
     * whole minutes.
     */
    private int fatBurned, durationMillis, insistDays;

    /**
     * Null unless the response holds a non-empty month list. In that case monthLabels holds one
     * label per entry.
     */
    private List<Integer> months;
    private List<String> monthLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_center);
        ButterKnife.bind(this);
        lineView.setIsMiddle(true);
        // Created before the request, so the adapter reports zero pages when no months arrive.
        monthLabels = new ArrayList<>();
        //网络请求所有的数据
        showLoadingDialog(getString(R.string.str_dialog_downloading));
        ApiClient.getApiService().getData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<GetData>>() {
            @Override
            public void onCompleted() {
                dismissProgressDialog();
                // The adapter is created only here, after onNext has filled monthLabels and
                // months. An earlier adapter would report zero pages.
                DataPagerAdapter adapter = new DataPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                myTabPageIndicator.setViewPager(viewPager);
                mDayView.setText(insistDays + "");
                // Integer division drops partial minutes, so 150000 ms shows as "2".
                mDurationView.setText(durationMillis / 60000 + "");
                mFatView.setText(fatBurned + "");
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                showToast(ApiException.messageOf(e));
            }

            @Override
            public void onNext(Response<GetData> dataResponse) {
                handleResponse(dataResponse);
            }

            public void handleResponse(Response<GetData> dataResponse) {
                if (dataResponse.isSuccess()) {
                    GetData data = dataResponse.body();
                    fatBurned = data.cost.fat;
                    insistDays = data.cost.day;
                    durationMillis = data.cost.time;
                    List<Integer> months = data.month;
                    if (months != null && months.size() > 0) {
                        // Page i is built for the i-th month of the list, the one its label names,
                        // whatever gap or year's end lies between the months.
                        DataCenterActivity.this.months = months;
                        for (int i = 0; i < months.size(); i++) {
                            // Month values are shown plus one, so 0 gives "1月" and 11 gives "12月".
                            monthLabels.add((months.get(i) + 1) + "" + "月");
                        }
                    }
                } else {
                    ApiException.checkResponse(dataResponse);
                }
            }
        });
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView title) {
        // Only sets the title text. This override does not call the base method.
        title.setText(R.string.str_data_title);
    }

    class DataPagerAdapter extends FragmentPagerAdapter {

        public DataPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for each page and passes that page's month value under "arg".
            Fragment dataFragment = new DataDateFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("arg", months.get(position));
            dataFragment.setArguments(bundle);
            return dataFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getCount equals the label count, so position always stays below the size and each
            // page is titled with its own label.
            return monthLabels.get(position % monthLabels.size());
        }

        @Override
        public int getCount() {
            // The page count follows the labels, which are built one for one from months. Both
            // lists must therefore change together.
            return monthLabels.size();
        }


    }


}
