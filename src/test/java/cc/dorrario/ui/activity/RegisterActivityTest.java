/*
 * Robolectric tests of sign-up: the code step from the intro screen, the register form and sign-in
 * as a device guest. codeStep drives the phone field and Next button, fill submits the form with a
 * fixed password, and awaitResend waits out the code countdown. Each test reads codes from the
 * test server and checks the next started screen and the locally stored user. The rules test
 * covers an already registered phone, the countdown and resend, an empty code, a stale code and a
 * nickname already in use.
 */
package cc.dorrario.ui.activity;

import static cc.dorrario.ui.activity.LoginActivityTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.request.PutNickNameOrPortrait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

    /**
     * Shadowing this application gives the queue of started activities that the tests read and
     * clear.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The code step as the intro's register button opens it: Next only for an 11-digit phone. */
    private IdentifyCodeActivity codeStep(String phone) {
        // Opening the step through the intro's register button lets the intent carry whatever mode
        // the intro sets.
        Robolectric.buildActivity(IntroActivity.class).setup().get().findViewById(R.id.intro_register).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        IdentifyCodeActivity step = Robolectric.buildActivity(IdentifyCodeActivity.class, intent).setup().get();
        EditText phoneView = (EditText) step.findViewById(R.id.edit_view_phone);
        // Ten digits must keep Next disabled; the phone must have at least ten characters or
        // substring throws.
        phoneView.setText(phone.substring(0, 10));
        assertFalse(step.findViewById(R.id.identify_next_button).isEnabled());
        phoneView.setText(phone);
        // The tap only sends the code request; the server's answer arrives later, so callers wait
        // for its outcome.
        step.findViewById(R.id.identify_next_button).performClick();
        return step;
    }

    private RegisterActivity registerScreen(String phone) {
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("extra_phone", phone);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /**
     * Fills code and nickname with the given values and a fixed password "secret2", then taps
     * register; validation messages come out as toasts.
     */
    private static void fill(RegisterActivity screen, String code, String name) {
        ((EditText) screen.findViewById(R.id.register_code)).setText(code);
        ((EditText) screen.findViewById(R.id.register_name)).setText(name);
        ((EditText) screen.findViewById(R.id.register_password)).setText("secret2");
        screen.findViewById(R.id.register_button).performClick();
    }

    private static void awaitResend(RegisterActivity screen) throws Exception {
        TextView resend = (TextView) screen.findViewById(R.id.send_code_time);
        // The resend view counts down while disabled; it is ready only once it is enabled and
        // shows the resend label again.
        TestHost.await(() -> resend.isEnabled() && "重新发送".equals(resend.getText().toString()));
    }

    /** The code is sent, the register form opens for the phone, the account is made and leads to the guide. */
    @Test
    public void registerWithCode() throws Exception {
        codeStep("13900010021");
        // RegisterActivity starts only after the server accepts the code request, so the test
        // polls the queue.
        TestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900010021", next.getStringExtra("extra_phone"));

        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        fill(screen, TestHost.server.lastCode("13900010021", 0), "reg0021");
        assertEquals(MainGuideActivity.class.getName(), nextScreen(app));
        // With one local user expected after registering, the first row is the new account.
        User user = User.first(User.class);
        assertEquals("13900010021", user.getPhone());
        assertEquals("reg0021", user.getName());
        assertFalse(user.isGuest());
    }

    /** Countdown and resend, empty code, a stale code, a taken nickname; a registered phone gets no code. */
    @Test
    public void registerRules() throws Exception {
        // Signs the phone in and gives it the nickname "tkn0022" on the server, then clears local
        // data: the phone is registered and the nickname is taken, but no one is signed in.
        TestAccounts.signIn("13900010022");
        PutNickNameOrPortrait name = new PutNickNameOrPortrait();
        name.name = "tkn0022";
        ApiClient.getApiService().updateNickNameOrPortrait(name).toBlocking().first();
        AuthPreferences.getInstance().clearUserData();
        IdentifyCodeActivity step = codeStep("13900010022");
        TestHost.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal Next is enabled again, and the server holds no code for the phone.
        assertTrue(step.findViewById(R.id.identify_next_button).isEnabled());
        assertNull(TestHost.server.lastCode("13900010022", 0));

        codeStep("13900010023");
        TestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The queued RegisterActivity intent is dropped so later nextScreen checks see only the
        // screen started by registering.
        shadowOf(app).clearNextStartedActivities();
        // The first code is kept so it can be submitted later as a stale code.
        String first = TestHost.server.lastCode("13900010023", 0);
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("extra_phone", "13900010023");
        // Only create() runs here, so the resend view is checked before the activity starts.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, intent).create();
        RegisterActivity screen = controller.get();
        TextView resend = (TextView) screen.findViewById(R.id.send_code_time);
        assertFalse(resend.isEnabled());
        // Moving on through start, resume and visible lets the countdown run until resend is
        // ready.
        controller.start().resume().visible();
        awaitResend(screen);
        resend.performClick();
        // Tapping resend disables it again, and the server must issue a code that differs from the
        // first.
        assertFalse(resend.isEnabled());
        TestHost.await(() -> !first.equals(TestHost.server.lastCode("13900010023", 0)));
        awaitResend(screen);

        fill(screen, "", "reg0023");
        // An empty code is refused before any request, so the toast is checked without waiting.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        fill(screen, first, "reg0023");
        TestHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The current code with the taken nickname must be refused by the server; the next fill
        // with a free nickname succeeds.
        fill(screen, TestHost.server.lastCode("13900010023", 0), "tkn0022");
        TestHost.await(() -> "该昵称已存在，请更换".equals(ShadowToast.getTextOfLatestToast()));
        fill(screen, TestHost.server.lastCode("13900010023", 0), "reg0023");
        assertEquals(MainGuideActivity.class.getName(), nextScreen(app));
    }

    /** The device signs in as its guest without registering; the same device gets the same guest again. */
    @Test
    public void deviceLogin() throws Exception {
        // The shadow TelephonyManager supplies the device id that the device sign-in reads.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("139000100240000");
        registerScreen("13900010024").findViewById(R.id.register_device).performClick();
        assertEquals(MainGuideActivity.class.getName(), nextScreen(app));
        User guest = User.first(User.class);
        assertTrue(guest.isGuest());

        registerScreen("13900010024").findViewById(R.id.register_device).performClick();
        assertEquals(MainGuideActivity.class.getName(), nextScreen(app));
        // The second device sign-in must reuse the guest: the token's user id equals the first
        // guest's identify and only one local user exists.
        assertEquals(guest.getIdentify(), AuthPreferences.getInstance().getToken().userId);
        assertEquals(1, User.count(User.class));
    }
}
