/*
 * Walks the guide screen through its steps and checks what reaches the server. Each step is a
 * fragment found by its GuideStep name, and helpers fill its pickers, radio groups and check boxes
 * and press next. The tests cover the full six-step flow with back navigation, modify-plan mode
 * with the skip-test dialog, the first-step back in both modes, a repeated post of basic info, and
 * recreating the activity mid-guide. After the final next press, the posted answers are read back
 * through profile(), keyed by label, and compared with what the steps chose.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.response.GetProfileSection;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class MainGuideActivityTest {

    /** Six steps answered, basic info and profile posted, the report shown, then the main screen. */
    @Test
    public void answersArePostedAndTheReportLeadsToTheMainScreen() throws Exception {
        TestAccounts.signIn("13900020001");
        // Built from an explicit intent with no extras, so the guide runs in its normal mode from
        // the first step.
        MainGuideActivity guide = Robolectric.buildActivity(MainGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainGuideActivity.class)).setup().get();
        assertEquals("基本信息", title(guide));
        // The video URI ends in the raw resource id, so each step's video is checked by id.
        assertTrue(videoUri(guide).endsWith("/raw/" + R.raw.guide_video_1));

        View step = view(guide, GuideStep.BIRTH_YEAR);
        ((RadioButton) step.findViewById(R.id.guide_gender_female)).setChecked(true);
        // The first picker on the birth-year step holds the year.
        picker(step, 0).setValue(1990);
        next(guide, step);
        assertEquals("体型体能", title(guide));
        assertTrue(videoUri(guide).endsWith("/raw/" + R.raw.guide_video_2));

        step = view(guide, GuideStep.SHAPE_STATE);
        picker(step, 0).setValue(172);
        // The second picker on the shape step is the weight.
        picker(step, 1).setValue(63);
        next(guide, step);
        step = view(guide, GuideStep.SPORT_ABOUT);
        picker(step, 0).setValue(3);
        next(guide, step);
        step = view(guide, GuideStep.FITNESS_DEMAND);
        // Checks the third button of the first radio group.
        choose(step, 0, 2);
        next(guide, step);
        step = view(guide, GuideStep.SHAPE_DEMAND);
        // Check boxes 1 and 2 are ticked. They reach the profile as two focus areas joined by 、.
        checks(step).get(1).setChecked(true);
        checks(step).get(2).setChecked(true);
        next(guide, step);
        assertEquals("伤病情况", title(guide));

        // back goes one step back and keeps the answers; forward again
        guide.onBackPressed();
        // Idles the looper so the step change from the back press is complete.
        ShadowLooper.idleMainLooper();
        assertEquals("塑形需求", title(guide));
        // The earlier tick survived going back.
        assertTrue(checks(view(guide, GuideStep.SHAPE_DEMAND)).get(1).isChecked());
        next(guide, view(guide, GuideStep.SHAPE_DEMAND));

        // The last step's next button posts the answers and opens the report, which may be
        // asynchronous, so the start is awaited.
        view(guide, GuideStep.INJURY_STATE).findViewById(R.id.next_step).performClick();
        TestHost.await(() -> shadowOf(guide).peekNextStartedActivity() != null);
        Intent report = shadowOf(guide).getNextStartedActivity();
        assertEquals(PlanReportActivity.class.getName(), report.getComponent().getClassName());
        // The guide finishes when the report opens.
        assertTrue(guide.isFinishing());

        Map<String, String> profile = profile();
        assertEquals("女", profile.get("性别"));
        assertEquals("1990年", profile.get("出生年份"));
        assertEquals("172厘米", profile.get("身高"));
        assertEquals("63公斤", profile.get("体重"));
        assertEquals("3年", profile.get("运动经历"));
        assertEquals("增肌", profile.get("健身目标"));
        assertEquals("胸臂、腹部", profile.get("重点部位"));

        // The report is built from the captured intent, so it gets the guide's extras.
        PlanReportActivity reportScreen = Robolectric.buildActivity(PlanReportActivity.class, report).setup().get();
        String text = ((TextView) reportScreen.findViewById(R.id.plan_report_content)).getText().toString();
        // The report text is passed as the failure message, so a mismatch shows what was rendered.
        assertTrue(text, text.contains("增肌") && text.contains("胸臂、腹部"));
        assertEquals(View.VISIBLE, reportScreen.findViewById(R.id.plan_report_exam).getVisibility());
        reportScreen.findViewById(R.id.plan_report_start).performClick();
        Intent main = shadowOf(reportScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started with FLAG_ACTIVITY_CLEAR_TASK, tested with a bitmask.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Modify-plan mode starts at the shape step, leaves there on back, asks whether to skip the test
     * and posts only the profile; the normal guide leaves on back at its first step, and a basic info
     * the server already holds (2044) does not stop the profile.
     */
    @Test
    public void modifyModeAndRepeatedBasicInfo() throws Exception {
        TestAccounts.signInWithPlan("13900020002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainGuideActivity.class);
        // The modify flag makes the guide open at the shape step, skipping basic info.
        intent.putExtra("extra_modify_plan", true);
        MainGuideActivity guide = Robolectric.buildActivity(MainGuideActivity.class, intent).setup().get();
        assertEquals("体型体能", title(guide));
        assertTrue(videoUri(guide).endsWith("/raw/" + R.raw.guide_video_2));
        // These steps are passed with their default answers.
        for (GuideStep step : new GuideStep[]{GuideStep.SHAPE_STATE, GuideStep.SPORT_ABOUT, GuideStep.FITNESS_DEMAND}) {
            next(guide, view(guide, step));
        }
        // Only box 4 is ticked, so the focus area is a single item.
        checks(view(guide, GuideStep.SHAPE_DEMAND)).get(4).setChecked(true);
        next(guide, view(guide, GuideStep.SHAPE_DEMAND));
        view(guide, GuideStep.INJURY_STATE).findViewById(R.id.next_step).performClick();
        // android.R.id.button1 is the dialog's positive button. Here it answers the skip-test
        // question, and the profile then records the test as skipped.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> shadowOf(guide).peekNextStartedActivity() != null);
        assertEquals(PlanReportActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Each profile() call is a separate request to the server.
        assertEquals("跳过", profile().get("体能测试"));
        assertEquals("臀部", profile().get("重点部位"));

        // A second guide built from the same modify intent is at its first step, so back finishes
        // it.
        MainGuideActivity modify = Robolectric.buildActivity(MainGuideActivity.class, intent).setup().get();
        modify.onBackPressed();
        assertTrue(modify.isFinishing());

        // The normal guide for the same account posts basic info the server already holds. The
        // report still opens, and the profile is posted with the test not done.
        MainGuideActivity normal = Robolectric.buildActivity(MainGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainGuideActivity.class)).setup().get();
        for (GuideStep step : new GuideStep[]{GuideStep.BIRTH_YEAR, GuideStep.SHAPE_STATE, GuideStep.SPORT_ABOUT,
                GuideStep.FITNESS_DEMAND, GuideStep.SHAPE_DEMAND}) {
            next(normal, view(normal, step));
        }
        view(normal, GuideStep.INJURY_STATE).findViewById(R.id.next_step).performClick();
        TestHost.await(() -> shadowOf(normal).peekNextStartedActivity() != null);
        assertEquals(PlanReportActivity.class.getName(), shadowOf(normal).getNextStartedActivity().getComponent().getClassName());
        assertEquals("未完成", profile().get("体能测试"));

        MainGuideActivity first = Robolectric.buildActivity(MainGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainGuideActivity.class)).setup().get();
        // Back on the first step of the normal guide finishes it.
        first.onBackPressed();
        assertTrue(first.isFinishing());
    }

    /** Turned on the third step: the guide stays there with the answers already given, and posts them at the end. */
    @Test
    public void recreatedOnALaterStep() throws Exception {
        // A new account without a plan, so the guide starts at basic info.
        TestAccounts.signIn("13900049005");
        ActivityController<MainGuideActivity> controller = Robolectric.buildActivity(MainGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainGuideActivity.class)).setup();
        View step = view(controller.get(), GuideStep.BIRTH_YEAR);
        ((RadioButton) step.findViewById(R.id.guide_gender_female)).setChecked(true);
        picker(step, 0).setValue(1990);
        next(controller.get(), step);
        step = view(controller.get(), GuideStep.SHAPE_STATE);
        picker(step, 0).setValue(172);
        next(controller.get(), step);

        // recreate() destroys and rebuilds the activity, saving and restoring its state as on a
        // rotation. The returned activity is the new instance.
        MainGuideActivity guide = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals("运动相关", title(guide));
        assertTrue(videoUri(guide).endsWith("/raw/" + R.raw.guide_video_3));
        // The first step's fragment is restored by its tag but stays hidden.
        assertFalse(guide.getSupportFragmentManager().findFragmentByTag(GuideStep.BIRTH_YEAR.name()).isVisible());
        for (GuideStep next : new GuideStep[]{GuideStep.SPORT_ABOUT, GuideStep.FITNESS_DEMAND, GuideStep.SHAPE_DEMAND}) {
            next(guide, view(guide, next));
        }
        // Answers given before the recreation must still be posted, as the checks below show.
        view(guide, GuideStep.INJURY_STATE).findViewById(R.id.next_step).performClick();
        TestHost.await(() -> shadowOf(guide).peekNextStartedActivity() != null);
        assertEquals("女", profile().get("性别"));
        assertEquals("1990年", profile().get("出生年份"));
        assertEquals("172厘米", profile().get("身高"));
    }

    /**
     * Reads the step title shared by all steps.
     */
    private static String title(MainGuideActivity guide) {
        return ((TextView) guide.findViewById(R.id.tv_note_title)).getText().toString();
    }

    private static String videoUri(MainGuideActivity guide) {
        // Reads the URI given to the VideoView through its shadow.
        return shadowOf((android.widget.VideoView) guide.findViewById(R.id.guide_avatar)).getVideoURIString();
    }

    private static View view(MainGuideActivity guide, GuideStep step) {
        // Fragments are tagged with their GuideStep name, so the lookup fails with that name if
        // the step is missing.
        Fragment fragment = guide.getSupportFragmentManager().findFragmentByTag(step.name());
        assertNotNull(step.name(), fragment);
        // A hidden step fails here, so tests never act on a step that is off screen.
        assertTrue(fragment.isVisible());
        return fragment.getView();
    }

    private static void next(MainGuideActivity guide, View step) {
        // Idles the looper so the next step is showing when this returns.
        step.findViewById(R.id.next_step).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ViewGroup content(View step) {
        return (ViewGroup) step.findViewById(R.id.guide_step_content);
    }

    private static NumberPicker picker(View step, int index) {
        // index counts only pickers. For example, picker(step, 1) is the second NumberPicker among
        // the content's direct children.
        return (NumberPicker) nth(content(step), NumberPicker.class, index);
    }

    private static void choose(View step, int group, int item) {
        ((RadioButton) ((RadioGroup) nth(content(step), RadioGroup.class, group)).getChildAt(item)).setChecked(true);
    }

    /**
     * Collects only direct children of the step content that are check boxes, in layout order.
     */
    private static List<CheckBox> checks(View step) {
        List<CheckBox> boxes = new java.util.ArrayList<>();
        ViewGroup content = content(step);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CheckBox) boxes.add((CheckBox) content.getChildAt(i));
        }
        return boxes;
    }

    private static View nth(ViewGroup content, Class<?> type, int index) {
        for (int i = 0; i < content.getChildCount(); i++) {
            // index-- == 0 compares before decrementing, so with index 1 the first match moves it
            // to 0 and the second match is returned.
            if (type.isInstance(content.getChildAt(i)) && index-- == 0) return content.getChildAt(i);
        }
        // Fewer matches than index + 1 ends here with an AssertionError naming the type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The profile as the server now shows it (GET train/profiles), by label. */
    private static Map<String, String> profile() {
        // If a label appears in more than one section, the later value replaces the earlier one.
        Map<String, String> values = new HashMap<>();
        for (GetProfileSection section : ApiClient.getApiService().getProfiles().toBlocking().first().body()) {
            for (GetProfileSection.SectionEntity entry : section.section) values.put(entry.name, entry.value);
        }
        return values;
    }
}
