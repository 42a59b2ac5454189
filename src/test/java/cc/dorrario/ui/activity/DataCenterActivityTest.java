/*
 * Drives the data-centre screen under Robolectric against the API service. The helpers sign in an
 * account with a plan, log a training and a meal for today, open the screen through the drawer's
 * navigator, and wait for the month pager and its day list to fill. The first test checks the
 * totals, the month tab, today's row and the intent a day opens, then that a month page detached
 * before its answer arrives gets no list adapter. The second checks the texts of an open day, that
 * rebinding a row clears the icon tint, and an account without a plan.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiService;
import cc.dorrario.net.module.request.PostDayPlan;
import cc.dorrario.net.module.request.PostTrainCheckIn;
import cc.dorrario.net.module.response.GetData;
import cc.dorrario.net.module.response.GetDayData;
import cc.dorrario.net.module.response.GetDietCheckIn;
import cc.dorrario.net.module.response.GetTodayDiet;
import cc.dorrario.ui.activity.adapter.DataDateAdapter;
import cc.dorrario.ui.fragment.data.DataDateFragment;
import cc.dorrario.utils.ActivityNavigator;

import com.google.gson.Gson;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class DataCenterActivityTest {

    /** A plan user who trained five minutes today and ate two eggs at lunch; returns today's row. */
    static GetDayData trainedToday(String phone) {
        // The plan is required: today's train id and the day rows below come from it.
        TestAccounts.signInWithPlan(phone);
        ApiService api = ApiClient.getApiService();
        // The data list is read as ending with today, so its last entry is taken. An empty list
        // throws IndexOutOfBoundsException here.
        List<GetDayData> days = api.getData().toBlocking().first().body().data;
        GetDayData today = days.get(days.size() - 1);
        PostTrainCheckIn training = new PostTrainCheckIn();
        training.dayPlan = new PostDayPlan();
        training.dayPlan._id = today.getTrain().getTrainId();
        training.dayPlan.date = today.getDate();
        // A start time 5 × 60000 ms = 300000 ms in the past is what later gives a duration of 5
        // and a row reading "5 Min".
        training.dayPlan.startTime = new Date(System.currentTimeMillis() - 5 * 60000);
        api.postTrainCheckIn(training).toBlocking().first();
        // Today's diet supplies its own id and its meal ids. Index 1 picks the second meal, so a
        // diet with fewer than two meals throws.
        GetTodayDiet diet = api.getTodayDiet().toBlocking().first().body();
        GetDietCheckIn lunch = new GetDietCheckIn();
        lunch.foods = new ArrayList<>();
        GetDietCheckIn.FoodsEntity eggs = new GetDietCheckIn.FoodsEntity();
        eggs._id = "f08";
        eggs.weight = 2;
        eggs.unit = 3;
        lunch.foods.add(eggs);
        api.postDietCheckIn(diet._id, diet.meals.get(1)._id, lunch).toBlocking().first();
        // Returns the row read before the check-ins, so it is used only for its date, date string
        // and train id, not for totals.
        return today;
    }

    static DataCenterActivity open() throws Exception {
        // A plain Activity is the launching context. The navigator's intent is taken from its
        // shadow and used to build the real screen, so the screen sees the same extras.
        Activity drawer = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openDataCenter(drawer);
        DataCenterActivity center = Robolectric.buildActivity(DataCenterActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) center.findViewById(R.id.pager);
        // Waited for rather than asserted, because the pager's adapter may be set after an
        // asynchronous load.
        TestHost.await(() -> pager.getAdapter() != null);
        return center;
    }

    static RecyclerView days(DataCenterActivity center) throws Exception {
        ViewPager pager = (ViewPager) center.findViewById(R.id.pager);
        // The wait has two stages: first a first page whose day list has an adapter, then, below,
        // every item laid out as a child.
        TestHost.await(() -> pager.getChildCount() > 0 && ((RecyclerView) pager.getChildAt(0).findViewById(R.id.fragment_data_date_view)).getAdapter() != null);
        RecyclerView days = (RecyclerView) pager.getChildAt(0).findViewById(R.id.fragment_data_date_view);
        // A RecyclerView holds only laid-out rows as children, so this wait needs every day of the
        // month to fit in the test window before rows can be indexed directly.
        TestHost.await(() -> days.getChildCount() == days.getAdapter().getItemCount());
        return days;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view has that id.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The drawer's data centre shows the totals, a page per month with its days; a day opens that day's data. */
    @Test
    public void showsTotalsAndTheDaysOfTheMonth() throws Exception {
        GetDayData today = trainedToday("13900040008");
        // The totals are fetched after the check-ins, so the fat figure compared below already
        // includes them.
        GetData data = ApiClient.getApiService().getData().toBlocking().first().body();
        DataCenterActivity center = open();
        View window = center.getWindow().getDecorView();
        assertEquals(String.valueOf(data.cost.fat), text(window, R.id.tv_burn_fat));
        // Five minutes trained on one day give "5" and "1".
        assertEquals("5", text(window, R.id.tv_duration));
        assertEquals("1", text(window, R.id.tv_insist_date));
        // The indicator's first child holds the tab views. There is exactly one tab, labelled with
        // the month number and 月, for example "3月" in March.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) center.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(1, tabs.getChildCount());
        assertEquals(LocalDate.now().getMonthValue() + "月", ((TextView) tabs.getChildAt(0)).getText().toString());

        RecyclerView days = days(center);
        // The last child is today's row, matching the order of the list the helper read.
        View row = days.getChildAt(days.getChildCount() - 1);
        assertEquals(today.getDateStr(), text(row, R.id.data_date_date));
        assertEquals("5 Min", text(row, R.id.data_date_practice_duration));
        assertEquals("144", text(row, R.id.data_date_diet_energy));
        // With today's training done, the not-finished label is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.data_practice_not_finish).getVisibility());
        row.performClick();
        Intent day = shadowOf(center).getNextStartedActivity();
        assertEquals(TodayDataActivity.class.getName(), day.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(today.getDate(), day.getIntExtra("today_date", -1));
        assertEquals(today.getTrain().getTrainId(), day.getStringExtra("today_data_train_id"));

        // a month page paged away before its days arrive: the late answer fills no list of the view it left
        DataDateFragment page = new DataDateFragment();
        Bundle args = new Bundle();
        // The month value minus one, so this is 0 in January.
        args.putInt("arg", LocalDate.now().getMonthValue() - 1);
        page.setArguments(args);
        FragmentManager fragments = center.getSupportFragmentManager();
        // A one-element array lets the lambda hand the page's list out to the assertion below.
        RecyclerView[] left = new RecyclerView[1];
        TestHost.answerAfterLeaving(() -> {
            fragments.beginTransaction().add(page, "late").commit();
            // Executing pending transactions makes the add take effect at once, so the page's view
            // exists on the next line.
            fragments.executePendingTransactions();
            left[0] = (RecyclerView) page.getView().findViewById(R.id.fragment_data_date_view);
        }, () -> {
            // The detach is likewise executed at once, before the answer is delivered.
            fragments.beginTransaction().detach(page).commit();
            fragments.executePendingTransactions();
        });
        // This throws NullPointerException if the first action never stored the list.
        assertNull(left[0].getAdapter());
    }

    /** A day not yet trained or recorded shows the open texts; without a plan the month has no days. */
    @Test
    public void openDaysAndNoPlan() throws Exception {
        TestAccounts.signInWithPlan("13900040009");
        RecyclerView days = days(open());
        // The first row is a plan day with nothing trained or eaten yet.
        View row = days.getChildAt(0);
        assertEquals("未开始", text(row, R.id.data_practice_not_finish));
        assertEquals(View.GONE, row.findViewById(R.id.data_date_practice_duration_layout).getVisibility());
        assertEquals("未记录", text(row, R.id.data_diet_not_finish));
        // a day without icons, bound to a row that showed a day with them, keeps no tint of that day
        String day = "{'train': {'icon': '%s', 'time': ''}, 'food': {'icon': '%<s', 'calorie': ''}}";
        // Two days: the first with both icons at a URL, the second with empty icons.
        DataDateAdapter adapter = new DataDateAdapter(days.getContext(), Arrays.asList(
                new Gson().fromJson(String.format(day, "http://x/i.png"), GetDayData.class), new Gson().fromJson(String.format(day, ""), GetDayData.class)));
        // One holder bound to position 0 and then to position 1 reproduces a row reused for a
        // different day.
        DataDateAdapter.DataDateHolder holder = adapter.onCreateViewHolder(days, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // A null colour filter shows that binding the icon-less day removed what the first bind
        // set.
        assertNull(((ImageView) holder.itemView.findViewById(R.id.data_date_practice_image)).getColorFilter());
        assertNull(((ImageView) holder.itemView.findViewById(R.id.data_date_diet_image)).getColorFilter());

        // A new account signed in without a plan.
        TestAccounts.signIn("13900040010");
        DataCenterActivity center = open();
        // Zero days persisted, and the month list has no items.
        assertEquals("0", text(center.getWindow().getDecorView(), R.id.tv_insist_date));
        assertEquals(0, days(center).getAdapter().getItemCount());
    }
}
