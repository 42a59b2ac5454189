// Stand-in for the Umeng share SDK's share request. Nothing leaves the device: share() records
// the request (test hook getShares/clearShares) and reports success to the listener when the
// platform's keys were set in PlatformConfig.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private static final List<ShareAction> shares = new ArrayList<>();

    public String text;
    public String targetUrl;
    public String title;
    public UMImage media;
    public SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        synchronized (shares) {
            shares.add(this);
        }
        if (callback == null) return;
        if (platform == null || PlatformConfig.getKeys(platform) == null) {
            callback.onError(platform, new IllegalStateException("platform not configured"));
        } else {
            callback.onResult(platform);
        }
    }

    /** Test hook: the shares made so far, in order. */
    public static List<ShareAction> getShares() {
        synchronized (shares) {
            return new ArrayList<>(shares);
        }
    }

    /** Test hook. */
    public static void clearShares() {
        synchronized (shares) {
            shares.clear();
        }
    }
}
