/*
 * Holds one action row: it finds the name and count text views once when it is created, then sets
 * both texts in a single call.
 */
package cc.dorrario.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.dorrario.R;

public class TrainActionLogHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private TextView countView;

    /**
     * The views are looked up here once, so rebinding a recycled row does not search the view tree
     * again.
     */
    public TrainActionLogHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        nameView = (TextView) itemView.findViewById(R.id.tv_train_action_name);
        countView = (TextView) itemView.findViewById(R.id.tv_train_action_count);
    }

    public void setActionText(String actionName, String actionCount) {
        nameView.setText(actionName);
        countView.setText(actionCount);
    }
}
