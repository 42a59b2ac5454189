package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestHost;
import cc.dorrario.net.module.response.GetDayData;
import cc.dorrario.utils.DeepLinkParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class TodayDataActivityTest {

    /**
     * Two waits are needed. The first holds until the view exists, is shown and has an adapter,
     * because the tab fragment attaches after setup; the && order keeps the cast from running on
     * null. The second holds until the child count equals the item count, so getChildAt by index
     * finds a bound row.
     */
    static RecyclerView list(TodayDataActivity activity, int id) throws Exception {
        TestHost.await(() -> {
            View list = activity.findViewById(id);
            return list != null && list.isShown() && ((RecyclerView) list).getAdapter() != null;
        });
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        TestHost.await(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /** The data centre's intent for a day: its date and its practice. */
    static Intent dayIntent(GetDayData day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayDataActivity.class);
        intent.putExtra("today_date", day.getDate());
        intent.putExtra("today_data_train_id", day.getTrain().getTrainId());
        return intent;
    }

    /**
     * Reads a TextView under any view, so it serves both the decor view and a single list row.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A day of the data centre opens on its practice tab; the diet tab shows the meals recorded that day. */
    @Test
    public void showsPracticeAndDietOfTheDay() throws Exception {
        GetDayData today = DataCenterActivityTest.trainedToday("13900040011");
        Intent intent = dayIntent(today);
        TodayDataActivity activity = Robolectric.buildActivity(TodayDataActivity.class, intent).setup().get();

        RecyclerView practice = list(activity, R.id.data_today_practice_detail);
        // The selected tab's title is the disabled one, so a disabled practice title means the
        // practice tab opened first.
        assertFalse(activity.findViewById(R.id.data_today_practice_title).isEnabled());
        assertTrue(text(activity.getWindow().getDecorView(), R.id.today_practice_progress).startsWith("完成"));
        // One practice row per action log of the loaded train entity.
        assertEquals(activity.getTrainEntity().actionLogs.size(), practice.getAdapter().getItemCount());

        activity.findViewById(R.id.data_today_diet_title).performClick();
        RecyclerView diet = list(activity, R.id.data_today_diet_detail);
        assertFalse(activity.findViewById(R.id.data_today_diet_title).isEnabled());
        assertEquals("完成25%", text(activity.getWindow().getDecorView(), R.id.today_diet_progress));
        // The second diet row is lunch, checked by its title, its energy and its one recorded food
        // with that food's amount.
        View lunch = diet.getChildAt(1);
        assertEquals("午餐", text(lunch, R.id.daily_diet_type));
        assertEquals("144大卡", text(lunch, R.id.daily_diet_type_energy));
        assertEquals("鸡蛋", text(lunch, R.id.daily_diet_type_item_title));
        assertEquals("100g", text(lunch, R.id.daily_diet_type_item_group));

        activity.findViewById(R.id.data_today_practice_title).performClick();
        TestHost.await(() -> activity.findViewById(R.id.data_today_practice_detail).isShown());
        // Switching back re-enables the diet title, since only the selected tab's title is
        // disabled.
        assertTrue(activity.findViewById(R.id.data_today_diet_title).isEnabled());
    }

    /** The diet link opens on the diet tab; a train id of another day is refused; a link without one loads nothing. */
    @Test
    public void dietLinkWrongDayAndNoTrainId() throws Exception {
        GetDayData today = DataCenterActivityTest.trainedToday("13900040012");
        // The link's date and trainId become the intent's extras, and its type opens the diet tab
        // as the test describes.
        Intent diet = DeepLinkParser.parseDeepLink(Uri.parse("lean://data?type=1&date=" + today.getDate() + "&trainId=" + today.getTrain().getTrainId()),
                RuntimeEnvironment.getApplication());
        TodayDataActivity activity = Robolectric.buildActivity(TodayDataActivity.class, diet).setup().get();
        list(activity, R.id.data_today_diet_detail);
        // Only the diet list is created, so the practice list's view does not exist at all.
        assertNull(activity.findViewById(R.id.data_today_practice_detail));

        // The same intent is reused and changed: a date one day later with the original train id
        // makes the train belong to another day.
        diet.putExtra("today_date", today.getDate() + 1);
        TodayDataActivity wrong = Robolectric.buildActivity(TodayDataActivity.class, diet).setup().get();
        TestHost.await(() -> "没有这一天的训练".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(wrong.getSupportFragmentManager().findFragmentById(R.id.data_today_fragment));

        // The date stays shifted. With the train id also gone, the screen loads nothing and shows
        // no toast of its own.
        diet.removeExtra("today_data_train_id");
        TodayDataActivity none = Robolectric.buildActivity(TodayDataActivity.class, diet).setup().get();
        assertNull(none.getSupportFragmentManager().findFragmentById(R.id.data_today_fragment));
        // One toast across both failed opens: the wrong-day refusal. The case without a train id
        // adds none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Left while the day loads, then turned once it shows: the left screen drops its answer, and the day shows one tab page. */
    @Test
    public void leftWhileLoadingAndRecreated() throws Exception {
        GetDayData today = DataCenterActivityTest.trainedToday("13900049002");
        Intent intent = dayIntent(today);
        ActivityController<TodayDataActivity> left = Robolectric.buildActivity(TodayDataActivity.class, intent);
        // This controller's create and destroy are handed to TestHost so this screen is destroyed
        // while the day is still loading.
        TestHost.answerAfterLeaving(left::create, left::destroy);
        ActivityController<TodayDataActivity> controller = Robolectric.buildActivity(TodayDataActivity.class, intent).setup();
        list(controller.get(), R.id.data_today_practice_detail);
        // Recreate plays a configuration change, such as turning the device, after the practice
        // list has shown.
        controller.recreate();
        TestHost.await(() -> controller.get().getTrainEntity() != null);
        // Idling the main looper runs any posted work, such as a pending fragment transaction,
        // before the child count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A single child in the fragment container: the restored tab page and a freshly added one
        // must not both be attached.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.data_today_fragment)).getChildCount());
    }
}
