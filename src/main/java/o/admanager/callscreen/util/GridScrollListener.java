/*
 * Tracks paging with two fields: page, the last page asked for, and requestedAt, the item count
 * just after the last request. onScrolled calls loadMore only while the user scrolls down.
 */
package o.admanager.callscreen.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page (2, 3, ...) when the user scrolls to within two rows of the grid's end,
 * once per page: it asks again only after the grid has grown past the count it had when it last
 * asked, so an empty or failed page ends the paging.
 */
public abstract class GridScrollListener extends RecyclerView.OnScrollListener {
    public final GridLayoutManager layoutManager;
    public int page = 1;
    public int requestedAt;

    public GridScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void loadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // With three spans and 100 items, last visible 95 triggers because 95 + 6 reaches 100,
        // while last visible 80 does not.
        if (dy > 0 && total > requestedAt && lastVisible + 2 * layoutManager.getSpanCount() >= total) {
            // page starts at 1, so the first request is for page 2.
            page++;
            loadMore(page, total);
            // the count now includes the loading row that the request may have added
            requestedAt = layoutManager.getItemCount();
        }
    }
}
