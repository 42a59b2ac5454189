/*
 * Binds the chat conversation list, one row per conversation, from two lists that are read at the
 * same index: the chat SDK conversation and its server-side info. Each row shows a preview and
 * time from the conversation's last message and an unread count. It also shows the name, avatar
 * and mute state from the info entry. In type 1 conversations it prefixes the preview with the
 * name of the member who sent the last message. Clicks go through the holder to
 * OnConversationClickListener with the adapter position.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.utils.DeepLinkParser;
import cc.dorrario.utils.TimeUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.Date;
import java.util.List;

/**
 * 会话列表适配器
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationHolder> {

    private Context context;
    private List<EMConversation> conversations;//会话
    /**
     * Read by the same index as conversations, so entry i must describe conversation i.
     */
    private List<GetConversation> conversationInfos;//会话信息
    /**
     * Each holder copies this reference when it is created, so setListener must be called before
     * rows are created for those rows to report clicks.
     */
    private OnConversationClickListener listener;

    public ConversationAdapter(Context context, List<EMConversation> conversations, List<GetConversation> conversationInfos) {
        this.conversations = conversations;
        this.conversationInfos = conversationInfos;
        this.context = context;
    }


    @Override
    public ConversationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= View.inflate(context, R.layout.item_conversation_layout, null);
        return new ConversationHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(ConversationHolder holder, final int position) {

        // Only positions inside conversations are bound; conversationInfos is then read at the
        // same index.
        if (position <= conversations.size() - 1) {
            int unReadMsgCount = 0;
            String userEid="";
            EMConversation conversation = conversations.get(position);
            GetConversation info = conversationInfos.get(position);

                Log.d("main","adapter"+conversations.size());

            if (conversation != null) {
                EMMessage msg =conversation.getLastMessage();
                if(msg!=null){
                    // Text messages show their body; image, voice and video show a fixed label.
                    // Any other type does not set contentView, so the row keeps whatever text it
                    // already had.
                    if(msg.getType()== EMMessage.Type.TXT)
                        holder.contentView.setText(((EMTextMessageBody)msg.getBody()).getMessage());
                    else if(msg.getType()== EMMessage.Type.IMAGE)
                        holder.contentView.setText("图片");
                    else if(msg.getType()== EMMessage.Type.VOICE)
                        holder.contentView.setText("语音");
                    else if(msg.getType()== EMMessage.Type.VIDEO)
                        holder.contentView.setText("视频");
                    // Sender id of the last message, used below to find the member name in type 1
                    // conversations; it stays empty when there is no last message.
                    userEid=msg.getFrom();
                    holder.timeView.setText(TimeUtils.formatTime(new Date(msg.getMsgTime())));
                }
                unReadMsgCount = conversation.getUnreadMsgCount();
                if (unReadMsgCount > 0) {
                    // Counts above 99 collapse to "...": 150 shows "...", 7 shows "7".
                    holder.unreadView.setText(unReadMsgCount>99?"...":String.valueOf(unReadMsgCount));
                    // The longer unread text is shown only for two or more messages, so a single
                    // unread message shows just the badge.
                    if (unReadMsgCount>1){
                        holder.unreadNumView.setText(context.getString(R.string.str_unread_message_num,unReadMsgCount));
                        holder.unreadNumView.setVisibility(View.VISIBLE);
                    }else{
                        holder.unreadNumView.setVisibility(View.GONE);
                    }
                } else{
                    holder.unreadNumView.setVisibility(View.GONE);
                }
            }
            // Hidden first so that a recycled row never keeps a sender prefix unless a member
            // match below shows it again.
            holder.fromView.setVisibility(View.GONE);
            if (info != null) {
                holder.contactName.setText(info.name);
                // A missing portrait is passed as an empty string rather than null.
                holder.avatarView.setImageURI(DeepLinkParser.encodeUrl(info.portrait == null ? "" : info.portrait));
                // Badge visibility is decided only here, where info is present. Muted
                // conversations swap the numeric badge for the plain unread image.
                if (unReadMsgCount > 0) {
                    holder.unreadView.setVisibility(info.silent ? View.GONE : View.VISIBLE);
                    holder.unreadImageView.setVisibility(info.silent ? View.VISIBLE : View.GONE);
                } else {
                    holder.unreadView.setVisibility(View.GONE);
                    holder.unreadImageView.setVisibility(View.GONE);
                }
                // In type 1 conversations the preview is prefixed with "name:" of the member whose
                // eid equals the last sender. The loop stops at the first match, and nothing is
                // shown if no member matches.
                if (info.type == 1) {//显示成员信息
                    List<GetConversation.MembersEntity> members=info.members;
                    if (members != null && members.size() > 0&&!TextUtils.isEmpty(userEid)) {
                        for(GetConversation.MembersEntity member:members){
                            if(member.eid.equals(userEid)){
                                holder.fromView.setText(member.name+":");
                                holder.fromView.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
            }
            // The last row has no divider under it.
            if(position==conversations.size()-1){
                holder.dividerView.setVisibility(View.GONE);
            }else{
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }


    public class ConversationHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        private TextView contactName;
        private TextView contentView;
        private TextView fromView;
        private TextView unreadView;
        private TextView timeView;
        private SimpleDraweeView avatarView;
        private View dividerView;
        private ImageView unreadImageView;
        private TextView unreadNumView;
        private OnConversationClickListener listener;


        public ConversationHolder(View itemView, OnConversationClickListener listener) {
            super(itemView);
            contactName = (TextView) itemView.findViewById(R.id.conversation_contact_name);
            contentView = (TextView) itemView.findViewById(R.id.conversation_content);
            fromView=(TextView) itemView.findViewById(R.id.conversation_content_from);
            unreadView = (TextView) itemView.findViewById(R.id.conversation_unread_message);
            timeView=(TextView) itemView.findViewById(R.id.conversation_time);
            avatarView=(SimpleDraweeView) itemView.findViewById(R.id.conversation_contact_image);
            dividerView=itemView.findViewById(R.id.item_divider_view);
            unreadImageView=(ImageView) itemView.findViewById(R.id.conversation_unread_image_without_num);
            unreadNumView=(TextView) itemView.findViewById(R.id.conversation_unread_message_num);
            this.listener=listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(listener!=null)
                listener.onConversationClick(getAdapterPosition());
        }
    }

    public void setListener(OnConversationClickListener listener){
        this.listener=listener;
    }

    public interface OnConversationClickListener {
        void onConversationClick(int position);
    }
}
