package cc.dorrario.training;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cc.dorrario.TestAccounts;
import cc.dorrario.db.entity.ActionLog;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.media.service.AudioService;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiService;
import cc.dorrario.net.module.request.PostBasic;
import cc.dorrario.net.module.request.PostProfile;
import cc.dorrario.db.entity.Profile;
import cc.dorrario.ui.activity.TrainableListActivity;
import cc.dorrario.utils.DateUtils;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Accounts with a day plan stored as the home screen stores it, the trainable list's intent, and what
 * the JVM lacks for a session: bound services (Robolectric binds none by itself) and media durations.
 */
public class TrainingFixture {

    /** Signed in, guide done with the fitness test skipped: today is a training day; plans and actions synced. */
    public static void trainingDay(String phone) {
        TestAccounts.signIn(phone);
        guide(true);
    }

    /** Signed in, guide done: today is the fitness test day; plans and actions synced. */
    public static void examDay(String phone) {
        TestAccounts.signIn(phone);
        guide(false);
    }

    private static void guide(boolean skipExam) {
        ApiService api = ApiClient.getApiService();
        PostBasic basic = new PostBasic();
        basic.setGender(1);
        api.postBasic(basic).toBlocking().first();
        PostProfile profile = new PostProfile(new Profile(), true);
        profile.setHeight(170);
        profile.setWeight(65);
        profile.setSkipExam(skipExam);
        api.postProfile(profile).toBlocking().first();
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

    public static DayPlan today() {
        return PlanRepository.getInstance().findDayPlan(DateUtils.currentDay());
    }

    /** Services bound as a device binds them, and every media source 200 ms long. */
    public static void services() {
        bind(FileDownloadService.SeparateProcessService.class);
        bind(AudioService.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    private static void bind(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }
}
