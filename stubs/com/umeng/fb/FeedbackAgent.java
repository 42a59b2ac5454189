// Stand-in for the Umeng feedback SDK's agent. Feedback is not sent anywhere: the user info and
// the default conversation are kept in SharedPreferences ("umeng_feedback").
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Shares the "umeng_feedback" preferences with Conversation, storing contact details as one JSON
 * object and a single reused default conversation id. getUserInfo returns a fresh copy each time,
 * so edits take effect only through setUserInfo.
 */
public class FeedbackAgent {
    private final Context context;
    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    /** The stand-in adds no welcome reply, so there is nothing to remove. */
    public void removeWelcomeInfo() {
    }

    public UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        Map<String, String> contact = new HashMap<>();
        try {
            JSONObject object = new JSONObject(prefs.getString("contact", "{}"));
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                contact.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        info.setContact(contact);
        return info;
    }

    public void setUserInfo(UserInfo info) {
        prefs.edit().putString("contact", new JSONObject(info.getContact()).toString()).apply();
    }

    public synchronized Conversation getDefaultConversation() {
        String id = prefs.getString("default_conversation", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("default_conversation", id).apply();
        }
        return new Conversation(context, id);
    }
}
