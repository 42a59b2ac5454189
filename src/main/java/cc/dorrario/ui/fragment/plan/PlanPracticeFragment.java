/*
 * Loads the training plans once the activity exists and shows them as an expandable list. The
 * request runs on an io thread under a loading dialog. On the main thread each plan stage becomes
 * a PracticeStageGroup, which PlanPracticeAdapter reads for title, description, image and
 * trainings.
 */
package cc.dorrario.ui.fragment.plan;

import android.os.Bundle;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetPlans;
import cc.dorrario.ui.activity.adapter.PlanPracticeAdapter;
import cc.dorrario.ui.fragment.base.BaseFragment;
import cc.dorrario.ui.widget.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * "My plan" training tab: one expandable group per plan stage from GET train/plans, with the
 * stage's trainings as children.
 */
public class PlanPracticeFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plan_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCompleted and onError both dismiss this dialog, covering success and failure.
        showLoadingDialog(R.string.str_sync_data);
        ApiClient.getApiService().getPlans()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<GetPlans>>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(ApiException.messageOf(e));
                    }

                    @Override
                    public void onNext(Response<GetPlans> response) {
                        // If this throws, RxJava's subscriber wrapper sends the exception to
                        // onError, so the toast shows and no adapter is set.
                        ApiException.checkResponse(response);
                        List<PracticeStageGroup> groups = new ArrayList<>();
                        // A null plans list still installs an adapter, with no groups.
                        if (response.body().plans != null) {
                            for (GetPlans.PlanEntity plan : response.body().plans) {
                                groups.add(new PracticeStageGroup(plan));
                            }
                        }
                        // Skips the adapter when the fragment's view is already destroyed by the
                        // time the response arrives.
                        if (getView() != null) {
                            AnimatedExpandableListView listView = (AnimatedExpandableListView) getView().findViewById(R.id.plan_list_view);
                            listView.setAdapter(new PlanPracticeAdapter(getContext(), groups));
                        }
                    }
                });
    }

    public static class PracticeStageGroup {
        private final GetPlans.PlanEntity plan;

        public PracticeStageGroup(GetPlans.PlanEntity plan) {
            this.plan = plan;
        }

        public String getTitle() {
            return plan.title;
        }

        public String getDescription() {
            return plan.description;
        }

        public String getImageUrl() {
            return plan.imageUrl;
        }

        public List<GetPlans.PlanEntity.TrainEntity> getTrains() {
            // A null trains list yields a fresh empty list on each call, so this method never
            // returns null; the empty list is not stored back into the plan.
            return plan.trains != null ? plan.trains : new ArrayList<GetPlans.PlanEntity.TrainEntity>();
        }
    }
}
