/*
 * Lists the replacement foods suggested in a diet entry, one RecyclerView row per FoodEntity. Each
 * row shows the food's name and its weight in parentheses.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetSuggestFood;

import java.util.List;

public class DietSuggestReplaceAdapter extends RecyclerView.Adapter<DietSuggestReplaceAdapter.ReplaceFoodHolder> {

	private Context context;
	private List<GetSuggestFood.NutritionEntity.FoodEntity> items;

	public DietSuggestReplaceAdapter(Context context, List<GetSuggestFood.NutritionEntity.FoodEntity> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public ReplaceFoodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating against the parent without attaching applies the RecyclerView's layout params.
		// RecyclerView adds the view itself, which is why attachToRoot is false.
		View view = LayoutInflater.from(context).inflate(R.layout.diet_suggest_replace_item, parent, false);
		return new ReplaceFoodHolder(view);
	}

	@Override
	public void onBindViewHolder(ReplaceFoodHolder replaceFoodHolder, int position) {
		replaceFoodHolder.replaceTitle.setText(items.get(position).name);
		// The weight is wrapped as "(" + weight + ")", so a weight of "50g" shows as "(50g)" and a
		// null weight shows as "(null)".
		replaceFoodHolder.replaceWeight.setText("(" + items.get(position).weight + ")");
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class ReplaceFoodHolder extends RecyclerView.ViewHolder {
		TextView replaceTitle, replaceWeight;

		public ReplaceFoodHolder(View view) {
			super(view);
			replaceTitle = (TextView) view.findViewById(R.id.diet_suggest_replace_title);
			replaceWeight = (TextView) view.findViewById(R.id.diet_suggest_replace_weight);
		}
	}
}
