/*
 * Shows the daily training reminder each time its repeating alarm fires. It builds a launcher
 * intent tagged with the "localPush" event, picks a random line from a string array as the text,
 * and posts it under a fixed tag and id so each day's reminder replaces the one before.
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

import java.util.Random;

public class TrainPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intentMain = new Intent(); // 创建Intent对象
        intentMain.setPackage(context.getPackageName());
        intentMain.setAction(Intent.ACTION_MAIN);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
        intentMain.putExtra("zhao_hui_event", "localPush");

        NotificationCompat.Builder b = new NotificationCompat.Builder(context);
        b.setContentTitle(context.getString(R.string.push_title));
        b.setContentText(getRandomContent(context));
        b.setSmallIcon(R.mipmap.ic_launcher);
        b.setAutoCancel(true);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 and makes a
        // fresh one for this tap.
        b.setContentIntent(PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_CANCEL_CURRENT));
        b.setWhen(System.currentTimeMillis());
        b.setDefaults(Notification.DEFAULT_ALL);

        Notification notification = b.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // This tag and id are separate from the call reminder's, so the two notifications never
        // replace each other.
        notificationManager.notify("train_push", 1111, notification);
    }

    /**
     * nextInt(length) yields 0 to length minus 1, so any entry can be picked; the array needs at
     * least one entry.
     */
    private String getRandomContent(Context context) {
        Random random = new Random();
        String[] contents = context.getResources().getStringArray(R.array.push_content_array);
        int i = random.nextInt(contents.length);
        return contents[i];
    }
}
