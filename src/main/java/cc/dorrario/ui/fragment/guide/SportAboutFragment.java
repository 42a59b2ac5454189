package cc.dorrario.ui.fragment.guide;

import cc.dorrario.R;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;

/**
 * Guide step "运动相关".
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
}
