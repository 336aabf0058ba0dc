/*
 * A ListView that measures to the full height of its content and carries a "load more" footer for
 * paging. Tapping the footer shows a spinner, and after a one-second timer currentPage is
 * increased and LoadMoreListener is asked for that page; loadFirstPage asks for page 1. The caller
 * passes each page to bindData, which stops the spinner, creates or extends the adapter, updates
 * the footer text and rolls currentPage back when a later page comes back empty. loadingMore
 * blocks new requests from the time of a request until bindData or stopLoading.
 */
package com.prilelor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilelor.R;
import com.prilelor.utils.ExtKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.tormevel.base.utils.Reflection;
import org.tormevel.ui.widget.adapter.AbstractAdapter;
import org.tormevel.ui.widget.adapter.HolderAdapter;
import org.tormevel.ui.widget.animation.RotateLoading;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoScrollLoadListView extends ListView {
    public Boolean loadingMore = false;
    public LinearLayout footerLayout;
    public TextView footerText;
    public RotateLoading loadingView;
    public int currentPage;
    public boolean loadMoreEnabled = true;
    public HolderAdapter adapter;
    public LoadMoreListener loadMoreListener;

    public NoScrollLoadListView(Context context) {
        this(context, null);
    }

    public NoScrollLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoScrollLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Increases the page before asking for it, so page 1 leads to a request for page 2. The
     * increase happens even when no request is made.
     */
    private void onLoadTimer(Long aLong) {
        ++currentPage;
        // loadingMore is checked again because stopLoading may have run during the one-second
        // wait.
        if (loadMoreListener != null && loadingMore && this.loadMoreEnabled) {
            loadMoreListener.onLoadMore(currentPage);
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Ignored while a request is pending. It resets paging to page 1 but does not show the
     * spinner.
     */
    public void loadFirstPage() {
        if (!loadingMore) {
            if (loadMoreListener != null) {
                currentPage = 1;
                loadingMore = true;
                loadMoreListener.onLoadMore(1);
            }
        }
    }

    public final void initView() {
        loadingView = new RotateLoading(getContext());
        loadingView.setColor(R.color.colorPrimary);
        loadingView.setVisibility(GONE);
        loadingView.setLayoutParams(new LinearLayout.LayoutParams(ExtKt.getDimensionPixelSizeById(R.dimen.px_50), ExtKt.getDimensionPixelSizeById(R.dimen.px_50)));

        footerText = new TextView(getContext());
        // The footer text means "tap to load more".
        footerText.setText("点击加载更多");
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextSize(16);
        footerText.setPadding(0, ExtKt.getDimensionPixelSizeById(R.dimen.px_10),
                0, ExtKt.getDimensionPixelSizeById(R.dimen.px_10));
        footerText.setOnClickListener(v -> {
            // A tap while a request is pending does nothing, which prevents overlapping page
            // requests.
            if (loadingMore) return;
            loadingView.setVisibility(VISIBLE);
            loadingView.start();
            loadingMore = true;
            footerText.setText("点击加载更多");
            Observable.timer(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onLoadTimer);
        });
        footerLayout = new LinearLayout(getContext());
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setGravity(Gravity.CENTER);
        footerLayout.addView(loadingView);
        footerLayout.addView(footerText);

        // The footer is added once here; setLoadMoreEnabled removes it and adds it back.
        addFooterView(footerLayout);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        if (!enabled) {
            removeFooterView(footerLayout);
        } else {
            // The footer is always removed first, so enabling twice does not add a second footer.
            removeFooterView(footerLayout);
            addFooterView(footerLayout);
        }

        this.loadMoreEnabled = enabled;
    }

    public void stopLoading() {
        loadingView.stop();
        loadingView.setVisibility(GONE);
        loadingMore = false;
    }

    /**
     * The adapter class needs a (Context, List) constructor, since it is created by reflection on
     * page 1 or when there is no adapter yet. On later pages, items already shown are removed from
     * listData by equals before appending, which changes the caller's list. An empty page 1 clears
     * the adapter, while an empty later page leaves the rows as they are.
     */
    public HolderAdapter bindData(Class<? extends HolderAdapter> adapter, List listData) {
        stopLoading();
        if (listData != null && !listData.isEmpty()) {
            if (this.adapter != null && currentPage != 1) {
                List currentData = this.adapter.getData();
                for (Object cData : currentData) {
                    listData.remove(cData);
                }
                this.adapter.appendListData(listData);
            } else {
                this.adapter = (HolderAdapter) Reflection.newInstance(adapter, Context.class, List.class, getContext(), listData);
            }
            // Every bind wraps the adapter again through the HolderAdapter overload of setAdapter.
            setAdapter(this.adapter);
        } else if (this.adapter != null && currentPage == 1) {
            this.adapter.setListData(new ArrayList<>(0));
            setAdapter(this.adapter);
        }
        updateFooter(currentPage, listData);
        setmCurrentPage(listData);
        return this.adapter;
    }

    public void updateFooter(int mCurrentPage, List listData) {
        // Only an empty page after the first shows the end text, which means "all loaded".
        // Example: page 3 with no rows shows it, while page 1 with no rows keeps "tap to load
        // more".
        if (mCurrentPage > 1 && (listData == null || listData.size() <= 0)) {
            footerText.setText("已经全部加载完成");
        } else {
            footerText.setText("点击加载更多");
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // that fits. With AT_MOST the list measures every row instead of scrolling itself.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAdapter(final HolderAdapter holderAdapter) {
        // Adapts a HolderAdapter to the ListView. getView creates a new view holder for every row
        // with view type 0 and does not reuse convertView.
        setAdapter(new AbstractAdapter(getContext().getApplicationContext(), holderAdapter.getData()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RecyclerView.ViewHolder viewHolder = holderAdapter.onCreateViewHolder(parent, 0);
                holderAdapter.onBindViewHolder(viewHolder, position);
                return viewHolder.itemView;
            }
        });
    }

    public void setVerticalSpacing(int mSpace) {
        // Spacing is done only through the divider height.
        setDividerHeight(mSpace);
    }

    public void setmCurrentPage(List listData) {
        // Page 1 is never rolled back. An empty later page is stepped back so the next tap asks
        // for that page again. Example: empty page 3 sets currentPage to 2, and the next tap
        // requests 3 again.
        if (currentPage == 1) return;
        if (listData == null || listData.isEmpty()) {
            --currentPage;
        }
    }

    public interface LoadMoreListener {
        void onLoadMore(int currentPage);
    }
}
