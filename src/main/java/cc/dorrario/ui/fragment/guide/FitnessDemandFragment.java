/*
 * Asks for a target and an intensity and stores their chosen indices in the host's Profile when
 * next is tapped.
 */
package cc.dorrario.ui.fragment.guide;

import android.widget.RadioGroup;

import cc.dorrario.R;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;

/**
 * Guide step "健身需求": the target and the intensity (indices of their arrays) into the host's
 * profile.
 */
public class FitnessDemandFragment extends GuideStepFragment {

    @Override
    protected GuideStep getStep() {
        return GuideStep.FITNESS_DEMAND;
    }

    @Override
    protected int getTitle() {
        return R.string.guide_fitness_demand_title;
    }

    /**
     * Set in addQuestions, which runs before the next button can call saveAnswers.
     */
    private RadioGroup target;
    private RadioGroup intensity;

    @Override
    protected void addQuestions() {
        // Both groups start with their first item checked, so an untouched answer is saved as 0.
        target = addChoice(R.string.guide_target, R.array.guide_target_item);
        intensity = addChoice(R.string.guide_intensity, R.array.guide_intensity_item);
    }

    @Override
    protected void saveAnswers() {
        callback.getProfile().setTarget(chosen(target));
        callback.getProfile().setIntensity(chosen(intensity));
    }
}
