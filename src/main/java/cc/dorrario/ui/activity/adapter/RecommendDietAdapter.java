/*
 * Lists recommended foods, each with a name, unit and star image loaded from a URL. Each holder
 * copies the listener when it is created, and a click reports the clicked view and adapter
 * position to OnFoodClickListener. setListener should therefore run before rows are created.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetRecommendDiet;
import cc.dorrario.utils.DeepLinkParser;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 推荐营养界面adapter
 */

public class RecommendDietAdapter extends RecyclerView.Adapter<RecommendDietAdapter.RecommendDietHolder> {
    private List<GetRecommendDiet.FoodsEntity> foods;
    /**
     * Copied into each holder in onCreateViewHolder; changing it later does not reach rows that
     * already exist.
     */
    private OnFoodClickListener listener;


    public RecommendDietAdapter(Context context, List<GetRecommendDiet.FoodsEntity> foods) {
        this.foods = foods;
    }

    @Override
    public RecommendDietHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = View.inflate(parent.getContext(), R.layout.dialog_diet_recommend_item, null);
        return new RecommendDietHolder(root,listener);
    }

    @Override
    public void onBindViewHolder(RecommendDietHolder holder, final int position) {

        final GetRecommendDiet.FoodsEntity food = foods.get(position);
        holder.nameView.setText(food.name);
        holder.unitView.setText(food.unit);
        // star is treated as an image address and passed through DeepLinkParser.encodeUrl before
        // loading.
        holder.starImage.setImageURI(DeepLinkParser.encodeUrl(food.star));

    }


    public class RecommendDietHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private TextView unitView;
        private SimpleDraweeView starImage;
        private OnFoodClickListener listener;

        public RecommendDietHolder(View itemView, OnFoodClickListener listener) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.food_name);
            unitView = (TextView) itemView.findViewById(R.id.food_unit);
            starImage=(SimpleDraweeView)itemView.findViewById(R.id.food_star_image);
            this.listener=listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A null listener, captured when this holder was created, makes the click do nothing.
            if(listener!=null)
                listener.onItemClick(view,getAdapterPosition());
        }
    }

    public void setListener(OnFoodClickListener listener) {
        this.listener = listener;
    }

    public interface OnFoodClickListener {
        void onItemClick(View view, int position);
    }


    @Override
    public int getItemCount() {
        return foods.size();
    }
}
