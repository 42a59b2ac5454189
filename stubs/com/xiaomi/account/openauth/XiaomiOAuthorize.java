// Stand-in for the Xiaomi account OAuth SDK. There is no Xiaomi account service: the account a
// test (or the start) sets with setAccount is what authorization and the open API return;
// without one the user is taken to have cancelled.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class XiaomiOAuthorize {
    private static String[] account;

    private long appId;
    private String redirectUrl;
    private int[] scope;

    /** Test/start hook: the signed-in account; a null accessToken removes it. */
    public static synchronized void setAccount(String accessToken, String macKey, String macAlgorithm,
                                               String openId, String nick, String iconUrl) {
        account = accessToken == null ? null : new String[]{accessToken, macKey, macAlgorithm, openId, nick, iconUrl};
    }

    private static synchronized String[] account() {
        return account;
    }

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        this.scope = scope;
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        String[] a = account();
        if (a == null) return new XiaomiOAuthFuture<>(null, new OperationCanceledException());
        return new XiaomiOAuthFuture<>(new XiaomiOAuthResults(a[0], a[1], a[2]), null);
    }

    /** "/user/openidV2" gives {"data":{"openId"}}, "/user/profile" {"data":{"miliaoNick","miliaoIcon_120"}}. */
    public XiaomiOAuthFuture<String> callOpenApi(Context context, long appId, String path,
                                                 String accessToken, String macKey, String macAlgorithm) {
        String[] a = account();
        if (a == null || !a[0].equals(accessToken)) {
            return new XiaomiOAuthFuture<>(null, new XMAuthericationException("invalid access token"));
        }
        try {
            JSONObject data = new JSONObject();
            if ("/user/openidV2".equals(path)) {
                data.put("openId", a[3]);
            } else if ("/user/profile".equals(path)) {
                data.put("miliaoNick", a[4]);
                data.put("miliaoIcon_120", a[5]);
            } else {
                return new XiaomiOAuthFuture<>(null, new IOException("unknown api " + path));
            }
            return new XiaomiOAuthFuture<>(new JSONObject().put("result", "ok").put("data", data).toString(), null);
        } catch (JSONException e) {
            return new XiaomiOAuthFuture<>(null, new IOException(e));
        }
    }
}
