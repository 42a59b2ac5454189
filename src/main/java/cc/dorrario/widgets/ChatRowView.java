/*
 * Base view for one chat message row. The constructor lets the subclass inflate its layout, finds
 * the shared avatar, name, time, content, progress and retry views, then calls initViews.
 * setMessage binds a message: it detaches the callback from the previous message, fills the
 * avatar, name and time stamp, reads the "type" attribute bits, calls the subclass's bindContent
 * and refreshes the send status. The SDK's EMCallBack methods post to one static handler, which
 * calls back onMessageSuccess, onMessageError or onMessageProgress so subclasses can react.
 */
package cc.dorrario.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.ui.activity.adapter.MessageAdapter;
import cc.dorrario.ui.dialog.CoachInfoDialog;
import cc.dorrario.utils.DeepLinkParser;
import cc.dorrario.utils.EMChatUtils;
import cc.dorrario.utils.Logger;
import cc.dorrario.utils.TimeUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Date;
import java.util.List;

public abstract class ChatRowView extends FrameLayout implements EMCallBack {

    // dispatches message status callbacks back to the row views
    private static final Handler handler = new ChatRowHandler();
    /**
     * Chosen at construction and passed to inflateLayout to pick the right-hand or left-hand
     * layout.
     */
    protected boolean isSend;
    protected MessageAdapter adapter;
    protected ImageButton statusButton;
    protected ProgressBar progressBar;
    protected SimpleDraweeView avatarView;
    protected TextView timeView;
    protected EMMessage message;
    protected TextView contentView;
    /**
     * This row's index in the adapter, used to compare the time stamp with the message before it.
     */
    protected int position;
    protected TextView nameView;
    /**
     * Set in setMessage before bindContent runs. It is true only for TXT messages whose type
     * attribute has bit 32.
     */
    protected boolean hasBubble = false;
    /**
     * Taken from the matched member and passed to CoachInfoDialog with memberId when the avatar is
     * tapped.
     */
    private String avatarUrl;
    private String memberId;
    protected Context context;

