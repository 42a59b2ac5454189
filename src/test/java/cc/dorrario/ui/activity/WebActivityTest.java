package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.utils.DeepLinkParser;

import com.youzan.sdk.YouzanSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class WebActivityTest {

    /**
     * Passed as the uri parameter of the deep link and also expected as the loaded URL, so the
     * parser must carry it through unchanged.
     */
    private static final String SHOP = "http://wap.koudaitong.com/v2/showcase/homepage?alias=lean";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shadow of the activity's web_view, used to read the last loaded URL and headers and to set
     * back-stack state.
     */
    private static ShadowWebView page(WebActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    /** A shop link opens the shop page with the user signed in to the shop (GET trades/userInfo, then POST trades). */
    @Test
    public void shopPageSignsUserInToShop() throws Exception {
        TestAccounts.signIn("13900080001");
        String userId = AuthPreferences.getInstance().getToken().userId;
        Intent intent = DeepLinkParser.parseDeepLink(Uri.parse("lean://goods?type=service&uri=" + SHOP), app);
        WebActivity shop = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(SHOP, page(shop).getLastLoadedUrl());
        // The server counts trades calls per user, so a count of 1 shows this visit's shop sign-in
        // reached it.
        TestHost.await(() -> TestHost.server.trades(userId) == 1);
        assertEquals(userId, YouzanSDK.getUserId());
        // The shop profile is kept in the youzan_user_info preferences, which the later visit
        // relies on after logout.
        assertEquals(userId, app.getSharedPreferences("youzan_user_info", Context.MODE_PRIVATE).getString("userId", ""));

        // an ordinary page does not sign in; the next shop visit signs in from the stored shop profile
        YouzanSDK.userLogout(app);
        // A plain URL extra rather than a shop link, so after setup the SDK user is still null.
        Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("extra_web_url", "http://example.com/")).setup();
        assertNull(YouzanSDK.getUserId());
        // Replaying the shop intent restores the user id at once from the stored profile, while
        // the server's trade count reaches 2 only later, hence the wait.
        Robolectric.buildActivity(WebActivity.class, intent).setup();
        assertEquals(userId, YouzanSDK.getUserId());
        TestHost.await(() -> TestHost.server.trades(userId) == 2);
    }

    /** A lean:// link is handed to its screen; the app's own pages carry the user's identity; in-page links and back. */
    @Test
    public void appPagesDeepLinksAndBack() throws Exception {
        TestAccounts.signIn("13900080002");
        String userId = AuthPreferences.getInstance().getToken().userId;
        // A page on the test server, so it counts as one of the app's own pages.
        String url = TestHost.server.url() + "/share/welcome";
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("extra_web_url", "lean://activity?url=" + url)).setup().get();
        assertTrue(web.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebUserInfoActivity.class.getName(), next.getComponent().getClassName());

        // The started intent is replayed in WebUserInfoActivity, which the assignment shows is a
        // WebActivity.
        WebActivity page = Robolectric.buildActivity(WebUserInfoActivity.class, next).setup().get();
        assertEquals(url, page(page).getLastLoadedUrl());
        String auth = page(page).getLastAdditionalHttpHeaders().get("Authorization");
        // The header's first six characters are skipped as the scheme prefix, and the rest
        // base64-decodes to text that must begin with the user id and a colon.
        assertTrue(new String(Base64.decode(auth.substring(6), Base64.DEFAULT), "utf-8").startsWith(userId + ":"));

        WebView view = (WebView) page.findViewById(R.id.web_view);
        assertTrue(page(page).getWebViewClient().shouldOverrideUrlLoading(view, "lean://cs"));
        assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(page(page).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/next"));

        // With history available, back calls goBack once and keeps the activity; with none, back
        // finishes it.
        page(page).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, page(page).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page(page).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // a lean:// link the app does not know closes without opening anything
        assertTrue(Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("extra_web_url", "lean://nowhere")).setup().get().isFinishing());
        // An empty queue confirms that the unknown link started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
