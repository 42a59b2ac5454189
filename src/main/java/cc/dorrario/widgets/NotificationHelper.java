/*
 * Decides how to announce incoming chat messages: in the background it posts a system notification
 * and alerts only if one was posted, and in the foreground it only alerts. init must run first,
 * since it stores the context and fetches the notification, audio and vibrator services that the
 * other methods use. showConversationNotification finds the conversation in the local database,
 * builds a serializable conversation object for ChatActivity and posts it under the conversation's
 * row id. playAlert vibrates and plays the default notification sound at most once per five
 * seconds, sharing lastRingTime and the cached ringtone across calls.
 */
package cc.dorrario.widgets;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.DbManager;
import cc.dorrario.db.entity.LeanConversation;
import cc.dorrario.db.entity.LeanConversationMember;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.ui.activity.ChatActivity;
import cc.dorrario.utils.EMChatUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class NotificationHelper {

    /**
     * Both arrays keep the same order, so one index means the same event in either language; the
     * last entry carries %1 and %2 placeholders for counts.
     */
    protected static final String[] ENGLISH_NOTIFY_TEXTS = {
            "sent a message",
            "sent a picture",
            "sent a voice",
            "sent location message",
            "sent a video",
            "sent a file",
            "%1 contacts sent %2 messages"};

    protected static final String[] CHINESE_NOTIFY_TEXTS = {
            "发来一条消息",
            "发来一张图片",
            "发来一段语音",
            "发来位置信息",
            "发来一个视频",
            "发来一个文件",
            "%1个联系人发来%2条消息"};

    protected static int MESSAGE_NOTIFY_ID = 0x155;
    /**
     * Notifications posted with showStatus set use this id and are cancelled right after posting,
     * so they do not stay in the shade.
     */
    protected static int GROUP_NOTIFY_ID = 0x16d;
    protected Context context;
    protected String[] notifyTexts;
    protected NotificationManager notificationManager = null;
    protected AudioManager audioManager;
    protected Vibrator vibrator;
    /**
     * These grow on each showGroupNotification call with showStatus false.
     * showConversationNotification declares its own local unreadCount, so the text it posts uses
     * the conversation's count, not this field.
     */
    protected HashSet<String> senders = new HashSet<>();
    protected int unreadCount = 0;//未读消息
    protected String packageName;//包名
    /**
     * Starts at 0, so the first playAlert always passes the five-second check.
     */
    protected long lastRingTime;//最近一次铃声时间
    /**
     * Resolved lazily in playAlert and kept for later alerts.
     */
    Ringtone ringtone = null;


    public NotificationHelper() {
    }

    /**
     * Language "zh" selects the Chinese texts; any other language, such as "en" or "fr", selects
     * the English ones. Returns this so the call can be chained after the constructor.
     */
    public NotificationHelper init(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        packageName = this.context.getApplicationInfo().packageName;
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("zh")) {
            notifyTexts = CHINESE_NOTIFY_TEXTS;
        } else {
            notifyTexts = ENGLISH_NOTIFY_TEXTS;
        }
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        return this;
    }


    /**
     * Synchronized like notifyMessages, so the two never run at once on one helper. Silent
     * messages and muted conversations produce neither a notification nor an alert.
     */
    public synchronized void notifyMessage(EMMessage message) {
        if (!EMClient.getInstance().chatManager().isSlientMessage(message)) {
            // The mute lookup key is the sender for one-to-one chats and the target for other chat
            // types. A missing key yields "", and any non-empty stored value mutes the
            // conversation.
            String slientConversation = context.getSharedPreferences("key_silent_conversation", Context.MODE_PRIVATE)
                    .getString(message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo(), "");
            if (TextUtils.isEmpty(slientConversation)) {
                if (!EasyUtils.isAppRunningForeground(context)) {
                    Log.d("notify", "app is running in background");
                    // The alert follows only when a notification was posted, which needs the
                    // conversation to exist in the local database.
                    boolean notified = notifyConversation(message, false);
                    if (notified)
                        playAlert(message);
                } else {
                    Log.d("notify", "message is coming");
                    playAlert(message);
                }
            }
        }
    }

    /**
     * messages must not be empty: only the last message is checked for silence and used for the
     * alert, and no per-conversation mute is checked here.
     */
    public synchronized void notifyMessages(List<EMMessage> messages) {
        if (!EMClient.getInstance().chatManager().isSlientMessage(messages.get(messages.size() - 1))) {
            if (!EasyUtils.isAppRunningForeground(context)) {
                EMLog.d("notify", "app is running in backgroud");
                boolean notified = showGroupNotification(messages, false);
                if (notified)
                    playAlert(messages.get(messages.size() - 1));
            } else {
                playAlert(messages.get(messages.size() - 1));
            }
        }
    }

    /**
     * With showStatus false, counts every message and records its sender: three messages from A, A
     * and B add 3 to unreadCount and leave senders holding A and B. The notification itself is
     * built from the last message only.
     */
    protected boolean showGroupNotification(List<EMMessage> messages, boolean showStatus) {
        for (EMMessage emMessage : messages) {
            if (!showStatus) {
                unreadCount++;
                senders.add(emMessage.getFrom());
            }
        }
        return showConversationNotification(messages.get(messages.size() - 1), showStatus, false);
    }

    protected boolean notifyConversation(EMMessage message, boolean showStatus) {
        return showConversationNotification(message, showStatus, true);
    }

    protected boolean showConversationNotification(EMMessage message, boolean showStatus, boolean singleConversation) {
        // Same key rule as the mute lookup in notifyMessage.
        String conversationId = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
        SharedPreferences sp = context.getSharedPreferences("user_config", Context.MODE_PRIVATE);
        String csId = sp.getString(AuthPreferences.keyUserCsId, "");
        String csFakeId = sp.getString(AuthPreferences.keyUserCsFakeId, "");
        // For the conversation matching the stored keyUserCsId value, the message is copied into
        // the keyUserCsFakeId conversation and removed from the original, and the rest of the
        // method uses that second id. If either conversation cannot be fetched, the original id is
        // kept; an empty stored id skips this step.
        if (!TextUtils.isEmpty(csId) && csId.equals(conversationId)) {
            EMConversation originConversation = EMChatUtils.getConversation(csId, 0);
            EMConversation fakeConversation = EMChatUtils.getConversation(csFakeId, 100);
            if (fakeConversation != null && originConversation != null) {
                EMMessage fakeMessage = EMChatUtils.createReceivedMessage(message, csFakeId);
                fakeConversation.insertMessage(fakeMessage);
                originConversation.removeMessage(message.getMsgId());
                conversationId = csFakeId;
            }
        }
        // This local count shadows the field and is filled from the chat SDK conversation below;
        // it stays 0 if that conversation is not found.
        int unreadCount = 0;
        String lastMessageBody = "";
        boolean hasNotified = false;
        LeanConversation conversation = null;
        List<LeanConversationMember> memberEntities = null;
        // The finally block ends the transaction even when the query throws. Only the first
        // matching row is used; no row means nothing is posted and false is returned.
        try {
            DbManager.beginTransaction();
            List<LeanConversation> conversations = LeanConversation.find(LeanConversation.class, "CONVERSATION_ID=?", conversationId);
            if (conversations != null && !conversations.isEmpty()) {
                conversation = conversations.get(0);
                memberEntities = conversation.getMemberList();
            }
            DbManager.markTransactionSuccessful();
        } finally {
            DbManager.endTransaction();
        }
        if (conversation != null) {
            String conversationName = conversation.getConversationName();
            EMConversation eMConversation = EMChatUtils.getConversation(conversationId, conversation.getConversationType());
            if (eMConversation != null)
                unreadCount = eMConversation.getUnreadMsgCount();

            // Text messages show their text, images and voice get fixed Chinese labels, and every
            // other type starts with an empty body.
            if (message.getType() == EMMessage.Type.TXT) {
                EMTextMessageBody messageBody = (EMTextMessageBody) message.getBody();
                lastMessageBody = messageBody.getMessage();
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                lastMessageBody = "图片";
            } else if (message.getType() == EMMessage.Type.VOICE) {
                lastMessageBody = "语音";
            }
            List<GetConversation.MembersEntity> memberEntityList = new ArrayList<>();
            // Copies each stored member into the object passed to ChatActivity. Prefixes the body
            // with the name of the member whose eid matches the sender, e.g. "Tom:hi".
            if (memberEntities != null && memberEntities.size() > 0) {
                GetConversation.MembersEntity member;
                for (LeanConversationMember conversationMember : memberEntities) {
                    member = new GetConversation.MembersEntity();
                    member._id = conversationMember.getMemberId();
                    member.eid = conversationMember.getMemberEid();
                    member.type = conversationMember.getMemberType();
                    member.portrait = conversationMember.getMemberPortrait();
                    member.smallPortrait = conversationMember.getMemberSmallPortrait();
                    member.name = conversationMember.getMemberName();
                    memberEntityList.add(member);
                    if (conversationMember.getMemberEid().equals(message.getFrom())) {
                        lastMessageBody = conversationMember.getMemberName() + ":" + lastMessageBody;
                    }
                }
            }

            // Travels as a Serializable extra under "extra_conversation_name", so ChatActivity
            // receives the conversation together with its members.
            GetConversation conversationDTO = new GetConversation();
            conversationDTO.id = conversation.getConversationId();
            conversationDTO.type = conversation.getConversationType();
            conversationDTO.name = conversation.getConversationName();
            conversationDTO.portrait = conversation.getConversationPortrait();
            conversationDTO.silent = conversation.isConversationSilent();
            conversationDTO.canPostCustomInfo = conversation.isConversationCanPostCustomInfo();
            conversationDTO.lessonId = conversation.getConversationLessonId();
            conversationDTO.coachId = conversation.getConversationCoachId();
            conversationDTO.viceCoachId = conversation.getConversationViceCoachId();
            conversationDTO.members = memberEntityList;

            // The count prefix appears only above one: 3 unread with body "Tom:hi" gives
            // "[3]条Tom:hi", while 1 unread gives just "Tom:hi".
            String text = "";
            if (unreadCount > 1)
                text += ("[" + unreadCount + "]条");
            text += lastMessageBody;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            Intent chattingIntent = new Intent(context, ChatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_conversation_name", conversationDTO);
            chattingIntent.putExtras(bundle);
            // Using the conversation row id as the request code keeps one PendingIntent per
            // conversation; FLAG_UPDATE_CURRENT replaces the extras of an existing one for the
            // same conversation.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, conversation.getId().intValue(), chattingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(conversationName);
            builder.setTicker(conversationName);
            builder.setContentText(text);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // Otherwise the row id is the notification id, so a newer message in the same
            // conversation replaces its earlier notification instead of adding another.
            if (showStatus) {
                notificationManager.notify(GROUP_NOTIFY_ID,
                        notification);
                notificationManager.cancel(GROUP_NOTIFY_ID);
            } else
                notificationManager.notify(conversation.getId().intValue(), notification);
            hasNotified = true;
        }
        return hasNotified;
    }

    /**
     * A null message skips the silence check and still alerts.
     */
    public void playAlert(EMMessage message) {
        if (message != null) {
            if (EMClient.getInstance().chatManager().isSlientMessage(message))
                return;
        }
        // With lastRingTime 10000 and now 13000, the gap of 3000 ms returns early; at 15000 or
        // later the alert proceeds.
        if (System.currentTimeMillis() - lastRingTime < 5000)
            return;
        try {
            // Set before the ringer check, so even a call in silent mode starts a new five-second
            // window.
            lastRingTime = System.currentTimeMillis();
            // Silent ringer mode suppresses both vibration and sound; vibrate and normal modes do
            // both.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                EMLog.e("notify", "in slient mode now");
            } else {
                // Waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates 120 ms; repeat index -1
                // plays the pattern once.
                long[] pattern = new long[]{0, 180, 80, 120};
                vibrator.vibrate(pattern, -1);
                if (ringtone == null) {
                    Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(context, notificationUri);
                    // If the default notification sound cannot be resolved, this alert ends after
                    // vibrating and the next alert tries again.
                    if (ringtone == null) {
                        EMLog.d("notify", "cant find ringtone at:" + notificationUri.getPath());
                        return;
                    }
                }

                // A ringtone still playing from an earlier alert is left alone rather than
                // restarted.
                if (!ringtone.isPlaying()) {
                    String vendor = Build.MANUFACTURER;
                    ringtone.play();
                    // on samsung devices, stop the ringtone after 3s if it is still playing
                    if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                        // Sleeps on its own thread so the caller is not blocked; an interrupt or a
                        // failure to stop is ignored.
                        Thread ampThread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    if (ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                        ampThread.start();
                    }
                }

            }
        } catch (Exception e) {
            // Any exception from the audio or vibrator services is printed here and not passed on
            // to the notify methods.
            e.printStackTrace();
        }
    }
}
