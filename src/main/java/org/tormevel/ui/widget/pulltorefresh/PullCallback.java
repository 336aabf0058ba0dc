package org.tormevel.ui.widget.pulltorefresh;

/**
 * What a PullToLoadView asks of the screen that feeds it. onRefresh loads the first page (pull
 * down, or PullToLoadView.initLoad), onLoadMore the next one (the list scrolled to its end). While
 * isLoading is true, or once hasLoadedAllItems is true, no further page is asked for. When a page
 * has arrived, the callback calls PullToLoadView.setComplete.
 */
public interface PullCallback {
    void onLoadMore();

    void onRefresh();

    boolean isLoading();

    boolean hasLoadedAllItems();
}
