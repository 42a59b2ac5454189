/*
 * Shows one meal's food records in a RecyclerView, one row per RecordItem with a food name and an
 * energy figure. Rows whose item has an empty name act as a header and show the title strings
 * instead. For other rows the energy is cut from the front of the weight text, up to the "大卡"
 * marker.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.fragment.diet.DietDailyRecordFragment;

import java.util.List;

/**
 * Description: 每餐记录Adapter
 */
public class DietDailyRecordAdapter extends RecyclerView.Adapter<DietDailyRecordAdapter.FoodRecordHolder> {
    /**
     * Used only to read the header title strings from resources.
     */
    private Context context;

    private List<DietDailyRecordFragment.RecordItem> items;

    public DietDailyRecordAdapter(Context context, List<DietDailyRecordFragment.RecordItem> data) {
        this.context = context;
        this.items = data;
    }

    @Override
    public FoodRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_ attributes on the layout's root element are not
        // applied to the row.
        View view = View.inflate(parent.getContext(), R.layout.diet_daily_record_item, null);
        return new FoodRecordHolder(view);
    }

    @Override
    public void onBindViewHolder(FoodRecordHolder foodRecordHolder, int position) {
        DietDailyRecordFragment.RecordItem item = items.get(position);
        // TextUtils.isEmpty treats both null and "" as empty, so either one makes the row a
        // header.
        if (!TextUtils.isEmpty(item.getName())) {
            foodRecordHolder.foodName.setText(item.getName());
            // Only the number before the first "大卡" is shown, e.g. "120大卡/100克" gives "120". If
            // the marker is absent, foodEnergy is not set here and keeps whatever text it already
            // held.
            if (item.getWeight().contains("大卡")) {
                String energy = item.getWeight().substring(0, item.getWeight().indexOf("大卡"));
                foodRecordHolder.foodEnergy.setText(energy);
            }
        } else {
            foodRecordHolder.foodName.setText(context.getString(R.string.food_name_title));
            foodRecordHolder.foodEnergy.setText(context.getString(R.string.food_energy_title));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FoodRecordHolder extends RecyclerView.ViewHolder {
        TextView foodName, foodEnergy;

        public FoodRecordHolder(View view) {
            super(view);
            foodName = (TextView) view.findViewById(R.id.item_food_name);
            foodEnergy = (TextView) view.findViewById(R.id.item_food_energy);
        }
    }
}
