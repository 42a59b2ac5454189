// Stand-in for the Youzan shop SDK. There is no shop server: registering a user with an id
// succeeds and makes it the signed-in shop user (test hook getUserId).
package com.youzan.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

public class YouzanSDK {
    private static String clientId;
    private static YouzanUser user;

    public static synchronized void init(Context context, String clientId) {
        YouzanSDK.clientId = clientId;
    }

    /** Calls back at once: onSuccess for a user with an id, else onFailed. */
    public static void asyncRegisterUser(YouzanUser youzanUser, OnRegister callback) {
        String error = null;
        synchronized (YouzanSDK.class) {
            if (clientId == null) error = "SDK not initialized";
            else if (youzanUser == null || TextUtils.isEmpty(youzanUser.userId)) error = "user id is empty";
            else user = youzanUser;
        }
        if (error != null) callback.onFailed(new QueryError(error));
        else callback.onSuccess();
    }

    public static synchronized void userLogout(Context context) {
        user = null;
    }

    /** Test hook: id of the registered shop user, or null after logout. */
    public static synchronized String getUserId() {
        return user == null ? null : user.userId;
    }
}
