/*
 * Collects years of exercise, kind of work and rest habits, and stores them in the host's Profile
 * when next is tapped.
 */
package cc.dorrario.ui.fragment.guide;

import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import cc.dorrario.R;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;

import java.util.List;

/**
 * Guide step "运动相关": years of exercise, kind of work and rest habits into the host's profile.
 */
public class SportAboutFragment extends GuideStepFragment {

    @Override
    protected GuideStep getStep() {
        return GuideStep.SPORT_ABOUT;
    }

    @Override
    protected int getTitle() {
        return R.string.guide_sport_about_title;
    }

    private NumberPicker history;
    private RadioGroup job;
    private List<CheckBox> restHabits;

    @Override
    protected void addQuestions() {
        history = addPicker(R.string.guide_history, 0, 30, 0);
        job = addChoice(R.string.guide_job, R.array.guide_job_item);
        // Rest habits start unchecked, unlike the job choice, whose first item is preselected.
        restHabits = addChecks(R.string.guide_rest_habits, R.array.guide_rest_item);
    }

    @Override
    protected void saveAnswers() {
        callback.getProfile().setHistory(history.getValue());
        callback.getProfile().setJob(chosen(job));
        // Stores the checked indices in array order, e.g. first and third checked gives [0, 2];
        // none checked gives an empty list.
        callback.getProfile().setRestHabits(checked(restHabits));
    }
}
