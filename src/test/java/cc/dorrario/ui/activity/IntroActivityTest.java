/*
 * Clicks through the intro screen's two buttons and follows registration one step, reading each
 * started activity from the application's shadow. Login opens the login screen. Register opens the
 * code screen with no code-type extra, and that screen's menu item 1 leads to login.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class IntroActivityTest {

    /** The intro leads on to login, or to registration, whose code step offers login again. */
    @Test
    public void leadsToLoginOrRegister() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume so that its buttons are
        // clickable.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.intro_login).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only what
        // the register click started.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        intro.findViewById(R.id.intro_register).performClick();
        Intent register = shadowOf(app).getNextStartedActivity();
        assertEquals(IdentifyCodeActivity.class.getName(), register.getComponent().getClassName());
        // A missing identify_code_type is what separates plain registration from the
        // forget-password and bind modes checked in the login and main-screen tests.
        assertNull(register.getStringExtra("identify_code_type"));
        // The screen is built from the captured intent, so it runs in registration mode.
        IdentifyCodeActivity step = Robolectric.buildActivity(IdentifyCodeActivity.class, register).setup().get();
        // The shadow clicks the menu item whose id is 1 through the activity's options-item
        // handling.
        shadowOf(step).clickMenuItem(1);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
