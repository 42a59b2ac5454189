/*
 * Shows the day's training actions and the practice progress text, reading the train entity from
 * the hosting activity through DataTodayHost. ButterKnife binds the views in onViewCreated, and
 * onDestroyView unbinds them. In between, onActivityCreated maps each action log to a PracticeItem
 * and hands the list to DailyPracticeAdapter.
 */
package cc.dorrario.ui.fragment.data;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetDateContent;
import cc.dorrario.ui.activity.adapter.DailyPracticeAdapter;
import cc.dorrario.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DataTodayPracticeFragment extends BaseFragment {

    @Bind(R.id.data_today_practice_detail)
    RecyclerView practiceRecyclerView;

    @Bind(R.id.today_practice_progress)
    TextView practicePercentTextView;

    private DataTodayHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the activity does not implement
        // DataTodayHost.
        host = (DataTodayHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_today_practice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before onActivityCreated reads practiceRecyclerView and
        // practicePercentTextView.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        practiceRecyclerView.setLayoutManager(layoutManager);

        GetDateContent.TrainEntity train = host.getTrainEntity();
        // A null train leaves the list without an adapter and the progress text untouched.
        if (train != null) {
            List<PracticeItem> practiceItemList = new ArrayList<>();
            List<GetDateContent.TrainEntity.ActionLogsEntity> actions = train.actionLogs;
            // A train with no action logs still gets an empty adapter and its progress text.
            if (actions != null) {
                for (GetDateContent.TrainEntity.ActionLogsEntity action : actions) {
                    PracticeItem practiceItem = new PracticeItem();
                    practiceItem.name = action.name;
                    // Appends the unit "组" to the count, so a count of 3 shows as "3组".
                    practiceItem.count = action.count + "组";
                    practiceItem.finished = action.finish;
                    practiceItemList.add(practiceItem);
                }
            }

            final DailyPracticeAdapter adapter = new DailyPracticeAdapter(getContext(), practiceItemList);
            practiceRecyclerView.setAdapter(adapter);
            // train.progress is the format argument of the shared today_progress string.
            practicePercentTextView.setText(getString(R.string.today_progress, train.progress));
        }
    }

    /**
     * A static nested class, so it carries no reference to the fragment; its fields are public and
     * filled directly above.
     */
    public static class PracticeItem {
        public String name;
        public String count;
        public boolean finished;

        public boolean isFinished() {
            return finished;
        }

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }
    }
}
