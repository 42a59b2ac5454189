/*
 * Loads today's diet once the activity exists and shows it as an expandable list. The request runs
 * on an io thread while a loading dialog is up. On the main thread each meal is wrapped in a
 * DietPlanGroup, which gives PlanDietAdapter a title, a description, no image and text
 * suggestions.
 */
package cc.dorrario.ui.fragment.plan;

import android.os.Bundle;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetTodayDiet;
import cc.dorrario.ui.activity.adapter.PlanDietAdapter;
import cc.dorrario.ui.fragment.base.BaseFragment;
import cc.dorrario.ui.widget.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * "My plan" diet tab: one expandable group per meal of GET meals, with the meal's menu entries
 * as numbered suggestions.
 */
public class PlanDietFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plan_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shown before subscribing; onCompleted and onError both dismiss it, so it closes on
        // success and on failure.
        showLoadingDialog(R.string.str_sync_data);
        ApiClient.getApiService().getTodayDiet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<GetTodayDiet>>() {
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
                    public void onNext(Response<GetTodayDiet> response) {
                        // A throw here reaches onError through RxJava's subscriber wrapper, which
                        // then shows the message instead of the list.
                        ApiException.checkResponse(response);
                        List<DietPlanGroup> groups = new ArrayList<>();
                        // A missing meals list still sets an adapter, just with no groups.
                        if (response.body().meals != null) {
                            for (GetTodayDiet.MealsEntity meal : response.body().meals) {
                                groups.add(new DietPlanGroup(meal));
                            }
                        }
                        // The view may be gone if the fragment's view was destroyed before the
                        // response arrived; then the result is dropped.
                        if (getView() != null) {
                            AnimatedExpandableListView listView = (AnimatedExpandableListView) getView().findViewById(R.id.plan_list_view);
                            listView.setAdapter(new PlanDietAdapter(getContext(), groups));
                        }
                    }
                });
    }

    public static class DietPlanGroup {
        /**
         * Held as given; each getter reads it anew, so the group reflects the entity's fields at
         * the time of the call.
         */
        private final GetTodayDiet.MealsEntity meal;

        public DietPlanGroup(GetTodayDiet.MealsEntity meal) {
            this.meal = meal;
        }

        public String getTitle() {
            return meal.name;
        }

        public String getDescription() {
            return meal.detail;
        }

        /**
         * Meals carry no picture, so the group shows none.
         */
        public String getImageUrl() {
            return null;
        }

        /**
         * One line per menu entry, e.g. "米饭 100g".
         */
        public List<String> getSuggestions() {
            List<String> suggestions = new ArrayList<>();
            // No menu gives an empty list rather than null.
            if (meal.menu != null) {
                for (GetTodayDiet.MealsEntity.MenuEntity menu : meal.menu) {
                    // Weight and unit are joined with no space between them, and name and weight
                    // with one.
                    suggestions.add(menu.name + " " + menu.weight + menu.unit);
                }
            }
            return suggestions;
        }
    }
}
