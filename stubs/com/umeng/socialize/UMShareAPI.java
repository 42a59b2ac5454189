// Stand-in for the Umeng share SDK's sign-in entry. There are no platform apps: the account a
// test (or the start) sets with setAccount is what authorization returns; without one the
// user is taken to have cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, String[]> accounts = new EnumMap<>(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Test/start hook: the account the platform signs in as. A null openId removes it.
     * Sina reports the id as "uid", the others as "openid"; WeChat names the profile fields
     * "nickname"/"headimgurl", the others "screen_name"/"profile_image_url".
     */
    public static synchronized void setAccount(SHARE_MEDIA media, String openId, String accessToken, String name, String iconUrl) {
        if (openId == null) accounts.remove(media);
        else accounts.put(media, new String[]{openId, accessToken, name, iconUrl});
    }

    private static synchronized String[] account(SHARE_MEDIA media) {
        return media == null ? null : accounts.get(media);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        String[] account = account(media);
        if (account == null) {
            listener.onCancel(media, ACTION_AUTHORIZE);
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put(media == SHARE_MEDIA.SINA ? "uid" : "openid", account[0]);
        data.put("access_token", account[1]);
        listener.onComplete(media, ACTION_AUTHORIZE, data);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        String[] account = account(media);
        if (account == null) {
            listener.onError(media, ACTION_GET_PROFILE, new IllegalStateException("not authorized"));
            return;
        }
        boolean weixin = media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE;
        Map<String, String> data = new HashMap<>();
        data.put(media == SHARE_MEDIA.SINA ? "uid" : "openid", account[0]);
        data.put(weixin ? "nickname" : "screen_name", account[2]);
        data.put(weixin ? "headimgurl" : "profile_image_url", account[3]);
        listener.onComplete(media, ACTION_GET_PROFILE, data);
    }

    /** Results already went to the listeners directly, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
