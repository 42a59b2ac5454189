package cc.dorrario.training;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.StoragePaths;
import cc.dorrario.db.entity.ActionLog;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.media.service.AudioService;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.common.Exam;
import cc.dorrario.net.module.common.ExamInfo;
import cc.dorrario.training.presenter.impl.SessionFactory;
import cc.dorrario.ui.activity.TrainableListActivity;
import cc.dorrario.ui.activity.TrainerActivity;
import cc.dorrario.utils.DateUtils;


import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Accounts with a day plan stored as the home screen stores it, the trainable list's intent, and what
 * the JVM lacks for a session: bound services (Robolectric binds none by itself) and media durations.
 */
public class TrainingFixture {

    /** Signed in, guide done with the fitness test skipped: today is a training day; plans and actions synced. */
    public static void trainingDay(String phone) {
        TestAccounts.signInWithPlan(phone, true);
        synced();
    }

    /** Signed in, guide done: today is the fitness test day; plans and actions synced. */
    public static void examDay(String phone) {
        TestAccounts.signInWithPlan(phone, false);
        synced();
    }

    private static void synced() {
        PlanRepository.getInstance().syncActions().toBlocking().first();
        PlanRepository.getInstance().syncPlans().toBlocking().first();
        services();
    }

    /** The intent a day card's deep link builds for the trainable list. */
    public static Intent listIntent(int date, int planType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainableListActivity.class);
        intent.putExtra("extra_date", date);
        intent.putExtra("extra_can_train", true);
        intent.putExtra("extra_plan_type", planType);
        return intent;
    }

    /** The intent the trainable list opens the trainer with, for a session of the given mode. */
    public static Intent trainerIntent(SessionFactory.PracticeModeType type, ExamInfo exam) {
        SessionFactory.setType(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainerActivity.class);
        intent.putExtra("extra_day", DateUtils.currentDay());
        if (exam != null) {
            intent.putExtra("extra_exam", exam);
        }
        return intent;
    }

    /** Makes today's stored logs short: 2 repetitions of 100 ms, no rest except after the first log. */
    public static void shorten(List<ActionLog> logs) {
        for (int i = 0; i < logs.size(); i++) {
            ActionLog log = logs.get(i);
            log.setTargetCount(2);
            log.setLength(100);
            log.setTargetBreakTime(i == 0 ? 1 : 0);
            log.save();
        }
    }

    /** Today's current exam round as the server hands it out, shortened like the logs. */
    public static ExamInfo exam() {
        ExamInfo info = ApiClient.getApiService().getExam(today().getIdentify()).toBlocking().first().body();
        for (Exam exam : info.getExam()) {
            exam.setTargetCount(2);
            exam.setLength(100);
        }
        return info;
    }

    /**
     * Wall-clock time passes while the looper runs, as while a user reads a round's instructions (the 50 ms
     * cues here would otherwise end in the second they were queued in, which replays the step's cues).
     */
    public static void passTime(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        TestHost.await(() -> System.currentTimeMillis() > end);
    }

    public static DayPlan today() {
        return PlanRepository.getInstance().findDayPlan(DateUtils.currentDay());
    }

    /** Services bound as a device binds them, free space for the media, and every media source 50 ms long. */
    public static void services() {
        ShadowStatFs.registerStats(StoragePaths.getMediaDir(), 1000, 1000, 1000);
        Application app = RuntimeEnvironment.getApplication();
        // A device reports a disconnect only when the service dies, not on the app's own unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        bind(new Intent(app, AudioService.class).setPackage(app.getPackageName()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ReflectionHelpers.setField(shadow, "handler",
                new PromptHandler(ReflectionHelpers.getField(shadow, "handler"))));
    }

    /**
     * A device's player prepares a local file before the app's next call reaches it; a JVM player only once
     * the looper runs. Events due now (prepared, seek done) are handed over at once, later ones (completion)
     * keep their time.
     */
    static class PromptHandler extends Handler {
        private final Handler player;

        PromptHandler(Handler player) {
            super(Looper.getMainLooper());
            this.player = player;
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            if (uptimeMillis > SystemClock.uptimeMillis()) {
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
            player.dispatchMessage(msg);
            return true;
        }

        @Override
        public void handleMessage(Message msg) {
            player.dispatchMessage(msg);
        }
    }

    /**
     * A device's player forgets looping on reset; Robolectric's keeps it, so a pooled player that looped a
     * track would loop the next one forever. Named in robolectric.properties.
     */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void _reset() {
            super._reset();
            setLooping(false);
        }

        @Resetter
        public static void resetStaticState() {
            ShadowMediaPlayer.resetStaticState();
        }
    }

    /** The intent as the app binds it. */
    @SuppressWarnings("unchecked")
    private static void bind(Intent intent) {
        Class<? extends Service> type;
        try {
            type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), service.onBind(intent));
    }
}
