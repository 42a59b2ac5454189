package cc.dorrario.ui.fragment.main;

import static cc.dorrario.ui.activity.MainActivityTest.card;
import static cc.dorrario.ui.activity.MainActivityTest.refreshListener;
import static cc.dorrario.ui.activity.MainActivityTest.start;
import static cc.dorrario.ui.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import cc.dorrario.auth.presenter.PlanPresenter;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.net.ApiClient;
import cc.dorrario.utils.DateUtils;
import cc.dorrario.utils.DeepLinkParser;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class HomeFragmentTest {

    /** A rest day's card trains anyway (the day turns into a training day); the rest-day link then fails politely. */
    @Test
    public void trainOnARestDay() throws Exception {
        TestAccounts.signInWithPlan("13900020015");
        // three training days a week, and a plan that began yesterday (a client a day behind asked for
        // it): today, the plan's second day, is a rest day
        ApiClient.getApiService().updateModifyInfo(Arrays.asList(1, 0, 1)).toBlocking().first();
        ApiClient.getApiService().getWeekPlans(DateUtils.currentDay() - 1, DateUtils.currentDay() - 1).toBlocking().first();
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        View card = card(main, R.id.note_one);
        assertEquals("休息日也要练", text(card, R.id.btn_note_start));
        card.findViewById(R.id.btn_note_start).performClick();
        assertEquals(main.getString(R.string.str_train_in_rest), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> "开始训练".equals(text(card(main, R.id.note_one), R.id.btn_note_start)));
        assertEquals(4, PlanRepository.getInstance().findDayPlan(DateUtils.currentDay()).getType());
        // the day is no rest day any more: the server refuses a second submit
        assertFalse(PlanRepository.getInstance().submitPlan(PlanRepository.getInstance().findDayPlan(DateUtils.currentDay()).getIdentify()).toBlocking().first());

        // the rest-day link opens the main screen, which asks first and then shows the re-synced plans
        Intent link = DeepLinkParser.parseDeepLink(DeepLinkParser.encodeUrl("lean://train?date=" + DateUtils.currentDay() + "&type=3"), main);
        MainActivity second = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertTrue(second.inRestDay);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_train_in_rest), text(ask.getWindow().getDecorView(), R.id.message));
        ask.findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> "开始训练".equals(text(card(second, R.id.note_one), R.id.btn_note_start))
                && refreshListener((SwipeRefreshLayout) second.findViewById(R.id.swipe_refresh_layout)) instanceof Fragment);
    }

    /** Plans that arrive after their screen let go of the presenter do not reach the screen. */
    @Test
    public void plansAfterDetachStayAway() throws Exception {
        TestAccounts.signInWithPlan("13900025016");
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        PlanPresenter presenter = new PlanPresenter(main);
        TestHost.answerAfterLeaving(presenter::loadPlans, () -> presenter.detachView(main));
    }
}
