/*
 * Lists the foods recorded for one meal, picked by the "type" argument, using food data read from
 * the hosting DietHost activity. onActivityCreated creates the records list, the
 * DietDailyRecordAdapter and a divider. onResume follows it, clears and refills that same list
 * from the host, and notifies the adapter, so returning to the fragment shows the host's current
 * foods. onDestroyView detaches the adapter and then unbinds the views.
 */
package cc.dorrario.ui.fragment.diet;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetTodayDiet;
import cc.dorrario.ui.activity.adapter.DietDailyRecordAdapter;
import cc.dorrario.ui.fragment.base.BaseFragment;
import cc.dorrario.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class DietDailyRecordFragment extends BaseFragment {
    private DietHost host;
    private DietDailyRecordAdapter adapter;
    private List<RecordItem> records;
    private GetTodayDiet todayDiet;
    private int mealType;
    /**
     * Kept from onAttach so DisplayUtils.getDensity can be called when the divider margins are
     * computed.
     */
    private Context context;

    @Bind(R.id.diet_daily_record_recycler_view)
    RecyclerView recyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the activity does not implement DietHost.
        host = (DietHost) getActivity();
        // Sets the manualStats flag inherited from BaseFragment.
        manualStats = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diet_daily_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mealType selects which meal's foods getMealFoods returns; a missing "type" key gives 0.
        mealType = getArguments().getInt("type");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        records = new ArrayList<>();
        // 获取食物记录列表
        todayDiet = host.getTodayDiet();
        List<GetTodayDiet.MealsEntity.FoodsEntity> foods = host.getMealFoods(mealType);
        // Here a null todayDiet also leaves the list empty, a condition that onResume does not
        // check.
        if (todayDiet != null && foods != null && foods.size() > 0) {
            for (int i = 0; i < foods.size(); i++) {
                RecordItem recordItem = new RecordItem();
                recordItem.setName(foods.get(i).name);
                // Every record is created with type 0.
                recordItem.setType(0);
                recordItem.setWeight(foods.get(i).weight);
                recordItem.setId(foods.get(i)._id);
                records.add(recordItem);
            }
        }
        // The divider margins of 25 and 15 are scaled by this value; with a density of 2.0 they
        // become 50 and 30 pixels.
        float density = DisplayUtils.getDensity(context);
        adapter = new DietDailyRecordAdapter(getContext(), records);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.cl_divider_grey))
                .margin((int) (25 * density), (int) (15 * density))
                .sizeResId(R.dimen.divider_height)
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // records is non-null here because onActivityCreated, which creates it, runs before
        // onResume in the fragment lifecycle. Clearing it first keeps foods from being listed
        // twice.
        records.clear();
        List<GetTodayDiet.MealsEntity.FoodsEntity> foods = host.getMealFoods(mealType);
        if (foods != null && foods.size() > 0) {
            for (int i = 0; i < foods.size(); i++) {
                RecordItem recordItem = new RecordItem();
                recordItem.setName(foods.get(i).name);
                recordItem.setType(0);
                recordItem.setWeight(foods.get(i).weight);
                recordItem.setId(foods.get(i)._id);
                records.add(recordItem);
            }
        }
        // The adapter was built in onActivityCreated over this same records list, so a change
        // notice redraws the refilled rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is detached before unbind, which nulls recyclerView; in the reverse order
        // this call would hit a null field.
        recyclerView.setAdapter(null);
        ButterKnife.unbind(this);
    }

    /**
     * One food row, holding the name and weight from the host's food entry plus its id and a type.
     */
    public class RecordItem {
        private String name;
        private int type;
        private String weight;
        private String id;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }
    }
}
