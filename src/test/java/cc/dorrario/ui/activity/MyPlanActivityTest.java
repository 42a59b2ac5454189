/*
 * Robolectric test that signs in an account with a plan, opens MyPlanActivity and checks its title
 * and the labels of its two tabs. It then waits for each plan fragment's expandable list to
 * receive an adapter. The training list is checked against fixed stage and day texts, and the diet
 * list against counts fetched from the same server. The helpers find an attached fragment of a
 * given class that already has a view and pull its list or a row's text.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.response.GetTodayDiet;
import cc.dorrario.ui.fragment.plan.PlanDietFragment;
import cc.dorrario.ui.fragment.plan.PlanPracticeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MyPlanActivityTest {

    /** The plan's training stages (GET train/plans) and its meals, each stage opening to its days. */
    @Test
    public void showsPracticeStagesAndDiet() throws Exception {
        TestAccounts.signInWithPlan("13900020021");
        MyPlanActivity plan = Robolectric.buildActivity(MyPlanActivity.class).setup().get();
        assertEquals(plan.getString(R.string.str_my_plan), ((TextView) plan.findViewById(R.id.tv_note_title)).getText().toString());
        TabLayout tabs = (TabLayout) plan.findViewById(R.id.my_plan_tab_layout);
        assertEquals("运动计划", tabs.getTabAt(0).getText().toString());
        assertEquals("饮食计划", tabs.getTabAt(1).getText().toString());

        ExpandableListView practice = list(plan, PlanPracticeFragment.class);
        // The adapter is set only after the fragment's data arrives, so the test polls instead of
        // reading it right after setup.
        TestHost.await(() -> practice.getExpandableListAdapter() != null);
        ExpandableListAdapter stages = practice.getExpandableListAdapter();
        // The seeded plan is expected to yield exactly four stages.
        assertEquals(4, stages.getGroupCount());
        // Passing null as convertView makes the adapter inflate a fresh row, so the title comes
        // from binding group 0 alone.
        View stage = stages.getGroupView(0, false, null, practice);
        assertEquals("第1周", text(stage, R.id.practice_stage_title));
        practice.expandGroup(0);
        assertTrue(practice.isGroupExpanded(0));
        View day = stages.getChildView(0, 0, false, null, practice);
        assertTrue(text(day, R.id.practice_type_title).startsWith("第1天"));
        // The pattern needs at least one digit from 1 to 9 somewhere, so a duration of only zeros
        // such as "0" fails.
        assertTrue(text(day, R.id.practice_type_duration).matches(".*[1-9].*"));

        ExpandableListView diet = list(plan, PlanDietFragment.class);
        TestHost.await(() -> diet.getExpandableListAdapter() != null);
        // The diet counts are compared with a blocking call to the same endpoint, so the test
        // follows whatever meals the server holds.
        GetTodayDiet meals = ApiClient.getApiService().getTodayDiet().toBlocking().first().body();
        assertEquals(meals.meals.size(), diet.getExpandableListAdapter().getGroupCount());
        assertEquals(meals.meals.get(0).menu.size(), diet.getExpandableListAdapter().getChildrenCount(0));
    }

    private static ExpandableListView list(MyPlanActivity plan, Class<? extends Fragment> type) throws Exception {
        // Fragments attach and inflate after setup, so this waits until one of the wanted class
        // has a view; getView() below relies on that.
        TestHost.await(() -> find(plan, type) != null);
        return (ExpandableListView) find(plan, type).getView().findViewById(R.id.plan_list_view);
    }

    private static Fragment find(MyPlanActivity plan, Class<? extends Fragment> type) {
        // With no fragment list yet this returns null, and the await in list keeps polling.
        if (plan.getSupportFragmentManager().getFragments() == null) return null;
        for (Fragment fragment : plan.getSupportFragmentManager().getFragments()) {
            // A fragment whose view is still null is skipped, so callers never get one they cannot
            // search for the list.
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment;
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
