/*
 * Shows the day's meals and the diet progress text, reading the menu from the hosting activity
 * through DataTodayHost. ButterKnife binds the views in onViewCreated and releases them in
 * onDestroyView. onActivityCreated, which runs between those two, turns each menu meal and its
 * foods into MealItem and FoodItem objects for DailyDietAdapter.
 */
package cc.dorrario.ui.fragment.data;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetDateContent;
import cc.dorrario.ui.activity.adapter.DailyDietAdapter;
import cc.dorrario.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DataTodayDietFragment extends BaseFragment {

    @Bind(R.id.data_today_diet_detail)
    RecyclerView dietRecyclerView;

    @Bind(R.id.today_diet_progress)
    TextView dietPercentTextView;

    private DataTodayHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement DataTodayHost; otherwise this cast throws ClassCastException
        // when the fragment attaches.
        host = (DataTodayHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_today_diet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here, before onActivityCreated, is what makes dietRecyclerView and
        // dietPercentTextView non-null when onActivityCreated uses them.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls both bound fields, so they must not be used after the view is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dietRecyclerView.setLayoutManager(layoutManager);

        GetDateContent.MenuEntity menu = host.getMenuEntity();
        // With no menu, no adapter is set and the progress text keeps the value it has in the
        // layout.
        if (menu != null) {
            List<GetDateContent.MenuEntity.MealEntity> meals = menu.meal;
            List<MealItem> mealItemList = new ArrayList<>();
            for (GetDateContent.MenuEntity.MealEntity meal : meals) {
                MealItem mealItem = new MealItem();
                mealItem.name = meal.name;
                // Every meal gets a calorie goal of 500 and every food below gets 500 calories,
                // whatever the menu data says.
                mealItem.calorieGoal = 500;
                mealItem.foods = new ArrayList<>();
                for (GetDateContent.MenuEntity.MealEntity.FoodsEntity food : meal.foods) {
                    // FoodItem is an inner, non-static class of MealItem, so each instance needs
                    // an enclosing MealItem, here the meal it belongs to.
                    MealItem.FoodItem foodItem = mealItem.new FoodItem();
                    foodItem.name = food.name;
                    foodItem.weight = food.weight;
                    foodItem.calories = 500;
                    mealItem.foods.add(foodItem);
                }
                mealItemList.add(mealItem);
            }

            final DailyDietAdapter adapter = new DailyDietAdapter(getContext(), mealItemList);
            dietRecyclerView.setAdapter(adapter);
            // menu.progress fills the format argument of the today_progress string resource.
            dietPercentTextView.setText(getString(R.string.today_progress, menu.progress));
        }
    }

    /**
     * A non-static inner class, so each instance holds a reference to the fragment that built it.
     */
    public class MealItem {
        String name;
        int calorieGoal;
        List<FoodItem> foods;

        public String getName() {
            return name;
        }

        public List<FoodItem> getFoods() {
            return foods;
        }

        public class FoodItem {
            String name;
            String weight;
            int calories;

            public String getName() {
                return name;
            }

            public String getWeight() {
                return weight;
            }
        }
    }
}
