/*
 * Handles the reply to one page of the recommend request. It stops the loading spinner, reloads
 * the banner, hands the list to the shared RecommendPullCallback for binding and wires item taps
 * to a detail screen. Each instance keeps its page number and load-more flag, so each reply binds
 * where it was requested.
 */
package com.prilelor.ui.view;

import android.content.Intent;
import android.view.View;

import com.prilelor.constants.Constants;
import com.prilelor.http.HttpResultCall;
import com.prilelor.model.dto.OpenBean;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.ui.activity.open.OpenDetialActivity;
import com.prilelor.ui.adapter.OpenAdapter;

import java.util.List;

import org.tormevel.base.http.HttpResult;
import org.jetbrains.annotations.NotNull;

public class OpenListCallback extends HttpResultCall<HttpResult<List<OpenBean>>> {

    public final RecommendPullCallback recommendCallback;
    public final int page;

    public final boolean isLoadMore;


    public OpenListCallback(RecommendPullCallback pullCallback, int page, boolean isLoadMore) {
        recommendCallback = pullCallback;
        this.page = page;
        this.isLoadMore = isLoadMore;
    }

    @Override
    public void onSuccess(HttpResult<List<OpenBean>> listHttpResult) {

        recommendCallback.completeLoading();
        OpenView.loadBannerData( recommendCallback.openView);
        // bindData gets the page, the list, the adapter class, the load-more flag and OpenView's
        // root view. A null result is treated below as nothing to configure.
        OpenAdapter adapter = (OpenAdapter) recommendCallback.bindData(page, listHttpResult.data,OpenAdapter.class,isLoadMore, OpenView.getRootView( recommendCallback.openView));
        recommendCallback.openView.startAutoPlay();
        if (adapter==null){
                return;
        }
        adapter.setShowLabel(false);
        adapter.setShowInvest(true);
        adapter.setOnItemClickListener((final View view, final OpenBean data, int position) ->openDetail(view,data,position));
    }
    private void openDetail(final View anchor, final OpenBean data,
                            int position) {

         // With no current user the tap opens LoginActivity instead, still carrying the item id as
         // a string.
         recommendCallback.openView.getContext().startActivity(new Intent( recommendCallback.openView.getContext(), Constants.instance.getCURRENT_USER() == null ? LoginActivity.class : OpenDetialActivity.class).putExtra("id", String.valueOf(data.id)));
    }

    @Override
    public void onError(@NotNull Throwable e) {
        super.onError(e);
        e.printStackTrace();
    }
}
