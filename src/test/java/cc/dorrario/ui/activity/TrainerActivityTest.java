/*
 * Runs TrainerActivity through whole sessions of each kind (training, exam and extra) on fixture
 * days whose action logs are shortened first. It checks what the screen shows, what it stores and
 * what it posts. Progress is read from the title, action and exam views. A rating is given by
 * clicking a FeedbackDialog emoji child and confirming. Outcomes are checked in the local
 * ActionLog rows and in the plans PlanRepository reloads. Other cases cover the skip, back and
 * pause controls, leaving and reopening mid-session, and how RoundedProgressBar keeps its layout
 * values.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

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
import cc.dorrario.ui.widget.RoundedProgressBar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class TrainerActivityTest {

    /** The session steps through warm-up (with its rest), training and stretch, is rated and checked in. */
    @Test
    public void stepsThroughTheDayThenRatesAndChecksIn() throws Exception {
        TrainingFixture.trainingDay("13900030101");
        DayPlan plan = TrainingFixture.today();
        List<ActionLog> logs = plan.getActionLog();
        // shorten works on the same list the asserts read later, so names and ids stay those of
        // the session.
        TrainingFixture.shorten(logs);
        TrainerActivity activity = Robolectric.buildActivity(TrainerActivity.class,
                TrainingFixture.trainerIntent(SessionFactory.PracticeModeType.TRAINING, null)).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.tv_trainer_title);
        TextView action = (TextView) activity.findViewById(R.id.tv_trainer_action);
        assertEquals(plan.getName(), title.getText().toString());
        assertEquals(logs.get(0).getAction().getName(), action.getText().toString());
        // No media downloaded: the exercise video is streamed; while resting the next exercise's picture shows.
        VideoView video = (VideoView) activity.findViewById(R.id.vv_trainer_video);
        assertEquals(logs.get(0).getAction().getVideoUrl(), shadowOf(video).getVideoURIString());

        // The first rest follows the first warm-up action, with the rest title in place of the
        // plan name.
        TestHost.await(() -> activity.getString(R.string.str_rest).equals(title.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_trainer_preview).getVisibility());
        String last = logs.get(logs.size() - 1).getAction().getName();
        // The first training action appearing shows the session has left the warm-up; the last
        // action log's name then marks the end of the stretch.
        TestHost.await(() -> plan.getTrain().get(0).getAction().getName().equals(action.getText().toString()));
        TestHost.await(() -> last.equals(action.getText().toString()));
        // The rating dialog comes after the last action ends.
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        assertEquals(activity.getString(R.string.str_already_completed), title.getText().toString());
        RoundedProgressBar progress = (RoundedProgressBar) activity.findViewById(R.id.pb_trainer_progress);
        // Only shows that the bar moved; the exact progress is not checked.
        assertTrue(progress.getProgress() > 0);
        // Each log is read again from the database, so the stored count (2 for every action here)
        // is checked, not the in-memory object.
        for (ActionLog log : logs) {
            assertEquals(2, ActionLog.findById(ActionLog.class, log.getId()).getCount());
        }

        Dialog feedback = ShadowDialog.getLatestDialog();
        ((ViewGroup) feedback.findViewById(R.id.ct_feedback_emoji)).getChildAt(3).performClick();
        // Confirming after picking emoji child 3 ends the session, and the activity finishes with
        // RESULT_OK.
        feedback.findViewById(R.id.btn_feedback_confirm).performClick();
        TestHost.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Plans are reloaded from the repository to see the check-in: today's train is now
        // finished.
        PlanData.Plan today = PlanRepository.getInstance().loadPlans().toBlocking().first().plans.get(0);
        assertTrue(today.train.isFinish());
    }

    /** An exam round is counted, rated and posted; the server answers with the next round's instructions. */
    @Test
    public void examRoundIsRatedAndPosted() throws Exception {
        TrainingFixture.examDay("13900030201");
        // Only the warm-up is shortened; the exam round is ended through the exam view once its
        // instructions are read.
        TrainingFixture.shorten(TrainingFixture.today().getWarmUp());
        ExamInfo exam = TrainingFixture.exam();
        TrainerActivity activity = Robolectric.buildActivity(TrainerActivity.class,
                TrainingFixture.trainerIntent(SessionFactory.PracticeModeType.EXAM, exam)).setup().get();
        View examView = activity.findViewById(R.id.ll_trainer_exam);
        TextView examTitle = (TextView) activity.findViewById(R.id.tv_trainer_exam_title);

        // Before the round its instructions are shown and hold the cues until they are read.
        String[] titles = activity.getResources().getStringArray(R.array.exam_title);
        TestHost.await(() -> examView.getVisibility() == View.VISIBLE);
        assertEquals("第一轮测试", examTitle.getText().toString());
        assertEquals("准备好，第一轮测试马上开始。", ((TextView) activity.findViewById(R.id.tv_trainer_exam_desc)).getText().toString());
        // Skip stays disabled while the instructions hold the cues.
        assertFalse(activity.findViewById(R.id.btn_trainer_skip).isEnabled());
        TrainingFixture.passTime(1000); // the user reads the instructions
        // The click on the instructions view dismisses them, and the rating dialog follows the
        // round.
        examView.performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((ViewGroup) feedback.findViewById(R.id.ct_feedback_emoji)).getChildAt(6).performClick();
        // Emoji child 6 is picked, and the rating is posted with the round.
        feedback.findViewById(R.id.btn_feedback_confirm).performClick();

        // The next round's instructions appearing is the server's answer to the posted round.
        TestHost.await(() -> examView.getVisibility() == View.VISIBLE && titles[1].equals(examTitle.getText().toString()));
        ExamInfo next = TrainingFixture.exam();
        // A fresh exam fetch reports index 1, so the posted round moved the server on.
        assertEquals(1, next.getIndex());
    }

    /** After the last round the session stretches, finishes without a rating and checks in; the test is done. */
    @Test
    public void lastExamRoundEndsTheTest() throws Exception {
        TrainingFixture.examDay("13900030202");
        // Two rounds are created on the server first, each with its first exercise counted 5, so
        // the round run here is the last.
        for (int round = 0; round < 2; round++) {
            ExamInfo info = TrainingFixture.exam();
            info.getExam().get(0).setCount(5);
            ApiClient.getApiService().createExam(info).toBlocking().first();
        }
        DayPlan plan = TrainingFixture.today();
        TrainingFixture.shorten(plan.getActionLog());
        TrainerActivity activity = Robolectric.buildActivity(TrainerActivity.class,
                TrainingFixture.trainerIntent(SessionFactory.PracticeModeType.EXAM, TrainingFixture.exam())).setup().get();
        View examView = activity.findViewById(R.id.ll_trainer_exam);
        TestHost.await(() -> examView.getVisibility() == View.VISIBLE);
        TrainingFixture.passTime(1000); // the user reads the instructions
        examView.performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Confirmed without picking an emoji.
        feedback.findViewById(R.id.btn_feedback_confirm).performClick();
        // The rest after the round can be skipped into the stretch the server's answer added.
        View skip = activity.findViewById(R.id.btn_trainer_skip);
        // The wait lets skip become enabled before it is pressed.
        TestHost.await(skip::isEnabled);
        skip.performClick();
        // The last stretch action's name marks the end of the session.
        String last = plan.getStretch().get(plan.getStretch().size() - 1).getAction().getName();
        TextView action = (TextView) activity.findViewById(R.id.tv_trainer_action);
        TestHost.await(() -> last.equals(action.getText().toString()));
        TestHost.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Reloading the plans shows the day checked in after the last round.
        PlanData.Plan today = PlanRepository.getInstance().loadPlans().toBlocking().first().plans.get(0);
        assertTrue(today.train.isFinish());
    }

    /** The extra plan is practised and checked in without a rating. */
    @Test
    public void extraPracticeRunsTheExtraPlan() throws Exception {
        TrainingFixture.trainingDay("13900030301");
        // Today's extra plan, whose logs alone make up this session.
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
        // No FeedbackDialog appears at any point, since extra practice ends without a rating.
        assertFalse(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        for (ActionLog log : logs) {
            assertEquals(2, ActionLog.findById(ActionLog.class, log.getId()).getCount());
        }
        // Today's train also reads finished after extra practice.
        assertTrue(PlanRepository.getInstance().loadPlans().toBlocking().first().plans.get(0).train.isFinish());
    }

    /** The back key ends the session early; it is still rated and checked in, and the list is told. */
    @Test
    public void backKeyEndsTheSessionWithARating() throws Exception {
        TrainingFixture.trainingDay("13900030501");
        TrainingFixture.shorten(TrainingFixture.today().getActionLog());
        TrainerActivity activity = Robolectric.buildActivity(TrainerActivity.class,
                TrainingFixture.trainerIntent(SessionFactory.PracticeModeType.TRAINING, null)).setup().get();
        // Both a down and an up event are dispatched, as a real key press sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        // The rating dialog keeps the activity open until it is confirmed.
        assertFalse(activity.isFinishing());
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((ViewGroup) feedback.findViewById(R.id.ct_feedback_emoji)).getChildAt(1).performClick();
        feedback.findViewById(R.id.btn_feedback_confirm).performClick();
        TestHost.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Emoji child 1 is stored as feedback 1 on today's train.
        assertEquals(1, PlanRepository.getInstance().loadPlans().toBlocking().first().plans.get(0).train.getFeedback());
    }

    /** Skip and back move between actions (back restarts the count), pause and continue, leaving mid-session and coming back. */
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
        // Back is disabled at the first action, which has nothing before it.
        assertFalse(back.isEnabled());

        activity.findViewById(R.id.btn_trainer_skip).performClick();
        // Skip moves straight to the second action and enables back.
        assertEquals(logs.get(1).getAction().getName(), action.getText().toString());
        assertTrue(back.isEnabled());
        back.performClick();
        assertEquals(logs.get(0).getAction().getName(), action.getText().toString());
        // Going back resets the first action's stored count to 0.
        assertEquals(0, ActionLog.findById(ActionLog.class, logs.get(0).getId()).getCount());

        // Paused during the spoken cues, then while exercising (the count has begun) or resting; continue goes on.
        pause.performClick();
        // The first press comes during the spoken cues, and the title turns to pause.
        assertEquals(activity.getString(R.string.str_pause), title.getText().toString());
        // The second press continues. The wait accepts either the count having begun at 1 or the
        // rest, whichever the shortened action reaches first.
        pause.performClick();
        TestHost.await(() -> ((TextView) activity.findViewById(R.id.tv_trainer_count)).getText().toString().startsWith("1/")
                || activity.getString(R.string.str_rest).equals(title.getText().toString()));
        pause.performClick();
        assertEquals(activity.getString(R.string.str_pause), title.getText().toString());
        // While paused, the button offers to continue; pressing it restores the pause label.
        assertEquals(activity.getString(R.string.trainer_continue), pause.getText().toString());
        pause.performClick();
        assertEquals(activity.getString(R.string.str_pause), pause.getText().toString());

        // Leaving while the timer runs: its ticks no longer reach the closed screen.
        TestHost.await(() -> logs.get(1).getAction().getName().equals(action.getText().toString()));
        // pause, stop and destroy run in lifecycle order before 2500 ms are passed.
        controller.pause().stop().destroy();
        TrainingFixture.passTime(2500);

        // Opened again, the session goes on at the first unfinished action.
        TrainerActivity again = Robolectric.buildActivity(TrainerActivity.class,
                TrainingFixture.trainerIntent(SessionFactory.PracticeModeType.TRAINING, null)).setup().get();
        // The second action was current when the screen was left, so the session resumes there.
        assertEquals(logs.get(1).getAction().getName(),
                ((TextView) again.findViewById(R.id.tv_trainer_action)).getText().toString());
    }

    /** The progress bar as a layout gives it: max and progress above 100 are kept, and an exact height holds its padding. */
    @Test
    public void progressBarKeepsItsLayoutValues() {
        // Built from an attribute set as inflation would build it, with android:max 300 and
        // android:progress 150.
        RoundedProgressBar bar = new RoundedProgressBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.max, "300").addAttribute(android.R.attr.progress, "150").build());
        // Both values exceed the default max of 100, so progress 150 is kept only if max is read
        // before progress.
        assertEquals(300, bar.getMax());
        assertEquals(150, bar.getProgress());
        bar.setPadding(0, 4, 0, 4);
        // An EXACTLY height of 12 is measured as 12 despite 4 px of padding above and below.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(12, View.MeasureSpec.EXACTLY));
        assertEquals(12, bar.getMeasuredHeight());
    }
}
