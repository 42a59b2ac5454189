/*
 * Shows one row per meal of the day, and each row holds a nested list of that meal's foods. The
 * meal name is split at its first "餐" into a type label and the text after it. Food rows are
 * inflated afresh into a LinearLayout on every bind, not recycled as separate items.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.fragment.data.DataTodayDietFragment;

import java.util.List;

public class DailyDietAdapter extends RecyclerView.Adapter<DailyDietAdapter.DailyDietHolder> {
    private Context context;
    private List<DataTodayDietFragment.MealItem> diets;

    public DailyDietAdapter(Context context, List<DataTodayDietFragment.MealItem> diets) {
        this.context = context;
        this.diets = diets;
    }

    @Override
    public DailyDietHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.daily_diet_item, null);
        return new DailyDietHolder(view);
    }

    @Override
    public void onBindViewHolder(DailyDietHolder holder, int position) {

        String title = diets.get(position).getName();
        // With "早餐 320大卡" the type view gets "早餐" and the energy view gets " 320大卡", split just
        // after the first "餐". A name without "餐" leaves both views as they were.
        if (title.contains("餐")) {

            holder.typeView.setText(title.substring(0, title.indexOf("餐") + 1));
            holder.energyView.setText(title.substring(title.indexOf("餐") + 1));
        }
        // A recycled holder still holds the food rows from its last bind, so they are removed
        // before this meal's foods are added.
        holder.itemsLayout.removeAllViews();
        for (DataTodayDietFragment.MealItem.FoodItem item : diets.get(position).getFoods()) {
            // One new daily_diet_item_item layout per food, holding its name and weight.
            RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.daily_diet_item_item, null);
            TextView titleView = (TextView) layout.findViewById(R.id.daily_diet_type_item_title);
            TextView weightView = (TextView) layout.findViewById(R.id.daily_diet_type_item_group);
            titleView.setText(item.getName());
            weightView.setText(item.getWeight());
            holder.itemsLayout.addView(layout);
        }
    }


    @Override
    public int getItemCount() {
        return diets.size();
    }


    public class DailyDietHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView energyView;
        LinearLayout itemsLayout;

        public DailyDietHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.daily_diet_type);
            energyView = (TextView) itemView.findViewById(R.id.daily_diet_type_energy);
            itemsLayout = (LinearLayout) itemView.findViewById(R.id.daily_diet_type_item_layout);
        }
    }
}
