package cc.dorrario.ui.fragment.guide;

import cc.dorrario.db.entity.Profile;
import cc.dorrario.net.module.request.PostBasic;
import cc.dorrario.ui.activity.MainGuideActivity;

/**
 * The guide screen that hosts one fragment per step and collects their answers.
 */
public interface GuideHost {

    void switchStep(MainGuideActivity.GuideStep orig, MainGuideActivity.GuideStep current, boolean isNext);

    boolean isModifyPlan();

    Profile getProfile();

    PostBasic getPostBasic();
}
