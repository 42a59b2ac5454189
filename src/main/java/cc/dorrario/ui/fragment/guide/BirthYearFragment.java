/*
 * Asks for gender and birth year, then writes both into the host's PostBasic when next is tapped.
 */
package cc.dorrario.ui.fragment.guide;

import android.widget.NumberPicker;
import android.widget.RadioGroup;

import cc.dorrario.R;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;

import java.util.Calendar;

/**
 * First guide step: basic information. The gender (0 male, 1 female) and the birth year go into
 * the host's PostBasic.
 */
public class BirthYearFragment extends GuideStepFragment {

    private NumberPicker birthYear;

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
    protected void addQuestions() {
        // The year is read when the questions are built, so the wheel covers ages 10 to 80 in the
        // current year and starts at age 25.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        birthYear = addPicker(R.string.guide_birth_year, year - 80, year - 10, year - 25);
    }

    @Override
    protected void saveAnswers() {
        // The gender group comes from the step layout, not from addChoice; anything but the female
        // button, including no selection, is stored as 0.
        RadioGroup gender = (RadioGroup) getView().findViewById(R.id.guide_gender);
        callback.getPostBasic().setGender(gender.getCheckedRadioButtonId() == R.id.guide_gender_female ? 1 : 0);
        callback.getPostBasic().setBirthYear(birthYear.getValue());
    }
}
