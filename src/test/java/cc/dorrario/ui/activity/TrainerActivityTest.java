package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestHost;
import cc.dorrario.db.entity.ActionLog;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.common.ExamInfo;
import cc.dorrario.net.module.response.PlanData;
import cc.dorrario.training.TrainingFixture;
import cc.dorrario.training.presenter.impl.SessionFactory;
import cc.dorrario.ui.dialog.FeedbackDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class TrainerActivityTest {

    /** J18: the session steps through warm-up (with its rest), training and stretch, is rated and checked in. */
    @Test
    public void stepsThroughTheDayThenRatesAndChecksIn() throws Exception {
        TrainingFixture.trainingDay("13900030101");
        DayPlan plan = TrainingFixture.today();
        List<ActionLog> logs = plan.getActionLog();
        TrainingFixture.shorten(logs);
        TrainerActivity activity = Robolectric.buildActivity(TrainerActivity.class,
                TrainingFixture.trainerIntent(SessionFactory.PracticeModeType.TRAINING, null)).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.tv_trainer_title);
        TextView action = (TextView) activity.findViewById(R.id.tv_trainer_action);
        assertEquals(plan.getName(), title.getText().toString());
        assertEquals(logs.get(0).getAction().getName(), action.getText().toString());

        TestHost.await(() -> activity.getString(R.string.str_rest).equals(title.getText().toString()));
        String last = logs.get(logs.size() - 1).getAction().getName();
        TestHost.await(() -> plan.getTrain().get(0).getAction().getName().equals(action.getText().toString()));
        TestHost.await(() -> last.equals(action.getText().toString()));
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        assertEquals(activity.getString(R.string.str_already_completed), title.getText().toString());
        for (ActionLog log : logs) {
            assertEquals(2, ActionLog.findById(ActionLog.class, log.getId()).getCount());
        }

        Dialog feedback = ShadowDialog.getLatestDialog();
        ((ViewGroup) feedback.findViewById(R.id.ct_feedback_emoji)).getChildAt(3).performClick();
        feedback.findViewById(R.id.btn_feedback_confirm).performClick();
        TestHost.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PlanData.Plan today = PlanRepository.getInstance().loadPlans().toBlocking().first().plans.get(0);
        assertTrue(today.train.isFinish());
    }

    /** J20: the extra plan is practised and checked in without a rating. */
    @Test
    public void extraPracticeRunsTheExtraPlan() throws Exception {
        TrainingFixture.trainingDay("13900030301");
        DayPlan extra = TrainingFixture.today().getExtraPlan();
        List<ActionLog> logs = extra.getActionLog();
        TrainingFixture.shorten(logs);
        TrainerActivity activity = Robolectric.buildActivity(TrainerActivity.class,
                TrainingFixture.trainerIntent(SessionFactory.PracticeModeType.EXTRA, null)).setup().get();
        TextView action = (TextView) activity.findViewById(R.id.tv_trainer_action);
        assertEquals(logs.get(0).getAction().getName(), action.getText().toString());
        TestHost.await(() -> logs.get(logs.size() - 1).getAction().getName().equals(action.getText().toString()));
        TestHost.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        for (ActionLog log : logs) {
            assertEquals(2, ActionLog.findById(ActionLog.class, log.getId()).getCount());
        }
        assertTrue(PlanRepository.getInstance().loadPlans().toBlocking().first().plans.get(0).train.isFinish());
    }

    /** Skip and back move between actions (back restarts the count), pause and continue, and leaving mid-session. */
    @Test
    public void controlsAndLeavingMidSession() throws Exception {
        TrainingFixture.trainingDay("13900030401");
        List<ActionLog> logs = TrainingFixture.today().getActionLog();
        TrainingFixture.shorten(logs);
        ActivityController<TrainerActivity> controller = Robolectric.buildActivity(TrainerActivity.class,
                TrainingFixture.trainerIntent(SessionFactory.PracticeModeType.TRAINING, null)).setup();
        TrainerActivity activity = controller.get();
        TextView action = (TextView) activity.findViewById(R.id.tv_trainer_action);
        TextView title = (TextView) activity.findViewById(R.id.tv_trainer_title);
        Button back = (Button) activity.findViewById(R.id.btn_trainer_back);
        Button pause = (Button) activity.findViewById(R.id.btn_trainer_pause);
        assertFalse(back.isEnabled());

        activity.findViewById(R.id.btn_trainer_skip).performClick();
        assertEquals(logs.get(1).getAction().getName(), action.getText().toString());
        assertTrue(back.isEnabled());
        back.performClick();
        assertEquals(logs.get(0).getAction().getName(), action.getText().toString());
        assertEquals(0, ActionLog.findById(ActionLog.class, logs.get(0).getId()).getCount());

        // Paused while exercising (the count has begun) or resting; continue picks it up again.
        TestHost.await(() -> ((TextView) activity.findViewById(R.id.tv_trainer_count)).getText().toString().startsWith("1/")
                || activity.getString(R.string.str_rest).equals(title.getText().toString()));
        pause.performClick();
        assertEquals(activity.getString(R.string.str_pause), title.getText().toString());
        assertEquals(activity.getString(R.string.trainer_continue), pause.getText().toString());
        pause.performClick();
        assertEquals(activity.getString(R.string.str_pause), pause.getText().toString());

        // Leaving while the timer runs: its ticks no longer reach the closed screen.
        TestHost.await(() -> logs.get(1).getAction().getName().equals(action.getText().toString()));
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2500;
        TestHost.await(() -> System.currentTimeMillis() > end);
    }
}
