package cc.dorrario.ui.fragment.guide;

import cc.dorrario.R;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;

/**
 * Guide step "塑形需求".
 */
public class ShapeDemandFragment extends GuideStepFragment {

    @Override
    protected GuideStep getStep() {
        return GuideStep.SHAPE_DEMAND;
    }

    @Override
    protected int getTitle() {
        return R.string.guide_shape_demand_title;
    }
}
