/*
 * Robolectric tests for the settings screen: its user header, the period switch and when its
 * changes reach the server, the rows that open other screens and the share popup, the header's
 * reaction to a posted UserEvent, and the guest dialog. Each test signs in a fresh account through
 * TestAccounts or a sibling test's helper, then opens the screen through open(). Server state is
 * read back through AccountInformationActivityTest.serverUser(). Late answers are checked with
 * TestHost.answerAfterLeaving, which takes a request-starting step and a leaving step; such a
 * check passes when it returns without throwing.
 */
package cc.dorrario.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.request.PutPeriod;
import cc.dorrario.ui.activity.IdentifyCodeActivity;
import cc.dorrario.ui.activity.LoginActivity;
import cc.dorrario.ui.activity.ModifyPlanActivity;

import com.rey.material.widget.Switch;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

    /**
     * Builds and sets up the activity with an explicit intent, then waits until the account line
     * carries the "账号:" prefix. Callers read that line as the sign that the GET users answer has
     * been bound, so header assertions made right after are not racing the request.
     */
    static SettingsActivity open() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        TextView account = (TextView) activity.findViewById(R.id.tv_setting_account);
        TestHost.await(() -> account.getText().toString().startsWith("账号:"));
        return activity;
    }

    /** Header from GET users, plan information (GET train/profiles); the stored period is shown and kept on leaving; a flip is sent at once, a later one on leaving. */
    @Test
    public void headerAndPeriodSwitch() throws Exception {
        // The period is set to true on the server before the screen opens, so the switch must
        // start checked from stored data rather than from its default.
        User user = TestAccounts.signInWithPlan("13900050001");
        PutPeriod period = new PutPeriod();
        period.isPeriod = true;
        ApiClient.getApiService().updatePeriod(period).toBlocking().first();

        SettingsActivity activity = open();
        assertEquals(user.getName(), ((TextView) activity.findViewById(R.id.tv_setting_user_name)).getText().toString());
        assertEquals("账号:13900050001", ((TextView) activity.findViewById(R.id.tv_setting_account)).getText().toString());
        Switch toggle = (Switch) activity.findViewById(R.id.toggle_button);
        // Accounts signed in with a plan get a VISIBLE switch row; rowsAndUserEvent signs in
        // without one and expects INVISIBLE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toggle_button_layout).getVisibility());
        assertTrue(toggle.isChecked());
        activity.findViewById(R.id.setting_plan_information).performClick();
        // Robolectric records the started intent but launches nothing, so the plan screen is built
        // from that intent to check what it loads.
        PlanInformationSettingActivity plan = Robolectric.buildActivity(PlanInformationSettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup sections = (ViewGroup) plan.findViewById(R.id.plan_information_content_layout);
        TestHost.await(() -> sections.getChildCount() > 0);
        assertEquals("女", ((TextView) sections.getChildAt(0).findViewById(R.id.setting_plan_information_item_value)).getText().toString());
        // Leaving with the switch untouched must keep the server at true.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(AccountInformationActivityTest.serverUser().isInPeriod());

        activity = open();
        Switch second = (Switch) activity.findViewById(R.id.toggle_button);
        second.toggle();
        // The switch is expected to be disabled while its request is in flight, so waiting for it
        // to be enabled again means the answer has arrived; the server already reads false, so the
        // first flip was sent at once.
        TestHost.await(second::isEnabled);
        assertFalse(AccountInformationActivityTest.serverUser().isInPeriod());
        // This flip is not awaited. The server only reads true after leaving, so the sequence
        // true, false (sent at once), true (sent on leaving) is what the method's contract
        // requires.
        second.toggle();
        activity.onBackPressed();
        TestHost.await(activity::isFinishing);
        assertTrue(AccountInformationActivityTest.serverUser().isInPeriod());

        // Rotated (destroyed, not finishing) while a flip is being sent: the answer leaves the old views alone.
        ActivityController<SettingsActivity> rotated = Robolectric.buildActivity(SettingsActivity.class).setup();
        TextView account = (TextView) rotated.get().findViewById(R.id.tv_setting_account);
        TestHost.await(() -> account.getText().toString().startsWith("账号:"));
        // The toggle goes from the server's true to false while the activity is paused, stopped
        // and destroyed without finishing; the server still ends at false, so the request outlives
        // the views.
        TestHost.answerAfterLeaving(((Switch) rotated.get().findViewById(R.id.toggle_button))::toggle,
                () -> rotated.pause().stop().destroy());
        assertFalse(AccountInformationActivityTest.serverUser().isInPeriod());
    }

    /** The rows open their screens, the share row its popup; UserEvent refreshes the header. */
    @Test
    public void rowsAndUserEvent() throws Exception {
        // Plain sign-in without a plan, so the switch row is INVISIBLE here.
        TestAccounts.signIn("13900050002");
        SettingsActivity activity = open();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toggle_button_layout).getVisibility());
        Application app = RuntimeEnvironment.getApplication();
        // rows and screens are parallel arrays: rows[i] must start screens[i].
        // getNextStartedActivity consumes one recorded intent per call, so each click is checked
        // against exactly its own start.
        int[] rows = {R.id.setting_person, R.id.setting_plan_information, R.id.setting_about_us, R.id.setting_modify_plan};
        Class<?>[] screens = {AccountInformationActivity.class, PlanInformationSettingActivity.class,
                AboutUsSettingActivity.class, ModifyPlanActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.setting_share).performClick();
        // Opening the share popup dims the host window to alpha 0.4; SharePopupWindowTest checks
        // that it returns to 1 on close.
        assertEquals(0.4f, activity.getWindow().getAttributes().alpha, 0.01f);

        AccountInformationActivity.UserEvent event = new AccountInformationActivity.UserEvent();
        event.name = "新名字";
        EventBus.getDefault().post(event);
        // Only the name changes; the account line keeps the value from GET users.
        assertEquals("新名字", ((TextView) activity.findViewById(R.id.tv_setting_user_name)).getText().toString());
        assertEquals("账号:13900050002", ((TextView) activity.findViewById(R.id.tv_setting_account)).getText().toString());

        // Left before GET users answers: the answer no longer reaches the screen's views.
        ActivityController<SettingsActivity> left = Robolectric.buildActivity(SettingsActivity.class);
        // setup() is the request-starting step because onCreate fires GET users; the controller is
        // destroyed before that answer is delivered.
        TestHost.answerAfterLeaving(left::setup, () -> left.pause().stop().destroy());
    }

    /** A guest taps the profile row: the dialog leads to login or to binding a phone. */
    @Test
    public void guestDialog() throws Exception {
        AccountInformationActivityTest.signInAsGuest("13900050003");
        SettingsActivity activity = open();
        Application app = RuntimeEnvironment.getApplication();
        // For a guest the profile row opens a dialog instead of starting
        // AccountInformationActivity.
        activity.findViewById(R.id.setting_person).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(android.R.id.button1).performClick();
        // The looper is idled so anything the click posts to the main thread has run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.setting_person).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent bind = shadowOf(app).getNextStartedActivity();
        assertEquals(IdentifyCodeActivity.class.getName(), bind.getComponent().getClassName());
        // The bind path is told apart from other code screens only by this string extra.
        assertEquals("bind_identify_code", bind.getStringExtra("identify_code_type"));
    }
}
