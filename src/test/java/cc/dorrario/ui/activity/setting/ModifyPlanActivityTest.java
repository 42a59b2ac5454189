/*
 * Tests the plan modification screen. modifyAndReset loads an account that has a plan, collects
 * the visible rows that carry an increase button and steps them to their ends. It then checks that
 * reset opens the guide in modify mode, submits, and reads the values back from GET train/info.
 * noPlan checks that an account without a plan sees the server's message, with submit disabled and
 * reset hidden. The helpers open, tap and step build the screen, click a row's button repeatedly
 * and read a row's value label.
 */
package cc.dorrario.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.response.GetModifyInfo;
import cc.dorrario.ui.activity.MainGuideActivity;
import cc.dorrario.ui.activity.ModifyPlanActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ModifyPlanActivityTest {

    /**
     * Starts the activity with an explicit intent that carries no extras and runs it through
     * setup.
     */
    static ModifyPlanActivity open() {
        return Robolectric.buildActivity(ModifyPlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyPlanActivity.class)).setup().get();
    }

    /**
     * Clicks the view with the given id inside one row, times times. A count of zero or less
     * clicks nothing.
     */
    static void tap(View row, int image, int times) {
        for (int i = 0; i < times; i++) {
            row.findViewById(image).performClick();
        }
    }

    /**
     * Returns a row's current value label, which is the text the step buttons change.
     */
    static String step(View row) {
        return ((TextView) row.findViewById(R.id.practice_body_intensity)).getText().toString();
    }

    /** The sections of GET train/info with their steps (kept within range), submitted with PUT train/info; reset opens the guide in modify mode. */
    @Test
    public void modifyAndReset() throws Exception {
        TestAccounts.signInWithPlan("13900050040");
        ModifyPlanActivity activity = open();
        View submit = activity.findViewById(R.id.modify_plan_button);
        // Waiting for submit to become enabled is taken as the sign that the sections have loaded.
        TestHost.await(submit::isEnabled);
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.modify_plan_content_layout);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Only visible children that contain an increase button count as rows; other children
            // of the content layout are skipped.
            if (child.getVisibility() == View.VISIBLE && child.findViewById(R.id.add_intensity_image) != null) {
                rows.add(child);
            }
        }
        assertEquals(2, rows.size());
        assertEquals("强度", ((TextView) rows.get(0).findViewById(R.id.modify_body)).getText().toString());
        // After three reductions the intensity row shows its lowest label. Three increases from
        // there show its highest label.
        tap(rows.get(0), R.id.reduce_intensity_image, 3);
        assertEquals("低", step(rows.get(0)));
        tap(rows.get(0), R.id.add_intensity_image, 3);
        assertEquals("高", step(rows.get(0)));
        tap(rows.get(1), R.id.reduce_intensity_image, 3);
        assertEquals("3天", step(rows.get(1)));

        TextView reset = (TextView) activity.findViewById(R.id.reset_plan_button);
        assertEquals(View.VISIBLE, reset.getVisibility());
        // Reset asks first. button1 is the dialog's positive button, and idling the looper lets
        // the click start the guide.
        reset.performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(true, guide.getBooleanExtra("extra_modify_plan", false));

        // Submitting after the reset dialog still sends the stepped values. The screen finishes
        // and a success toast follows.
        submit.performClick();
        TestHost.await(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        List<GetModifyInfo> info = ApiClient.getApiService().getModifyInfo().toBlocking().first().body();
        // Read back from the server, the first section's first option holds 2 and the second's
        // holds 0. These match the top and bottom positions set above.
        assertEquals(2, info.get(0).options.get(0).value);
        assertEquals(0, info.get(1).options.get(0).value);
    }

    /** An account without a plan gets the server's message and cannot submit. */
    @Test
    public void noPlan() throws Exception {
        TestAccounts.signIn("13900050041");
        ModifyPlanActivity activity = open();
        // The message comes from the server's reply, so the test waits for the toast instead of
        // checking it at once.
        TestHost.await(() -> "还没有训练计划".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.modify_plan_button).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.reset_plan_button).getVisibility());
    }
}
