package com.prilelor.ui.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.tormevel.ui.widget.adapter.HolderAdapter;
import org.tormevel.ui.widget.pulltorefresh.PullCallback;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The paging callback of a PullToLoadView. A pull (or initLoad) asks for page 1, reaching the end
 * of the list asks for the next page; a subclass requests the page in one of the load methods
 * (requestData, loadData, onLoadData, loadPage, onLoadPage: the screens use all of these names),
 * then hands the rows to one of the bind methods, which ends the load (the finish methods end it
 * without rows, e.g. after a failed request).
 * <p>
 * The boolean passed to the load method is true for a following page (page &gt; 1); the bind
 * methods take it back: false (or no adapter yet) builds a new adapter of the given class with
 * the rows and sets it on the list, true appends the rows to the adapter already shown. An empty
 * page ends the paging until the next refresh.
 */
public class PullCallbackImpl implements PullCallback {

    public final PullToLoadView pullToLoadView;
    public int page = 1;
    public boolean loading = false;
    public boolean loadedAll = false;
    boolean pendingMore = false;

    public PullCallbackImpl(PullToLoadView pullToLoadView) {
        this.pullToLoadView = pullToLoadView;
    }

    /**
     * Also gives the list its layout manager (OpenPublishActivity: a horizontal image strip).
     */
    public PullCallbackImpl(PullToLoadView pullToLoadView, RecyclerView.LayoutManager layoutManager) {
        this(pullToLoadView);
        pullToLoadView.getRecyclerView().setLayoutManager(layoutManager);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadedAll = false;
        loading = true;
        pendingMore = false;
        requestData(page, false);
    }

    @Override
    public void onLoadMore() {
        loading = true;
        // A following page that was asked for and never bound (its request failed) is asked for again.
        if (!pendingMore) {
            page++;
        }
        pendingMore = true;
        requestData(page, true);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return loadedAll;
    }

    /* ---- load one page: each name hands on to the next, so a subclass overrides any one ---- */

    public void requestData(int page, boolean more) {
        loadData(page, more);
    }

    public void loadData(int page, boolean more) {
        onLoadData(page, more);
    }

    public void onLoadData(int page, boolean more) {
        loadPage(page, more);
    }

    public void loadPage(int page, boolean more) {
        onLoadPage(page, more);
    }

    public void onLoadPage(int page, boolean more) {
    }

    /* ---- bind a page's rows ---- */

    @SuppressWarnings("unchecked")
    public <T, A extends HolderAdapter<T>> A bindData(int page, List<T> list, Class<A> adapterClass, boolean more, View header) {
        RecyclerView recyclerView = pullToLoadView.getRecyclerView();
        List<T> rows = list == null ? new ArrayList<T>() : list;
        if (rows.isEmpty()) {
            loadedAll = true;
        }
        A adapter = null;
        if (adapterClass.isInstance(recyclerView.getAdapter())) {
            adapter = (A) recyclerView.getAdapter();
        }
        if (more && adapter != null) {
            adapter.appendListData(rows);
        } else {
            adapter = newAdapter(adapterClass, recyclerView.getContext(), new ArrayList<>(rows));
            if (header != null) {
                adapter.setHeader(header);
            }
            recyclerView.setAdapter(adapter);
        }
        pendingMore = false;
        finishLoading();
        return adapter;
    }

    public <T, A extends HolderAdapter<T>> A bindData(int page, List<T> list, Class<A> adapterClass, boolean more) {
        return bindData(page, list, adapterClass, more, null);
    }

    public <T, A extends HolderAdapter<T>> A createAdapter(int page, List<T> list, Class<A> adapterClass, boolean more) {
        return bindData(page, list, adapterClass, more, null);
    }

    public <T, A extends HolderAdapter<T>> A loadAdapter(int page, List<T> list, Class<A> adapterClass, boolean more) {
        return bindData(page, list, adapterClass, more, null);
    }

    public <T, A extends HolderAdapter<T>> A getAdapter(int page, List<T> list, Class<A> adapterClass, boolean more) {
        return bindData(page, list, adapterClass, more, null);
    }

    public <T, A extends HolderAdapter<T>> A buildAdapter(int page, List<T> list, Class<A> adapterClass, boolean more) {
        return bindData(page, list, adapterClass, more, null);
    }

    public <T, A extends HolderAdapter<T>> A setData(int page, List<T> list, Class<A> adapterClass, boolean more) {
        return bindData(page, list, adapterClass, more, null);
    }

    public <T, A extends HolderAdapter<T>> A setupAdapter(int page, List<T> list, Class<A> adapterClass, boolean more, View header) {
        return bindData(page, list, adapterClass, more, header);
    }

    public <T, A extends HolderAdapter<T>> A loadPage(int page, List<T> list, Class<A> adapterClass, boolean more, View header) {
        return bindData(page, list, adapterClass, more, header);
    }

    /** The old screens' name (com.prilelor.activity, fragment): the same as bindData. */
    public <T, A extends HolderAdapter<T>> A handleData(int page, List<T> list, Class<A> adapterClass, boolean more) {
        return bindData(page, list, adapterClass, more, null);
    }

    /* ---- the page has been handled ---- */

    /** The old screens' name: the same as finishLoading. */
    public void loadOK() {
        finishLoading();
    }

    public void finishLoading() {
        loading = false;
        pullToLoadView.setComplete();
    }

    public void finishLoad() {
        finishLoading();
    }

    public void loadComplete() {
        finishLoading();
    }

    public void completeLoading() {
        finishLoading();
    }

    public void finishRequest() {
        finishLoading();
    }

    /**
     * Adapters are built through their (Context, List) constructor.
     */
    private static <A> A newAdapter(Class<A> adapterClass, Context context, List<?> rows) {
        try {
            for (Constructor<?> c : adapterClass.getConstructors()) {
                Class<?>[] types = c.getParameterTypes();
                if (types.length == 2 && types[0].isAssignableFrom(Context.class) && types[1].isAssignableFrom(List.class)) {
                    return adapterClass.cast(c.newInstance(context, rows));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + adapterClass.getName(), e);
        }
        throw new IllegalStateException(adapterClass.getName() + " has no (Context, List) constructor");
    }
}
