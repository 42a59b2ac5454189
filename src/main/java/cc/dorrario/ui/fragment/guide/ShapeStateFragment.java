package cc.dorrario.ui.fragment.guide;

import cc.dorrario.R;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;

/**
 * Guide step "体型体能".
 */
public class ShapeStateFragment extends GuideStepFragment {

    @Override
    protected GuideStep getStep() {
        return GuideStep.SHAPE_STATE;
    }

    @Override
    protected int getTitle() {
        return R.string.guide_shape_state_title;
    }
}
