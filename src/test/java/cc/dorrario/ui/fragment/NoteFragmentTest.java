package cc.dorrario.ui.fragment;

import static cc.dorrario.ui.activity.MainActivityTest.card;
import static cc.dorrario.ui.activity.MainActivityTest.link;
import static cc.dorrario.ui.activity.MainActivityTest.start;
import static cc.dorrario.ui.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.dorrario.ui.activity.TodayDataActivity;
import cc.dorrario.ui.activity.TodayDietRecordActivity;
import cc.dorrario.ui.activity.TrainableListActivity;
import cc.dorrario.ui.activity.WebUserInfoActivity;
import cc.dorrario.utils.DateUtils;

import com.umeng.analytics.MobclickAgent;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NoteFragmentTest {

    /** The day cards' buttons, and where each lean:// link leads. */
    @Test
    public void dayCardButtonsAndLinks() throws Exception {
        TestAccounts.signInWithPlan("13900020014");
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        int today = DateUtils.currentDay();
        // The training card must pass today's date, plan type 4 and a training-allowed flag.
        card(main, R.id.note_one).findViewById(R.id.btn_note_start).performClick();
        Intent train = shadowOf(main).getNextStartedActivity();
        assertEquals(TrainableListActivity.class.getName(), train.getComponent().getClassName());
        assertEquals(today, train.getIntExtra("extra_date", 0));
        assertEquals(4, train.getIntExtra("extra_plan_type", 0));
        assertTrue(train.getBooleanExtra("extra_can_train", false));

        // Clearing the recorded analytics events first means the check below sees only what this
        // click logged.
        MobclickAgent.clear();
        card(main, R.id.note_two).findViewById(R.id.btn_note_start).performClick();
        Intent meal = shadowOf(main).getNextStartedActivity();
        assertEquals(TodayDietRecordActivity.class.getName(), meal.getComponent().getClassName());
        assertTrue(MobclickAgent.getEvents().toString().contains("dietRecord"));
        // back from the diet record: the plans are loaded again and the diet card rebound
        View diet = card(main, R.id.note_two);
        String status = text(diet, R.id.tv_note_flag);
        ((TextView) diet.findViewById(R.id.tv_note_flag)).setText("");
        shadowOf(main).receiveResult(meal, android.app.Activity.RESULT_OK, null);
        TestHost.await(() -> status.equals(text(diet, R.id.tv_note_flag)));

        Intent data = link("lean://data?date=" + today + "&trainId=t1&type=1");
        assertEquals(TodayDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals(today, data.getIntExtra("today_date", 0));
        assertEquals("today_data_diet", data.getStringExtra("today_data_type"));
        // the same links with their parameters in another order
        Intent reordered = link("lean://data?trainId=t1&date=" + today + "&type=1");
        assertEquals(today, reordered.getIntExtra("today_date", 0));
        assertEquals("t1", reordered.getStringExtra("today_data_train_id"));
        // A train link with type=4 gives plan type 8 and a can-train flag of false, unlike the
        // card button's 4 and true.
        assertEquals(8, link("lean://train?type=4&date=" + today).getIntExtra("extra_plan_type", 0));
        assertEquals(today, link("lean://train?type=4&date=" + today).getIntExtra("extra_date", 0));
        assertEquals(8, link("lean://train?date=" + today + "&type=4").getIntExtra("extra_plan_type", 0));
        assertFalse(link("lean://train?date=" + today + "&type=4").getBooleanExtra("extra_can_train", true));
        // type=3 goes back to MainActivity with the delete-rest flag instead of a training list.
        Intent rest = link("lean://train?date=" + today + "&type=3");
        assertEquals(MainActivity.class.getName(), rest.getComponent().getClassName());
        assertTrue(rest.getBooleanExtra("extra_delete_rest", false));
        Intent callback = link("lean://callback?event=recall3");
        assertEquals(Intent.ACTION_MAIN, callback.getAction());
        assertEquals("recall3", callback.getStringExtra("zhao_hui_event"));
        assertEquals(WebUserInfoActivity.class.getName(), link("lean://activity?url=http://x/y").getComponent().getClassName());
        assertEquals("cs", link("lean://cs").getStringExtra("extra_conversation_id"));
        assertEquals("g7", link("lean://group?id=g7").getStringExtra("extra_conversation_id"));
        assertTrue(link("lean://goods?type=service&uri=http://wap.koudaitong.com/a").getBooleanExtra("extra_is_youzan", false));
        // Unknown lean hosts and other schemes both map to null rather than to a default screen.
        assertEquals(null, link("lean://unknown"));
        assertEquals(null, link("http://example.com/"));
    }
}
