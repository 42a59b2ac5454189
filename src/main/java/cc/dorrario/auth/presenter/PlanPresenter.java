/*
 * Drives a plan screen. loadPlans fetches and stores the week's plans through the repository and
 * hands each result to the view on the main thread. prefetchActions refreshes the stored actions
 * in the background. detachView cancels a pending plan fetch before releasing the view.
 */
package cc.dorrario.auth.presenter;

import android.content.Intent;
import android.text.TextUtils;

import cc.dorrario.R;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.mvp.view.PlanView;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.PlanData;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PlanPresenter extends BasePresenter<PlanView> {

    /**
     * Handle of the latest loadPlans call; each new call overwrites it, and detachView
     * unsubscribes it.
     */
    Subscription subscription;

    public PlanPresenter(PlanView view) {
        super(view);
    }

    public void loadPlans() {
        // The blocking progress dialog only appears when the view is not refreshing.
        if(!view.isRefreshing()) {
            view.showProgressDialog(R.string.str_loading , false, null);
        }

        // syncPlans does its network and database work on the io scheduler; observeOn moves every
        // callback to the main thread, where the view may be touched.
        subscription = PlanRepository.getInstance().syncPlans().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PlanData>() {
                    @Override
                    public void onCompleted() {
                        // Both end paths clear the progress dialog and the loading state, so the
                        // screen is not left blocked whether the fetch finishes or fails.
                        PlanPresenter.this.view.dismissProgressDialog();
                        PlanPresenter.this.view.setLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        PlanPresenter.this.view.setLoading(false);
                        PlanPresenter.this.view.dismissProgressDialog();
                        // Only a non-empty message taken from the error is shown; otherwise the
                        // failure stays silent.
                        String errorMsg = ApiException.messageOf(e);
                        if (!TextUtils.isEmpty(errorMsg)) {
                            PlanPresenter.this.view.showToast(errorMsg);
                        }
                    }

                    @Override
                    public void onNext(PlanData planData) {
                        showPlans(planData);
                    }

                    public void showPlans(PlanData planData) {
                        view.showPlan(planData);
                    }
                });
    }

    public void prefetchActions(){
        // Actions are written to the database inside syncActions itself; the subscriber below only
        // receives the outcome.
        PlanRepository.getInstance().syncActions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>(){
                    @Override
                    public void onCompleted()
                    {}

                    @Override
                    public void onError(Throwable e)
                    {}

                    @Override
                    public void onNext(Boolean saved){
                        onActionsSynced(saved);
                    }

                    public void onActionsSynced(Boolean saved) {
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Cancels a plan request in flight, so its callbacks do not reach the detached view.
     */
    @Override
    public void detachView(PlanView view) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.detachView(view);
    }
}
