/*
 * Robolectric tests of the food search and add screens. The first test goes from the diet record
 * screen through search, the add screen with its unit choice and ruler, and saving the meal, then
 * checks the server and the record screen. The second test edits a check-in created through the
 * API and covers an empty new check-in and an unknown food. The third covers a food page destroyed
 * before its answer arrives. The static helpers wait for list rows, read TextView text and open
 * the add screen until it shows either a food or its error layout.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.response.GetDietCheckIn;
import cc.dorrario.net.module.response.GetTodayDiet;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SearchFoodActivityTest {

    /**
     * Waits until the list has laid out more than position children and returns that child, which
     * is a laid-out row rather than an adapter position.
     */
    static View row(RecyclerView list, int position) throws Exception {
        TestHost.await(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view covers any view in the activity's window.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static AddDietActivity openFood(Intent intent) throws Exception {
        AddDietActivity add = Robolectric.buildActivity(AddDietActivity.class, intent).setup().get();
        // Because && binds tighter than ||, this waits for an add screen that is open and has its
        // food detail, or for the error layout to be shown.
        TestHost.await(() -> !add.isFinishing() && add.foodDetail != null || add.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        return add;
    }

    /** Search a food, set its amount on the ruler, add it, save the meal; the record screen and the server show it. */
    @Test
    public void addsAFoodToTheMeal() throws Exception {
        TestAccounts.signInWithPlan("13900040003");
        TodayDietRecordActivity record = TodayDietRecordActivityTest.open();
        LinearLayout meals = (LinearLayout) record.findViewById(R.id.today_diet_list_layout);
        meals.getChildAt(0).findViewById(R.id.item_add_food_layout).performClick();
        // The search screen was started for a result; its intent is kept to deliver the result
        // back to the record screen later.
        Intent searchIntent = shadowOf(record).getNextStartedActivityForResult().intent;
        SearchFoodActivity search = Robolectric.buildActivity(SearchFoodActivity.class, searchIntent).setup().get();

        ((EditText) search.findViewById(R.id.search_food_edit)).setText("鸡");
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_food_result);
        // Waiting for row index 1 needs at least two matches for the typed query.
        View egg = row(results, 1);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("鸡蛋", text(egg, R.id.item_search_food_name));
        assertEquals("144大卡/100克", text(egg, R.id.item_search_food_weight));
        egg.performClick();
        Intent addIntent = shadowOf(search).getNextStartedActivity();
        assertEquals("f08", addIntent.getStringExtra("add_diet_food_id"));

        AddDietActivity add = openFood(addIntent);
        assertEquals("鸡蛋", text(add, R.id.diet_add_food_name));
        assertEquals(3, ((RecyclerView) add.findViewById(R.id.diet_add_food_information_view)).getAdapter().getItemCount());
        assertEquals("100", text(add, R.id.diet_add_food_weight));
        assertEquals("144", text(add, R.id.diet_add_food_energy_per_unit));
        LinearLayout units = (LinearLayout) add.findViewById(R.id.diet_add_food_unit_layout);
        // Choosing the second unit resets the amount to 1 and rescales energy: 144 per 100 g
        // becomes 72 for one unit, so one unit counts as 50 g.
        units.getChildAt(1).performClick();
        assertEquals("个", text(add, R.id.diet_add_food_unit));
        assertEquals("1", text(add, R.id.diet_add_food_weight));
        assertEquals("72", text(add, R.id.diet_add_food_energy_per_unit));
        // drag the half-unit ruler one tick to the left: 1.5 eggs, 75 g
        View ruler = add.findViewById(R.id.diet_add_food_selection_little);
        assertEquals(View.VISIBLE, ruler.getVisibility());
        // One ruler tick is 10 dp converted to pixels, so at density 1.0 the move goes from x=100
        // to x=90.
        float tick = 10 * add.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // Down and move share the same down time, so the ruler reads them as one drag.
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100 - tick, 10, 0));
        assertEquals("1.5", text(add, R.id.diet_add_food_weight));
        // 1.5 units at 72 each is 108, the same as 75 g at 144 per 100 g.
        assertEquals("108", text(add, R.id.diet_add_food_energy_per_unit));
        add.findViewById(R.id.diet_add_food_add_button).performClick();
        assertTrue(add.isFinishing());

        ((EditText) search.findViewById(R.id.search_food_edit)).setText("");
        // Clearing the query hides the results, leaving the selected foods list to check.
        assertEquals(View.GONE, results.getVisibility());
        View chosen = row((RecyclerView) search.findViewById(R.id.search_food_selected), 0);
        assertEquals("鸡蛋", text(chosen, R.id.item_search_food_name));
        assertEquals("1.5", text(chosen, R.id.item_search_food_weight));
        assertEquals("个", text(chosen, R.id.item_search_food_unit));
        search.findViewById(R.id.search_food_done).performClick();
        TestHost.await(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // The result carries the energy change for the meal, here +108 for the one egg.
        assertEquals(108, result.getIntExtra("extra_today_diet_weight_change", 0));

        // A blocking read of today's diet confirms that the first meal holds this check-in and
        // that eaten rose to 108.
        GetTodayDiet diet = ApiClient.getApiService().getTodayDiet().toBlocking().first().body();
        GetTodayDiet.MealsEntity breakfast = diet.meals.get(0);
        assertEquals(result.getStringExtra("extra_today_diet_check_in_id"), breakfast.checkinId);
        assertEquals("鸡蛋", breakfast.foods.get(0).name);
        assertEquals(108, (int) diet.eaten);

        // Delivering the search result to the record screen must update its total, its button text
        // and the first meal's energy line.
        shadowOf(record).receiveResult(searchIntent, Activity.RESULT_OK, result);
        assertEquals("108 大卡", text(record, R.id.today_energy));
        assertEquals("修改打卡", text(meals.getChildAt(0), R.id.add_food_button));
        assertEquals("(108/" + (int) breakfast.shouldEaten + "大卡)", text(meals.getChildAt(0), R.id.today_diet_energy));
    }

    /** Changing a saved meal: its foods are loaded, one is deleted, the PUT returns the energy change; empty meals and unknown foods are refused. */
    @Test
    public void changesASavedMealAndRefusesMistakes() throws Exception {
        TestAccounts.signIn("13900040004");
        // A check-in for the second meal is created through the API with two foods, each at weight
        // 100 and unit 1, so the screen opens with saved foods.
        GetTodayDiet diet = ApiClient.getApiService().getTodayDiet().toBlocking().first().body();
        GetDietCheckIn checkIn = new GetDietCheckIn();
        checkIn.foods = new ArrayList<>();
        for (String id : new String[]{"f01", "f08"}) {
            GetDietCheckIn.FoodsEntity food = new GetDietCheckIn.FoodsEntity();
            food._id = id;
            food.weight = 100;
            food.unit = 1;
            checkIn.foods.add(food);
        }
        String checkInId = ApiClient.getApiService().postDietCheckIn(diet._id, diet.meals.get(1)._id, checkIn).toBlocking().first().body()._id;

        Intent intent = new Intent();
        intent.putExtra("extra_today_diet_id", diet._id);
        intent.putExtra("extra_today_diet_meal_id", diet.meals.get(1)._id);
        intent.putExtra("extra_today_diet_check_in_id", checkInId);
        SearchFoodActivity search = Robolectric.buildActivity(SearchFoodActivity.class, intent).setup().get();
        RecyclerView selected = (RecyclerView) search.findViewById(R.id.search_food_selected);
        // Waiting for both rows makes sure the saved check-in has fully loaded before one row is
        // deleted.
        View rice = row(selected, 0);
        row(selected, 1);
        assertEquals("米饭", text(rice, R.id.item_search_food_name));
        assertEquals("100克", text(rice, R.id.item_search_food_weight));
        rice.findViewById(R.id.delete_image).performClick();
        // Deleting updates the adapter right away, with no server call before Done.
        assertEquals(1, selected.getAdapter().getItemCount());
        search.findViewById(R.id.search_food_done).performClick();
        TestHost.await(search::isFinishing);
        // The change is negative because only the rice was removed: its 100 g accounts for -116,
        // while the egg is unchanged.
        assertEquals(-116, shadowOf(search).getResultIntent().getIntExtra("extra_today_diet_weight_change", 0));
        assertEquals(checkInId, shadowOf(search).getResultIntent().getStringExtra("extra_today_diet_check_in_id"));
        GetDietCheckIn saved = ApiClient.getApiService().getDietCheckIn(diet._id, diet.meals.get(1)._id, checkInId).toBlocking().first().body();
        assertEquals(1, saved.foods.size());
        assertEquals("鸡蛋", saved.foods.get(0).name);

        // a new check-in without any food: the server refuses it and the screen stays
        intent.putExtra("extra_today_diet_check_in_id", "");
        // An empty check-in id with the third meal makes Done try to create a new check-in with no
        // foods.
        intent.putExtra("extra_today_diet_meal_id", diet.meals.get(2)._id);
        SearchFoodActivity empty = Robolectric.buildActivity(SearchFoodActivity.class, intent).setup().get();
        empty.findViewById(R.id.search_food_done).performClick();
        TestHost.await(() -> "请至少添加一种食物".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the screen open, so no result is returned.
        assertFalse(empty.isFinishing());

        // a food the server does not know: the error view, no add button
        AddDietActivity unknown = openFood(new Intent().putExtra("add_diet_food_id", "f99"));
        // An unknown food id shows the error layout, which also stops the wait in openFood.
        assertEquals("没有这种食物", text(unknown, R.id.error_text));
        assertFalse(unknown.findViewById(R.id.diet_add_food_add_button).isEnabled());
    }

    /** The food page turned before its food arrives: the old page drops the answer, the new one shows the food. */
    @Test
    public void foodPageTurnedWhileLoading() throws Exception {
        TestAccounts.signIn("13900049004");
        Intent intent = new Intent().putExtra("add_diet_food_id", "f08");
        ActivityController<AddDietActivity> left = Robolectric.buildActivity(AddDietActivity.class, intent);
        // TestHost gets the first page's create and destroy, so its food answer arrives only after
        // that page is gone.
        TestHost.answerAfterLeaving(left::create, left::destroy);
        // A second page with the same intent must still load and show the food.
        assertEquals("鸡蛋", text(openFood(intent), R.id.diet_add_food_name));
    }
}
