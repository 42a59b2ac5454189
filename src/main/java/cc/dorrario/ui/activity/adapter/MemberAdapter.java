/*
 * Lists the members of a conversation, each with a name and a portrait. Each holder copies the
 * listener when it is created and only turns on clicks if that listener is not null. Setting a
 * listener after rows exist therefore does not make those rows clickable.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.utils.DeepLinkParser;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * @Description ：会话成员adapter
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberHolder> {

    private Context context;
    private List<GetConversation.MembersEntity> members;
    private OnMemberClickListener listener;

    public MemberAdapter(Context context, List<GetConversation.MembersEntity> members) {
        this.context = context;
        this.members = members;
    }


    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_at_layout, null);
        return new MemberHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        GetConversation.MembersEntity member = members.get(position);
        // A null member leaves the recycled row's name and portrait unchanged.
        if (member != null) {
            holder.nameView.setText(member.name);
            // The small portrait is preferred; the full portrait is used when the small one is
            // null or empty.
            holder.portraitView.setImageURI(DeepLinkParser.encodeUrl(
                    TextUtils.isEmpty(member.smallPortrait) ? member.portrait : member.smallPortrait));
        }
    }


    @Override
    public int getItemCount() {
        return members.size();
    }

    public class MemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SimpleDraweeView portraitView;
        private TextView nameView;
        private OnMemberClickListener listener;


        public MemberHolder(View itemView, OnMemberClickListener listener) {
            super(itemView);
            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.member_image);
            nameView = (TextView) itemView.findViewById(R.id.member_name);
            this.listener = listener;
            // Rows created without a listener get no click handler at all, which is why onClick
            // below needs no null check.
            if (listener != null) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    public void setListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    public interface OnMemberClickListener {
        void onItemClick(View view, int position);
    }
}
