/*
 * Loads pages for the open list. Each request asks the recommend endpoint for one page of five
 * items for the stored user id. It hands the reply to a new OpenListCallback tied to that page.
 */
package com.prilelor.ui.view;

import com.prilelor.http.HttpApiService;
import com.prilelor.http.HttpManage;
import com.prilelor.ui.widget.PullCallbackImpl;
import com.prilelor.utils.data.Preferences;

import java.util.HashMap;

import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;

public class RecommendPullCallback extends PullCallbackImpl {

    public final OpenView openView;

    public RecommendPullCallback(OpenView openView, PullToLoadView pullToLoadView) {

        super(pullToLoadView);
        this.openView = openView;
    }


    @Override
    public void loadData(int page, boolean isLoadMore) {
        HashMap<String, String> params = new HashMap();

        params.put("userId", Preferences.Companion.getInstance().getUserId());
        params.put("page", String.valueOf(page));
        params.put("size", "5");
        ((rx.Observable) HttpManage.invoke(HttpApiService.class,"recommend",new Class[]{HashMap.class},new Object[]{params})).subscribe(new OpenListCallback(this,page,isLoadMore));
    }
}
