package cc.dorrario.ui.fragment.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;
import cc.dorrario.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One guide screen between BIRTH_YEAR and SHAPE_DEMAND: a title and a next button that hands the
 * answers to the host and moves on to the following step.
 */
abstract class GuideStepFragment extends BaseFragment implements View.OnClickListener {

    protected GuideHost callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (GuideHost) getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_step;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getView().findViewById(R.id.fragment_title)).setText(getTitle());
        getView().findViewById(R.id.next_step).setOnClickListener(this);
        addQuestions();
    }

    @Override
    public void onClick(View v) {
        saveAnswers();
        GuideStep step = getStep();
        callback.switchStep(step, GuideStep.values()[step.ordinal() + 1], true);
    }

    protected abstract GuideStep getStep();

    protected abstract int getTitle();

    /**
     * Puts the step's questions into guide_step_content with the add* helpers below.
     */
    protected void addQuestions() {
    }

    /**
     * Writes what the user chose into the host's profile or basic info before moving on.
     */
    protected void saveAnswers() {
    }

    private LinearLayout content(int label) {
        LinearLayout content = (LinearLayout) getView().findViewById(R.id.guide_step_content);
        TextView labelView = new TextView(getContext());
        labelView.setText(label);
        content.addView(labelView);
        return content;
    }

    /** A number wheel from min to max, starting at value. */
    protected NumberPicker addPicker(int label, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        content(label).addView(picker);
        return picker;
    }

    /** One choice out of the array's items; the first is chosen at the start. */
    protected RadioGroup addChoice(int label, int items) {
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (String item : getResources().getStringArray(items)) {
            RadioButton button = new RadioButton(getContext());
            button.setText(item);
            group.addView(button);
        }
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        content(label).addView(group);
        return group;
    }

    /** Any number of the array's items. */
    protected List<CheckBox> addChecks(int label, int items) {
        LinearLayout content = content(label);
        List<CheckBox> boxes = new ArrayList<>();
        for (String item : getResources().getStringArray(items)) {
            CheckBox box = new CheckBox(getContext());
            box.setText(item);
            content.addView(box);
            boxes.add(box);
        }
        return boxes;
    }

    /** Index of the chosen item of an addChoice group. */
    protected static int chosen(RadioGroup group) {
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }

    /** Indices of the checked items of addChecks. */
    protected static List<Integer> checked(List<CheckBox> boxes) {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
                indices.add(i);
            }
        }
        return indices;
    }
}
