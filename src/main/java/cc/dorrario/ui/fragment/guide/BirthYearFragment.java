package cc.dorrario.ui.fragment.guide;

import android.widget.RadioGroup;

import cc.dorrario.R;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;

/**
 * First guide step: basic information. The gender goes into the host's PostBasic (0 male,
 * 1 female).
 */
public class BirthYearFragment extends GuideStepFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_birth_year;
    }

    @Override
    protected GuideStep getStep() {
        return GuideStep.BIRTH_YEAR;
    }

    @Override
    protected int getTitle() {
        return R.string.guide_birth_year_title;
    }

    @Override
    protected void saveAnswers() {
        RadioGroup gender = (RadioGroup) getView().findViewById(R.id.guide_gender);
        callback.getPostBasic().setGender(gender.getCheckedRadioButtonId() == R.id.guide_gender_female ? 1 : 0);
    }
}
