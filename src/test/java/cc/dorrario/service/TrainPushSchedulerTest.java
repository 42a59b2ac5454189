package cc.dorrario.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import cc.dorrario.AppTestRunner;
import cc.dorrario.db.entity.Push;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(AppTestRunner.class)
public class TrainPushSchedulerTest {

    /** A time already past today goes to tomorrow, a later one stays today; no reminder or one switched off cancels. */
    @Test
    public void nextTriggerAndCancel() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        TrainPushScheduler.scheduleTrainPush(app);
        assertNull(alarms.getNextScheduledAlarm());

        Calendar now = Calendar.getInstance();
        Push push = new Push();
        push.setStatus(true);
        for (int offset : new int[]{-1, 1}) {
            Calendar at = (Calendar) now.clone();
            at.add(Calendar.HOUR_OF_DAY, offset);
            push.setHour(at.get(Calendar.HOUR_OF_DAY));
            push.setMinute(at.get(Calendar.MINUTE));
            push.save();
            TrainPushScheduler.scheduleTrainPush(app);
            long trigger = alarms.getNextScheduledAlarm().getTriggerAtMs();
            long expected = at.getTimeInMillis() - at.get(Calendar.SECOND) * 1000L - at.get(Calendar.MILLISECOND)
                    + (offset < 0 ? 24 * 60 * 60 * 1000L : 0);
            assertEquals(expected, trigger, 1000);
        }

        push.setStatus(false);
        push.save();
        TrainPushScheduler.scheduleTrainPush(app);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
