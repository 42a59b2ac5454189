/*
 * Sets and clears a one-shot wake-up alarm that fires CallPushReceiver at noon some days after
 * today, with the day count chosen by the step index. Both methods build the broadcast
 * PendingIntent with request code 100 for the same receiver, so a cancel matches what a schedule
 * set. The receiver cancels and then schedules again with the next index.
 */
package cc.dorrario.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cc.dorrario.receiver.CallPushReceiver;
import cc.dorrario.utils.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CallPushScheduler {

    public static void scheduleCallPush(Context context, int index) {

        // Days after today's noon for steps 0, 1, 2 and 3.
        int[] interval = {3,4,7,14};

        // Out-of-range steps restart the series at step 0.
        if (index > 3 || index < 0) {
            index = 0;
        }

        long noon = getTodayNoonMillis();

        Intent intent = new Intent(context, CallPushReceiver.class);
        intent.putExtra("local_push_event", index);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Logger.logDebug("clock", index + "");

        // Example: index 1 gives 4 × 86,400,000 = 345,600,000 ms after today's noon. The product
        // is int arithmetic; the largest, 14 days, is 1,209,600,000, below the int limit.
        alarmManager.set(AlarmManager.RTC_WAKEUP, noon + interval[index] * 24 * 60 * 60 * 1000, pendingIntent);
    }

    public static void cancelCallPush(Context context) {

        Logger.logDebug("clock", "cancel");
        // Intent matching ignores extras, so this intent without the step index still matches the
        // one set with it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 100, new Intent(context, CallPushReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Uses the default time zone and today's date with the time set to exactly 12:00:00.000, even
     * if noon has already passed.
     */
    private static long getTodayNoonMillis() {

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
