/*
 * Robolectric tests of password reset in its two modes, which the "identify_code_type" extra
 * selects. codeStep opens the code step with a given intent, enters a phone and taps Next; submit
 * fills the reset screen and taps its button. The first test follows the forgotten-password link
 * from the login screen to a new password that then signs in. The second covers an unknown phone,
 * reset from a signed-in account, and empty and wrong codes.
 */
package cc.dorrario.ui.activity;

import static cc.dorrario.ui.activity.LoginActivityTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ResetPasswordActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The code step for a phone, in the mode the intent names; returns the step. */
    private IdentifyCodeActivity codeStep(Intent intent, String phone) {
        // The intent decides the mode; the step passes it on to the reset screen as
        // "identify_code_type".
        IdentifyCodeActivity step = Robolectric.buildActivity(IdentifyCodeActivity.class, intent).setup().get();
        ((EditText) step.findViewById(R.id.edit_view_phone)).setText(phone);
        step.findViewById(R.id.identify_next_button).performClick();
        return step;
    }

    private static void submit(ResetPasswordActivity screen, String code, String password) {
        ((EditText) screen.findViewById(R.id.reset_code)).setText(code);
        ((EditText) screen.findViewById(R.id.reset_password)).setText(password);
        screen.findViewById(R.id.reset_button).performClick();
    }

    /** Forgotten password from the login screen: code, new password, then the new password signs in. */
    @Test
    public void forgottenPassword() throws Exception {
        // Registers the phone and then clears local data, so the account exists but the login
        // screen starts signed out.
        TestAccounts.signIn("13900010031");
        AuthPreferences.getInstance().clearUserData();
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_forget_password).performClick();
        // The intent the forgotten-password link started is handed straight to the code step, so
        // its mode comes from the login screen.
        codeStep(shadowOf(app).getNextStartedActivity(), "13900010031");
        TestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("13900010031", next.getStringExtra("extra_phone"));
        // The mode travels on to the reset screen, which picks its title from it.
        assertEquals("forget_password_identify_code", next.getStringExtra("identify_code_type"));

        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        assertEquals("找回密码", ((TextView) screen.findViewById(R.id.tv_note_title)).getText().toString());
        // The code is read from the test server with second argument 1, as in the other reset
        // lookups.
        submit(screen, TestHost.server.lastCode("13900010031", 1), "newpass1");
        // The screen finishes only after the server accepts the new password, so the test polls
        // isFinishing before checking the toast.
        TestHost.await(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Signing in with the new password and reaching the guide shows the server stored it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13900010031");
        ((EditText) login.findViewById(R.id.login_password)).setText("newpass1");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainGuideActivity.class.getName(), nextScreen(app));
    }

    /** Reset from the account screen; an unknown phone gets no code; empty and wrong codes keep the screen. */
    @Test
    public void resetRules() throws Exception {
        Intent forget = new Intent(app, IdentifyCodeActivity.class).putExtra("identify_code_type", "forget_password_identify_code");
        codeStep(forget, "13900010039");
        // In forget mode an unknown phone is refused by the server with a toast, and no next
        // screen is started.
        TestHost.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        TestAccounts.signIn("13900010032");
        // The reset mode is reached from a signed-in account and gives the screen a different
        // title from forget mode.
        Intent reset = new Intent(app, IdentifyCodeActivity.class).putExtra("identify_code_type", "reset_password_identify_code");
        codeStep(reset, "13900010032");
        TestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("重置密码", ((TextView) screen.findViewById(R.id.tv_note_title)).getText().toString());

        submit(screen, "", "newpass2");
        // An empty code is refused locally, so the toast is read without waiting.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A non-empty wrong code goes to the server, whose refusal arrives asynchronously and
        // leaves the screen open.
        submit(screen, "x", "newpass2");
        TestHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        submit(screen, TestHost.server.lastCode("13900010032", 1), "newpass2");
        TestHost.await(screen::isFinishing);
    }
}
