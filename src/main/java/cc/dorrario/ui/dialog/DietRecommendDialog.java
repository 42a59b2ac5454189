/*
 * Lets the user browse a list of diet recommendations through a row of segmented tabs and pick a
 * food from the selected one. onCreate copies the selected recommendation's foods into a shared
 * list that backs the RecyclerView adapter, then builds one tab per recommendation; clicking a tab
 * swaps the description and refills that list. The refresh button asks the API for new foods for
 * the current tab and writes them both into the recommendation and into the shared list. Tapping a
 * food opens AddDietActivity with its id and closes the dialog.
 */
package cc.dorrario.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.response.GetRecommendDiet;
import cc.dorrario.ui.activity.AddDietActivity;
import cc.dorrario.ui.activity.adapter.RecommendDietAdapter;
import cc.dorrario.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DietRecommendDialog extends Dialog {

    private Context context;

    /**
     * Each entry supplies a tab label (name), a description (desc), a request type and its foods;
     * a refresh replaces the foods of the entry it targets.
     */
    private List<GetRecommendDiet> recommendations;

    private String mealId;

    private int kind;

    /**
     * Index of the current tab; starts at 0 and is changed only by tab clicks.
     */
    private int selectedIndex;

    private RecommendDietAdapter foodAdapter;

    /**
     * The same list instance is handed to the adapter, so every update clears and refills it in
     * place and then calls notifyDataSetChanged rather than assigning a new list.
     */
    private List<GetRecommendDiet.FoodsEntity> foods;

    /**
     * All tabs created, kept so a click can re-enable every tab before disabling the chosen one.
     */
    private List<TextView> tabViews;

    public DietRecommendDialog(Context context, List<GetRecommendDiet> recommendations, int themeResId) {
        super(context, themeResId);
        // Uses the dialog's own context from getContext rather than the constructor argument.
        this.context = getContext();
        this.recommendations = recommendations;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_diet_recommend);

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dialog_diet_recommend_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        foods = new ArrayList<>();
        tabViews = new ArrayList<>();
        // onCreate requires recommendations to hold at least one entry, since the entry at index 0
        // is read here.
        for (GetRecommendDiet.FoodsEntity foodsEntity : recommendations.get(selectedIndex).foods) {
            foods.add(foodsEntity);
        }
        foodAdapter = new RecommendDietAdapter(context, foods);
        foodAdapter.setListener(new RecommendDietAdapter.OnFoodClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, AddDietActivity.class);
                intent.putExtra("add_diet_food_id", foods.get(position)._id);
                context.startActivity(intent);
                dismiss();
            }
        });
        recyclerView.setAdapter(foodAdapter);

        LinearLayout tabsLayout = (LinearLayout) findViewById(R.id.dialog_diet_recommend_title);
        final TextView describeView = (TextView) findViewById(R.id.diet_recommend_describe);
        if (recommendations != null && recommendations.size() > 0) {
            describeView.setText(recommendations.get(selectedIndex).desc);
            float density = DisplayUtils.getDensity(context);
            for (int i = 0; i < recommendations.size(); i++) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Tabs form a segmented control: first gets the left-rounded shape, last the
                // right-rounded one, others the middle one; a single tab takes only the left shape
                // since i == 0 is tested first.
                if (i == 0) {
                    textView.setBackgroundResource(R.drawable.left_round_rect);
                } else if (i == recommendations.size() - 1) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                    // Pulls each non-first tab left by one dp so neighbouring borders overlap; at
                    // density 2.0 this is (int)(-1 * 2.0) = -2 px.
                    layoutParams.leftMargin = (int) (-1 * density);
                    textView.setLayoutParams(layoutParams);
                    textView.setBackgroundResource(R.drawable.right_round_rect);
                } else {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                    layoutParams.leftMargin = (int) (-1 * density);
                    textView.setLayoutParams(layoutParams);
                    textView.setBackgroundResource(R.drawable.middle_round_rect);
                }
                ColorStateList colorStateList = ResourcesCompat.getColorStateList(context.getResources(),
                        R.color.color_diet_recommend_button, context.getTheme());
                if (colorStateList != null) {
                    textView.setTextColor(colorStateList);
                }
                // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX
                // to avoid scaling it twice.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.normal_font));
                // Horizontal padding 10 dp and vertical 5 dp; at density 3.0 that is 30 px and 15
                // px.
                textView.setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
                textView.setText(recommendations.get(i).name);
                // Copied into a final local so each click listener keeps its own tab index.
                final int tabIndex = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selected tab is marked by being disabled; re-enabling all tabs and
                        // then disabling the clicked one keeps exactly one tab selected.
                        for (TextView tabView : tabViews) {
                            tabView.setEnabled(true);
                        }
                        v.setEnabled(false);
                        selectedIndex = tabIndex;
                        describeView.setText(recommendations.get(selectedIndex).desc);
                        foods.clear();
                        for (GetRecommendDiet.FoodsEntity foodsEntity : recommendations.get(selectedIndex).foods) {
                            foods.add(foodsEntity);
                        }
                        foodAdapter.notifyDataSetChanged();
                    }
                });
                // Marks the initial tab (index 0) as selected when the tabs are built.
                if (i == selectedIndex) {
                    textView.setEnabled(false);
                }
                tabViews.add(textView);
                tabsLayout.addView(textView);
            }
        }
        ImageView refreshView = (ImageView) findViewById(R.id.refresh_button);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mealId and kind as last set (null and 0 if never set), plus the type
                // of the tab selected at click time.
                ApiClient.getApiService().getRecommendFoods(mealId, kind, recommendations.get(selectedIndex).type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                // The subscriber is raw, so each item arrives as Object and is
                                // cast to the Retrofit response type expected from
                                // getRecommendFoods.
                                Response<List<GetRecommendDiet.FoodsEntity>> response = (Response<List<GetRecommendDiet.FoodsEntity>>) o;
                                handleResponse(response);
                            }

                            private void handleResponse(Response<List<GetRecommendDiet.FoodsEntity>> response) {
                                // Only successful responses change anything; unsuccessful
                                // responses and errors (onError is empty) leave both the
                                // recommendation and the visible list as they were.
                                if (response.isSuccess()) {
                                    // Uses selectedIndex at response time, so if the user switches
                                    // tabs before the reply arrives, the new foods go into the
                                    // newly selected tab.
                                    recommendations.get(selectedIndex).foods = response.body();
                                    foods.clear();
                                    for (GetRecommendDiet.FoodsEntity foodsEntity : recommendations.get(selectedIndex).foods) {
                                        foods.add(foodsEntity);
                                    }
                                    foodAdapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Read only when the refresh button is clicked, so it must be set before then.
     */
    public void setMealId(String mealId) {
        this.mealId = mealId;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

}
