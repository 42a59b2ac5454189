package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    /**
     * The Robolectric application shared by both helpers: its package manager supplies the launch
     * intent, and its shadow records the activities started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The package's own launch intent, so the splash opens the way the home screen opens it.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private Intent nextScreen() throws Exception {
        // A one-slot array lets the lambda keep the intent it polls for, since a lambda can only
        // capture effectively final locals. getNextStartedActivity removes what it returns, so a
        // later call sees the next screen.
        final Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A reminder opens the launcher; the recall event is logged, the launch image shown, then the intro on first run. */
    @Test
    public void firstRunShowsLaunchImageThenIntro() throws Exception {
        // Cleared first so the contains check below sees only events logged by this launch.
        MobclickAgent.clear();
        Intent intent = launcher().putExtra("zhao_hui_event", "localPush");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(MobclickAgent.getEvents().contains("localPush"));

        TestHost.await(() -> splash.findViewById(R.id.launch_image).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.default_image).getVisibility());
        assertTrue(splash.hasLaunchInfo);

        Intent next = nextScreen();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the intro replace the splash's task instead of stacking
        // on top of it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The routes after the intro was seen: login without a user, a lean:// link to the web page, else the main screen. */
    @Test
    public void routesByUserAndLink() throws Exception {
        // With this flag false the intro is skipped, and with no user signed in yet the splash
        // goes to login.
        AuthPreferences.getInstance().putBoolean(AuthPreferences.keyLaunchIntro, false);
        Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());

        TestAccounts.signIn("13900010001");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lean://meal?date=20000"));
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        Intent web = nextScreen();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The link reaches the web page unchanged, query included.
        assertEquals("lean://meal?date=20000", web.getStringExtra("extra_web_url"));

        Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
