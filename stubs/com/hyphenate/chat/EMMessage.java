// Stand-in for the Hyphenate chat SDK's message: body, addressing, state flags and typed attributes.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.adapter.message.EMAMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Messages are built by the static factories or from an EMAMessage. The private constructor sets
 * the sender to the current user for outgoing messages and marks incoming ones unread. addBody
 * picks the type from the body class and leaves it unchanged for other body classes. Each id joins
 * the creation time with a process-wide counter. Attributes share one map under the object lock;
 * the throwing getters report code 1 when a key is absent or of another type, and getIntAttribute
 * also takes numeric strings.
 */
public class EMMessage {
    // the order is used by callers (ordinal packed into 4 bits)
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {CREATE, INPROGRESS, SUCCESS, FAIL}

    private static final AtomicLong SEQUENCE = new AtomicLong();

    String msgId = System.currentTimeMillis() + "-" + SEQUENCE.incrementAndGet();
    String from;
    String to;
    Type type;
    ChatType chatType = ChatType.Chat;
    Direct direct;
    volatile Status status = Status.CREATE;
    long msgTime = System.currentTimeMillis();
    EMMessageBody body;
    boolean unread;
    boolean listened;
    boolean acked;
    EMCallBack callback;
    private final Map<String, Object> attributes = new HashMap<>();

    private EMMessage(Direct direct, Type type) {
        this.direct = direct;
        this.type = type;
        if (direct == Direct.SEND) {
            from = EMClient.getInstance().getCurrentUser();
        } else {
            unread = true;
        }
    }

    public EMMessage(EMAMessage message) {
        this(Direct.RECEIVE, null);
        from = message.getFrom();
        to = message.getTo();
        chatType = ChatType.values()[message.getChatType()];
        if (message.getBody() != null) addBody(message.getBody());
    }

    /** An incoming message; set its from/to and add a body before delivering it. */
    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(Direct.RECEIVE, type);
    }

    private static EMMessage createSendMessage(String to, EMMessageBody body) {
        EMMessage message = new EMMessage(Direct.SEND, null);
        message.to = to;
        message.addBody(body);
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSendMessage(to, new EMTextMessageBody(content));
    }

    /** Returns null when the image file does not exist. */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        // sendOriginalImage is ignored here, whereas in the SDK it decides whether the image is
        // sent at full size or compressed.
        File file = new File(filePath);
        return file.exists() ? createSendMessage(to, new EMImageMessageBody(file)) : null;
    }

    /** Returns null when the voice file does not exist. */
    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        File file = new File(filePath);
        return file.exists() ? createSendMessage(to, new EMVoiceMessageBody(file, timeLength)) : null;
    }

    /** Returns null when the video file does not exist. */
    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String to) {
        File file = new File(videoPath);
        return file.exists() ? createSendMessage(to, new EMVideoMessageBody(videoPath, thumbPath, timeLength, file.length())) : null;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
        if (body instanceof EMTextMessageBody) type = Type.TXT;
        else if (body instanceof EMImageMessageBody) type = Type.IMAGE;
        else if (body instanceof EMVoiceMessageBody) type = Type.VOICE;
        else if (body instanceof EMVideoMessageBody) type = Type.VIDEO;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public synchronized int getIntAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            if (value instanceof String) return Integer.parseInt((String) value);
        } catch (NumberFormatException ignored) {
        }
        throw missing(key);
    }

    public synchronized String getStringAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (value instanceof String) return (String) value;
        throw missing(key);
    }

    public synchronized String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    private static HyphenateException missing(String key) {
        return new HyphenateException(1, "attribute " + key + " not found");
    }
}
