/*
 * Shows chat messages, and each row is a ChatRowView widget chosen by an encoded view type.
 * getItemViewType packs the message type, direction and big-emoticon flag into one int, and
 * onCreateViewHolder decodes it to build the widget. Binding passes the message, the member list
 * and the position to the widget. The attached RecyclerView is kept so addMessages can insert a
 * batch and scroll to it.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.widgets.ChatEmoticonView;
import cc.dorrario.widgets.ChatImageRow;
import cc.dorrario.widgets.ChatRowView;
import cc.dorrario.widgets.ChatTextRow;
import cc.dorrario.widgets.VideoMessageView;
import cc.dorrario.widgets.VoiceMessageView;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<EMMessage> messages;
    private List<GetConversation.MembersEntity> members;
    /**
     * Set while the adapter is attached and cleared when it is detached; addMessages only scrolls
     * while this is set.
     */
    private RecyclerView recyclerView;

    public MessageAdapter(Context context, List<EMMessage> messages, List<GetConversation.MembersEntity> members) {
        this.context = context;
        this.messages = messages;
        this.members = members;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type bits: the low 4 bits hold the EMMessage.Type ordinal, 0x10 marks a sent
        // message and 0x20 a big emoticon. For example, a sent message with ordinal 2 is 0x12, and
        // a big emoticon on that message is 0x32.
        boolean isSend = ((viewType & 0x10) == 0x10);
        MessageHolder holder;
        // The big-emoticon flag takes priority over the message type, so these rows always use
        // ChatEmoticonView.
        if ((viewType & 0x20) == 0x20) {
            holder = new MessageHolder(new ChatEmoticonView(context, this, isSend));
        } else {
            EMMessage.Type type = EMMessage.Type.values()[viewType & 0xf];
            switch (type) {
                case TXT:
                    holder = new MessageHolder(new ChatTextRow(context, this, isSend));
                    break;
                case IMAGE:
                    holder = new MessageHolder(new ChatImageRow(context, this, isSend));
                    break;
                case VOICE:
                    holder = new MessageHolder(new VoiceMessageView(context, this, isSend));
                    break;
                case VIDEO:
                    holder = new MessageHolder(new VideoMessageView(context, this, isSend));
                    break;
                // Types without their own widget are shown as text rows.
                default:
                    holder = new MessageHolder(new ChatTextRow(context, this, isSend));
                    break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EMMessage message = messages.get(position);
        MessageHolder messageHolder = (MessageHolder) holder;
        messageHolder.bind(message, members, position);
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getMessage(position);
        int viewType = message.getType().ordinal();
        boolean isSend = (message.direct() == EMMessage.Direct.SEND);
        if (isSend) {
            viewType |= 0x10;
        }

        // The flag is read from the message attribute "em_is_big_expression", and it counts as
        // false when absent.
        boolean isBigEmoticon = message.getBooleanAttribute("em_is_big_expression", false);
        if (isBigEmoticon) {
            viewType |= 0x20;

        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class MessageHolder extends RecyclerView.ViewHolder {

        public MessageHolder(View itemView) {
            super(itemView);
            widget = (ChatRowView) itemView;
        }

        public final void bind(EMMessage message, List<GetConversation.MembersEntity> members, int position) {
            // The widget receives members and position together with the message to fill in the
            // row.
            widget.setMessage(message, members, position);
        }

        private ChatRowView widget;
    }

    public EMMessage getMessage(int position) {
        return messages.get(position);
    }

    /**
     * True for both a null list and an empty one.
     */
    public boolean isEmpty() {
        return messages == null || messages.isEmpty();
    }

    /**
     * Inserts addMessages before index position, creating the list if it is null. The adapter is
     * notified only of the inserted range, so existing rows are not rebound. A null batch is
     * ignored, and scrolling needs both needScroll and an attached RecyclerView.
     */
    public void addMessages(int position, List<EMMessage> addMessages, boolean needScroll) {
        if (addMessages != null) {
            if (messages == null) {
                messages = new ArrayList<EMMessage>();
            }
            messages.addAll(position, addMessages);
            notifyItemRangeInserted(position, addMessages.size());
            if (recyclerView != null && needScroll) {
                recyclerView.scrollToPosition(position);

            }
        }
    }


}
