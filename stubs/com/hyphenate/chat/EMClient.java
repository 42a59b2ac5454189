// Stand-in for the Hyphenate chat SDK's client: login state, connection listeners, managers.
// There is no chat server: any non-empty user name and password log in.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.util.PathUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile String currentUser;
    private volatile boolean connected;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Starts from a clean state, as a new process would (nothing is kept on disk). */
    public void init(Context context, EMOptions options) {
        PathUtil.getInstance().initDirs(context);
        chatManager.reset();
        connectionListeners.clear();
        currentUser = null;
        connected = false;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(TextUtils.isEmpty(username) ? 101 : 102, "invalid user name or password");
            return;
        }
        if (currentUser != null && !currentUser.equals(username)) chatManager.clear();
        currentUser = username;
        connected = true;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        callback.onSuccess();
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
        connected = false;
        chatManager.clear();
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Test hook: the connection drops with the given code (206 other device, 207 account removed). */
    public void disconnect(int error) {
        connected = false;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(error);
        }
    }
}
