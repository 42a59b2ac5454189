/*
 * Picks the chat from the intent extras, fetches the conversation from the server and has
 * showConversation fill the messages and members lists that MessageAdapter renders. Messages that
 * arrive later come in through EventBus in onEventMainThread and are appended when their sender or
 * target matches conversationId or csId. Every outgoing message is built by EMChatUtils, addressed
 * to toId() and passed to sendMessage. The InputBoxCallback methods resize the list as the
 * keyboard and the extension panel swap. The activity registers on the bus at the end of onCreate
 * and unregisters in onDestroy.
 */
package cc.dorrario.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cc.dorrario.R;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.request.PostAt;
import cc.dorrario.net.module.response.Empty;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.net.module.response.GetCsEid;
import cc.dorrario.net.module.response.GetEmoticon;
import cc.dorrario.ui.activity.adapter.MessageAdapter;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.utils.EMChatUtils;
import cc.dorrario.utils.PhotoPicker;
import cc.dorrario.widgets.ChatInputBox;
import cc.dorrario.widgets.ChatVoiceRecorderView;
import cc.dorrario.widgets.emoticon.Emoticon;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.PathUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One chat conversation: customer service ("extra_conversation_id" = "cs", or a notification's
 * conversation of type 100), a group (its id in "extra_conversation_id") or the GetConversation a
 * notification passes in "extra_conversation_name". Loads the conversation from the server, shows
 * the stored messages, appends received ones and sends what the input box gives.
 */
