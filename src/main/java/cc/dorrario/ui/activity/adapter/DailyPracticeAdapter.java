/*
 * Lists the day's exercise items, each with a name and a count. Finished items are drawn in black
 * and unfinished ones in grey.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.fragment.data.DataTodayPracticeFragment;

import java.util.List;

public class DailyPracticeAdapter extends RecyclerView.Adapter<DailyPracticeAdapter.DailyPracticeHolder> {
    private Context context;
    private List<DataTodayPracticeFragment.PracticeItem> practices;

    public DailyPracticeAdapter(Context context, List<DataTodayPracticeFragment.PracticeItem> practices) {
        this.context = context;
        this.practices = practices;
    }


    @Override
    public DailyPracticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.daily_practice_item, null);
        return new DailyPracticeHolder(view);
    }

    @Override
    public void onBindViewHolder(DailyPracticeHolder holder, int position) {
        holder.titleView.setText(practices.get(position).getName());
        holder.groupView.setText(practices.get(position).getCount());
        // Both expressions pick the same colour: finished gives black for the title and the group,
        // unfinished gives grey for both.
        holder.titleView.setTextColor(context.getResources().getColor(practices.get(position).isFinished()?R.color.cl_black: R.color.cl_grey_first));
        holder.groupView.setTextColor(context.getResources().getColor(!practices.get(position).isFinished()?R.color.cl_grey_first: R.color.cl_black));



    }

    @Override
    public int getItemCount() {
        return practices.size();
    }

    public class DailyPracticeHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView groupView;

        public DailyPracticeHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.daily_practice_title);
            groupView = (TextView) itemView.findViewById(R.id.daily_practice_group);
        }
    }
}
