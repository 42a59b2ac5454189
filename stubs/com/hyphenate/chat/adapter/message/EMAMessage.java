// Stand-in for the Hyphenate chat SDK's internal message record that EMMessage wraps.
package com.hyphenate.chat.adapter.message;

import com.hyphenate.chat.EMMessageBody;

public class EMAMessage {
    private final String from;
    private final String to;
    private final EMMessageBody body;
    private final int chatType;

    private EMAMessage(String from, String to, EMMessageBody body, int chatType) {
        this.from = from;
        this.to = to;
        this.body = body;
        this.chatType = chatType;
    }

    /** chatType is the ordinal of EMMessage.ChatType; body may be null and added later. */
    public static EMAMessage createReceiveMessage(String from, String to, EMMessageBody body, int chatType) {
        return new EMAMessage(from, to, body, chatType);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public int getChatType() {
        return chatType;
    }
}
