/*
 * Shows training items as rows of action name and target count. It inflates item_train_action_log
 * into a TrainActionLogHolder and fills it from each item's Action. The adapter callbacks only
 * hand off to the public inflateHolder and bindHolder methods, which do the actual work.
 */
package cc.dorrario.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import cc.dorrario.R;
import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.db.entity.Action;
import cc.dorrario.ui.adapter.holder.TrainActionLogHolder;

import java.util.List;

public class TrainActionLogAdapter<T extends TrainingItem> extends BaseListAdapter<TrainActionLogHolder, T> {

    public TrainActionLogAdapter(List<T> items) {
        super(items);
    }

    @Override
    public TrainActionLogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent , viewType);
    }

    @Override
    public void onBindViewHolder(TrainActionLogHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    public TrainActionLogHolder inflateHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new TrainActionLogHolder(layoutInflater.inflate(R.layout.item_train_action_log,parent, false));
    }

    /**
     * Unit 0 selects the piece format and any other unit selects the seconds format, with the
     * target count as the format argument. For example, unit 0 and target 12 fill str_fm_piece
     * with 12. If the action is null, the holder's views are left as they were.
     */
    public void bindHolder(TrainActionLogHolder holder, int position) {
        T trainingItem = getItem(position);
        Action action = trainingItem.getAction();
        if (action != null) {
            String countStr = holder.itemView.getContext().getString(
                    action.getUnit() == 0 ? R.string.str_fm_piece : R.string.str_fm_second, trainingItem.getTargetCount());
            String actionName = action.getName();
            holder.setActionText(actionName, countStr);
        }
    }
}
