/*
 * Shows a food's nutrient rows, each pairing a nutrient name with its value as text. Each row is
 * inflated from item_add_food_layout.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetSearchFoodDetail;

import java.util.List;

/**
 * Description ：营养成分适配器
 */
public class NutritionAdapter extends RecyclerView.Adapter<NutritionAdapter.NutritionHolder> {
    private List<GetSearchFoodDetail.NutritionEntity> nutritionList;


    /**
     * Only the list is kept; the context argument is not stored.
     */
    public NutritionAdapter(Context context, List<GetSearchFoodDetail.NutritionEntity> nutritionList) {
        this.nutritionList = nutritionList;
    }

    @Override
    public NutritionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = View.inflate(parent.getContext(), R.layout.item_add_food_layout, null);
        return new NutritionHolder(root);
    }

    @Override
    public void onBindViewHolder(NutritionHolder holder, final int position) {

        final GetSearchFoodDetail.NutritionEntity nutrition = nutritionList.get(position);
        holder.nameView.setText(nutrition.name);
        // value is set as the displayed text.
        holder.valueView.setText(nutrition.value);

    }


    public class NutritionHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView valueView;

        public NutritionHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.food_nutrition_name);
            valueView = (TextView) itemView.findViewById(R.id.food_nutrition_value);
       }
    }


    @Override
    public int getItemCount() {
        return nutritionList.size();
    }
}
