/*
 * Tests the reminder settings screen. The first test waits for the screen to store a Push row,
 * then picks a new time. It follows that time through the local row, the server's user record, the
 * daily alarm, the notification the alarm raises and the launcher event that notification leads
 * to. Switching off then clears the alarm and the server flag. The second test stores a reminder
 * first and checks it is shown as stored, switched off, with no second row added. serverPush reads
 * the push settings back from the server.
 */
package cc.dorrario.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.db.entity.Push;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.request.PutPush;
import cc.dorrario.ui.activity.SplashActivity;

import com.rey.material.app.Dialog;
import com.rey.material.app.TimePickerDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PushSettingActivityTest {

    /**
     * The reminder from the account, a new time picked, stored and sent; the daily alarm fires, its
     * notification opens the launcher with its event; switched off, the alarm is gone.
     */
    @Test
    public void pickTimeThenAlarmNotificationAndOff() throws Exception {
        TestAccounts.signIn("13900060011");
        Application app = RuntimeEnvironment.getApplication();
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        TextView time = (TextView) activity.findViewById(R.id.push_time);
        // Waiting for the local Push row gives the screen time to load the reminder before the
        // switch and time are read.
        TestHost.await(() -> Push.first(Push.class) != null);
        com.rey.material.widget.Switch toggle = (com.rey.material.widget.Switch) activity.findViewById(R.id.toggle_button);
        assertTrue(toggle.isChecked());
        assertEquals("20:00", time.getText().toString());

        activity.findViewById(R.id.push_time_layout).performClick();
        // The time picker may appear after the click returns, so the test waits until the latest
        // dialog is one.
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // hour and minute are chained on the picker, and the positive action then applies 7:05.
        picker.hour(7).minute(5);
        picker.findViewById(Dialog.ACTION_POSITIVE).performClick();
        // The label pads both fields to two digits, so 7 and 5 show as 07:05.
        assertEquals("07:05", time.getText().toString());
        assertEquals(7, Push.first(Push.class).getHour());
        assertEquals(5, Push.first(Push.class).getMinute());
        // The local row is checked at once, while the server copy is polled until its hour becomes
        // 7.
        TestHost.await(() -> serverPush().hour == 7);
        assertEquals(5, serverPush().minute);
        assertTrue(serverPush().on);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Calendar.getInstance uses the default time zone, so the trigger converts back to hour 7
        // and minute 5 in that zone.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, so the alarm repeats once a day.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent and idling the main looper runs its receiver, which is
        // expected to post the notification.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.push_title), shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's intent must resolve to SplashActivity. Creating SplashActivity with
        // it must log the localPush event; the events are cleared just before so an earlier one
        // cannot satisfy the check.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        MobclickAgent.clear();
        Robolectric.buildActivity(SplashActivity.class, open).create();
        assertTrue(MobclickAgent.getEvents().contains("localPush"));

        // Switching off hides the time row, stores status false and leaves no scheduled alarm. The
        // server's flag is polled until it turns off.
        toggle.setChecked(false);
        assertFalse(toggle.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.push_time_layout).getVisibility());
        assertFalse(Push.first(Push.class).getStatus());
        assertEquals(0, alarms.getScheduledAlarms().size());
        TestHost.await(() -> !serverPush().on);
    }

    /** A reminder stored on the phone is shown as it is, without asking the server. */
    @Test
    public void storedReminderShown() {
        TestAccounts.signIn("13900060012");
        Push push = new Push();
        push.setHour(6);
        push.setMinute(30);
        push.save();
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        assertFalse(((com.rey.material.widget.Switch) activity.findViewById(R.id.toggle_button)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.push_time_layout).getVisibility());
        assertEquals("06:30", ((TextView) activity.findViewById(R.id.push_time)).getText().toString());
        // A count of 1 shows the screen kept the stored row instead of adding another.
        assertEquals(1, Push.count(Push.class));
    }

    /**
     * Fetches the current user from the API with a blocking call and returns its push settings.
     * Every call makes a new request.
     */
    private static PutPush serverPush() {
        return ApiClient.getApiService().getUser().toBlocking().first().body().getPush();
    }
}
