/*
 * Robolectric test for AlertImageDialog, shown over a plain host activity with an image URL on the
 * local test server. The test loads the image, taps it through synthesized touch events, and
 * checks that an alert with no action stays open and starts nothing. Only the close button
 * dismisses it, and an unknown path ends in the loading-failure toast.
 */
package cc.dorrario.ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestHost;
import cc.dorrario.net.module.response.GetConfig;
import cc.dorrario.ui.activity.setting.AboutUsSettingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AlertImageDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * AboutUsSettingActivity serves only as a live activity context; the dialog gets the alert and
     * the CustomDialogTheme style.
     */
    private AlertImageDialog show(GetConfig.AlertEntity alert) {
        Activity host = Robolectric.buildActivity(AboutUsSettingActivity.class).setup().get();
        AlertImageDialog dialog = new AlertImageDialog(host, alert, R.style.CustomDialogTheme);
        dialog.show();
        return dialog;
    }

    /**
     * Sends a real DOWN/UP pair at (10,10), with the UP 50 ms after the DOWN, so the image's touch
     * handling sees a tap rather than a bare performClick. It then advances the main looper 500 ms
     * so click handlers posted with a delay run. It is public static for reuse by other tests.
     */
    public static void tap(ImageView image) {
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Without an action a tap keeps the alert; only the close button closes it; an image that fails to load says so. */
    @Test
    public void noActionKeepsAlertAndMissingImageFails() throws Exception {
        GetConfig.AlertEntity alert = new GetConfig.AlertEntity();
        alert.url = TestHost.server.url() + "/media/alert.png";
        AlertImageDialog dialog = show(alert);
        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
        // The image loads asynchronously; tapping before a drawable is set would not test the
        // loaded state.
        TestHost.await(() -> image.getDrawable() != null);
        tap(image);
        assertTrue(dialog.isShowing());
        // A null next intent proves the tap started no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.findViewById(R.id.dialog_close).performClick();
        assertFalse(dialog.isShowing());

        // A path the test server does not serve, so the load fails and the toast is the only
        // visible result.
        alert.url = TestHost.server.url() + "/nothing/alert.png";
        show(alert);
        TestHost.await(() -> app.getString(R.string.str_loading_failure).equals(ShadowToast.getTextOfLatestToast()));
    }
}
