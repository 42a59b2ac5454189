// Stand-in for the Hyphenate chat SDK's chat manager: conversations kept in memory, sending,
// delivery of incoming messages to the listeners, attachment downloads from the message's URLs.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps conversations in an in-memory map and listeners in a list, fakes sending on a short-lived
 * thread, and downloads attachments straight from their remote URLs on the calling thread; unlike
 * the Hyphenate SDK, nothing goes to a chat server or a local database, so clear() or a new
 * process loses every conversation.
 */
public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    /** Conversations live in memory only, so there is nothing to load. */
    public void loadAllConversations() {
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation conversation = conversations.remove(id);
        if (conversation != null && deleteMessages) conversation.clearAllMessages();
        return conversation != null;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the message in its conversation, in progress; as with the SDK the outcome follows on
     * another thread: it succeeds while connected, else fails.
     */
    public void sendMessage(final EMMessage message) {
        message.direct = EMMessage.Direct.SEND;
        if (message.from == null) message.from = EMClient.getInstance().getCurrentUser();
        conversationOf(message).insertMessage(message);
        message.status = EMMessage.Status.INPROGRESS;
        final boolean connected = EMClient.getInstance().isConnected();
        // Unlike the SDK, which waits for the server, the result here depends only on the
        // connection flag read when the call was made: after a fixed 200 ms pause the message
        // becomes SUCCESS or FAIL, and onProgress is never called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200); // the way to the server
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                message.status = connected ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
                EMCallBack callback = message.callback;
                if (callback == null) return;
                if (connected) callback.onSuccess();
                else callback.onError(201, "not connected");
            }
        }, "chat-send").start();
    }

    /**
     * Test/start hook: delivers a message from the other side. It is stored as unread in the
     * conversation of its sender (single chat) or of its group, local paths are given to file
     * bodies that lack them (voice files and thumbnails are fetched at once), and the listeners are told.
     */
    public void receiveMessage(EMMessage message) {
        message.direct = EMMessage.Direct.RECEIVE;
        message.status = EMMessage.Status.SUCCESS;
        message.unread = true;
        if (message.body instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.body;
            if (body.localUrl == null) body.localUrl = new File(dirOf(message), fileName(body.remoteUrl, message.msgId)).getPath();
            if (body instanceof EMImageMessageBody && ((EMImageMessageBody) body).thumbnailLocalPath == null) {
                ((EMImageMessageBody) body).thumbnailLocalPath = PathUtil.getInstance().getImagePath() + "/th" + new File(body.localUrl).getName();
            } else if (body instanceof EMVideoMessageBody && ((EMVideoMessageBody) body).localThumb == null) {
                ((EMVideoMessageBody) body).localThumb = PathUtil.getInstance().getVideoPath() + "/th" + new File(body.localUrl).getName() + ".jpg";
            } else if (body instanceof EMVoiceMessageBody && !new File(body.localUrl).exists()) {
                body.downloadStatus = fetch(body.remoteUrl, body.localUrl);
            }
            // as the SDK does, thumbnails of pictures and videos are fetched on arrival
            if (body instanceof EMImageMessageBody || body instanceof EMVideoMessageBody) downloadThumbnail(message);
        }
        conversationOf(message).insertMessage(message);
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(Collections.singletonList(message));
        }
    }

    /** A message asks for no notification through its "em_ignore_notification" attribute. */
    public boolean isSlientMessage(EMMessage message) {
        return message.getBooleanAttribute("em_ignore_notification", false);
    }

    public void setMessageListened(EMMessage message) {
        message.listened = true;
    }

    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        if (!EMClient.getInstance().isLoggedInBefore()) throw new HyphenateException(201, "not logged in");
        EMConversation conversation;
        synchronized (this) {
            conversation = conversations.get(to);
        }
        EMMessage message = conversation == null ? null : conversation.getMessage(msgId, false);
        if (message == null) throw new HyphenateException(500, "message " + msgId + " not found");
        // The SDK sends a read acknowledgement to the peer; this stub only sets the local acked
        // flag, so the sender learns nothing.
        message.acked = true;
    }

    /** Fetches the file of a file message from its remote URL into its local path (synchronous). */
    public void downloadAttachment(EMMessage message) {
        // Unlike the SDK, which downloads in the background, this stub runs on the caller's thread
        // and blocks until the fetch ends, and it never calls onProgress.
        EMFileMessageBody body = (EMFileMessageBody) message.body;
        if (body.localUrl == null) body.localUrl = new File(dirOf(message), fileName(body.remoteUrl, message.msgId)).getPath();
        if (!new File(body.localUrl).exists()) {
            body.downloadStatus = EMFileMessageBody.EMDownloadStatus.DOWNLOADING;
            body.downloadStatus = fetch(body.remoteUrl, body.localUrl);
        } else {
            body.downloadStatus = EMFileMessageBody.EMDownloadStatus.SUCCESSED;
        }
        report(message, body.downloadStatus);
    }

    /** Fetches the thumbnail of an image or video message (synchronous). */
    public void downloadThumbnail(EMMessage message) {
        EMFileMessageBody.EMDownloadStatus status;
        // This is also synchronous here, unlike the SDK; receiveMessage calls it, so delivering an
        // image or video message blocks on the thumbnail fetch.
        if (message.body instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) message.body;
            body.thumbnailStatus = EMFileMessageBody.EMDownloadStatus.DOWNLOADING;
            status = body.thumbnailStatus = fetch(body.thumbnailUrl != null ? body.thumbnailUrl : body.remoteUrl, body.thumbnailLocalPath);
        } else {
            EMVideoMessageBody body = (EMVideoMessageBody) message.body;
            body.thumbnailStatus = EMFileMessageBody.EMDownloadStatus.DOWNLOADING;
            status = body.thumbnailStatus = fetch(body.thumbnailUrl, body.localThumb);
        }
        report(message, status);
    }

    synchronized void clear() {
        conversations.clear();
    }

    void reset() {
        clear();
        listeners.clear();
    }

    private EMConversation conversationOf(EMMessage message) {
        boolean single = message.chatType == EMMessage.ChatType.Chat;
        String id = single && message.direct == EMMessage.Direct.RECEIVE ? message.from : message.to;
        return getConversation(id, EMConversation.EMConversationType.values()[message.chatType.ordinal()], true);
    }

    private static File dirOf(EMMessage message) {
        PathUtil paths = PathUtil.getInstance();
        return message.type == EMMessage.Type.VOICE ? paths.getVoicePath()
                : message.type == EMMessage.Type.VIDEO ? paths.getVideoPath() : paths.getImagePath();
    }

    private static String fileName(String remoteUrl, String msgId) {
        String name = remoteUrl == null ? "" : remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1);
        return name.isEmpty() || name.contains("?") ? msgId : name;
    }

    private static void report(EMMessage message, EMFileMessageBody.EMDownloadStatus status) {
        EMCallBack callback = message.callback;
        if (callback == null) return;
        if (status == EMFileMessageBody.EMDownloadStatus.SUCCESSED) callback.onSuccess();
        else callback.onError(400, "download failed");
    }

    private static EMFileMessageBody.EMDownloadStatus fetch(String url, String path) {
        if (url == null || path == null) return EMFileMessageBody.EMDownloadStatus.FAILED;
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return EMFileMessageBody.EMDownloadStatus.SUCCESSED;
        } catch (IOException e) {
            file.delete();
            return EMFileMessageBody.EMDownloadStatus.FAILED;
        }
    }
}
