/*
 * Robolectric test for the personal page reached from the main screen's toolbar item. It checks
 * that the item swaps the "personal" and "home" fragments by tag and that the header comes from
 * the server. The period switch must update both the server and the local User row, and a posted
 * UserEvent must rename both the page and the navigation header. The coach notice follows the
 * stored keyCoach flag on resume, and a page removed while loading must take no late answer.
 */
package cc.dorrario.ui.fragment.main;

import static cc.dorrario.ui.activity.MainActivityTest.start;
import static cc.dorrario.ui.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cc.dorrario.base.AuthPreferences;
import cc.dorrario.base.PreferenceStore;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.ui.activity.setting.AccountInformationActivity;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.rey.material.widget.Switch;

import de.greenrobot.event.EventBus;

@RunWith(AppTestRunner.class)
public class PersonalFragmentTest {

    /** The personal page behind the toolbar item; the period switch, profile changes, coach notice. */
    @Test
    public void personalPageAndPeriodSwitch() throws Exception {
        TestAccounts.signInWithPlan("13900020012");
        ActivityController<MainActivity> controller = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.home_data);
        // The menu click commits a fragment transaction that runs on the main looper; idling it
        // makes the visibility checks below see the swap.
        ShadowLooper.idleMainLooper();
        Fragment personal = main.getSupportFragmentManager().findFragmentByTag("personal");
        assertTrue(personal.isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        View page = personal.getView();
        // The seeded server name is "user" followed by the phone number.
        TestHost.await(() -> "user13900020012".equals(text(page, R.id.tv_setting_user_name)));
        assertEquals("账号:13900020012", text(page, R.id.tv_setting_account));
        assertEquals(View.VISIBLE, page.findViewById(R.id.personal_period_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.coach_notice).getVisibility());

        Switch period = (Switch) page.findViewById(R.id.toggle_button);
        period.setChecked(true);
        // The switch re-enables when the request answers; only then are the server and the cached
        // User row checked.
        TestHost.await(period::isEnabled);
        assertTrue(ApiClient.getApiService().getUser().toBlocking().first().body().isInPeriod());
        assertTrue(User.first(User.class).isInPeriod());

        AccountInformationActivity.UserEvent event = new AccountInformationActivity.UserEvent();
        event.name = "新名字";
        EventBus.getDefault().post(event);
        assertEquals("新名字", text(page, R.id.tv_setting_user_name));
        // One event reaches two listeners: the page header and the drawer's header view.
        assertEquals("新名字", text(((NavigationView) main.findViewById(R.id.home_nav)).getHeaderView(0), R.id.tv_navigation_name));

        ((PreferenceStore) AuthPreferences.getInstance()).putBoolean(AuthPreferences.keyCoach, false);
        // pause/resume makes the page read the stored coach flag again, which hides the notice.
        controller.pause().resume();
        assertEquals(View.GONE, page.findViewById(R.id.coach_notice).getVisibility());

        // The same toolbar item toggles back to the home fragment.
        shadowOf(main).clickMenuItem(R.id.home_data);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());

        // a page left while its user is loading: the late answer touches none of its unbound views
        FragmentManager fragments = main.getSupportFragmentManager();
        PersonalFragment left = new PersonalFragment();
        // The fragment is added, which starts its user load, then removed before the answer
        // arrives.
        TestHost.answerAfterLeaving(() -> {
            fragments.beginTransaction().add(R.id.main_content, left).commit();
            fragments.executePendingTransactions();
        }, () -> {
            fragments.beginTransaction().remove(left).commit();
            fragments.executePendingTransactions();
        });
    }
}
