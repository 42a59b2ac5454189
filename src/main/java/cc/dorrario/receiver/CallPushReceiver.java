/*
 * Handles a fired call-back alarm by reading which step (0 to 3) of a four-step reminder series
 * fired, clearing the pending alarm, and posting a notification whose text and launch extra are
 * both picked by that step. After posting, it asks CallPushScheduler to set the next step, so each
 * firing schedules its successor until the last step. The step travels in the "local_push_event"
 * extra that CallPushScheduler puts on the alarm intent.
 */
package cc.dorrario.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cc.dorrario.R;
import cc.dorrario.service.CallPushScheduler;
import cc.dorrario.utils.Logger;

public class CallPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent or a missing extra both give step 0, so the first text and event are used.
        int index = 0;
        if (intent != null) {
            index = intent.getIntExtra("local_push_event", 0);
        }

        Logger.logDebug("clock", index + "");

        // The pending alarm (request code 100) is cleared before a new one may be set below with
        // the same request code.
        CallPushScheduler.cancelCallPush(context);

        Intent intentMain = new Intent(); // 创建Intent对象
        intentMain.setPackage(context.getPackageName());
        intentMain.setAction(Intent.ACTION_MAIN);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
        // The event string is taken from the same index as the text, so opening the app from this
        // notification tells it which step fired.
        intentMain.putExtra("zhao_hui_event", getCallEvent(context, index));

        NotificationCompat.Builder b = new NotificationCompat.Builder(context);
        b.setContentTitle(context.getString(R.string.push_title));
        b.setContentText(getCallContent(context, index));
        b.setSmallIcon(R.mipmap.ic_launcher);
        b.setAutoCancel(true);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so tapping delivers the latest step's event.
        b.setContentIntent(PendingIntent.getActivity(context, 100, intentMain, PendingIntent.FLAG_UPDATE_CURRENT));
        b.setWhen(System.currentTimeMillis());
        b.setDefaults(Notification.DEFAULT_ALL);

        Logger.logDebug("clock", "come");

        Notification notification = b.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed tag and id make each new call notification replace the previous one, and they
        // differ from the training reminder's tag and id.
        notificationManager.notify("call_push", 2222, notification);

        // Steps 0, 1 and 2 chain to the next one; step 3 is last. For example, index 2 schedules
        // 3, and after 3 fires nothing more is set.
        if (index < 3) {
            CallPushScheduler.scheduleCallPush(context, index + 1);
            Logger.logDebug("clock", "reStart");
        }
    }

    /**
     * An index outside 0 to 3 falls back to 0, so only the first four array entries are ever read.
     */
    private String getCallContent(Context context, int index) {

        if (index < 0 || index > 3) {
            index = 0;
        }

        return context.getResources().getStringArray(R.array.call_content_array)[index];
    }

    /**
     * Uses the same range rule as getCallContent, so text and event always come from matching
     * positions.
     */
    private String getCallEvent(Context context, int index) {

        if (index < 0 || index > 3) {
            index = 0;
        }

        return context.getResources().getStringArray(R.array.call_content_event_array)[index];
    }
}
