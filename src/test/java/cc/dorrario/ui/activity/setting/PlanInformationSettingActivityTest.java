/*
 * Checks the read-only settings pages. showsProfileSections waits for the profile rows, checks the
 * first row and the height row, then locates the fitness target row, where a new section begins.
 * It uses that row to check the separator lines at a section boundary and under the last row.
 * plainPagesShowTitles opens the simpler pages and compares each title, read from the shared
 * tv_note_title view, with its string resource; the about page also shows a version label.
 */
package cc.dorrario.ui.activity.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PlanInformationSettingActivityTest {

    /** The training profile's sections from GET train/profiles, one row per entry, a line under each section. */
    @Test
    public void showsProfileSections() throws Exception {
        TestAccounts.signInWithPlan("13900060041");
        PlanInformationSettingActivity activity = Robolectric.buildActivity(PlanInformationSettingActivity.class).setup().get();
        // The title is checked right after setup, before waiting for any profile rows.
        assertEquals(activity.getString(R.string.str_setting_plan_information), title(activity));
        LinearLayout content = (LinearLayout) activity.findViewById(R.id.plan_information_content_layout);
        TestHost.await(() -> content.getChildCount() > 0);
        // The first row is gender. Its value is skipped by passing null, and only its title and
        // missing bottom line are checked.
        assertRow(content.getChildAt(0), "性别", null, View.GONE);
        int target = -1;
        // Walks every row once, checking height on the way and remembering the target row's index.
        // If no target row exists, target stays -1 and the lookups below fail on a null view.
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.setting_plan_information_item_title)).getText().toString();
            if (name.equals("身高")) assertRow(row, "身高", "170厘米", View.GONE);
            if (name.equals("健身目标")) target = i;
        }
        // the last row of a section has the line under it; the first of the next one the long line above
        assertEquals(View.VISIBLE, content.getChildAt(target - 1).findViewById(R.id.plan_information_bottom_line).getVisibility());
        assertEquals(View.VISIBLE, content.getChildAt(target).findViewById(R.id.plan_information_top_line_long).getVisibility());
        assertEquals(View.GONE, content.getChildAt(target + 1).findViewById(R.id.plan_information_top_line_long).getVisibility());
        View last = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, last.findViewById(R.id.plan_information_bottom_line).getVisibility());
    }

    /** The other plain pages: about us shows the version; the rest show their titles. */
    @Test
    public void plainPagesShowTitles() {
        AboutUsSettingActivity about = Robolectric.buildActivity(AboutUsSettingActivity.class).setup().get();
        assertEquals(about.getString(R.string.str_setting_about_us), title(about));
        assertEquals("1.0版本", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals(about.getString(R.string.str_setting_base_info),
                title(Robolectric.buildActivity(BaseInfoSettingActivity.class).setup().get()));
        assertEquals(about.getString(R.string.str_setting_target),
                title(Robolectric.buildActivity(BodyTargetSettingActivity.class).setup().get()));
        assertEquals(about.getString(R.string.str_setting_fitness),
                title(Robolectric.buildActivity(FitnessDemandSettingActivity.class).setup().get()));
        assertEquals(about.getString(R.string.str_setting_vice),
                title(Robolectric.buildActivity(ViceSettingActivity.class).setup().get()));
    }

    /**
     * Asserts a row's title, its value only when value is not null, and the visibility of its
     * bottom line, given as a View constant.
     */
    private static void assertRow(View row, String name, String value, int bottomLine) {
        assertEquals(name, ((TextView) row.findViewById(R.id.setting_plan_information_item_title)).getText().toString());
        if (value != null) {
            assertEquals(value, ((TextView) row.findViewById(R.id.setting_plan_information_item_value)).getText().toString());
        }
        assertEquals(bottomLine, row.findViewById(R.id.plan_information_bottom_line).getVisibility());
    }

    /**
     * Every page here uses the same title view id, so one helper reads all of them.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_note_title)).getText().toString();
    }
}