    public ChatRowView(Context context, MessageAdapter adapter, boolean isSend) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        this.isSend = isSend;
        init(context);
    }

    private void init(Context context) {
        // Width fills the parent, height wraps the content.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The subclass layout must be inflated before these lookups. It must contain
        // chat_msg_status and chat_msg_progress, since both are used below and in updateStatus
        // without null checks.
        inflateLayout(LayoutInflater.from(context), isSend);

        avatarView = (SimpleDraweeView) findViewById(R.id.chat_avatar);
        progressBar = (ProgressBar) findViewById(R.id.chat_msg_progress);
        statusButton = (ImageButton) findViewById(R.id.chat_msg_status);
        timeView = (TextView) findViewById(R.id.chat_time_stamp);
        contentView = (TextView) findViewById(R.id.chat_common_message);
        nameView = (TextView) findViewById(R.id.chat_user_name);

        // The retry button asks for confirmation before calling resend; cancel only closes the
        // dialog.
        statusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(v.getContext())
                        .setMessage("确认重新发送吗?")
                        .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resend();
                                return;
                            }
                        })
                        .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // Runs last so subclasses can look up their own views in the inflated layout.
        initViews();
    }

    protected abstract void initViews();

    protected abstract void inflateLayout(LayoutInflater inflater, boolean isSend);

    /**
     * content is false when the shared content view already shows the text (type bit 2), telling
     * the subclass to hide its own body.
     */
    protected abstract void bindContent(boolean content);

    public final void setMessage(EMMessage message, List<GetConversation.MembersEntity> members,
                                 int position) {
        // A row can be bound to a different message later, so each bind first hides the views an
        // earlier message may have shown.
        resetStatusViews();
        // Detaches the previous message so its late status callbacks no longer update this row.
        // Only unfinished messages register the row.
        if (this.message != null) {
            this.message.setMessageStatusCallback(null);
        }

        if (message.status() != EMMessage.Status.SUCCESS) {
            message.setMessageStatusCallback(this);
        }

        avatarView.setEnabled(false);
        // Own messages take avatar and name from the first stored User.
        if (message.direct() == EMMessage.Direct.SEND) {
            User user = User.first(User.class);
            if (user != null) {
                avatarView.setImageURI(DeepLinkParser.encodeUrl(user.getPortrait()));
                avatarUrl = user.getPortrait();
                nameView.setText(user.getName());
            }
        } else {
            // With one member, that member is shown whoever sent the message; otherwise the member
            // whose eid equals the sender is used. The avatar image prefers smallPortrait, the
            // dialog URL prefers portrait, and only type 0 members enable the avatar.
            if (null != members && members.size() > 0) {
                if (members.size() == 1) {
                    avatarUrl = TextUtils.isEmpty(members.get(0).portrait) ? members.get(0).smallPortrait : members.get(0).portrait;
                    avatarView.setImageURI(DeepLinkParser.encodeUrl(TextUtils.isEmpty(members.get(0).smallPortrait) ? members.get(0).portrait : members.get(0).smallPortrait));
                    if (members.get(0).type == 0) {
                        avatarView.setEnabled(true);
                    } else {
                        avatarView.setEnabled(false);
                    }
                    memberId = members.get(0)._id;
                    nameView.setText(members.get(0).name);
                } else {
                    String fromEid = message.getFrom();
                    for (GetConversation.MembersEntity member : members) {
                        if (member.eid.equals(fromEid)) {
                            avatarUrl = TextUtils.isEmpty(member.portrait) ? member.smallPortrait : member.portrait;
                            avatarView.setImageURI(DeepLinkParser.encodeUrl(TextUtils.isEmpty(member.smallPortrait) ? member.portrait : member.smallPortrait));
                            if (member.type == 0) {
                                avatarView.setEnabled(true);
                            } else {
                                avatarView.setEnabled(false);
                            }
                            memberId = member._id;
                            nameView.setText(member.name);
                        }
                    }
                }
            }
        }

        avatarView.setEnabled(true);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing until a member match has set memberId.
                if (!TextUtils.isEmpty(memberId)) {
                    new CoachInfoDialog(context, avatarUrl, memberId).show();
                }
            }
        });

        if (message.getChatType() == EMMessage.ChatType.Chat) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
        }

        // hide the time stamp when this message is close in time to the previous one
        if (position == 0) {
            timeView.setText(TimeUtils.formatTime(new Date(message.getMsgTime())));
            timeView.setVisibility(View.VISIBLE);
        } else if (adapter != null) {
            EMMessage prevMessage = adapter.getMessage(position - 1);
            // The stamp is hidden only when this message falls on the same day as the one before
            // it. With no adapter, rows after the first keep the stamp hidden from
            // resetStatusViews.
            if (prevMessage != null && TimeUtils.isSameDay(message.getMsgTime(), prevMessage.getMsgTime())) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setText(TimeUtils.formatTime(new Date(message.getMsgTime())));
                timeView.setVisibility(View.VISIBLE);
            }
        }

        // Binding a message marks it read locally.
        message.setUnread(false);
        this.position = position;
        // Must be set before bindContent, because subclasses read message there.
        this.message = message;

        try {
            // type is a bit set. For example, 34 (32 plus 2) on a text message puts the text in
            // contentView, hides avatar and name, sets hasBubble and calls bindContent(false). Bit
            // 2 on a non-text message leaves hasText true.
            int type = message.getIntAttribute("type");
            Logger.logDebug("chatRow", type + "");
            boolean hasText = true;
            if ((type & 2) == 2) {
                if (message.getType() == EMMessage.Type.TXT) {
                    EMTextMessageBody body = ((EMTextMessageBody) message.getBody());
                    contentView.setText(body.getMessage());
                    contentView.setVisibility(View.VISIBLE);
                    avatarView.setVisibility(View.GONE);
                    nameView.setVisibility(GONE);
                    hasText = false;
                }
            } else {
                contentView.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                nameView.setVisibility(VISIBLE);
            }

            if (((type & 32) == 32) && message.getType() == EMMessage.Type.TXT) {

                hasBubble = true;
            } else {
                hasBubble = false;
            }
            bindContent(hasText);
        } catch (HyphenateException exception) {
            exception.printStackTrace();
            contentView.setText("");
            contentView.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            nameView.setVisibility(VISIBLE);
            hasBubble = false;
            bindContent(true);
        }
        // a message that failed or is still on its way before this row showed it
        updateStatus();
    }

    protected void resetStatusViews() {
        progressBar.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        statusButton.setVisibility(View.GONE);
    }

    /**
     * For sent messages, CREATE and INPROGRESS show progress, SUCCESS hides both views, and FAIL
     * or any other status shows the retry button. Received rows hide both.
     */
    protected void updateStatus() {
        if (message != null && message.direct() == EMMessage.Direct.SEND) {
            EMMessage.Status status = message.status();
            switch (status) {
                case CREATE:
                case INPROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    statusButton.setVisibility(View.GONE);
                    break;
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusButton.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    progressBar.setVisibility(View.GONE);
                    statusButton.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            progressBar.setVisibility(View.GONE);
            statusButton.setVisibility(View.GONE);
        }
    }

    protected Activity getActivity() {
        // Returns null when the row's context is not an Activity.
        return (Activity) (getContext() instanceof Activity ? getContext() : null);
    }

    @Override
    public final void onSuccess() {
        Logger.logDebug("EMChatRowView", "onSuccess");
        Message msg = handler.obtainMessage();
        msg.obj = this;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    @Override
    public final void onError(int error, String errorMsg) {
        Logger.logDebug("EMChatRowView", String.format("onError(%d): %s", error, errorMsg));
        Message msg = handler.obtainMessage();
        msg.obj = this;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public final void onProgress(int progress, String status) {
        Logger.logDebug("EMChatRowView", String.format("onProgress(%d): %s", progress, status));
        Message msg = handler.obtainMessage();
        msg.obj = this;
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Each base reaction refreshes the send-status views; ChatImageRow also reloads its picture on
     * success.
     */
    protected void onMessageSuccess() {
        updateStatus();
    }

    protected void onMessageError(int errorCode, String message) {
        updateStatus();
    }

    protected void onMessageProgress (int progress, String statusString) {
        updateStatus();
    }

    protected void resend() {
        // Reached from the retry dialog; sends the currently bound message again.
        EMChatUtils.sendMessage(message);
    }
}
