/*
 * Keeps a daily repeating wake-up alarm for TrainPushReceiver at the hour and minute stored in the
 * first Push record. It removes the alarm when there is no record or its status is off. Both
 * methods build the PendingIntent with request code 0 for the same receiver, so cancelling matches
 * it and a later schedule replaces the earlier alarm.
 */
package cc.dorrario.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cc.dorrario.db.entity.Push;
import cc.dorrario.receiver.TrainPushReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrainPushScheduler {

    public static void scheduleTrainPush(Context context) {
        // Only the first stored record is used; no record is treated the same as a disabled one.
        Push push = Push.first(Push.class);
        if (push == null || !push.getStatus()) {
            cancelTrainPush(context);
            return;
        }

        // now is read once, so the comparison and the delay use the same instant.
        long now = System.currentTimeMillis();
        long delay;
        // If today's time has passed, the reminder goes to tomorrow. For example, at 09:00 with a
        // push time of 08:30, delay is about 23.5 hours.
        if (now > getTriggerTime(0, push)) {
            delay = getTriggerTime(1, push) - now;
        } else {
            // When now equals today's trigger exactly, the strict comparison keeps it on today.
            delay = getTriggerTime(0, push) - now;
        }
        // FLAG_CANCEL_CURRENT replaces any previous PendingIntent for request code 0, so old
        // extras and old holders of it no longer apply.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0 , new Intent(context, TrainPushReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // now + delay is the target time itself, and it repeats every
        // 86,400,000 ms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now + delay, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void cancelTrainPush(Context context) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0 , new Intent(context, TrainPushReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Returns the time in milliseconds for today (offset 0) or tomorrow (offset 1) at the stored
     * hour and minute, with seconds set to 0. Milliseconds keep their current value.
     */
    private static long getTriggerTime(int dayOffset, Push push) {
        int hour = push.getHour();
        int minute = push.getMinute();
        GregorianCalendar calendar = new GregorianCalendar();
        // The default calendar is lenient, so day 31 plus 1 rolls over to the 1st of the next
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }
}
