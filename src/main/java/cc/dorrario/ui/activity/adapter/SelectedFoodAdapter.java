/*
 * Lists the foods picked for a diet entry, using one row layout for food entries and another for
 * completion rows. Each null entry in the list stands for a completion row. Removing a food by its
 * delete button posts an AddDietEvent with add set to false, then drops the entry and rebinds
 * everything. Once the adapter is attached, it adds a SwipeDeleteHelper to the RecyclerView and
 * serves as its callback: it reports the swipe-revealed delete width and resolves views and
 * holders through the RecyclerView stored on attach.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.AddDietActivity.AddDietEvent;
import cc.dorrario.ui.activity.SearchFoodActivity.SearchFoodItem;
import cc.dorrario.utils.SwipeDeleteHelper;
import cc.dorrario.utils.SwipeDeleteHelper.SwipeDeleteCallback;

import java.util.List;

public class SelectedFoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeDeleteCallback {

    private Context context;
    /**
     * View types: 0 for a food entry and -1 for a null entry, which becomes a completion row.
     */
    private int foodViewType = 0;
    private int completionViewType = -1;
    private List<SearchFoodItem> foods;
    /**
     * Both listeners are handed to holders when the holders are created. While a listener is null,
     * taps on those holders do nothing.
     */
    private CompletionClickListener completionListener;
    private FoodDeleteListener foodDeleteListener;

    /**
     * Stored in onAttachedToRecyclerView. The swipe callbacks below use it to find children and
     * their holders.
     */
    private RecyclerView recyclerView;


    public SelectedFoodAdapter(Context context, List<SearchFoodItem> foods) {
        this.context = context;
        this.foods = foods;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == foodViewType) {
            view = View.inflate(parent.getContext(), R.layout.item_search_food, null);
            holder = new FoodViewHolder(view, foodDeleteListener);
        } else {
            view = View.inflate(parent.getContext(), R.layout.item_search_completion, null);
            holder = new CompletionViewHolder(view, completionListener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FoodViewHolder) {
            SearchFoodItem foodItem = foods.get(position);
            if (foodItem != null) {
                // update() runs before the name, weight and unit are read for display.
                foodItem.update();
                ((FoodViewHolder) holder).name.setText(foodItem.getName());
                ((FoodViewHolder) holder).weight.setText(foodItem.getWeight());
                ((FoodViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event carries add set to false and the position captured at bind
                        // time. It is posted before the entry is removed, so subscribers get the
                        // index the food had while it was still in the list.
                        AddDietEvent event = new AddDietEvent();
                        event.add = false;
                        event.position = position;
                        de.greenrobot.event.EventBus.getDefault().post(event);
                        foods.remove(position);
                        // Rebinds every row, so the positions captured by each delete handler
                        // match the shortened list again.
                        notifyDataSetChanged();
                    }
                });
                if (TextUtils.isEmpty(foodItem.getUnit())) {
                    ((FoodViewHolder) holder).unit.setVisibility(View.GONE);
                } else {
                    ((FoodViewHolder) holder).unit.setText(foodItem.getUnit());
                    ((FoodViewHolder) holder).unit.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry yields the completion type, and any other entry yields the food type.
        return foods.get(position) == null ? completionViewType : foodViewType;
    }


    /**
     * A tap on the whole row reports getAdapterPosition(), which is the holder's current position,
     * to the delete listener. The delete button, by contrast, uses the position captured at bind
     * time.
     */
    public class FoodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private TextView weight;
        private TextView unit;
        private ImageView deleteButton;
        FoodDeleteListener listener;

        public FoodViewHolder(View itemView, FoodDeleteListener foodDeleteListener) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.item_search_food_name);
            this.weight = (TextView) itemView.findViewById(R.id.item_search_food_weight);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.delete_image);
            this.unit = (TextView) itemView.findViewById(R.id.item_search_food_unit);
            this.listener = foodDeleteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onFoodDelete(v, getAdapterPosition());
            }
        }
    }

    public class CompletionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CompletionClickListener listener;

        public CompletionViewHolder(View itemView, CompletionClickListener completionListener) {
            super(itemView);
            listener = completionListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCompletionClick();
            }
        }
    }

    public interface CompletionClickListener {
        void onCompletionClick();
    }

    public interface FoodDeleteListener {
        void onFoodDelete(View view, int position);
    }

    // width of the second child, the delete area revealed by swiping
    @Override
    public int getDeleteWidth(RecyclerView.ViewHolder viewHolder) {
        // Returns 0 unless the row root is a LinearLayout with at least two children. The width is
        // read as declared in the second child's layout params.
        if (viewHolder.itemView instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) viewHolder.itemView;
            if (layout.getChildCount() >= 2) {
                View deleteImage = layout.getChildAt(1);
                return deleteImage.getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored before the touch helper is added, so the helper's calls to findViewHolder and
        // findChildViewUnder can reach this RecyclerView.
        this.recyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(new SwipeDeleteHelper(context, this));
    }

    @Override
    public RecyclerView.ViewHolder findViewHolder(View child) {
        // Depends on the RecyclerView stored on attach.
        return recyclerView.getChildViewHolder(child);
    }

    @Override
    public View findChildViewUnder(float x, float y) {
        // Returns null before the adapter has been attached.
        return recyclerView == null ? null : recyclerView.findChildViewUnder(x, y);
    }
}
