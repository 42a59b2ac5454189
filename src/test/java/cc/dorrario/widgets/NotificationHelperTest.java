/*
 * Drives the app's chat message alerts from a signed-in chat session with one stored group
 * conversation. A received message posts a notification only while this process reports background
 * importance; a later message in the same conversation updates that single notification with a
 * count prefix, and its intent opens ChatActivity on that conversation. Muted conversations,
 * listed in the key_silent_conversation preferences, give neither notification nor vibration, and
 * a silent ringer stops vibration. Messages from the coach service account are kept and notified
 * under the "cs" conversation rather than the sender's own id.
 */
package cc.dorrario.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Process;
import android.os.Vibrator;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.LeanConversation;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.ui.activity.ChatActivity;
import cc.dorrario.ui.activity.ChatActivityTest;
import cc.dorrario.utils.EMChatUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NotificationHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

    /** Signed in to chat with the conversations loaded, as after MainActivity's chat sign-in. */
    private String signInChat(String phone) throws Exception {
        String me = ChatActivityTest.signInChat(phone, true);
        EMChatUtils.loadConversations();
        TestHost.await(() -> LeanConversation.count(LeanConversation.class) == 1);
        return me;
    }

    /**
     * Replaces the shadow ActivityManager's process list with a single entry for this process, at
     * foreground or background importance; the tests switch between these two states to move
     * between in-app and background handling.
     */
    private void inFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Builds the text message with ChatActivityTest.text and passes it to the chat manager as if
     * it had come from the chat server.
     */
    private static void receive(String from, String to, boolean group, String text) {
        EMClient.getInstance().chatManager().receiveMessage(ChatActivityTest.text(from, to, group, text));
    }

    /** A message while the app is in the background posts a notification that opens its chat. */
    @Test
    public void backgroundMessageNotifiesAndOpensChat() throws Exception {
        signInChat("13900070031");
        inFront(false);
        receive("coach_k1", "g1", true, "明早七点集合");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("燃脂训练营", shadowOf(notification).getContentTitle().toString());
        // Content is the sender's member name, a colon, then the message text.
        assertEquals("林教练:明早七点集合", shadowOf(notification).getContentText().toString());
        assertTrue(shadowOf(vibrator).isVibrating());

        // A second message in the same conversation replaces the first notification: the count
        // stays 1 and the text gains the bracketed unread count 2 before the new sender and
        // message.
        receive("coach_k2", "g1", true, "记得带水");
        notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("[2]条周教练:记得带水", shadowOf(notification).getContentText().toString());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("g1", ((GetConversation) open.getSerializableExtra("extra_conversation_name")).id);
        // Back in front before the chat opens, as after a tap on the notification.
        inFront(true);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("燃脂训练营", ((TextView) chat.findViewById(R.id.tv_note_title)).getText().toString());
        assertEquals(2, ChatActivityTest.list(chat, R.id.chat_list).getChildCount());
        // Opening the chat shows both received messages and leaves the conversation with no unread
        // messages.
        assertEquals(0, EMChatUtils.getConversation("g1", 1, false).getUnreadMsgCount());
    }

    /** Muted groups and a silent phone give no alert; the coach's messages are kept and notified under the coach chat. */
    @Test
    public void mutedSilentAndCoachMessages() throws Exception {
        String me = signInChat("13900070032");
        inFront(false);
        // The conversation id as a key in this preferences file marks the group as muted.
        app.getSharedPreferences("key_silent_conversation", Context.MODE_PRIVATE).edit().putString("g1", "g1").apply();
        receive("coach_k1", "g1", true, "静音群的消息");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertFalse(shadowOf(vibrator).isVibrating());

        // the coach chat once opened knows the service account; its messages go under "cs"
        ChatActivity chat = ChatActivityTest.open("lean://cs");
        // Opening the coach chat through its deep link stores the service account id "cs_" plus
        // the user id; later messages from that id are treated as coach messages.
        TestHost.await(() -> ("cs_" + me).equals(AuthPreferences.getInstance().getString(AuthPreferences.keyUserCsId, "")));
        chat.finish();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // A single-chat message from the service account to this user, with the ringer silent.
        receive("cs_" + me, "lean_" + me, false, "本周计划已更新");
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("我的教练", shadowOf(notification).getContentTitle().toString());
        assertEquals("本周计划已更新", shadowOf(notification).getContentText().toString());
        // The notification still appears under the coach title, but the silent ringer stops the
        // vibration.
        assertFalse(shadowOf(vibrator).isVibrating());
        // Nothing is kept under the sender's own id; the message sits in the "cs" conversation,
        // code 100, with its sender rewritten to "cs".
        assertEquals(0, EMChatUtils.getConversation("cs_" + me, 0, false).getAllMsgCount());
        EMMessage kept = EMChatUtils.getConversation("cs", 100, false).getLastMessage();
        assertEquals("cs", kept.getFrom());
        // The notification opens the chat on conversation "cs".
        assertEquals("cs", ((GetConversation) shadowOf(notification.contentIntent).getSavedIntent().getSerializableExtra("extra_conversation_name")).id);
    }
}
