package org.tormevel.ui.widget.pulltorefresh;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A paged list: a RecyclerView (vertical LinearLayoutManager unless the caller sets another) inside
 * a SwipeRefreshLayout, with a small spinner at the bottom while the next page loads. Pulling down
 * or initLoad asks the PullCallback for the first page; scrolling to the last rows asks for the
 * next one, unless load-more is off. setComplete ends both spinners.
 */
public class PullToLoadView extends FrameLayout {
    /**
     * The next page is asked for when the last visible row is this close to the end.
     */
    private static final int LOAD_MORE_THRESHOLD = 1;

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final ProgressBar loadMoreProgress;
    private PullCallback pullCallback;
    private boolean loadMoreEnabled = true;

    public PullToLoadView(Context context) {
        this(context, null);
    }

    public PullToLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadMoreProgress = new ProgressBar(context);
        loadMoreProgress.setIndeterminate(true);
        loadMoreProgress.setVisibility(GONE);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        LayoutParams progressParams = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        progressParams.bottomMargin = size / 4;
        addView(loadMoreProgress, progressParams);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pullCallback != null) {
                    pullCallback.onRefresh();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 || dx > 0) {
                    loadMoreIfAtEnd();
                }
            }
        });
    }

    /**
     * A list that no screen has set up (no pull callback) passes touches on to the views under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return pullCallback != null && super.dispatchTouchEvent(ev);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public PullCallback getPullCallback() {
        return pullCallback;
    }

    public void setPullCallback(PullCallback pullCallback) {
        this.pullCallback = pullCallback;
    }

    /**
     * Shows the refresh spinner and asks for the first page. Without a callback it does nothing.
     */
    public void initLoad() {
        if (pullCallback == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        pullCallback.onRefresh();
    }

    /**
     * Ends the refresh and load-more spinners.
     */
    public void setComplete() {
        swipeRefreshLayout.setRefreshing(false);
        loadMoreProgress.setVisibility(GONE);
    }

    /**
     * The spinners' colour, as a colour resource.
     */
    public void setLoadingColor(@ColorRes int colorRes) {
        swipeRefreshLayout.setColorSchemeResources(colorRes);
        loadMoreProgress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), colorRes), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Turns asking for further pages on scroll on or off; pull-to-refresh stays.
     */
    public void isLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    private void loadMoreIfAtEnd() {
        if (!loadMoreEnabled || pullCallback == null || pullCallback.isLoading()
                || pullCallback.hasLoadedAllItems() || swipeRefreshLayout.isRefreshing()) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null || manager.getChildCount() == 0) {
            return;
        }
        View last = manager.getChildAt(manager.getChildCount() - 1);
        if (last == null) {
            return;
        }
        int lastPosition = manager.getPosition(last);
        if (lastPosition >= manager.getItemCount() - 1 - LOAD_MORE_THRESHOLD) {
            loadMoreProgress.setVisibility(VISIBLE);
            pullCallback.onLoadMore();
        }
    }
}
