/*
 * Handles a two-step social login callback. The first completed authorization records the user's
 * open id and access token, then asks the share API for profile data with this same listener. A
 * second onComplete therefore arrives carrying the nickname and avatar, which are passed to
 * onSnsUserInfo. The id and token fields carry state between the two calls, so one instance serves
 * one login, and errors and cancels go to overridable hooks.
 */
package cc.dorrario.auth.presenter;

import android.text.TextUtils;

import cc.dorrario.mvp.view.SnsLoginView;
import cc.dorrario.utils.Logger;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

class SnsAuthListener implements UMAuthListener {

    SnsLoginPresenter presenter;
    String openId;
    String accessToken;
    /**
     * Platform code from the caller; it decides which map keys hold the id and the profile fields.
     */
    int platform;

    SnsAuthListener(SnsLoginPresenter presenter, int platform) {
        this.presenter = presenter;
        this.platform = platform;
    }

    @Override
    public final void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        // Without a presenter, an attached view or a result map, the callback does nothing.
        if(presenter != null && presenter.getView() != null && map != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for(Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                stringBuilder.append(key);
                stringBuilder.append(": ");
                // token values are kept out of the log
                stringBuilder.append(key != null && key.contains("token") ? "***" : entry.getValue());
                stringBuilder.append("\n");
            }

            Logger.logDebug("SnsPresenter", stringBuilder.toString());
            // A null id or token means this is the authorization result rather than the profile
            // result.
            if(openId == null || accessToken == null) {
                openId = map.get(platform == 4 ? "uid" : "openid");
                accessToken = map.get("access_token");
                presenter.shareApi.getPlatformInfo(presenter.getActivity(), share_media, this);
            }else {
                String nickName;
                String profileImage;
                if(platform == 5) {
                    nickName = map.get("nickname");
                    profileImage = map.get("headimgurl");
                }else {
                    nickName = map.get("screen_name");
                    profileImage = map.get("profile_image_url");
                }
                onSnsUserInfo(openId, accessToken, nickName, profileImage, platform);
            }
        }
    }

    /**
     * Empty hook, package-private so a subclass can receive the collected login data.
     */
    void onSnsUserInfo(String openId, String accessToken, String nickname, String
            profileImage, int platform) {

    }

    @Override
    public final void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        reportError(null);
    }

    void reportError(String message) {
        if(presenter != null && !TextUtils.isEmpty(message)) {
            SnsLoginView snsLoginView = presenter.getView();
            if(snsLoginView != null) {
                snsLoginView.showToast(message);
            }
        }
    }

    void handleCancel() {
    }

    @Override
    public final void onCancel(SHARE_MEDIA share_media, int i) {
        handleCancel();
    }
}
