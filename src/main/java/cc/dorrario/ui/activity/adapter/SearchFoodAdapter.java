/*
 * Shows food search results in a RecyclerView in which a null entry in the list marks a completion
 * row. getItemViewType maps null to completionViewType and anything else to itemViewType, and
 * onCreateViewHolder builds the matching holder. Each holder is given its click listener when it
 * is created, so the setters must run before the rows are first laid out, or earlier holders keep
 * the listener they were given. Result clicks report the adapter position; completion clicks carry
 * no position.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.SearchFoodActivity;

import java.util.List;

public class SearchFoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for result rows; any other value produces a completion row.
     */
    private int itemViewType = 0; // 显示搜索到的食物列表
    /**
     * View type returned for null entries.
     */
    private int completionViewType = -1; // 显示搜索补全项

    private Context context;
    private List<SearchFoodActivity.SearchFoodItem> items;
    private OnItemClickListener itemClickListener;
    private OnCompletionClickListener completionClickListener;

    public SearchFoodAdapter(Context context, List<SearchFoodActivity.SearchFoodItem> data) {
        this.context = context;
        this.items = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Only an exact match with itemViewType gives a result row; every other type inflates the
        // completion layout.
        if (viewType == itemViewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_list_food, null);
            viewHolder = new SearchFoodHolder(view, itemClickListener);
        } else {
            View view = View.inflate(parent.getContext(), R.layout.item_search_completion, null);
            viewHolder = new CompletionHolder(view, completionClickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Completion holders have nothing to bind, and their layout is static.
        if (holder instanceof SearchFoodHolder) {
            SearchFoodActivity.SearchFoodItem item = items.get(position);
            if (item != null) {
                // prepare() is called before getName and getWeight are read.
                item.prepare();
                ((SearchFoodHolder) holder).foodName.setText(item.getName());
                ((SearchFoodHolder) holder).foodWeight.setText(item.getWeight());
            }
            // Every row but the last shows its divider, so with 3 items rows 0 and 1 show one and
            // row 2 does not.
            if (position < getItemCount() - 1) {
                ((SearchFoodHolder) holder).dividerLine.setVisibility(View.VISIBLE);
            } else {
                ((SearchFoodHolder) holder).dividerLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element means completion, so the list can mix both kinds of row.
        return items.get(position) == null ? completionViewType : itemViewType;
    }

    /**
     * Applies only to holders created after this call.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnCompletionClickListener(OnCompletionClickListener listener) {
        this.completionClickListener = listener;
    }

    /**
     * ViewHolder for displaying the search result.
     */
    public class SearchFoodHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView foodName, foodWeight;
        private View dividerLine;

        OnItemClickListener itemClickListener;

        /**
         * The listener is stored per holder, and the whole row is made clickable.
         */
        public SearchFoodHolder(View view, OnItemClickListener itemClickListener) {
            super(view);
            foodName = (TextView) view.findViewById(R.id.item_search_food_name);
            foodWeight = (TextView) view.findViewById(R.id.item_search_food_weight);
            dividerLine = view.findViewById(R.id.divider_line);

            this.itemClickListener = itemClickListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an update is
                // pending, and that value is passed on unchanged.
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * ViewHolder for displaying completion.
     */
    public class CompletionHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * Captured at creation; a null value makes clicks do nothing.
         */
        private SearchFoodAdapter.OnCompletionClickListener completionListener;

        public CompletionHolder(View itemView, OnCompletionClickListener listener) {
            super(itemView);
            this.completionListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (completionListener != null) {
                completionListener.onCompletionClick();
            }
        }
    }

    /**
     * click listener for result item.
     */
    public interface OnItemClickListener {

        /**
         * position is the adapter position of the clicked result row.
         */
        void onItemClick(View view, int position);
    }

    /**
     * click listener for completion item.
     */
    public interface OnCompletionClickListener {

        /**
         * Called with no arguments, so the handler cannot tell which completion row was tapped.
         */
        void onCompletionClick();
    }
}
