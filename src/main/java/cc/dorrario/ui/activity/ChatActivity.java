package cc.dorrario.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.ui.activity.adapter.MessageAdapter;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.utils.EMChatUtils;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat conversation: the coach ("extra_conversation_id" = "cs"), a group (its id in
 * "extra_conversation_id") or the GetConversation a notification passes in
 * "extra_conversation_name". Shows the stored messages and appends received ones.
 */
public class ChatActivity extends ToolbarActivity {

    private String conversationId;
    private String csId;
    private GetConversation conversationInfo;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationInfo = (GetConversation) getIntent().getSerializableExtra("extra_conversation_name");
        setContentView(R.layout.activity_chat);

        int chatType;
        List<GetConversation.MembersEntity> members = null;
        if (conversationInfo != null) {
            conversationId = conversationInfo.id;
            chatType = conversationInfo.type;
            members = conversationInfo.members;
        } else if ("cs".equals(getIntent().getStringExtra("extra_conversation_id"))) {
            // the coach's messages are kept under the fake id (see NotificationHelper)
            csId = AuthPreferences.getInstance().getString2(AuthPreferences.keyUserCsId, "");
            conversationId = AuthPreferences.getInstance().getString2(AuthPreferences.keyUserCsFakeId, "");
            chatType = 100;
            AuthPreferences.getInstance().putBoolean2(AuthPreferences.keyCoach, false);
        } else {
            conversationId = getIntent().getStringExtra("extra_conversation_id");
            chatType = 1;
        }
        EMConversation conversation = EMChatUtils.getConversation3(conversationId, chatType);
        List<EMMessage> messages = new ArrayList<>(EMChatUtils.getAllMessages(conversation));
        EMChatUtils.markAllMessagesAsRead(conversation);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.chat_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter(this, messages, members);
        recyclerView.setAdapter(adapter);
        if (messages.size() > 0) {
            recyclerView.scrollToPosition(messages.size() - 1);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText(conversationInfo != null && conversationInfo.name != null ? conversationInfo.name : "");
    }

    /**
     * Received messages, posted by EMChatUtils. Other lists posted on the bus are skipped.
     */
    public void onEventMainThread(List<?> event) {
        List<EMMessage> received = new ArrayList<>();
        for (Object item : event) {
            if (item instanceof EMMessage) {
                EMMessage message = (EMMessage) item;
                String id = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
                if (id != null && (id.equals(conversationId) || id.equals(csId))) {
                    received.add(message);
                }
            }
        }
        if (received.size() > 0) {
            adapter.addMessages(adapter.getItemCount(), received, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
