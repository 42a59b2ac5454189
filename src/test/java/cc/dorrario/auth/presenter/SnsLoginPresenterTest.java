package cc.dorrario.auth.presenter;

import static cc.dorrario.ui.activity.LoginActivityTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.Profile;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.request.PostBasic;
import cc.dorrario.net.module.request.PostProfile;
import cc.dorrario.net.module.request.PutNickNameOrPortrait;
import cc.dorrario.ui.activity.IdentifyCodeActivity;
import cc.dorrario.ui.activity.LoginActivity;
import cc.dorrario.ui.activity.MainActivity;
import cc.dorrario.ui.activity.MainGuideActivity;
import cc.dorrario.ui.activity.setting.NickNameActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SnsLoginPresenterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOutPlatforms() {
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, null, null, null, null);
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, null, null, null, null);
        XiaomiOAuthorize.setAccount(null, null, null, null, null, null);
    }

    /**
     * Builds a fresh LoginActivity through its whole setup and clicks the given button. The
     * activity is returned so that a test can later hand it a result.
     */
    private LoginActivity tap(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        return login;
    }

    /** QQ signs up (guide), then signs in to the same account once it has a plan (main); Xiaomi signs up from the register step. */
    @Test
    public void signUpAndSignIn() throws Exception {
        String icon = TestHost.server.url() + "/media/qq.png";
        // The name and icon set here are what the stored user must carry after the sign-up.
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq13900010041", "qq-token", "qq0041", icon);
        tap(R.id.login_qq);
        // A new account has no plan yet, so the sign-up leads to the guide rather than the main
        // screen.
        assertEquals(MainGuideActivity.class.getName(), nextScreen(app));
        User user = User.first(User.class);
        assertEquals("qq0041", user.getName());
        assertEquals(icon, user.getPortrait());
        // After a QQ sign-up, the user's sns list must hold 3.
        assertTrue(user.getSns().contains(3));

        // A gender and a profile with the fitness test skipped give the account a plan, as
        // TestAccounts.signInWithPlan does. Clearing the user data afterwards makes the second QQ
        // tap sign in again rather than reuse the session.
        PostBasic basic = new PostBasic();
        basic.setGender(1);
        ApiClient.getApiService().postBasic(basic).toBlocking().first();
        PostProfile profile = new PostProfile(new Profile(), true);
        profile.setHeight(170);
        profile.setWeight(65);
        ApiClient.getApiService().postProfile(profile).toBlocking().first();
        AuthPreferences.getInstance().clearUserData();
        tap(R.id.login_qq);
        assertEquals(MainActivity.class.getName(), nextScreen(app));
        // The second tap must land on the same account: the new session's user id equals the
        // stored user's identify.
        assertEquals(user.getIdentify(), AuthPreferences.getInstance().getToken().userId);

        XiaomiOAuthorize.setAccount("xm-token", "mac-key", "HmacSHA1", "xm13900010041", "xm0041", icon);
        // The Xiaomi button is on IdentifyCodeActivity, the register step, not on LoginActivity.
        IdentifyCodeActivity step = Robolectric.buildActivity(IdentifyCodeActivity.class).setup().get();
        step.findViewById(R.id.login_xingmi).performClick();
        assertEquals(MainGuideActivity.class.getName(), nextScreen(app));
        // The Xiaomi sign-in must have logged an analytics event named "xiaomi".
        assertTrue(MobclickAgent.getEvents().contains("xiaomi"));
        assertEquals("xm0041", User.first(User.class).getName());
        assertTrue(User.first(User.class).getSns().contains(6));
    }

    /** A taken nickname asks for another and retries with it; a platform without a signed-in account is a cancel. */
    @Test
    public void nickNameTakenRetries() throws Exception {
        // Registers an account and renames it to wx0042, so the WeChat name used below is already
        // taken. Clearing the user data leaves no session for the taps that follow.
        TestAccounts.signIn("13900010042");
        PutNickNameOrPortrait name = new PutNickNameOrPortrait();
        name.name = "wx0042";
        ApiClient.getApiService().updateNickNameOrPortrait(name).toBlocking().first();
        AuthPreferences.getInstance().clearUserData();

        // Sina has no account set, so the tap acts as a cancel and no screen starts.
        tap(R.id.login_sina);
        assertNull(shadowOf(app).getNextStartedActivity());

        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx13900010043", "wx-token", "wx0042", "");
        LoginActivity login = tap(R.id.login_wechat);
        // The refusal arrives after a network round trip, so the main looper runs until an
        // activity start is queued.
        TestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(NickNameActivity.class.getName(), ask.getComponent().getClassName());
        // The refusal must open NickNameActivity with extra_just_return set to 5 and show the
        // app's own message for a taken name.
        assertEquals(5, ask.getIntExtra("extra_just_return", 0));
        assertEquals("该昵称已存在，请更换", ShadowToast.getTextOfLatestToast());

        // The nickname screen is built from the very intent that asked for it, so it sees the same
        // extras.
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, ask).setup().get();
        ((EditText) nick.findViewById(R.id.nick_name)).setText("wx0043");
        nick.findViewById(R.id.next_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        // The result is handed back by hand to the LoginActivity that asked. Its retry with wx0043
        // must then succeed and reach the guide.
        shadowOf(login).receiveResult(ask, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        assertEquals(MainGuideActivity.class.getName(), nextScreen(app));
        assertEquals("wx0043", User.first(User.class).getName());
    }
}