public class ChatActivity extends ToolbarActivity implements ChatInputBox.InputBoxCallback,
        ChatVoiceRecorderView.VoiceListener {

    /**
     * Each code tells onActivityResult which picker or capture screen is answering; all four are
     * started from this activity.
     */
    private static final int REQUEST_AT = 1;
    private static final int REQUEST_TAKE_PIC = 2;
    private static final int REQUEST_SELECT_PIC = 3;
    private static final int REQUEST_TAKE_VIDEO = 4;
    /** Local id the customer-service messages are kept under (see NotificationHelper). */
    private static final String CS_FAKE_ID = "cs";

    /**
     * Set only by showConversation. It keys the local message store, the mute request, the mute
     * preference and the group id sent with mentions.
     */
    private String conversationId;
    // the service account behind the customer-service conversation; null in groups
    private String csId;
    /**
     * Starts as a group (1). onCreate sets 100 for customer service and showConversation then
     * keeps it; otherwise the server's type replaces it. It is passed to every EMChatUtils message
     * builder and conversation lookup.
     */
    private int chatType = 1;
    /**
     * The info last shown. While it is null, sendMessage drops messages and onAtTyped does
     * nothing; setSilent changes its silent flag and saves it again.
     */
    private GetConversation conversationInfo;
    /**
     * This is the same list instance that is given to MessageAdapter, so clearing or filling it
     * here and adapter.addMessages both change what is on screen; it must not be replaced.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private final List<GetConversation.MembersEntity> members = new ArrayList<>();
    /**
     * Member ids picked in AtActivity since the last send. onSend clears them after every
     * non-blank send, whether or not a mention was posted.
     */
    private final List<String> atIds = new ArrayList<>();
    private MessageAdapter adapter;
    private RecyclerView recyclerView;
    private View listContainer;
    private ChatInputBox inputBox;
    private ChatVoiceRecorderView voiceRecorderView;
    private CheckBox silentBox;
    /**
     * The file the camera writes to. It is set when capture starts and read when REQUEST_TAKE_PIC
     * returns.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        listContainer = findViewById(R.id.chat_list_container);
        recyclerView = (RecyclerView) findViewById(R.id.chat_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter(this, messages, members);
        recyclerView.setAdapter(adapter);
        inputBox = (ChatInputBox) findViewById(R.id.chat_input_box);
        inputBox.setCallback(this);
        voiceRecorderView = (ChatVoiceRecorderView) findViewById(R.id.chat_voice_recorder);
        voiceRecorderView.setVoiceListener(this);
        silentBox = (CheckBox) findViewById(R.id.chat_silent);
        silentBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSilent(silentBox.isChecked());
            }
        });

        // Customer service wins whenever the id is "cs" or the passed info has type 100, even if
        // an id or info is given as well. Passed group info is shown at once and refreshed from
        // the server; a bare id is only fetched.
        GetConversation info = (GetConversation) getIntent().getSerializableExtra("extra_conversation_name");
        String id = getIntent().getStringExtra("extra_conversation_id");
        if ("cs".equals(id) || (info != null && info.type == 100)) {
            chatType = 100;
            // the coach notice counts as read (MainActivity.onResume)
            AuthPreferences.getInstance().putBoolean(AuthPreferences.keyCoach, false);
            // The passed info is not used here; the conversation is built locally once the server
            // names the service account.
            loadCsConversation();
        } else if (info != null) {
            // Showing the passed info first fills the list from locally stored messages before the
            // reply arrives; the second showConversation call clears and reloads both lists, so
            // nothing is doubled.
            showConversation(info);
            loadConversation(info.id);
        } else {
            loadConversation(id);
        }
        loadEmoticons();
        // Registered after the adapter and views exist, because onEventMainThread uses them.
        EventBus.getDefault().register(this);
    }

    /** POST IM/cs names the service account; its messages are kept under CS_FAKE_ID. */
    private void loadCsConversation() {
        // The request runs on the io scheduler and the callbacks run on the main thread, so onNext
        // can update views directly. The same pattern is used for every request in this activity.
        ApiClient.getApiService().createCsSession().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<GetCsEid>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showToast(ApiException.messageOf(e));
            }

            @Override
            public void onNext(Response<GetCsEid> response) {
                ApiException.checkResponse(response);
                // csId must be set before showConversation, so that it merges the service
                // account's own conversation and so that toId() sends to the account rather than
                // to CS_FAKE_ID.
                csId = response.body().eid;
                AuthPreferences.getInstance().putString(AuthPreferences.keyUserCsId, csId)
                        .putString(AuthPreferences.keyUserCsFakeId, CS_FAKE_ID);
                // The info has no members, so the members list ends up empty in this chat.
                GetConversation info = new GetConversation();
                info.id = CS_FAKE_ID;
                info.type = 100;
                info.name = getString(R.string.chat_cs_name);
                EMChatUtils.saveConversation(info);
                showConversation(info);
            }
        });
    }

    private void loadConversation(String id) {
        ApiClient.getApiService().getConversation(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<GetConversation>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showToast(ApiException.messageOf(e));
            }

            @Override
            public void onNext(Response<GetConversation> response) {
                ApiException.checkResponse(response);
                // Saved before showing, so the local copy matches what is on screen.
                EMChatUtils.saveConversation(response.body());
                showConversation(response.body());
            }
        });
    }

    private void loadEmoticons() {
        ApiClient.getApiService().getEmoticons().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<List<GetEmoticon>>>() {
            @Override
            public void onCompleted() {
            }

            // without them only the built-in emoticons are offered
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Response<List<GetEmoticon>> response) {
                ApiException.checkResponse(response);
                inputBox.setEmoticons(response.body());
            }
        });
    }

    /**
     * Rebuilds both lists from scratch on every call, so a second call after the server reply
     * replaces the earlier contents instead of adding to them.
     */
    private void showConversation(GetConversation info) {
        conversationInfo = info;
        conversationId = info.id;
        if (chatType != 100) {
            chatType = info.type;
        }
        setTitle(info.name);
        members.clear();
        if (info.members != null) {
            members.addAll(info.members);
        }
        messages.clear();
        // Loads every stored message of this conversation and marks them read, so opening the chat
        // clears its unread count.
        EMConversation conversation = EMChatUtils.getConversation(conversationId, chatType);
        messages.addAll(EMChatUtils.getAllMessages(conversation));
        EMChatUtils.markAllMessagesAsRead(conversation);
        // csId is non-null only in the customer-service chat. Appending a second conversation
        // breaks time order, so the merged list is sorted by send time: times 10, 30 followed by
        // 20 become 10, 20, 30. Long.compare is used rather than subtracting longs.
        if (csId != null) {
            // messages the service account sent while no notification moved them
            EMConversation service = EMChatUtils.getConversation(csId, 0);
            messages.addAll(EMChatUtils.getAllMessages(service));
            EMChatUtils.markAllMessagesAsRead(service);
            Collections.sort(messages, new Comparator<EMMessage>() {
                @Override
                public int compare(EMMessage m1, EMMessage m2) {
                    return Long.compare(m1.getMsgTime(), m2.getMsgTime());
                }
            });
        }
        // The lists were replaced wholesale, so a full refresh is used rather than item
        // notifications.
        adapter.notifyDataSetChanged();
        scrollToLast();
        // The mute switch exists only in groups (chatType 1). There the server's flag is also
        // written back to the local preference, so a mute set on another device takes effect here.
        boolean group = chatType == 1;
        silentBox.setVisibility(group ? View.VISIBLE : View.GONE);
        silentBox.setChecked(info.silent);
        if (group) {
            setSilentPreference(info.silent);
        }
        // The modify-plan button shows only outside groups; the checkpoint button is always hidden
        // in this screen.
        inputBox.setModifyPlanButtonVisibility(group ? View.GONE : View.VISIBLE);
        inputBox.setCheckPointButtonVisibility(View.GONE);
    }

    /** The group mute switch; NotificationHelper reads the "key_silent_conversation" preferences. */
    private void setSilent(final boolean silent) {
        // The click has already toggled the box. A failed request sets it back to the old state;
        // on success the flag, the preference and the saved conversation are updated in that
        // order.
        Observable<Response<Empty>> request = silent ? ApiClient.getApiService().silenceGroup(conversationId)
                : ApiClient.getApiService().unsilenceGroup(conversationId);
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<Empty>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                silentBox.setChecked(!silent);
                showToast(ApiException.messageOf(e));
            }

            @Override
            public void onNext(Response<Empty> response) {
                ApiException.checkResponse(response);
                conversationInfo.silent = silent;
                setSilentPreference(silent);
                EMChatUtils.saveConversation(conversationInfo);
            }
        });
    }

    /**
     * A mute is stored as an entry keyed by the conversation id, and removing the key unmutes it.
     * apply writes in the background.
     */
    private void setSilentPreference(boolean silent) {
        SharedPreferences.Editor editor = getSharedPreferences("key_silent_conversation", MODE_PRIVATE).edit();
        (silent ? editor.putString(conversationId, conversationId) : editor.remove(conversationId)).apply();
    }

    /**
     * Received messages, posted by EMChatUtils. Other lists posted on the bus are skipped.
     */
    public void onEventMainThread(List<?> event) {
        // A one-to-one message belongs to its sender and a group message to its recipient, the
        // group id. A message from the service account therefore matches csId, and a message to
        // this group matches conversationId; all others are skipped.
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
        // Nothing is added for an event with no matching messages; matches are appended after the
        // last shown item.
        if (received.size() > 0) {
            adapter.addMessages(adapter.getItemCount(), received, true);
        }
    }

    /**
     * In the customer-service chat, messages go to the real service account; CS_FAKE_ID exists
     * only locally.
     */
    private String toId() {
        return csId != null ? csId : conversationId;
    }

    /** Sends and shows a message built by EMChatUtils; nothing is sent before the conversation is known. */
    private void sendMessage(EMMessage message) {
        // A null returned by a builder is dropped here, as is anything sent before
        // showConversation has run.
        if (message == null || conversationInfo == null) {
            return;
        }
        EMChatUtils.sendMessage(message);
        // Sent messages are shown right away at the end of the list, without waiting for delivery.
        adapter.addMessages(messages.size(), Collections.singletonList(message), true);
    }

    private void scrollToLast() {
        // With no messages, position 0 minus 1 would be invalid, so the method does not scroll.
        if (messages.size() > 0) {
            recyclerView.scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    public void onSend(CharSequence content) {
        // Text that is blank after trimming sends nothing and leaves atIds as they are.
        String text = content.toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // mentions end with the input box's marker; the mentioned members are told by POST IM/at
        String marker = inputBox.getMentionMarker();
        // The marker is stripped from the sent text. Mentions are posted only if a marker is still
        // in the text, so if the user deleted every mention, the picked ids are cleared without a
        // post.
        boolean mentions = text.contains(marker);
        sendMessage(EMChatUtils.createTextMessage(text.replace(marker, ""), toId(), chatType, null));
        if (mentions && atIds.size() > 0) {
            // A copy is passed because atIds is cleared on the next line, before the request runs.
            postAt(new ArrayList<>(atIds));
        }
        atIds.clear();
    }

    /**
     * The only effect of the request is on the server side; a failure shows a toast and success
     * changes nothing on screen.
     */
    private void postAt(List<String> ids) {
        PostAt postAt = new PostAt();
        postAt.ats = ids;
        postAt.groupId = conversationId;
        ApiClient.getApiService().sendAtMessage(postAt).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<Empty>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showToast(ApiException.messageOf(e));
            }

            @Override
            public void onNext(Response<Empty> response) {
                ApiException.checkResponse(response);
            }
        });
    }

    /** "@" was typed: in a group the member to mention is picked in AtActivity. */
    @Override
    public void onAtTyped() {
        // Mentions are offered only in groups, and only once the info, which carries the member
        // list passed to AtActivity, is loaded.
        if (chatType == 1 && conversationInfo != null) {
            Intent intent = new Intent(this, AtActivity.class);
            intent.putExtra("extra_conversation_members_list", conversationInfo);
            startActivityForResult(intent, REQUEST_AT);
        }
    }

    @Override
    public void onEmoticonSelected(Emoticon emoticon) {
        sendMessage(EMChatUtils.createEmoticonMessage(toId(), emoticon, chatType, null));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the voice button go to the recorder view, which reports a finished recording
        // through onVoiceRecorded.
        return voiceRecorderView.onTouch(v, event);
    }

    @Override
    public void onVoiceRecorded(String path, int time) {
        sendMessage(EMChatUtils.createVoiceMessage(path, time, toId(), chatType, null));
    }

    @Override
    public void onExtensionClick(View view) {
        switch (view.getId()) {
            case R.id.ext_take_pic:
                // The photo is named by the current millisecond time, so each capture gets a new
                // file in the chat library's image directory. The camera writes to EXTRA_OUTPUT,
                // so the result brings no data and photoFile is used.
                photoFile = new File(PathUtil.getInstance().getImagePath(), System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, REQUEST_TAKE_PIC);
                break;
            case R.id.ext_select_pic:
                startActivityForResult(PhotoPicker.createPickIntent(), REQUEST_SELECT_PIC);
                break;
            case R.id.ext_take_video:
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_TAKE_VIDEO);
                break;
            case R.id.ext_modify_plan:
                // Modify plan opens a plain screen and returns no result here.
                startActivity(new Intent(this, ModifyPlanActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored for all four request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_AT) {
            // The id and the inserted name work together: onSend posts the id only if the name's
            // marker is still in the text.
            atIds.add(data.getStringExtra("extra_conversation_members_id"));
            inputBox.insertMention(data.getStringExtra("extra_conversation_members_name"));
        } else if (requestCode == REQUEST_TAKE_PIC) {
            sendMessage(EMChatUtils.createImageMessage(photoFile.getPath(), false, toId(), chatType, null));
        } else if (requestCode == REQUEST_SELECT_PIC && data != null) {
            // The picker returns a content Uri; PhotoPicker turns it into a file path, and a null
            // path sends nothing.
            String path = PhotoPicker.getPath(this, data.getData());
            if (path != null) {
                sendMessage(EMChatUtils.createImageMessage(path, false, toId(), chatType, null));
            }
        } else if (requestCode == REQUEST_TAKE_VIDEO && data != null) {
            String path = PhotoPicker.getPath(this, data.getData());
            if (path != null) {
                sendVideo(path);
            }
        }
    }

    /** A video message with its length and a thumbnail of its first frame, when they can be read. */
    private void sendVideo(String path) {
        // The length and the thumbnail fall back to 0 and null, so a video is sent even when its
        // metadata cannot be read.
        int seconds = 0;
        String thumbPath = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration metadata is in milliseconds and is truncated to whole seconds: "65432"
            // becomes 65.
            seconds = duration == null ? 0 : Integer.parseInt(duration) / 1000;
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                // The thumbnail is named "th", then the video's file name, then ".jpg" (clip.mp4
                // gives thclip.mp4.jpg), and is saved as a JPEG at quality 90.
                File thumb = new File(PathUtil.getInstance().getImagePath(), "th" + new File(path).getName() + ".jpg");
                FileOutputStream out = new FileOutputStream(thumb);
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                thumbPath = thumb.getPath();
            }
            retriever.release();
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        }
        sendMessage(EMChatUtils.createVideoMessage(path, thumbPath, seconds, toId(), chatType, null));
    }

    /** Height of the soft keyboard, 0 while it is hidden. */
    @Override
    public int getSoftInputHeight() {
        // The decor view's height minus the bottom of the visible frame is the part the keyboard
        // covers: a height of 1920 with a bottom of 1100 gives 820. max clamps negative results to
        // 0.
        Rect rect = new Rect();
        View root = getWindow().getDecorView();
        root.getWindowVisibleDisplayFrame(rect);
        return Math.max(0, root.getHeight() - rect.bottom);
    }

    /** Keeps the list at its height while the keyboard and the panel swap. */
    @Override
    public void onPanelHide() {
        // A fixed current height with weight 0 stops the list from resizing while the keyboard
        // takes the panel's place; the new params apply on the next layout pass.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
        params.height = listContainer.getHeight();
        params.weight = 0;
    }

    @Override
    public void onPanelShow() {
        // Posted so that the change runs after the current layout. Height 0 with weight 1 lets the
        // list fill the space left, and the list then scrolls to the newest message.
        listContainer.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
                params.height = 0;
                params.weight = 1;
                listContainer.requestLayout();
                scrollToLast();
            }
        });
    }

    @Override
    public void onKeyboardShow() {
        scrollToLast();
    }

    @Override
    public void onBackPressed() {
        // While the extension panel is open, Back closes it instead of leaving the chat.
        if (inputBox.isExtensionVisible()) {
            inputBox.hideInputPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from calling into, and holding on to, the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
