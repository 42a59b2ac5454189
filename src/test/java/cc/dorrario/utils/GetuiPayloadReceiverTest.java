/*
 * Sends push payloads in through PushManager.deliverPayload and checks the notifications the app
 * posts, then taps them through their content intents to see which activity starts. A payload
 * needs both a title and content to notify; its optional uri field holds a URL-encoded link that
 * the app routes to a screen, and anything it cannot route opens the launcher activity. Malformed
 * JSON and broadcasts with another action code show nothing.
 */
package cc.dorrario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cc.dorrario.AppTestRunner;
import cc.dorrario.ui.activity.TodayDataActivity;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class GetuiPayloadReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The payload is UTF-8 encoded and the main looper is idled so queued work runs; the returned
     * list holds every notification shown so far, not just the new one.
     */
    private List<Notification> deliver(String json) {
        PushManager.getInstance().deliverPayload(app, json.getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getAllNotifications();
    }

    /**
     * Fires the notification's PendingIntent, idles the looper, and returns the next activity
     * intent recorded by the shadow application.
     */
    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The app registers with push and its tags; a payload becomes a notification whose tap follows its link. */
    @Test
    public void payloadNotifiesAndTapFollowsDeepLink() throws Exception {
        assertNotNull(PushManager.getInstance().getClientid(app));
        Tag[] tags = PushManager.getInstance().getTags();
        // Two tags are expected: a versioned platform tag first, then the bare platform name.
        assertEquals(2, tags.length);
        assertEquals("android_2.1.2", tags[0].getName());
        assertEquals("android", tags[1].getName());

        // The link is URL-encoded before being placed in the JSON uri field, so the receiver has
        // to decode it before routing.
        String uri = URLEncoder.encode("lean://data?type=0&date=20000&trainId=t1", "utf-8");
        // The JSON escape inside content becomes a real newline once parsed.
        List<Notification> shown = deliver("{\"title\":\"训练报告\",\"content\":\"今天的训练\\n已经完成\",\"uri\":\"" + uri + "\"}");
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("训练报告", shadowOf(notification).getContentTitle().toString());
        assertEquals("今天的训练\n已经完成", shadowOf(notification).getContentText().toString());
        // The content is split into text lines at the newline; line index 1 is the part after it.
        assertEquals("已经完成", shadowOf(notification).getTextLines().get(1).toString());

        Intent opened = tap(notification);
        // A data link with type 0 opens TodayDataActivity, carrying the date and trainId as extras
        // and the practice type string.
        assertEquals(TodayDataActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(20000, opened.getIntExtra("today_date", 0));
        assertEquals("t1", opened.getStringExtra("today_data_train_id"));
        assertEquals("today_data_practice", opened.getStringExtra("today_data_type"));
    }

    /** Without a link, or with one the app cannot route, the tap opens the app; incomplete payloads and other actions show nothing. */
    @Test
    public void otherPayloadsOpenTheAppOrShowNothing() throws Exception {
        // A missing content field, invalid JSON and a broadcast with another action code each
        // produce nothing; the single notification counted after the valid payload proves it.
        deliver("{\"title\":\"缺少内容\"}");
        deliver("not json");
        Intent otherAction = new Intent(PushManager.ACTION_PAYLOAD).setPackage(app.getPackageName()).putExtra("action", 10002)
                .putExtra("payload", "{\"title\":\"t\",\"content\":\"c\"}".getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(otherAction);
        assertEquals(1, deliver("{\"title\":\"t\",\"content\":\"c\"}").size());

        // An http link is not one the app routes, so its tap falls back like a payload without a
        // link.
        List<Notification> shown = deliver("{\"title\":\"活动\",\"content\":\"看看\",\"uri\":\"http://example.com/a\"}");
        // Two, since the list is cumulative: the earlier linkless notification plus this one.
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            Intent opened = tap(notification);
            // Both taps start the app's launcher intent, restricted to this package.
            assertEquals(Intent.ACTION_MAIN, opened.getAction());
            assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
            assertEquals(app.getPackageName(), opened.getPackage());
        }
    }
}
