package cc.dorrario.ui.fragment.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;
import cc.dorrario.ui.fragment.base.BaseFragment;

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
     * Writes what the user chose into the host's profile or basic info before moving on.
     */
    protected void saveAnswers() {
    }
}
