/*
 * Base RecyclerView adapter that shows the item rows and then, optionally, a loading row. The
 * layout id itself serves as the view type, so one holder type works for both kinds of row.
 */
package o.admanager.callscreen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvator.newlivewallpaperapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for the first shownCount items, then one loading row while loading is set. The screens
 * set items, loading and shownCount themselves and then notify the adapter.
 */
public abstract class LoadingAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int itemLayout;
    public List<T> items = new ArrayList<>();
    public boolean loading;
    public int shownCount;

    LoadingAdapter(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public int countItems() {
        return items.size();
    }

    public void stopLoading() {
        // Drops the loading row and redraws, leaving shownCount as it was set.
        loading = false;
        notifyDataSetChanged();
    }

    /** Fills the row of one item. */
    abstract void bind(View row, T item, int position);

    @Override
    public int getItemCount() {
        // For example, shownCount 3 with loading set gives 4 rows, and the row at position 3 is
        // the loading row.
        return shownCount + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Layout ids double as view types, so onCreateViewHolder can inflate viewType directly.
        return position < shownCount ? itemLayout : R.layout.ccs_item_loading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row needs no data, so only positions below shownCount are bound.
        if (position < shownCount) {
            bind(holder.itemView, items.get(position), position);
        }
    }
}
