/*
 * Exercises TrainableListActivity, the list opened before a session. It shows the day's actions,
 * the extra plan's or the exam round's, from TrainingFixture and the local PlanRepository. Its
 * Start button may ask in a dialog what to download, then fetches media through DownloadManager
 * and starts TrainerActivity. Dialog buttons are pressed through ShadowDialog. Started intents are
 * peeked while waiting, so the read that follows still finds them. The cases cover a full
 * download, a checksum failure with retry, an exam round with a view-only day, and starting
 * without a network.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestHost;
import cc.dorrario.db.entity.Action;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.download.DownloadManager;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.net.module.common.ExamInfo;
import cc.dorrario.training.TrainingFixture;
import cc.dorrario.training.presenter.impl.SessionFactory;
import cc.dorrario.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class TrainableListActivityTest {

    /** Today's plan listed, its media downloaded on Start (today only), then the trainer opens; a second Start opens it at once. */
    @Test
    public void downloadsTodaysMediaAndOpensTrainer() throws Exception {
        // Sets up a signed-in training day; findDayPlan then reads today's plan from the local
        // repository for the expected title and row count.
        TrainingFixture.trainingDay("13900030001");
        int today = DateUtils.currentDay();
        DayPlan plan = PlanRepository.getInstance().findDayPlan(today);
        ActivityController<TrainableListActivity> controller = Robolectric.buildActivity(TrainableListActivity.class,
                TrainingFixture.listIntent(today, 4)).setup();
        TrainableListActivity activity = controller.get();
        assertEquals(plan.getName(), ((TextView) activity.findViewById(R.id.tv_note_title)).getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_train_list);
        assertEquals(plan.getActionLog().size(), list.getAdapter().getItemCount());

        Button start = (Button) activity.findViewById(R.id.btn_train_start);
        start.performClick();
        // The dialog may appear after the click returns, so the test waits until it is showing.
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button, which downloads today's media only, as the test
        // describes.
        dialog.findViewById(android.R.id.button1).performClick();
        // peek leaves the intent queued, so the get on the next line can still read it.
        TestHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent trainer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainerActivity.class.getName(), trainer.getComponent().getClassName());
        assertEquals(today, trainer.getIntExtra("extra_day", -1));
        // The first action's music file now exists where DownloadManager keeps downloads.
        assertTrue(DownloadManager.getDownloadFile(plan.getActionLog().get(0).getAction().getBgmUrl()).isFile());
        // a media address with a query is kept under the name of its path
        assertEquals("bgm.mp3", DownloadManager.getDownloadFile("http://media.example/a/bgm.mp3?v=2#t").getName());
        // After the download the button reads start again.
        assertEquals(activity.getString(R.string.str_start_train), start.getText().toString());

        // A second start with today's media on disk opens the trainer without asking.
        ShadowDialog.reset();
        start.performClick();
        TestHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(TrainerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        // Back from the trainer: plans are synced and the list closes with RESULT_OK.
        controller.pause().resume();
        // Pausing and resuming the same controller plays the return from the trainer; the list
        // then finishes on its own and sets RESULT_OK.
        TestHost.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Start can download every action's media; a file whose MD5 does not match fails it, and Start offers a retry. */
    @Test
    public void failedDownloadOffersRetry() throws Exception {
        TrainingFixture.trainingDay("13900030003");
        Action first = TrainingFixture.today().getActionLog().get(0).getAction();
        // A checksum that the downloaded file will not match makes this action's download fail;
        // save stores it so the list reads it from the database.
        first.setNameMd5("00000000000000000000000000000000");
        first.save();
        TrainableListActivity activity = Robolectric.buildActivity(TrainableListActivity.class,
                TrainingFixture.listIntent(DateUtils.currentDay(), 4)).setup().get();
        Button start = (Button) activity.findViewById(R.id.btn_train_start);
        start.performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // button2, the dialog's other button, downloads every action's media, so one action's
        // failure shows among the others.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        // Once a download fails, the button offers to download again and no trainer is started.
        TestHost.await(() -> activity.getString(R.string.str_download_again).equals(start.getText().toString()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Every action file exists except those sharing the failed action's name URL, which is
        // left absent on disk.
        for (Action action : Action.listAll(Action.class)) {
            boolean good = !action.getNameUrl().equals(first.getNameUrl());
            assertEquals(good, DownloadManager.getDownloadFile(action.getNameUrl()).isFile());
        }

        ShadowDialog.reset();
        // With the dialog reset, pressing Start again brings a new dialog, which is the retry.
        start.performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The exam day lists the server's current round and hands it to the trainer; a day only to view cannot start. */
    @Test
    public void examRoundListAndViewOnlyDay() throws Exception {
        TrainingFixture.examDay("13900030004");
        int today = DateUtils.currentDay();
        // The current round as the server holds it, to compare against both the list and the
        // trainer's intent.
        ExamInfo round = TrainingFixture.exam();
        TrainableListActivity activity = Robolectric.buildActivity(TrainableListActivity.class,
                TrainingFixture.listIntent(today, 6)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_train_list);
        // The exam rows come from the server, so the list is awaited until it has one row per
        // exercise of the round.
        TestHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == round.getExam().size());
        activity.findViewById(R.id.btn_train_start).performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The round travels as a Parcelable extra; a matching first action name shows it is the
        // server's round.
        ExamInfo passed = shadowOf(activity).getNextStartedActivity().getParcelableExtra("extra_exam");
        assertEquals(round.getExam().get(0).getAction().getName(), passed.getExam().get(0).getAction().getName());
        // Starting the exam also leaves SessionFactory's global type set to EXAM.
        assertEquals(SessionFactory.PracticeModeType.EXAM, SessionFactory.getType());

        // extra_can_train false marks a day that can be viewed but not trained, so Start is
        // disabled.
        Intent view = TrainingFixture.listIntent(today, 8).putExtra("extra_can_train", false);
        TrainableListActivity viewOnly = Robolectric.buildActivity(TrainableListActivity.class, view).setup().get();
        assertFalse(viewOnly.findViewById(R.id.btn_train_start).isEnabled());
    }

    /** Start without a network asks for one and downloads nothing; the extra plan lists its own actions. */
    @Test
    public void startWithoutNetworkAndExtraPlanList() throws Exception {
        TrainingFixture.trainingDay("13900030002");
        int today = DateUtils.currentDay();
        TrainableListActivity activity = Robolectric.buildActivity(TrainableListActivity.class,
                TrainingFixture.listIntent(today, 5)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_train_list);
        // This list shows the extra plan's actions rather than the day's own.
        assertEquals(TrainingFixture.today().getExtraPlan().getActionLog().size(), list.getAdapter().getItemCount());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so Start stops at the toast.
        shadowOf(network).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_train_start).performClick();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        // No dialog and no started screen, so nothing was downloaded.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
