/*
 * Checks the chat helpers end to end on the JVM: the main screen signs in to chat as "lean_" plus
 * the signed-in user's id and stores the backend's conversations as LeanConversation rows. A
 * received message is then posted over EventBus to this test's onEvent, counted as unread and
 * signalled by vibration while the app is in front. The conversation and member adapters are
 * rendered from the same data, and clearing the session signs out of chat. A second test pins the
 * mapping from numeric chat-type codes to chat types and the null results for missing files.
 */
package cc.dorrario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.LeanConversation;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.ui.activity.MainActivity;
import cc.dorrario.ui.activity.adapter.ConversationAdapter;
import cc.dorrario.ui.activity.adapter.GroupMembersAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class EMChatUtilsTest {

    /**
     * Collects every list EventBus hands to onEvent while this test is registered; the assertion
     * expects exactly the one received message, so any extra post would fail it.
     */
    private final List<Object> posted = new ArrayList<>();

    /**
     * EventBus finds this subscriber by the method name onEvent and its List parameter, so
     * renaming the method or changing the parameter type stops delivery.
     */
    public void onEvent(List<?> messages) {
        posted.addAll(messages);
    }

    /** The main screen signs in to chat with the server's credentials and loads the conversations; received messages are kept, posted and notified. */
    @Test
    public void mainScreenSignsInToChatAndReceives() throws Exception {
        TestAccounts.signInWithPlan("13900070021");
        // The chat account the app is expected to sign in with is this user id with the "lean_"
        // prefix.
        String me = AuthPreferences.getInstance().getToken().userId;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sign-in is polled with TestHost.await, which idles the main looper in 10 ms steps and
        // fails after 60 seconds.
        TestHost.await(() -> ("lean_" + me).equals(EMClient.getInstance().getCurrentUser()));
        assertTrue(EMClient.getInstance().isConnected());
        // A count of 1 marks the conversation load as finished; loadConversation below reads from
        // these stored rows.
        TestHost.await(() -> LeanConversation.count(LeanConversation.class) == 1);
        GetConversation group = EMChatUtils.loadConversation("g1");
        assertEquals("燃脂训练营", group.name);
        assertEquals(1, group.type);
        assertEquals("林教练", group.members.get(0).name);
        // An id with no stored row gives null, not an exception.
        assertNull(EMChatUtils.loadConversation("g9"));

        // Registered only around receiveMessage, and unregistered before the assertion; the
        // equality check right after shows the post happens before receiveMessage returns.
        EventBus.getDefault().register(this);
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("coach_k1");
        message.setTo("g1");
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.addBody(new EMTextMessageBody("今晚八点直播"));
        EMClient.getInstance().chatManager().receiveMessage(message);
        EventBus.getDefault().unregister(this);
        assertEquals(Collections.singletonList(message), posted);
        // Code 1 is the group code, matching the mapping checked in the second test.
        EMConversation conversation = EMChatUtils.getConversation("g1", 1, false);
        assertEquals(1, conversation.getUnreadMsgCount());
        // the app is in front: the message is only signalled by vibration
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // The activity was set up and resumed, so the app counts as in front and the message
        // vibrates instead of posting a notification.
        assertTrue(shadowOf(vibrator).isVibrating());

        // conversation rows: last message with its sender, unread count; the group's members
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new ConversationAdapter(main, Collections.singletonList(conversation), Collections.singletonList(group)));
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        View row = list.getChildAt(0);
        assertEquals("燃脂训练营", text(row, R.id.conversation_contact_name));
        assertEquals("今晚八点直播", text(row, R.id.conversation_content));
        // The sender is shown by the member's name from the group's member list followed by a
        // colon, not by the raw sender id.
        assertEquals("林教练:", text(row, R.id.conversation_content_from));
        assertEquals("1", text(row, R.id.conversation_unread_message));
        assertEquals(View.VISIBLE, row.findViewById(R.id.conversation_unread_message).getVisibility());
        GroupMembersAdapter members = new GroupMembersAdapter(main, group.members);
        assertEquals(group.members.size(), members.getCount());
        // Position 1 is the group's second member.
        assertEquals("周教练", text(members.getView(1, null, new FrameLayout(main)), R.id.member_name));

        // signing out of the session signs out of chat and drops the local conversations
        AuthPreferences.getInstance().clearSession();
        // After clearSession, chat reports no earlier login and the conversation lookup below
        // returns null.
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertNull(EMChatUtils.getConversation("g1", 1, false));
    }

    /** The chat-type codes of the helpers: 0 and 100 single chat, 1 group, 2 room, others single chat. */
    @Test
    public void messagesTakeTheChatTypeOfTheirCode() {
        // The third argument is the chat-type code; 100 and any unknown code such as 7 fall back
        // to single chat.
        assertEquals(EMMessage.ChatType.Chat, EMChatUtils.createTextMessage("a", "x", 100, null).getChatType());
        assertEquals(EMMessage.ChatType.GroupChat, EMChatUtils.createTextMessage("a", "x", 1, null).getChatType());
        assertEquals(EMMessage.ChatType.ChatRoom, EMChatUtils.createTextMessage("a", "x", 2, null).getChatType());
        assertEquals(EMMessage.ChatType.Chat, EMChatUtils.createTextMessage("a", "x", 7, null).getChatType());
        assertEquals(EMConversation.EMConversationType.GroupChat, EMChatUtils.getConversation("g2", 1).getType());
        // files that do not exist give no message
        assertNull(EMChatUtils.createVoiceMessage("/nothing.wav", 3, "x", 0, null));
        assertNull(EMChatUtils.createImageMessage("/nothing.png", false, "x", 0, null));
        // The copy keeps the original's group chat type but takes the given sender and the receive
        // direction.
        EMMessage copy = EMChatUtils.createReceivedMessage(EMChatUtils.createTextMessage("a", "x", 1, null), "cs");
        assertEquals("cs", copy.getFrom());
        assertEquals(EMMessage.Direct.RECEIVE, copy.direct());
        assertEquals(EMMessage.ChatType.GroupChat, copy.getChatType());
    }

    /**
     * Reads the text of the TextView with the given id inside a row or view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
