/*
 * Base RecyclerView adapter that holds a list of items and tolerates a null or empty list. In that
 * case the count is 0 and getItem returns null. Subclasses supply holder creation and binding.
 */
package cc.dorrario.ui.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class BaseListAdapter<VH extends RecyclerView.ViewHolder, E> extends RecyclerView.Adapter<VH> {

    /**
     * Holds the list reference it was given, so later changes to that list show up in the adapter.
     */
    protected List<E> items;

    public BaseListAdapter(List<E> items) {
        super();
        this.items = items;
    }

    /**
     * A position at or past the end gives null; for example, with three items, position 3 returns
     * null.
     */
    public E getItem(int position) {
        return !isEmpty() && items.size() > position ? items.get(position) : null;
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
