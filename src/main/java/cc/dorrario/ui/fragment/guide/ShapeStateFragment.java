/*
 * Collects height, weight and body shape with the base class helpers and stores them in the host's
 * Profile when next is tapped.
 */
package cc.dorrario.ui.fragment.guide;

import android.widget.NumberPicker;
import android.widget.RadioGroup;

import cc.dorrario.R;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;

/**
 * Guide step "体型体能": height, weight and body shape (index of guide_shape_item) into the
 * host's profile.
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

    private NumberPicker height;
    private NumberPicker weight;
    private RadioGroup shape;

    @Override
    protected void addQuestions() {
        // The wheels run from 140 to 210 starting at 165, and from 35 to 150 starting at 60;
        // getValue stays within these bounds.
        height = addPicker(R.string.guide_height, 140, 210, 165);
        weight = addPicker(R.string.guide_weight, 35, 150, 60);
        shape = addChoice(R.string.guide_shape, R.array.guide_shape_item);
    }

    @Override
    protected void saveAnswers() {
        callback.getProfile().setHeight(height.getValue());
        callback.getProfile().setWeight(weight.getValue());
        // The index of the checked shape, 0 when the preselected first item is left as it is.
        callback.getProfile().setShape(chosen(shape));
    }
}
