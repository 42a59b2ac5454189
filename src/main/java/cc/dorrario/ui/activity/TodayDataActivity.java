/*
 * Shows one day's training data in two tabs, practice and diet, each backed by a fragment.
 * onCreate reads the train id, date and starting tab from the intent. When a train id is present,
 * it fetches the day's content and stores the train and menu entities. initTabs then shows the
 * chosen tab and wires both titles, and the fragments read the data back through the DataTodayHost
 * getters. switchFragment hides the current fragment and shows or adds the new one, keyed by the
 * tab type string, and onDestroy cancels the request.
 */
package cc.dorrario.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetDateContent;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.ui.fragment.data.DataTodayDietFragment;
import cc.dorrario.ui.fragment.data.DataTodayHost;
import cc.dorrario.ui.fragment.data.DataTodayPracticeFragment;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TodayDataActivity extends ToolbarActivity implements DataTodayHost {
    private String dataType;
    /**
     * Kept so onDestroy can cancel the request and its callbacks once the screen is gone.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_data);
        ButterKnife.bind(this);
        skipPageTrack = true;

        // When the extra is missing, -1 is passed to the API as the date.
        int date = getIntent().getIntExtra("today_date", -1);
        String trainId = getIntent().getStringExtra("today_data_train_id");
        dataType = getIntent().getStringExtra("today_data_type");

        // A missing or empty type opens the practice tab.
        if (TextUtils.isEmpty(dataType)) {
            dataType = "today_data_practice";
        }

        // Without a train id nothing is fetched, so initTabs never runs and the tab titles get no
        // listeners.
        if (!TextUtils.isEmpty(trainId)) {
            showLoadingDialog(getString(R.string.str_dialog_downloading));
            Observable<Response<GetDateContent>> observable = ApiClient.getApiService().getDateContent(trainId, date);
            subscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<GetDateContent>>() {

                @Override
                public void onNext(Response<GetDateContent> response) {
                    onResponse(response);
                }

                @Override
                public void onCompleted() {
                    dismissProgressDialog();
                    // Tabs are built only after the stream completes with a stored train entity,
                    // so the fragments created there can read it through the host getters.
                    if (trainEntity != null) {
                        initTabs();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgressDialog();
                    showToast(ApiException.messageOf(e));
                }

                public void onResponse(Response<GetDateContent> response) {
                    // A failed response leaves both entities null, so onCompleted skips initTabs.
                    if (response.isSuccess()) {
                        GetDateContent content = response.body();
                        trainEntity = content.train;
                        menuEntity = content.menu;
                    } else {
                        ApiException.checkResponse(response);
                    }
                }
            });
        }
    }

    private void initTabs() {
        // A disabled title marks the selected tab; any type other than the practice string selects
        // diet.
        if (dataType.equals("today_data_practice")) {
            practiceTextView.setEnabled(false);
            dietTextView.setEnabled(true);
        } else {
            dietTextView.setEnabled(false);
            practiceTextView.setEnabled(true);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //populate tab contents; replaces the tabs that the manager restored when the screen was recreated
        transaction.replace(R.id.data_today_fragment, createFragment(dataType), dataType);
        transaction.commit();
        // Recording the tag lets switchFragment ignore a click on the tab already showing.
        currentFragmentTag = dataType;

        //init click listeners
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.data_today_practice_title: {
                        // Practice uses the right-side animations and diet the left-side ones.
                        switchFragment("today_data_practice", false);
                        practiceTextView.setEnabled(false);
                        dietTextView.setEnabled(true);
                        break;
                    }
                    case R.id.data_today_diet_title: {
                        switchFragment("today_data_diet", true);
                        dietTextView.setEnabled(false);
                        practiceTextView.setEnabled(true);
                        break;
                    }
                }
            }
        };
        practiceTextView.setOnClickListener(listener);
        dietTextView.setOnClickListener(listener);
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText("");
    }

    /**
     * switch fragment to show
     *
     * @param fragTag new fragment tag to show(always current clicked view)
     */
    private void switchFragment(String fragTag, boolean fromLeft) {
        // Hide and show keep both fragments alive once added, so switching back does not rebuild a
        // tab.
        if (fragTag.equals(currentFragmentTag)) {
            return;
        }
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragMgr.beginTransaction();
        if (fromLeft) {
            transaction.setCustomAnimations(R.anim.left_enter, R.anim.left_exit);
        } else {
            transaction.setCustomAnimations(R.anim.right_enter, R.anim.right_exit);
        }
        if (currentFragmentTag != null) {
            Fragment oldFrag = fragMgr.findFragmentByTag(currentFragmentTag);
            if (oldFrag != null)
                transaction.hide(oldFrag);
        }
        //if fragment is not added, add it(call once)
        Fragment newFrag = fragMgr.findFragmentByTag(fragTag);
        if (newFrag != null) {
            transaction.show(newFrag);
        } else {
            transaction.add(R.id.data_today_fragment, createFragment(fragTag), fragTag);
        }
        transaction.commit();
        currentFragmentTag = fragTag;
    }

    /**
     * Any type other than the practice string yields the diet fragment.
     */
    private Fragment createFragment(String type) {
        Fragment fragment;
        if (type.equals("today_data_practice")) {
            fragment = new DataTodayPracticeFragment();
        } else {
            fragment = new DataTodayDietFragment();
        }
        return fragment;
    }

    private String currentFragmentTag;
    @Bind(R.id.data_today_practice_title)
    TextView practiceTextView;
    @Bind(R.id.data_today_diet_title)
    TextView dietTextView;

    /**
     * Both stay null until a successful reply; the getters below hand them to the fragments
     * unchanged.
     */
    private GetDateContent.TrainEntity trainEntity;
    private GetDateContent.MenuEntity menuEntity;

    @Override
    public GetDateContent.TrainEntity getTrainEntity() {
        return trainEntity;
    }

    @Override
    public GetDateContent.MenuEntity getMenuEntity() {
        return menuEntity;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the main-thread callbacks from touching dialogs or fragments after
        // destruction.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
