/*
 * Shows recommended foods for one meal, chosen by the "type" argument, from data held by the
 * hosting DietHost activity. onActivityCreated sets the meal's detail text, inflates one
 * item_diet_recommend row per menu entry into mealLayout, and hides placeholderView once rows
 * exist. Tapping a row tells the host the current meal and requests recommendations for that meal
 * id and the row's menu type. A successful response opens a DietRecommendDialog, and onDestroyView
 * cancels the latest request's Subscription.
 */
package cc.dorrario.ui.fragment.diet;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetRecommendDiet;
import cc.dorrario.net.module.response.GetTodayDiet;
import cc.dorrario.ui.dialog.DietRecommendDialog;
import cc.dorrario.ui.fragment.base.BaseFragment;
import cc.dorrario.utils.DeepLinkParser;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DietRecommendFragment extends BaseFragment {

    private DietHost host;
    private int mealType;
    /**
     * Stays null when the host has no today diet; it is then passed as-is to the recommendation
     * request and to the dialog.
     */
    private String mealId;
    /**
     * Reassigned on every row tap, so it refers to the most recent recommendation request.
     */
    private Subscription recommendSubscription;

    @Bind(R.id.change_fragment_to_record)
    ImageView toRecordView;

    @Bind(R.id.item_diet_meat_layout)
    View placeholderView;

    @Bind(R.id.diet_recommend_content)
    LinearLayout mealLayout;

    @Bind(R.id.diet_detail)
    TextView foodDetailTextView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement DietHost, otherwise this cast throws ClassCastException.
        host = (DietHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diet_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recommendSubscription != null && !recommendSubscription.isUnsubscribed()) {
            recommendSubscription.unsubscribe();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // mealType is used both as a key for the host's getters and as an index into
        // todayDiet.meals.
        mealType = bundle.getInt("type");

        final String detail = host.getMealDetail(mealType);
        if (host.getTodayDiet() != null) {
            // mealType indexes the meals list directly, so type 2 reads the third meal's _id.
            mealId = host.getTodayDiet().meals.get(mealType)._id;
        }
        foodDetailTextView.setText(detail);
        // Posting defers the check until the TextView has been laid out; before layout,
        // getLineCount returns 0 and the branch below would be chosen wrongly.
        foodDetailTextView.post(new Runnable() {
            @Override
            public void run() {
                // Text on one line is centred; longer text gets a full-width space in front so its
                // first line is indented.
                if (foodDetailTextView.getLineCount() == 1) {
                    foodDetailTextView.setGravity(Gravity.CENTER);
                } else {
                    foodDetailTextView.setText("　" + detail);
                }
            }
        });
        final List<GetTodayDiet.MealsEntity.MenuEntity> menuList;
        menuList = host.getMealMenu(mealType);
        // With no menus, nothing is inflated and the placeholderView stays visible.
        if (menuList != null && menuList.size() > 0) {
            for (int i = 0; i < menuList.size(); i++) {
                GetTodayDiet.MealsEntity.MenuEntity menu = menuList.get(i);

                // The row is inflated with no parent, so it has no layout params of its own until
                // the next line sets them.
                View view = View.inflate(getActivity(), R.layout.item_diet_recommend, null);
                // Each inflated row takes the placeholder's layout params, so it is sized like
                // placeholderView.
                view.setLayoutParams(placeholderView.getLayoutParams());

                SimpleDraweeView typeImage = (SimpleDraweeView) view.findViewById(R.id.first_type_image);
                TextView typeName = (TextView) view.findViewById(R.id.first_type_name);
                TextView typeWeight = (TextView) view.findViewById(R.id.first_type_weight);
                TextView typeUnit = (TextView) view.findViewById(R.id.first_type_unit);

                typeName.setText(menu.name);
                typeWeight.setText(menu.weight);
                typeUnit.setText(menu.unit);

                // The icon string goes through DeepLinkParser.encodeUrl before Fresco's
                // SimpleDraweeView loads it.
                typeImage.setImageURI(DeepLinkParser.encodeUrl(menu.icon));
                // Copied into a final local so the click listener and the response handler below
                // can capture this row's menu type.
                final int type = menu.type;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host learns which meal is active before the request starts, whether
                        // or not the request succeeds.
                        host.setCurrentMeal(mealType);
                        // The request runs on the IO scheduler and its callbacks arrive on the
                        // main thread, where the toast and the dialog are created.
                        recommendSubscription = ApiClient.getApiService().getRecommendDiet(mealId, type)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Response<List<GetRecommendDiet>>>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed request only shows a toast; no dialog opens.
                                        showToast(ApiException.messageOf(e));
                                    }

                                    @Override
                                    public void onNext(Response<List<GetRecommendDiet>> response) {
                                        handleResponse(response);
                                    }

                                    public void handleResponse(Response<List<GetRecommendDiet>> response) {
                                        if (response.isSuccess()) {
                                            List<GetRecommendDiet> recommendations = response.body();
                                            // The dialog gets the recommendation list plus this
                                            // row's type and the meal id, and is shown right away.
                                            DietRecommendDialog dietRecommendDialog = new DietRecommendDialog(getContext(), recommendations, R.style.DialogTheme);
                                            dietRecommendDialog.setKind(type);
                                            dietRecommendDialog.setMealId(mealId);
                                            dietRecommendDialog.show();
                                        } else {
                                            // Non-success responses go to
                                            // ApiException.checkResponse, and no dialog is shown.
                                            ApiException.checkResponse(response);
                                        }
                                    }
                                });
                    }
                });
                mealLayout.addView(view);
            }
            // Hidden only after at least one row has been added to mealLayout.
            placeholderView.setVisibility(View.GONE);
        }
    }
}
