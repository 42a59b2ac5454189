/*
 * Robolectric tests for the share popup opened from a settings row and for ShareHelper. Each share
 * is read back from ShareAction.getShares(), a list of recorded ShareAction objects whose
 * platform, text, URL, title and media the tests assert. The first test opens the popup once per
 * platform and checks that the recorded share, the success toast, the popup's closing and the
 * window alpha all follow from one tap. The second drives ShareHelper directly with a GetShareInfo
 * and numeric share types.
 */
package cc.dorrario.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.WBShareActivity;
import cc.dorrario.net.module.response.GetShareInfo;
import cc.dorrario.ui.activity.setting.GeneralSettingActivity;
import cc.dorrario.utils.ShareHelper;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SharePopupWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opening the popup must leave it showing; the cast assumes the latest popup window is a
     * SharePopupWindow.
     */
    private SharePopupWindow openPopup(Activity activity) {
        activity.findViewById(R.id.setting_share).performClick();
        SharePopupWindow popup = (SharePopupWindow) shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * The newest recorded share is the last element; on an empty list get(-1) throws, so callers
     * must share first.
     */
    private static ShareAction lastShare() {
        List<ShareAction> shares = ShareAction.getShares();
        return shares.get(shares.size() - 1);
    }

    /** The share row's popup shares the app to each platform; the SDK's answer is shown and closes the popup. */
    @Test
    public void sharesTheAppToEachPlatform() throws Exception {
        Activity activity = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        // targets, platforms and names are parallel arrays; index i ties a popup button to its
        // SHARE_MEDIA constant and its toast label.
        int[] targets = {R.id.wechat_layout, R.id.wechat_circle_layout, R.id.qq_layout, R.id.weibo_layout};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};
        String[] names = {"微信", "朋友圈", "QQ", "新浪微博"};
        for (int i = 0; i < targets.length; i++) {
            SharePopupWindow popup = openPopup(activity);
            popup.getContentView().findViewById(targets[i]).performClick();
            ShareAction share = lastShare();
            assertEquals(platforms[i], share.platform);
            assertEquals(app.getString(R.string.share_content), share.text);
            assertEquals(app.getString(R.string.share_url), share.targetUrl);
            assertEquals(R.mipmap.share_icon, share.media.resId);
            // Only WEIXIN_CIRCLE shares without a title; every other platform carries share_title.
            assertEquals(platforms[i] == SHARE_MEDIA.WEIXIN_CIRCLE ? null : app.getString(R.string.share_title), share.title);
            assertEquals(names[i] + "分享成功", ShadowToast.getTextOfLatestToast());
            assertFalse(popup.isShowing());
            // The popup restores the window alpha that opening it lowered to 0.4.
            assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.01f);
        }

        // cancel closes without sharing; the Weibo callback screen is declared and closes by itself
        int before = ShareAction.getShares().size();
        SharePopupWindow popup = openPopup(activity);
        popup.getContentView().findViewById(R.id.cancel_button).performClick();
        assertFalse(popup.isShowing());
        // An unchanged share count shows cancel recorded no ShareAction.
        assertEquals(before, ShareAction.getShares().size());
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, WBShareActivity.class), 0);
        // The callback activity must be exported in the manifest so an outside app can start it.
        assertTrue(info.exported);
        assertTrue(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());
    }

    /** ShareHelper: Weibo gets the app icon, the others the share's image; share types it does not know share nothing. */
    @Test
    public void shareHelperPicksPlatformAndImage() {
        Activity activity = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        GetShareInfo info = new GetShareInfo();
        info.title = "计划";
        info.content = "坚持训练";
        info.url = "http://127.0.0.1/share/s1";
        info.img = "http://127.0.0.1/media/share.png";
        // Type 4 must give SINA with the bundled share_icon resource, not info.img.
        ShareHelper.share(activity, info, 4, null);
        assertEquals(SHARE_MEDIA.SINA, lastShare().platform);
        assertEquals(R.mipmap.share_icon, lastShare().media.resId);
        ShareHelper.share(activity, info, 6, null);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, lastShare().platform);
        // Type 6 must use the share's own image URL and link.
        assertEquals(info.img, lastShare().media.url);
        assertEquals(info.url, lastShare().targetUrl);
        int before = ShareAction.getShares().size();
        ShareHelper.share(activity, info, 1, null);
        // Type 1 is a type ShareHelper does not handle, so the recorded count stays the same.
        assertEquals(before, ShareAction.getShares().size());
    }
}
