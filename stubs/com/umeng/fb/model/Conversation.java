// Stand-in for the Umeng feedback SDK's feedback thread; replies are kept in SharedPreferences.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies are kept as a JSON array under "replies_" plus the id, and addUserReply rereads and
 * rewrites the whole array.
 */
public class Conversation {
    private final SharedPreferences prefs;
    private final String id;

    public Conversation(Context context, String id) {
        this.prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The replies, oldest first. */
    public synchronized List<String> getReplyList() {
        List<String> replies = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString("replies_" + id, "[]"));
            for (int i = 0; i < array.length(); i++) replies.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return replies;
    }

    public synchronized void addUserReply(String text) {
        JSONArray array = new JSONArray(getReplyList());
        array.put(text);
        prefs.edit().putString("replies_" + id, array.toString()).apply();
    }
}
