package cc.dorrario.base;

import static cc.dorrario.ui.activity.LoginActivityTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cc.dorrario.AppTestRunner;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.db.entity.Action;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.module.common.Token;
import cc.dorrario.ui.activity.IntroActivity;
import cc.dorrario.ui.activity.setting.SettingsActivity;
import cc.dorrario.utils.EMChatUtils;
import cc.dorrario.utils.YouzanHelper;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.youzan.sdk.YouzanSDK;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AuthPreferencesTest {

    /** A session the server no longer knows (HTTP 403) logs out: session, tables, cache, chat and shop wiped, intro shown. */
    @Test
    public void forbiddenLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.signInWithPlan("13900010051");
        new Action().save();
        File cached = new File(StoragePaths.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        // The callbacks are empty, because only the login's eventual effect is awaited below.
        EMChatUtils.login(new EMCallBack() {
            @Override public void onSuccess() { }
            @Override public void onError(int code, String error) { }
            @Override public void onProgress(int progress, String status) { }
        });
        YouzanHelper.login(app, null);
        // Both logins finish off the main thread, so the looper runs until both report a logged-in
        // user.
        TestHost.await(() -> EMClient.getInstance().isLoggedInBefore() && YouzanSDK.getUserId() != null);
        // Set to false so that the check below can only read true if the logout changed it.
        AuthPreferences.getInstance().putBoolean(AuthPreferences.keyLaunchIntro, false);
        Token stale = AuthPreferences.getInstance().getToken();
        // Only the user id changes; the token stays, so requests are still signed but name a user
        // the server does not know.
        stale.userId = "gone13900010051";
        AuthPreferences.getInstance().saveToken(stale);

        // Building the settings screen sends a request with the stale session, and the 403 answer
        // triggers the logout.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(IntroActivity.class.getName(), nextScreen(app));
        assertNull(AuthPreferences.getInstance().getToken().userId);
        assertTrue(AuthPreferences.getInstance().getBoolean(AuthPreferences.keyLaunchIntro, true));
        assertEquals(0, User.count(User.class));
        assertEquals(0, Action.count(Action.class));
        assertFalse(cached.exists());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertNull(YouzanSDK.getUserId());
    }
}
