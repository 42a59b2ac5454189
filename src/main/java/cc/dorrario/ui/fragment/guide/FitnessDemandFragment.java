package cc.dorrario.ui.fragment.guide;

import cc.dorrario.R;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;

/**
 * Guide step "健身需求".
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
}
