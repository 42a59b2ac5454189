/*
 * Turns pushed broadcast payloads into system notifications. onReceive handles only action 10001:
 * it parses the payload bytes as JSON with title, content and an optional uri and passes them to
 * showNotification. That method builds the notification and picks a tap target from the uri,
 * falling back to the app's launcher entry. A static counter gives each notification its own id.
 */
package cc.dorrario.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cc.dorrario.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiPayloadReceiver extends BroadcastReceiver {
    final String logPrefix = "Getui action: ";
    /**
     * Serves as both notification id and PendingIntent request code and is incremented after each
     * notification, so a new one does not replace the previous one.
     */
    private static int notificationId = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // Other action codes are ignored.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传（payload）数据
                byte[] payload = intent.getByteArrayExtra("payload");

                if (payload != null && payload.length > 0) {

                    try {
                        // Bytes are decoded with the platform default charset.
                        String data = new String(payload);
                        JSONObject object = new JSONObject(data);
                        // getString throws JSONException when title or content is missing, so such
                        // payloads produce no notification, only a logged trace.
                        String caption = object.getString("title");
                        String content = object.getString("content");
                        if (object.has("uri")) {
                            String uri = object.getString("uri");
                            showNotification(context, uri, caption, content);
                        }else {
                            showNotification(context, "", caption, content);
                        }
                        Logger.logDebug("getui", data);
                    }catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                   } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void showNotification(Context context, String uri, String title, String content) throws JSONException {
        NotificationManager notificationManager = (NotificationManager)
                (context.getSystemService(Context.NOTIFICATION_SERVICE));

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("Event tracker details:");
        // Inbox lines are added only for multi-line content; single-line content shows only as the
        // content text.
        if (content.contains("\n")) {
            String[] lines = content.split("\n");
            for (String s : lines) {
                inboxStyle.addLine(s);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);// 这个是左上角显示的
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        // DEFAULT_ALL applies the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setShowWhen(true);
        builder.setTicker(title);
        builder.setOnlyAlertOnce(true);
        builder.setStyle(inboxStyle);

        //点击notification进入应用
        Intent intent;
        if (!TextUtils.isEmpty(uri)) {
            Uri res = null;
            try {
                // The uri arrives URL-encoded and is decoded as UTF-8 before parsing; res stays
                // null if decoding throws.
                res = Uri.parse(URLDecoder.decode(uri, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            intent = DeepLinkParser.parseDeepLink(res, context);
            // Falls back to an explicit launcher intent for this package when no deep-link intent
            // comes back.
            if (intent == null) {
                intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
        } else {
            intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // FLAG_CANCEL_CURRENT cancels any pending intent left with the same request code, so the
        // new intent's target applies.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId ++, builder.build());
    }
}
