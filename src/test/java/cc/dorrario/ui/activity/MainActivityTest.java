/*
 * Tests the main screen under Robolectric with signed-in accounts. It covers the week-plan tabs
 * and today's cards, pull to refresh after a server-side plan change, the drawer header and menu,
 * the chat kick-out, back twice to exit, the alert from GET config shown once per etag, and a
 * guest's header. start() is the shared entry: it builds the screen, waits until a current-day
 * card is filled, then waits until the config alert has been handled, so later dialogs and intents
 * come after it. card() finds a filled card on today's resumed NoteFragment, and the text helpers
 * read TextViews. refreshListener() reaches the SwipeRefreshLayout's private listener so a refresh
 * can be run without a gesture.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.Action;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.db.entity.User;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.common.Token;
import cc.dorrario.net.module.request.PostGuest;
import cc.dorrario.ui.activity.setting.AccountInformationActivity;
import cc.dorrario.ui.activity.setting.SettingsActivity;
import cc.dorrario.ui.dialog.AlertImageDialog;
import cc.dorrario.ui.dialog.AlertImageDialogTest;
import cc.dorrario.ui.fragment.NoteFragment;
import cc.dorrario.utils.DateUtils;
import cc.dorrario.utils.DeepLinkParser;

import com.hyphenate.chat.EMClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /** Week-plan tabs and summary, today's cards in a phone's window, pull to refresh, drawer header and menu, chat kick-out, back twice. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void weekPlanDrawerChatAndExit() throws Exception {
        // The @Config qualifier fixes a 360×640 dp xhdpi screen, so the check on where the card
        // sits has a known window height.
        User user = TestAccounts.signInWithPlan("13900020011");
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // A new plan shows day 1, with 0 trained.
        assertEquals("今", tabs.getTabAt(0).getText().toString());
        assertEquals("1", text(main, R.id.tv_add_up_day));
        assertEquals("0", text(main, R.id.tv_duration));
        // The home title is filled asynchronously, so it is awaited.
        TestHost.await(() -> text(main, R.id.fragment_home_title).contains("计划"));
        // Today's plan is looked up in PlanRepository by the current day number.
        DayPlan today = PlanRepository.getInstance().findDayPlan(DateUtils.currentDay());
        View card = card(main, R.id.note_one);
        assertEquals(today.getName(), text(card, R.id.tv_note_subtitle));
        assertEquals("开始训练", text(card, R.id.btn_note_start));
        // Runs pending main-looper tasks so layout is complete before positions are read.
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        card.getLocationInWindow(at);
        // The card must have a height and its bottom must lie inside the decor view. At xhdpi the
        // 640 dp screen is about 1280 px tall, so a top at 900 px with a height of 300 px gives
        // 1200 ≤ 1280 and passes.
        assertTrue(card.getHeight() > 0 && at[1] + card.getHeight() <= main.getWindow().getDecorView().getHeight());
        assertTrue(Action.count(Action.class) > 0);
        // The default of true makes a missing key fail, so the flag must have been stored as
        // false.
        assertFalse(AuthPreferences.getInstance().getBoolean(AuthPreferences.keyLaunchIntro, true));

        // pull to refresh after the plan changed on the server (intensity high)
        ApiClient.getApiService().updateModifyInfo(Arrays.asList(2, 1, 1)).toBlocking().first();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
        // The spinner is set first so that its clearing can be awaited. The listener is then
        // called directly, since the test performs no swipe.
        refresh.setRefreshing(true);
        refreshListener(refresh).onRefresh();
        // Waits both for the spinner to stop and for a refetched card to show the new intensity
        // text. card() is called again because the refresh may replace the card.
        TestHost.await(() -> !refresh.isRefreshing() && text(card(main, R.id.note_one), R.id.tv_note_description).contains("强度高"));

        NavigationView nav = (NavigationView) main.findViewById(R.id.home_nav);
        View header = nav.getHeaderView(0);
        assertEquals(user.getName(), text(header, R.id.tv_navigation_name));
        header.performClick();
        // next() removes each intent, so every menu action is checked against its own start only.
        assertEquals(AccountInformationActivity.class.getName(), next(main));
        nav.getMenu().performIdentifierAction(R.id.action_plans, 0);
        assertEquals(MyPlanActivity.class.getName(), next(main));
        nav.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), next(main));
        nav.getMenu().performIdentifierAction(R.id.action_data, 0);
        assertEquals(DataCenterActivity.class.getName(), next(main));

        // The chat client must be connected before the disconnect below.
        TestHost.await(() -> EMClient.getInstance().isConnected());
        // Disconnects with code 206. The screen answers with a toast and a new start of itself.
        EMClient.getInstance().disconnect(206);
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity below.
        TestHost.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("显示帐号在其他设备登录", ShadowToast.getTextOfLatestToast());
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK, tested with a bitmask.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The first back press only shows a toast. The second finishes the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The main screen shows the alert of GET config over its dimmed window; a tap opens its link; the same etag shows no more. */
    @Test
    public void alertShowsOncePerEtag() throws Exception {
        TestAccounts.signInWithPlan("13900020013");
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // The cast throws ClassCastException if the latest dialog is not the alert.
        AlertImageDialog alert = (AlertImageDialog) ShadowDialog.getLatestDialog();
        // The window is dimmed to alpha 0.4 while the alert shows. A delta of 0 requires the exact
        // float.
        assertEquals(0.4f, main.getWindow().getAttributes().alpha, 0f);
        ImageView image = (ImageView) alert.findViewById(R.id.dialog_image);
        // The image loads asynchronously, and the tap needs a drawable.
        TestHost.await(() -> image.getDrawable() != null);
        AlertImageDialogTest.tap(image);
        assertFalse(alert.isShowing());
        // Closing the alert restores full alpha.
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0f);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("extra_web_url").startsWith("lean://activity?url="));

        // A second start with the same etag stored shows no new alert.
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ShadowLooper.idleMainLooper();
        // Across all shown dialogs, only one is an AlertImageDialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertImageDialog).count());
    }

    /** A guest's drawer header offers sign-up: register, or bind a phone. */
    @Test
    public void guestHeaderOffersAccount() throws Exception {
        // A guest is created by hand: the token comes from createGuest and is stored, then the
        // user is fetched and saved locally. No plan is made.
        Token token = ApiClient.getApiService().createGuest(new PostGuest()).toBlocking().first().body();
        AuthPreferences.getInstance().saveToken(token);
        ApiClient.getApiService().getUser().toBlocking().first().body().save();
        // Built without start(), which waits for cards that a guest without a plan does not have.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the alert first makes the header's dialog the latest one.
        TestHost.await(MainActivityTest::alertHandled);
        ((NavigationView) main.findViewById(R.id.home_nav)).getHeaderView(0).performClick();
        // android.R.id.button2 is the dialog's negative button, which here leads to binding a
        // phone.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        // The start happens on a later main-looper task, so the looper is idled before reading it.
        ShadowLooper.idleMainLooper();
        Intent bind = shadowOf(main).getNextStartedActivity();
        assertEquals(IdentifyCodeActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("bind_identify_code", bind.getStringExtra("identify_code_type"));
    }

    /** Starts the main screen and waits for its first week plan to be shown. */
    public static ActivityController<MainActivity> start(Intent intent) throws Exception {
        // setup() runs create, start and resume and makes the activity visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TabLayout tabs = (TabLayout) controller.get().findViewById(R.id.tab_layout);
        // card() returns null until today's card is filled, so this waits for the first week plan
        // to appear.
        TestHost.await(() -> tabs.getTabCount() > 0 && card(controller.get(), R.id.note_one) != null);
        TestHost.await(MainActivityTest::alertHandled);
        return controller;
    }

    /** The alert of GET config has been shown (its etag is stored), so later dialogs come after it. */
    static boolean alertHandled() {
        // An empty default makes a missing key count as not handled.
        return !AuthPreferences.getInstance().getString(AuthPreferences.keyHomeAlertTag, "").isEmpty();
    }

    /** A card (note_one practice, note_two diet) of today's page, once it is filled. */
    public static View card(MainActivity main, int id) {
        // Several NoteFragments can be present. Only a resumed one for the current day that has a
        // view qualifies.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoteFragment && fragment.getView() != null && fragment.isResumed()
                    && fragment.getArguments().getInt("extra_arg_day") == DateUtils.currentDay()) {
                View card = fragment.getView().findViewById(id);
                // An empty start-button text marks a card that is not filled yet. The method then
                // goes on and may return null, which callers poll on.
                if (text(card, R.id.btn_note_start).length() > 0) return card;
            }
        }
        return null;
    }

    public static Intent link(String url) {
        // The URL is encoded first and then parsed as a deep link into an intent for the
        // application.
        return DeepLinkParser.parseDeepLink(DeepLinkParser.encodeUrl(url), RuntimeEnvironment.getApplication());
    }

    private static String next(MainActivity main) {
        // Removes the intent it reads, like getNextStartedActivity everywhere else.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    public static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads SwipeRefreshLayout's private mListener field by reflection. It throws
     * NoSuchFieldException if the support library names that field differently.
     */
    public static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }
}
