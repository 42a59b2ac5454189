/*
 * Tests the login screen against the API service and local storage: phone login for an account
 * with and without a plan, local input checks, a wrong password, the register and forget-password
 * links, a refused permission and guest login. A helper builds a fresh screen, fills it and clicks
 * login. Another waits for the next started activity. Results are read from the saved User rows,
 * the Action table and the token in AuthPreferences, so each test clears or expects local user
 * data as it needs.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.auth.presenter.AuthPresenter;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.Action;
import cc.dorrario.db.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    /**
     * The application's shadow records the activities started by every screen in the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls until an activity start is recorded. The assignment inside the condition keeps the
     * intent, because getNextStartedActivity removes it and a second call would return the
     * following start or null.
     */
    public static String nextScreen(Application app) throws Exception {
        final Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /**
     * Builds a new screen on each call and returns right after the click. Any server answer is
     * left for the caller to await.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** An account with a plan signs in on a device that holds nothing; user and actions are stored, main screen opens. */
    @Test
    public void loginOpensMain() throws Exception {
        TestAccounts.signInWithPlan("13900010011");
        // Clearing local user data after the server-side setup makes the login start from an empty
        // device.
        AuthPreferences.getInstance().clearUserData();

        login("13900010011", "secret1");
        assertEquals(MainActivity.class.getName(), nextScreen(app));
        // The first stored user is the one just signed in.
        assertEquals("13900010011", User.first(User.class).getPhone());
        assertTrue(Action.count(Action.class) > 0);
        assertTrue(AuthPreferences.getInstance().getToken().token != null);
    }

    /** Bad input stays local, a wrong password shows the server's message, an account without a plan goes to the guide; the links. */
    @Test
    public void loginRulesAndLinks() throws Exception {
        // Seven digits fail the phone check. The toast is read without waiting, so this check must
        // run synchronously on the click.
        login("1390001", "secret1");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A three-character password fails the 6-to-16 length rule, also without waiting.
        login("13900010012", "123");
        assertEquals("密码为6-16位", ShadowToast.getTextOfLatestToast());

        TestAccounts.signIn("13900010012");
        AuthPreferences.getInstance().clearUserData();
        // A wrong password needs the server's answer, so the toast is awaited. The stored token
        // must stay null afterwards.
        login("13900010012", "wrong-pwd");
        TestHost.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AuthPreferences.getInstance().getToken().token);

        login("13900010012", "secret1");
        // Without a plan, a correct login leads to the guide instead of the main screen.
        assertEquals(MainGuideActivity.class.getName(), nextScreen(app));

        // A separate screen is used for the links, because the earlier ones have already started
        // activities.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.login_register).performClick();
        Intent register = shadowOf(app).getNextStartedActivity();
        assertEquals(IdentifyCodeActivity.class.getName(), register.getComponent().getClassName());
        assertNull(register.getStringExtra("identify_code_type"));
        screen.findViewById(R.id.login_forget_password).performClick();
        // The forget-password link opens the code screen with its own code type.
        assertEquals("forget_password_identify_code", shadowOf(app).getNextStartedActivity().getStringExtra("identify_code_type"));

        // an interrupted permission request brings no results and counts as refused
        new AuthPresenter(screen).onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
    }

    /** Guest login creates a guest for this device; with no plan yet it leads to the guide. */
    @Test
    public void guestLogin() throws Exception {
        // Sets the device id that TelephonyManager reports to the app for the guest login.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("139000100130000");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_guest).performClick();
        assertEquals(MainGuideActivity.class.getName(), nextScreen(app));
        // The guest login has saved the guest user locally.
        User guest = User.first(User.class);
        assertTrue(guest.isGuest());
        // The token is saved under the guest's identify value.
        assertEquals(guest.getIdentify(), AuthPreferences.getInstance().getToken().userId);
    }
}
