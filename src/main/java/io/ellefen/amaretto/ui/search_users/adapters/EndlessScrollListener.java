package io.ellefen.amaretto.ui.search_users.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when the last item comes into view. No further call
 * is made until the item count changes. RecyclerView also reports a zero scroll after each layout;
 * those count only while auto refresh is allowed, which it is not by default.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private boolean allowToAutoRefresh = false;
    private boolean loading = false;
    private int previousTotal = 0;
    private int currentPage = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int current_page);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx == 0 && dy == 0 && !allowToAutoRefresh) return;
        int total = layoutManager.getItemCount();
        if (total != previousTotal) {
            loading = false;
            previousTotal = total;
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + 1 >= total) {
            loading = true;
            onLoadMore(++currentPage);
        }
    }

    public void reset() {
        loading = false;
        previousTotal = 0;
        currentPage = 0;
    }

    public void setAllowToAutoRefresh(boolean allowToAutoRefresh) {
        this.allowToAutoRefresh = allowToAutoRefresh;
    }
}
