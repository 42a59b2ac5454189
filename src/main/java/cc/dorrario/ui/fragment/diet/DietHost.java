package cc.dorrario.ui.fragment.diet;

import cc.dorrario.net.module.response.GetTodayDiet;

import java.util.List;

/**
 * The screen that loads today's diet and hands each meal fragment its part, by meal index.
 */
public interface DietHost {

    List<GetTodayDiet.MealsEntity.MenuEntity> getMealMenu(int mealIndex);

    List<GetTodayDiet.MealsEntity.FoodsEntity> getMealFoods(int mealIndex);

    String getMealDetail(int mealIndex);

    GetTodayDiet getTodayDiet();

    void setCurrentMeal(int meal);
}
