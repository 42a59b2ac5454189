/*
 * Robolectric tests of the social-account binding screen. Each platform switch mirrors the user's
 * bound sns types, and toggling one binds or unbinds through the server. signInWithSns creates a
 * phone-less account from a single platform. The UMShareAPI and XiaomiOAuthorize test accounts set
 * what the authorization step returns; null fields act as a cancelled authorization. Assertions
 * compare switch states, toasts and the server's sns list.
 */
package cc.dorrario.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.SnsInfo;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiService;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.UMShareAPI;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class BindSnsActivityTest {

    /** A new account that signed in with one social platform (so it has no phone), stored as the app stores it. */
    static User signInWithSns(int type, String openId, String name) {
        ApiService api = ApiClient.getApiService();
        // The token returned by bindSns becomes the session.
        AuthPreferences.getInstance().saveToken(api.bindSns(new SnsInfo(openId, "token", name, null, type, "test")).toBlocking().first().body());
        User user = api.getUser().toBlocking().first().body();
        user.save();
        return user;
    }

    static BindSnsActivity open() {
        return Robolectric.buildActivity(BindSnsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindSnsActivity.class)).setup().get();
    }

    /** The bound platform shows on; binding Weibo (PUT sns) and unbinding QQ (DELETE sns/3) reach the server and the stored user. */
    @Test
    public void bindAndUnbind() throws Exception {
        signInWithSns(3, "qq13900050030", "企鹅0030");
        // Sets what the Weibo authorization returns for the bind below.
        UMShareAPI.setAccount(SHARE_MEDIA.SINA, "wb13900050030", "token", "微博0030", "");
        BindSnsActivity activity = open();
        Switch qq = (Switch) activity.findViewById(R.id.switch_qq);
        Switch weibo = (Switch) activity.findViewById(R.id.switch_weibo);
        assertTrue(qq.isChecked());
        assertFalse(weibo.isChecked());

        weibo.performClick();
        TestHost.await(() -> activity.getString(R.string.str_bind_success).equals(ShadowToast.getTextOfLatestToast()));
        // Cleared after the bind so that later authorizations return no account.
        UMShareAPI.setAccount(SHARE_MEDIA.SINA, null, null, null, null);
        // QQ was bound as type 3 and Weibo adds type 4.
        assertEquals(Arrays.asList(3, 4), AccountInformationActivityTest.serverUser().getSns());

        qq.performClick();
        TestHost.await(() -> activity.getString(R.string.str_unbind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(qq.isChecked());
        assertEquals(Arrays.asList(4), AccountInformationActivityTest.serverUser().getSns());

        // A new screen must show the updated bindings.
        BindSnsActivity again = open();
        assertTrue(((Switch) again.findViewById(R.id.switch_weibo)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_qq)).isChecked());
    }

    /** Unbinding the last way in is refused (2006) and the switch goes back on; a cancelled authorization (QQ, Xiaomi) binds nothing and turns its switch off. */
    @Test
    public void lastWayInAndCancel() throws Exception {
        signInWithSns(5, "wx13900050031", "微信0031");
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, null, null, null, null);
        BindSnsActivity activity = open();
        Switch weixin = (Switch) activity.findViewById(R.id.switch_weixin);
        assertTrue(weixin.isChecked());
        // WeChat (type 5) is the only way in, so unbinding is refused and the switch turns back
        // on.
        weixin.performClick();
        TestHost.await(weixin::isChecked);
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(5), AccountInformationActivityTest.serverUser().getSns());

        Switch qq = (Switch) activity.findViewById(R.id.switch_qq);
        // With QQ authorization cancelled, the switch is already off right after the click and
        // nothing is bound.
        qq.performClick();
        assertFalse(qq.isChecked());
        XiaomiOAuthorize.setAccount(null, null, null, null, null, null);
        Switch xiaomi = (Switch) activity.findViewById(R.id.switch_xiaome);
        xiaomi.performClick();
        // Xiaomi's cancellation arrives asynchronously, hence the wait before the sns list is
        // checked.
        TestHost.await(() -> !xiaomi.isChecked());
        assertEquals(Arrays.asList(5), AccountInformationActivityTest.serverUser().getSns());
    }
}
