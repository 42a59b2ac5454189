// Stand-in for the Umeng feedback SDK's screen: the conversation's replies, a box to add one and the
// user's contact (kept in the agent's user info under "plain").
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

/**
 * The view is built in code for the conversation id that newInstance puts in the arguments. The
 * contact box starts with the saved "plain" contact, or "phone" if there is none. Send ignores
 * blank text; otherwise it stores the reply, saves a non-empty contact, shows the reply in the
 * list and clears the box.
 */
public class FeedbackFragment extends Fragment {

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("conversation_id", conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Conversation conversation = new Conversation(getContext(), getArguments().getString("conversation_id"));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                conversation.getReplyList());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        final FeedbackAgent agent = new FeedbackAgent(getContext());
        final EditText contact = new EditText(getContext());
        contact.setHint("联系方式");
        String known = agent.getUserInfo().getContact().get("plain");
        contact.setText(known != null ? known : agent.getUserInfo().getContact().get("phone"));
        root.addView(contact);
        LinearLayout bar = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) return;
                conversation.addUserReply(text);
                String plain = contact.getText().toString().trim();
                if (!TextUtils.isEmpty(plain)) {
                    UserInfo info = agent.getUserInfo();
                    info.getContact().put("plain", plain);
                    agent.setUserInfo(info);
                }
                adapter.add(text);
                input.setText("");
            }
        });
        bar.addView(send);
        root.addView(bar);
        return root;
    }
}
