/*
 * Robolectric test for the meal recommendation card and its food dialog, hosted inside the diet
 * record screen opened by TodayDietRecordActivityTest.open(). The card is built by hand with a
 * meal type argument, and the test checks the kinds it lists. A tap on a kind opens
 * DietRecommendDialog, whose method tabs, refresh button and food rows change the list, and a food
 * row starts AddDietActivity. A kind tapped just before the card is detached must not open a
 * second dialog.
 */
package cc.dorrario.ui.fragment.diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.ui.activity.AddDietActivity;
import cc.dorrario.ui.activity.TodayDietRecordActivity;
import cc.dorrario.ui.activity.TodayDietRecordActivityTest;
import cc.dorrario.ui.dialog.DietRecommendDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class DietRecommendFragmentTest {

    /**
     * Idles the looper 100 ms, then waits until the list has more than position children, so
     * position 0 needs at least one bound row. It returns that row's food name as text.
     */
    static String foodName(Dialog dialog, int position) throws Exception {
        RecyclerView foods = (RecyclerView) dialog.findViewById(R.id.dialog_diet_recommend_recycler_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestHost.await(() -> foods.getChildCount() > position);
        return ((TextView) foods.getChildAt(position).findViewById(R.id.food_name)).getText().toString();
    }

    /** The lunch card of the diet host lists the recommended kinds; a kind opens the dialog with its methods, refresh and "add this food". */
    @Test
    public void recommendsFoodsForAMeal() throws Exception {
        TestAccounts.signInWithPlan("13900040007");
        TodayDietRecordActivity record = TodayDietRecordActivityTest.open();
        DietRecommendFragment card = new DietRecommendFragment();
        Bundle args = new Bundle();
        // The meal type 1 passed here must match getMealDetail(1) below.
        args.putInt("type", 1);
        card.setArguments(args);
        record.getSupportFragmentManager().beginTransaction().add(10001, card).commit();
        // Executing the transaction at once makes card.getView() non-null on the next line.
        record.getSupportFragmentManager().executePendingTransactions();

        View view = card.getView();
        assertEquals(record.getMealDetail(1), ((TextView) view.findViewById(R.id.diet_detail)).getText().toString().trim());
        LinearLayout kinds = (LinearLayout) view.findViewById(R.id.diet_recommend_content);
        assertEquals(View.GONE, view.findViewById(R.id.item_diet_meat_layout).getVisibility());
        // Four kinds are listed while the meat layout is GONE; index 1 must be the staple kind
        // measured in grams.
        assertEquals(4, kinds.getChildCount());
        View staple = kinds.getChildAt(1);
        assertEquals("主食", ((TextView) staple.findViewById(R.id.first_type_name)).getText().toString());
        assertEquals("克", ((TextView) staple.findViewById(R.id.first_type_unit)).getText().toString());

        staple.performClick();
        // The dialog opens only after the kind's request answers, hence the wait instead of a
        // direct read.
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof DietRecommendDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout methods = (LinearLayout) dialog.findViewById(R.id.dialog_diet_recommend_title);
        assertEquals(3, methods.getChildCount());
        // The selected method tab is disabled; tab 0 starts selected.
        assertFalse(methods.getChildAt(0).isEnabled());
        String recommended = foodName(dialog, 0);

        methods.getChildAt(1).performClick();
        assertEquals("低卡", ((TextView) methods.getChildAt(1)).getText().toString());
        assertFalse(methods.getChildAt(1).isEnabled());
        // Under the 低卡 tab the first food must be 红薯, and the description must give a whole-number
        // calorie figure.
        String lowest = foodName(dialog, 0);
        assertEquals("红薯", lowest);
        String describe = ((TextView) dialog.findViewById(R.id.diet_recommend_describe)).getText().toString();
        assertTrue(describe, describe.matches("主食建议摄入约\\d+大卡"));

        dialog.findViewById(R.id.refresh_button).performClick();
        // Refresh must change the first food shown under the current method.
        TestHost.await(() -> !lowest.equals(foodName(dialog, 0)));
        methods.getChildAt(0).performClick();
        // Going back to tab 0 restores the original first recommendation.
        assertEquals(recommended, foodName(dialog, 0));

        RecyclerView foods = (RecyclerView) dialog.findViewById(R.id.dialog_diet_recommend_recycler_view);
        foods.getChildAt(0).performClick();
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddDietActivity.class.getName(), add.getComponent().getClassName());
        // The food row passes its id to AddDietActivity and dismisses the dialog.
        assertNotEquals(null, add.getStringExtra("add_diet_food_id"));
        assertFalse(dialog.isShowing());

        // a kind tapped just before the card is paged away (its view goes): its late answer opens no dialog
        TestHost.answerAfterLeaving(staple::performClick, () -> {
            record.getSupportFragmentManager().beginTransaction().detach(card).commit();
            record.getSupportFragmentManager().executePendingTransactions();
        });
        // The latest dialog being the same instance proves the late answer after detach opened no
        // new one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
