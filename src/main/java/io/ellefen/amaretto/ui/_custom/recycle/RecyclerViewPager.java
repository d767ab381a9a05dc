package io.ellefen.amaretto.ui._custom.recycle;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that snaps to one item at a time. Needs a LinearLayoutManager; once a scroll
 * settles on another item, the listeners get the old and the new position.
 */
public class RecyclerViewPager extends RecyclerView {

    private List<OnPageChangedListener> listeners = new ArrayList<>();
    private int position = 0;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    public void clearOnPageChangedListeners() {
        listeners.clear();
    }

    /**
     * A new adapter starts again at its first page.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        position = 0;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) return;
        int newPosition = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        if (newPosition != NO_POSITION && newPosition != position) {
            for (OnPageChangedListener listener : listeners) {
                listener.OnPageChanged(position, newPosition);
            }
            position = newPosition;
        }
    }

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }
}
