/*
 * Lets the user pick one member of a conversation and returns that member's id and name to the
 * calling screen. onCreate reads the conversation from the intent extras and shows its members in
 * a vertical list. Tapping a row sets RESULT_OK with the two extras and finishes. If the user
 * leaves without tapping, no result is set, so the caller sees Activity's default cancelled
 * result.
 */
package cc.dorrario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.ui.activity.adapter.MemberAdapter;
import cc.dorrario.ui.activity.base.ToolbarActivity;

import java.util.List;

public class AtActivity extends ToolbarActivity {
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView title) {
        super.onToolbarReady(toolbar, title);
        title.setText("选择要回复的人");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at);
        ButterKnife.bind(this);
        // The caller must pass the conversation under this key, because the next line reads its
        // members without checking for null.
        GetConversation conversation = (GetConversation) getIntent().getSerializableExtra(
                "extra_conversation_members_list");
        final List<GetConversation.MembersEntity> membersEntities = conversation.members;
        // With no member list, the screen opens with no adapter, and no selection is possible.
        if (membersEntities != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            MemberAdapter adapter = new MemberAdapter(this, membersEntities);
            adapter.setListener(new MemberAdapter.OnMemberClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position indexes the same list that was given to the adapter, so the row and
                    // the member always match.
                    GetConversation.MembersEntity item = membersEntities.get(position);
                    String id = item._id;
                    String name = item.name;
                    Intent intent = new Intent();
                    intent.putExtra("extra_conversation_members_name", name);
                    intent.putExtra("extra_conversation_members_id", id);
                    setResult(Activity.RESULT_OK, intent);
                    AtActivity.this.finish();
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }
}
