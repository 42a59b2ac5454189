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
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.download.DownloadManager;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.training.TrainingFixture;
import cc.dorrario.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class TrainableListActivityTest {

    /** J17: today's plan listed, its media downloaded on Start (today only), then the trainer opens. */
    @Test
    public void downloadsTodaysMediaAndOpensTrainer() throws Exception {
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
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent trainer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainerActivity.class.getName(), trainer.getComponent().getClassName());
        assertEquals(today, trainer.getIntExtra("extra_day", -1));
        assertTrue(DownloadManager.getDownloadFile(plan.getActionLog().get(0).getAction().getBgmUrl()).isFile());
        assertEquals(activity.getString(R.string.str_start_train), start.getText().toString());

        // Back from the trainer: plans are synced and the list closes with RESULT_OK.
        controller.pause().resume();
        TestHost.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Start without a network asks for one and downloads nothing; the extra plan lists its own actions. */
    @Test
    public void startWithoutNetworkAndExtraPlanList() throws Exception {
        TrainingFixture.trainingDay("13900030002");
        int today = DateUtils.currentDay();
        TrainableListActivity activity = Robolectric.buildActivity(TrainableListActivity.class,
                TrainingFixture.listIntent(today, 5)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_train_list);
        assertEquals(TrainingFixture.today().getExtraPlan().getActionLog().size(), list.getAdapter().getItemCount());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_train_start).performClick();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
