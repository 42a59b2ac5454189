/*
 * Fills one suggestion page after the activity exists, reading its data from the hosting activity
 * by the page index in the arguments. Each nutrition entry is inflated into its own row and
 * appended to a LinearLayout, with its interchangeable foods in a nested RecyclerView.
 */
package cc.dorrario.ui.fragment.diet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetSuggestFood;
import cc.dorrario.ui.activity.TodayDietSuggestFoodsActivity;
import cc.dorrario.ui.activity.adapter.DietSuggestReplaceAdapter;
import cc.dorrario.ui.fragment.base.BaseFragment;
import cc.dorrario.utils.DeepLinkParser;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One page of today's suggested foods: the page title, then per nutrition its icon, name,
 * suggestion and the foods that can replace each other. The data is the host's
 * getSuggestFood(extra_arg_index).
 */
public class DietSuggestFoodFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_diet_suggest_food;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int index = getArgumentOr("extra_arg_index", 0);
        // The cast ties this fragment to TodayDietSuggestFoodsActivity; any other host throws
        // ClassCastException here.
        GetSuggestFood suggestFood = ((TodayDietSuggestFoodsActivity) getActivity()).getSuggestFood(index);
        // With no data the page keeps the title and empty content of its layout.
        if (suggestFood == null || suggestFood.nutrition == null) {
            return;
        }
        ((TextView) getView().findViewById(R.id.diet_suggest_food_title)).setText(suggestFood.name);
        LinearLayout content = (LinearLayout) getView().findViewById(R.id.diet_suggest_food_content);
        for (GetSuggestFood.NutritionEntity nutrition : suggestFood.nutrition) {
            // Inflated without a parent and attached by addView below, so the root's layout_
            // attributes from the XML are not applied.
            View item = View.inflate(getContext(), R.layout.item_diet_suggest_nutrition, null);
            ((SimpleDraweeView) item.findViewById(R.id.diet_suggest_nutrition_icon)).setImageURI(DeepLinkParser.encodeUrl(nutrition.icon));
            ((TextView) item.findViewById(R.id.diet_suggest_nutrition_name)).setText(nutrition.name);
            if (nutrition.suggest != null) {
                ((TextView) item.findViewById(R.id.diet_suggest_nutrition_suggest)).setText(nutrition.suggest.weight);
            }
            // Without foods the RecyclerView gets no layout manager or adapter and shows nothing.
            if (nutrition.foods != null) {
                RecyclerView foods = (RecyclerView) item.findViewById(R.id.diet_suggest_nutrition_foods);
                // A vertical list, one replaceable food per row.
                foods.setLayoutManager(new LinearLayoutManager(getContext()));
                foods.setAdapter(new DietSuggestReplaceAdapter(getContext(), nutrition.foods));
            }
            content.addView(item);
        }
    }
}
