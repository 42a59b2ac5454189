/*
 * Checks the suggested-foods screen reached from the diet record's menu. It has a tab and a pager
 * page per meal, each with nutrition groups, a suggested amount, foods that can stand in for one
 * another, and a link onward to the general suggestion page. The menu's label and target depend on
 * whether the signed-in account has a plan. Without a stored session the foods screen shows a
 * toast and no tabs. A screen destroyed before the foods arrive must not keep a new one from
 * filling its four tabs.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class TodayDietSuggestFoodsActivityTest {

    /**
     * ViewPager keeps only pages near the current one as children, so the search covers the
     * attached pages and retries until one has the wanted title. The one-slot array carries the
     * match out of the lambda, and the last matching child wins.
     */
    static LinearLayout page(ViewPager pager, String title) throws Exception {
        LinearLayout[] found = new LinearLayout[1];
        TestHost.await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                LinearLayout content = (LinearLayout) pager.getChildAt(i).findViewById(R.id.diet_suggest_food_content);
                // A page that is still being built may lack the content view, hence the null check
                // before reading its title.
                if (content != null && title.equals(((TextView) content.findViewById(R.id.diet_suggest_food_title)).getText().toString())) {
                    found[0] = content;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The record's suggestion button opens a tab and page per meal with the suggested amounts and foods that can replace each other. */
    @Test
    public void showsTheSuggestedFoodsPerMeal() throws Exception {
        TestAccounts.signInWithPlan("13900040005");
        TodayDietRecordActivity record = TodayDietRecordActivityTest.open();
        // With a plan, the record's menu names the foods suggestion; the intent it starts is taken
        // from the record's shadow and used to build the screen.
        assertEquals("推荐食物", ((TextView) record.findViewById(R.id.action_menu)).getText().toString());
        record.findViewById(R.id.action_menu).performClick();
        Intent intent = shadowOf(record).getNextStartedActivity();
        TodayDietSuggestFoodsActivity suggest = Robolectric.buildActivity(TodayDietSuggestFoodsActivity.class, intent).setup().get();
        TabLayout tabs = (TabLayout) suggest.findViewById(R.id.diet_suggest_tab_layout);
        TestHost.await(() -> tabs.getTabCount() == 4);
        assertEquals("推荐食物", ((TextView) suggest.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("午餐", tabs.getTabAt(1).getText().toString());

        ViewPager pager = (ViewPager) suggest.findViewById(R.id.diet_suggest_view_pager);
        // Selecting the lunch page makes sure it is among the attached children before the search.
        pager.setCurrentItem(1);
        LinearLayout lunch = page(pager, "午餐");
        // The lunch page has four children, with the staple row at index 1.
        assertEquals(4, lunch.getChildCount());
        View staple = lunch.getChildAt(1);
        assertEquals("主食", ((TextView) staple.findViewById(R.id.diet_suggest_nutrition_name)).getText().toString());
        String amount = ((TextView) staple.findViewById(R.id.diet_suggest_nutrition_suggest)).getText().toString();
        // The amount must be some text, a space, then digits and the gram sign; the message shows
        // the actual text if it fails.
        assertTrue(amount, amount.matches(".+ \\d+克"));
        RecyclerView others = (RecyclerView) staple.findViewById(R.id.diet_suggest_nutrition_foods);
        assertEquals(3, others.getAdapter().getItemCount());

        // The title bar's action opens the general suggestion page, which is built here to check
        // its title.
        suggest.findViewById(R.id.activity_action_name).performClick();
        Intent page = shadowOf(suggest).getNextStartedActivity();
        assertEquals(TodayDietSuggestActivity.class.getName(), page.getComponent().getClassName());
        TodayDietSuggestActivity plain = Robolectric.buildActivity(TodayDietSuggestActivity.class, page).setup().get();
        assertEquals("推荐饮食", ((TextView) plain.findViewById(R.id.tv_note_title)).getText().toString());
    }

    /** Without a plan the record offers the general suggestion page; without a session the foods page shows the error and no tabs. */
    @Test
    public void withoutAPlanOrSession() throws Exception {
        TestAccounts.signIn("13900040006");
        TodayDietRecordActivity record = TodayDietRecordActivityTest.open();
        assertEquals("推荐饮食", ((TextView) record.findViewById(R.id.action_menu)).getText().toString());
        record.findViewById(R.id.action_menu).performClick();
        assertEquals(TodayDietSuggestActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());

        // Clearing the user data removes the session, so the foods screen, built without an
        // intent, cannot load.
        AuthPreferences.getInstance().clearUserData();
        TodayDietSuggestFoodsActivity suggest = Robolectric.buildActivity(TodayDietSuggestFoodsActivity.class).setup().get();
        TestHost.await(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // No tabs are added when loading fails.
        assertEquals(0, ((TabLayout) suggest.findViewById(R.id.diet_suggest_tab_layout)).getTabCount());
    }

    /** Left before the foods arrive: the left page drops the answer, and a new one shows the meals. */
    @Test
    public void leftBeforeTheFoodsArrive() throws Exception {
        TestAccounts.signInWithPlan("13900049003");
        ActivityController<TodayDietSuggestFoodsActivity> left = Robolectric.buildActivity(TodayDietSuggestFoodsActivity.class);
        // The first screen is created and then destroyed through TestHost while its request is
        // still pending.
        TestHost.answerAfterLeaving(left::create, left::destroy);
        TodayDietSuggestFoodsActivity suggest = Robolectric.buildActivity(TodayDietSuggestFoodsActivity.class).setup().get();
        TabLayout tabs = (TabLayout) suggest.findViewById(R.id.diet_suggest_tab_layout);
        // The new screen still receives all four meal tabs.
        TestHost.await(() -> tabs.getTabCount() == 4);
    }
}
