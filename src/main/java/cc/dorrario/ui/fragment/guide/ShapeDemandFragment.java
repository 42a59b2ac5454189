package cc.dorrario.ui.fragment.guide;

import android.widget.CheckBox;

import cc.dorrario.R;
import cc.dorrario.db.entity.Position;
import cc.dorrario.ui.activity.MainGuideActivity.GuideStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide step "塑形需求": the body positions to work on into the host's profile.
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

    private List<CheckBox> positions;

    @Override
    protected void addQuestions() {
        positions = addChecks(R.string.guide_positions, R.array.guide_position_item);
    }

    /**
     * One Position per item, in array order: its index when checked, else -1 (InjuryStateFragment
     * drops those before posting).
     */
    @Override
    protected void saveAnswers() {
        List<Position> list = new ArrayList<>();
        for (int i = 0; i < positions.size(); i++) {
            Position position = new Position();
            position.position = positions.get(i).isChecked() ? i : -1;
            position.name = positions.get(i).getText().toString();
            position.detail = new ArrayList<>();
            list.add(position);
        }
        callback.getProfile().setPositions(list);
    }
}
