/*
 * Builds the open screen: a layout with three half-width shortcut buttons, an image banner fed by
 * a news request, and a pull-to-load list paged by RecommendPullCallback. The constructor inflates
 * everything through initView, so context is set before it. Each list page reply calls
 * loadBannerData, which fetches the first ten type-2 news items and rebuilds the banner's pages,
 * indicator and click handling. Static helpers give the callbacks in this package the banner, the
 * root view and the banner reload.
 */
package com.prilelor.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.prilelor.R;
import com.prilelor.constants.Constants;
import com.prilelor.http.HttpApiService;
import com.prilelor.http.HttpManage;
import com.prilelor.http.HttpResultCall;
import com.prilelor.model.dto.NewsBean;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.ui.activity.NewsDetailActivity;
import com.prilelor.ui.activity.open.MyOpenActivity;
import com.prilelor.ui.activity.open.OpenNewsActivity;
import com.prilelor.ui.activity.open.OpenhotActivity;
import com.prilelor.utils.app.AppUtilsKt;

import java.util.ArrayList;

import org.tormevel.base.http.HttpResult;
import org.tormevel.track.Tracker;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;
import org.jetbrains.annotations.NotNull;

public class OpenView {
    public Context context;

    public View rootView;

    public PullToLoadView pullToLoadView;

    public ConvenientBanner banner;

    public Context getContext() {
        return context;
    }

    public PullToLoadView getPullToLoadView() {
        return pullToLoadView;
    }

    public OpenView(Context context) {
        this.context = context;
        initView();

    }


    /**
     * Banner pages turn every 5000 ms. OpenListCallback calls this after each list page is bound.
     */
    public void startAutoPlay() {
         banner.startTurning(5000L);
    }

    /**
     * Each call starts a new banner request, so every list page reply refetches the banner.
     */
    public static void loadBannerData(OpenView openView) {
        openView.getBannerData();
    }
    public static View getRootView(OpenView openView) {
        return openView.rootView;
    }

    public static ConvenientBanner getBanner(OpenView openView) {
        return openView.banner;
    }

    private void getBannerData() {

        // Capacity 4 leaves room for the three query keys below.
        ArrayMap<String, String> param = new ArrayMap<>(4);

        param.put("size", "10");
        param.put("type", "2");
        param.put("page", "1");

        ((rx.Observable)
                HttpManage.invoke(HttpApiService.class,"getNews",new Class[]{ArrayMap.class},new Object[]{param})).subscribe(new HttpResultCall<HttpResult<ArrayList<NewsBean>>>(){
                    @Override
                    public void onSuccess(HttpResult<ArrayList<NewsBean>> arrayListHttpResult) {
                        // Only a code of "1000" updates the banner. Any other code leaves the
                        // previous pages in place.
                        if ("1000".equals(arrayListHttpResult.code)) {
                            ArrayList<String> images = new ArrayList<String>();
                            for (NewsBean data : arrayListHttpResult.data) {
                                images.add(data.getLogo());
                            }
                            // Page i shows the logo of data item i, so the click index in
                            // openNewsDetail points straight into the same result list.
                            getBanner(OpenView.this).setPages(() -> new LocalImageHolderView(0), images);
                            getBanner(OpenView.this).setOnItemClickListener((index) ->openNewsDetail(arrayListHttpResult, index));
                            if (images.size() > 0) {
                                getBanner(OpenView.this).setPageIndicator(new int[]{R.drawable.shape_crile_normal, R.drawable.shape_crile_fous})
                                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

                            } else {
                                // With no images the indicator gets an empty drawable array, so an
                                // empty banner shows no dots.
                                getBanner(OpenView.this).setPageIndicator(new int[]{});
                            }
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                    }

                    // Records a tracking event first, then opens NewsDetailActivity with the
                    // tapped item's id as newsId.
                    private void openNewsDetail(final HttpResult<ArrayList<NewsBean>> httpResult, int position) {
                        Tracker.getInstance(OpenView.this.getContext().getApplicationContext()).trackMethodInvoke("话题", "跳转资讯详情界面");
                        OpenView.this.getContext().startActivity(new Intent(OpenView.this.getContext(), NewsDetailActivity.class).putExtra("newsId", (httpResult.data.get(position)).getId()));

                    }
                }
        );

    }


    public final void initView() {

            // Inflated without a parent, so rootView stays detached until a caller attaches it.
            rootView = View.inflate(getContext(), R.layout.layout_open,null);

        rootView.findViewById(R.id.hotopen).setOnClickListener(v -> v.getContext().startActivity(new Intent(getContext(), OpenhotActivity.class)));
        // The my-open button opens LoginActivity instead when no user is signed in.
        rootView.findViewById(R.id.myopen).setOnClickListener(v-> v.getContext().startActivity(new Intent(getContext(), Constants.instance.getCURRENT_USER()==null?LoginActivity.class:MyOpenActivity.class)));
        rootView.findViewById(R.id.newsopen).setOnClickListener(V-> V.getContext().startActivity(new Intent(getContext(), OpenNewsActivity.class)));
            // One params object, half the screen width wide and wrap-content tall, is shared by
            // all three buttons. On a 1080 px wide screen each button is 540 px wide.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtilsKt.getScreenWH()[0]/2,ViewGroup.LayoutParams.WRAP_CONTENT);
            rootView.findViewById(R.id.newsopen).setLayoutParams(layoutParams);
            rootView.findViewById(R.id.myopen).setLayoutParams(layoutParams);
            rootView.findViewById(R.id.hotopen).setLayoutParams(layoutParams);
            banner = rootView.findViewById(R.id.bannner);

            pullToLoadView = new PullToLoadView(getContext());
            pullToLoadView.setClipToPadding(false);
            pullToLoadView.setLoadingColor(R.color.colorPrimaryDark);
            pullToLoadView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // getChildAdapterPosition gives the item's adapter position. Every item except the
                    // first gets a px_1 bottom gap as a divider.
                    if (parent.getChildAdapterPosition(view) >= 1) {
                        outRect.bottom = getContext().getResources().getDimensionPixelSize(R.dimen.px_1);
                    }
                }
            });


            // The pull callback gets this OpenView so its page replies can reach the banner and
            // the root view.
            pullToLoadView.setPullCallback(new RecommendPullCallback(this, pullToLoadView));
            pullToLoadView.isLoadMoreEnabled(false);

        }
    }
