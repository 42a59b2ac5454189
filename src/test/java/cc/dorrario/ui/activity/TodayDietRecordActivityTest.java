package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.response.GetDietCheckIn;
import cc.dorrario.net.module.response.GetTodayDiet;
import cc.dorrario.utils.DeepLinkParser;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class TodayDietRecordActivityTest {

    /**
     * Builds the screen from the parsed link and returns only once the list layout holds four
     * children, one per meal, so callers can read rows at indexes 0 to 3.
     */
    public static TodayDietRecordActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = DeepLinkParser.parseDeepLink(Uri.parse("lean://meal?date=1"), app);
        TodayDietRecordActivity activity = Robolectric.buildActivity(TodayDietRecordActivity.class, intent).setup().get();
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.today_diet_list_layout);
        TestHost.await(() -> list.getChildCount() == 4);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The diet link opens today's record: totals, one row with its fragment per meal; "add food" opens the search. */
    @Test
    public void showsTodaysMealsAndOpensTheSearch() throws Exception {
        TestAccounts.signInWithPlan("13900040001");
        // The day's diet is read back from the API first, because the check-in needs the diet's id
        // and the lunch meal's id.
        GetTodayDiet diet = ApiClient.getApiService().getTodayDiet().toBlocking().first().body();
        GetDietCheckIn checkIn = new GetDietCheckIn();
        checkIn.foods = new ArrayList<>();
        // A single food is checked in; the asserts below expect it to count as 144 kcal on the
        // screen.
        GetDietCheckIn.FoodsEntity egg = new GetDietCheckIn.FoodsEntity();
        egg._id = "f08";
        egg.weight = 2;
        egg.unit = 3;
        checkIn.foods.add(egg);
        // meals.get(1) is the meal shown in the second row, lunch.
        ApiClient.getApiService().postDietCheckIn(diet._id, diet.meals.get(1)._id, checkIn).toBlocking().first();

        TodayDietRecordActivity activity = open();
        // The cast truncates shouldEaten to whole calories, as the screen shows it. The rest is
        // that target minus the 144 eaten; for example, a 1800 target leaves "1656".
        int target = (int) diet.shouldEaten;
        assertEquals(target + " 大卡", text(activity, R.id.today_target_energy));
        assertEquals("144 大卡", text(activity, R.id.today_energy));
        assertEquals(String.valueOf(target - 144), text(activity, R.id.today_diet_the_rest_energy));
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.today_diet_list_layout);
        View lunch = list.getChildAt(1);
        assertEquals("午餐", ((TextView) lunch.findViewById(R.id.today_diet_title)).getText().toString());
        // A meal with a check-in offers to edit it. Breakfast has none, so it offers a new
        // check-in and its food fragment is collapsed to height 0.
        assertEquals("修改打卡", ((TextView) lunch.findViewById(R.id.add_food_button)).getText().toString());
        RecyclerView foods = (RecyclerView) lunch.findViewById(R.id.diet_daily_record_recycler_view);
        assertEquals(1, foods.getAdapter().getItemCount());
        View breakfast = list.getChildAt(0);
        assertEquals("饮食打卡", ((TextView) breakfast.findViewById(R.id.add_food_button)).getText().toString());
        assertEquals(0, breakfast.findViewById(R.id.today_diet_fragment).getLayoutParams().height);

        lunch.findViewById(R.id.item_add_food_layout).performClick();
        // getNextStartedActivityForResult shows the search was started for a result. Its intent
        // carries the diet id, the meal id and the non-empty id of the meal's existing check-in.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchFoodActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(diet._id, search.getStringExtra("extra_today_diet_id"));
        assertEquals(diet.meals.get(1)._id, search.getStringExtra("extra_today_diet_meal_id"));
        assertTrue(search.getStringExtra("extra_today_diet_check_in_id").length() > 0);
        assertTrue(MobclickAgent.getEvents().contains("addDiet"));

        // With a plan, the menu opens the per-meal suggested foods.
        activity.findViewById(R.id.action_menu).performClick();
        assertEquals(TodayDietSuggestFoodsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The result of the search: foods from the bus replace the meal's, the totals move by the change, red when over. */
    @Test
    public void searchResultUpdatesTheMealAndTotals() throws Exception {
        TestAccounts.signIn("13900040002");
        TodayDietRecordActivity activity = open();
        assertEquals("1800 大卡", text(activity, R.id.today_target_energy));
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.today_diet_list_layout);
        View dinner = list.getChildAt(2);
        assertEquals("添加食物", ((TextView) dinner.findViewById(R.id.add_food_button)).getText().toString());
        dinner.findViewById(R.id.item_add_food_layout).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;

        // a chat message list on the same bus is no food list
        EventBus.getDefault().post(new ArrayList<>(java.util.Collections.singletonList("not a food")));
        List<GetDietCheckIn.FoodsEntity> foods = new ArrayList<>();
        GetDietCheckIn.FoodsEntity rice = new GetDietCheckIn.FoodsEntity();
        rice._id = "f01";
        rice.name = "米饭";
        rice.calorie = 2000;
        foods.add(rice);
        // The foods are posted before the result arrives. The result itself carries only the
        // check-in id and the calorie change.
        EventBus.getDefault().post(foods);
        Intent data = new Intent();
        data.putExtra("extra_today_diet_check_in_id", "k1");
        // A change of 2000 moves today's energy from 0 to 2000. That is over the 1800 target, so
        // the rest shows "0" rather than -200, and the energy text turns red.
        data.putExtra("extra_today_diet_weight_change", 2000);
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, data);

        assertEquals("2000 大卡", text(activity, R.id.today_energy));
        assertEquals("0", text(activity, R.id.today_diet_the_rest_energy));
        assertEquals(activity.getResources().getColor(R.color.cl_red), ((TextView) activity.findViewById(R.id.today_energy)).getCurrentTextColor());
        // The dinner row shows its eaten calories over its own target, 2000 of 450.
        assertEquals("(2000/450大卡)", ((TextView) dinner.findViewById(R.id.today_diet_energy)).getText().toString());
        assertEquals("修改食物", ((TextView) dinner.findViewById(R.id.add_food_button)).getText().toString());
        assertEquals("k1", activity.getTodayDiet().meals.get(2).checkinId);
        // The meal's first food keeps the calorie text that the row displays in its weight field.
        assertEquals("2000大卡", activity.getMealFoods(2).get(0).weight);

        // the search left without saving: nothing changes, no data comes back
        shadowOf(activity).receiveResult(search, Activity.RESULT_CANCELED, null);
        assertEquals("2000 大卡", text(activity, R.id.today_energy));
    }

    /** Turned while its meals show: the record comes back with a row and a fragment per meal. */
    @Test
    public void recreatedWithItsMeals() throws Exception {
        TestAccounts.signIn("13900049001");
        Intent intent = DeepLinkParser.parseDeepLink(Uri.parse("lean://meal?date=1"), RuntimeEnvironment.getApplication());
        ActivityController<TodayDietRecordActivity> controller = Robolectric.buildActivity(TodayDietRecordActivity.class, intent).setup();
        // The first instance must show all four rows before recreate, so the restore starts from a
        // loaded screen.
        TestHost.await(() -> ((LinearLayout) controller.get().findViewById(R.id.today_diet_list_layout)).getChildCount() == 4);
        controller.recreate();
        TodayDietRecordActivity activity = controller.get();
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.today_diet_list_layout);
        TestHost.await(() -> list.getChildCount() == 4);
        // getFragments can hold null slots, so those are dropped before counting. Four left means
        // one fragment per meal, with no duplicate restored copies.
        List<Fragment> meals = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        meals.removeAll(java.util.Collections.singleton(null));
        assertEquals(4, meals.size());
    }
}
