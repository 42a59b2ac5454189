// Stand-in for the Getui push SDK's manager. There is no push server: the client id is made
// once per install and kept in SharedPreferences, tags are kept in memory, and deliverPayload
// hands a pass-through message to the app's receivers as the SDK's broadcast would.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    /** Broadcast action of payload deliveries; the app's payload receiver must listen for it. */
    public static final String ACTION_PAYLOAD = "com.igexin.sdk.action.PAYLOAD";
    private static final PushManager INSTANCE = new PushManager();

    private String clientId;
    private Tag[] tags = new Tag[0];

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
    }

    /** Null until initialize has run. */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** Returns 0 (accepted), or 1 when not initialized. */
    public synchronized int setTag(Context context, Tag[] tags) {
        if (clientId == null) return 1;
        this.tags = tags.clone();
        return 0;
    }

    /** Test hook: the tags last set. */
    public synchronized Tag[] getTags() {
        return tags.clone();
    }

    /** Test hook: delivers a pass-through message (extras "action" = 10001, "payload"). */
    public void deliverPayload(Context context, byte[] payload) {
        Intent intent = new Intent(ACTION_PAYLOAD);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
    }
}
