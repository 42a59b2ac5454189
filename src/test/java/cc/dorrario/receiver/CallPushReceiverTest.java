/*
 * Tests the re-engagement reminders. CallPushScheduler sets one RTC_WAKEUP alarm at noon a number
 * of days ahead. Firing it posts a notification with tag call_push and id 2222, whose tap opens
 * the app with an event extra, and sets the next alarm in the chain. The helper fire fires one
 * alarm and checks it. The tests walk the whole chain from MainActivity and check the scheduler's
 * index, replace and cancel rules.
 */
package cc.dorrario.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.service.CallPushScheduler;
import cc.dorrario.ui.activity.MainActivity;
import cc.dorrario.ui.activity.MainActivityTest;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(AppTestRunner.class)
public class CallPushReceiverTest {

    /**
     * Long, so that days[i] * DAY below is computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Noon of the current day in the default time zone; every expected trigger is this instant
     * plus whole days, even when the test runs after noon.
     */
    private static long todayNoon() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        return noon.getTimeInMillis();
    }

    /** Fires the one pending alarm and returns what its notification's tap opens. */
    private Intent fire(long expectedTrigger, String expectedText) throws Exception {
        // Exactly one alarm may be pending, so each new schedule must replace the previous alarm
        // rather than add to it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(expectedTrigger, alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        // Lets the receiver's work queued on the main looper run before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getNotification("call_push", 2222);
        assertEquals(app.getString(R.string.push_title), shadowOf(notification).getContentTitle().toString());
        assertEquals(expectedText, shadowOf(notification).getContentText().toString());
        // Sending the content intent stands for the user's tap; idling again lets the started
        // activity be recorded.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opening the main screen starts the re-engagement chain: 3, 4, 7 and 14 days after noon, one notification each, each opening the app with its event. */
    @Test
    public void chainOfFourRemindersThenStops() throws Exception {
        TestAccounts.signInWithPlan("13900080042");
        MainActivityTest.start(new Intent(app, MainActivity.class));
        String[] texts = app.getResources().getStringArray(R.array.call_content_array);
        String[] events = app.getResources().getStringArray(R.array.call_content_event_array);
        // The alarm at index i is due at today's noon plus days[i] days and carries texts[i] and
        // events[i].
        int[] days = {3, 4, 7, 14};
        for (int i = 0; i < 4; i++) {
            Intent opened = fire(todayNoon() + days[i] * DAY, texts[i]);
            assertEquals(Intent.ACTION_MAIN, opened.getAction());
            assertEquals(app.getPackageName(), opened.getPackage());
            assertEquals(events[i], opened.getStringExtra("zhao_hui_event"));
        }
        // After the fourth notification no alarm remains, so the chain ends there.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** An index outside 0..3 starts the chain over; a new schedule replaces the pending one; cancel clears it. */
    @Test
    public void outOfRangeIndexRestartsAndCancelClears() throws Exception {
        // Index 2 would be due in 7 days. Scheduling index 9 replaces it, and being out of range
        // restarts the chain at index 0, due in 3 days with the first text.
        CallPushScheduler.scheduleCallPush(app, 2);
        CallPushScheduler.scheduleCallPush(app, 9);
        String[] texts = app.getResources().getStringArray(R.array.call_content_array);
        fire(todayNoon() + 3 * DAY, texts[0]);
        // Firing index 0 schedules index 1, due four days after today's noon.
        assertEquals(todayNoon() + 4 * DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        CallPushScheduler.cancelCallPush(app);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
