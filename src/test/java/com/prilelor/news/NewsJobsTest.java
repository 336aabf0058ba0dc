/*
 * Exercises the news screens under Robolectric against the running test backend, one user job per
 * test. Each test resets the fixtures, registers or logs in a TestUser when needed, starts
 * activities directly or through Main2Activity's tabs, and waits with Ui.until for asynchronous
 * loads. Expected values are mostly read back from the server endpoints through NewsTesting.get,
 * so assertions compare screen contents with current server data rather than fixed copies. The
 * static helpers find rows by their visible text, pick feed titles out of the adapter and open a
 * detail screen only once its bean, title and comment adapter are all ready.
 */
package com.prilelor.news;

import static com.prilelor.news.NewsTesting.find;
import static com.prilelor.news.NewsTesting.get;
import static com.prilelor.news.NewsTesting.layout;
import static com.prilelor.news.NewsTesting.texts;
import static com.prilelor.news.NewsTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilelor.R;
import com.prilelor.model.dto.NewsBean;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.Main2Activity;
import com.prilelor.ui.activity.MessageActivity;
import com.prilelor.ui.activity.NewsCollectionActivity;
import com.prilelor.ui.activity.NewsDetail3Activity;
import com.prilelor.ui.activity.NewsDetailActivity;
import com.prilelor.ui.activity.share.QQShareActivity;
import com.prilelor.ui.fragment.InformationFragment;
import com.prilelor.ui.widget.BottomShareMenu;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.tormevel.ui.widget.adapter.HolderAdapter;
import org.tormevel.ui.widget.pulltorefresh.PullCallback;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;

/** The news jobs, one test each: Discover feed and detail, comment/reply/like/collect, saved news, share, messages. */
@RunWith(AppTestRunner.class)
public class NewsJobsTest {

    @Before
    public void reset() throws Exception {
        // Every test starts from the same server data, so news ids 2, 4, 5 and 6 and their titles
        // hold in each test.
        Fixtures.reset();
    }

    @Test
    public void discoverShowsBannerAndFeedPageByPageAndOpensTheDetail() throws Exception {
        // This user is registered but never logged in to the app; its comment changes news 5 on
        // the server without the app taking part.
        TestUser other = TestUser.register(null);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.home_tab_discover).performClick();
        // The Discover fragment and its view appear only after the tab click, so feed returns null
        // until then.
        Ui.until(() -> feed(main) != null && feed(main).getRecyclerView().getAdapter() != null);
        PullToLoadView feed = feed(main);
        PullCallback paging = feed.getPullCallback();
        // Assertions wait for the first page load to finish so the adapter holds its full data.
        Ui.until(() -> !paging.isLoading());

        // the feed holds the server's news (type 1) and the banner the pictures of its banner news (type 2)
        List<String> titles = new ArrayList<>(), logos = new ArrayList<>();
        // The expected data is fetched straight from the server: page 1 of type 1 news with size
        // 15, and page 1 of type 2 news with size 10.
        for (JsonElement n : get("/api/v1/news?type=1&page=1&size=15", null).getAsJsonArray("data")) titles.add(str(n, "title"));
        for (JsonElement n : get("/api/v1/news?type=2&page=1&size=10", null).getAsJsonArray("data")) logos.add(str(n, "logo"));
        assertEquals(titles, newsTitles(feed));
        // newsTitles checks the adapter's data, while the texts of the laid-out feed check that
        // those titles are actually drawn.
        assertTrue(texts(layout(feed)).containsAll(titles));
        // (ad pictures, when the ad settings have them, come first)
        Ui.until(() -> find(layout(feed), ConvenientBanner.class) != null && find(feed, ConvenientBanner.class).getDatas().containsAll(logos));
        List<String> pages = find(feed, ConvenientBanner.class).getDatas();
        // Ad pictures may come first, so only the tail of the banner's list is compared: with five
        // pages and three logos, subList(2, 5) must equal the logos.
        assertEquals(logos, pages.subList(pages.size() - logos.size(), pages.size()));

        // the next page (reaching the end of the list) is empty: nothing added, paging ends
        paging.onLoadMore();
        Ui.until(() -> !paging.isLoading());
        // An empty page must end paging, and the unchanged titles show that nothing was appended.
        assertTrue(paging.hasLoadedAllItems());
        assertEquals(titles, newsTitles(feed));

        // a pull refreshes page 1 with the server's new counts, and paging starts again
        TestUser.http("POST", "/api/v1/news/comment", other.token, null,
                "{\"newsId\":\"5\",\"userId\":\"" + other.id + "\",\"content\":\"预约很方便\"}");
        // The count is read after the new comment, so it already includes it.
        int comments = get("/api/v1/news/5", null).getAsJsonObject("data").get("commentCount").getAsInt();
        paging.onRefresh();
        Ui.until(() -> !paging.isLoading());
        layout(feed);
        // A refresh must reset the end-of-paging flag that the empty page set.
        assertFalse(paging.hasLoadedAllItems());
        assertEquals(titles, newsTitles(feed));
        View row = row(feed.getRecyclerView(), "预约使用说明");
        // The row's ping view shows the refreshed count, so the refresh must have replaced the
        // beans of page 1.
        assertEquals(String.valueOf(comments), ((TextView) row.findViewById(R.id.ping)).getText().toString());

        // a tap opens the detail: content and comments from the server
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetail3Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("newsId"));
        // Robolectric records started activities without launching them, so the detail is built
        // from the captured intent.
        NewsDetail3Activity detail = Robolectric.buildActivity(NewsDetail3Activity.class, next).setup().get();
        Ui.until(() -> text(detail, R.id.tvTitle).equals("预约使用说明"));
        assertTrue(text(detail, R.id.tvContent).contains("预约支付后请在15分钟内到设备前启动"));
        Ui.until(() -> commentTexts(detail).contains("预约很方便"));
        // The comment header puts the server's comment count in parentheses.
        assertEquals("精彩评论(" + comments + ")", text(detail, R.id.tvComment));
    }

    @Test
    public void signedInUserCommentsRepliesLikesAndCollects() throws Exception {
        // After logIn the app acts as this user, so the comment, reply, like and collect below are
        // looked up on the server under user.id.
        TestUser user = TestUser.register(null).logIn();
        NewsDetail3Activity detail = openDetail("4");

        // a comment: stored on the server and listed
        ((EditText) detail.findViewById(R.id.etReply)).setText("每周清洁很有必要");
        detail.findViewById(R.id.btnSend).performClick();
        // The toast and the new list entry are awaited together, since the list reloads after the
        // send.
        Ui.until(() -> "发表成功".equals(toast()) && commentTexts(detail).contains("每周清洁很有必要"));
        JsonObject stored = commentOf(user, "4", "每周清洁很有必要");
        assertNotNull(stored);
        // The input box must be empty after a successful send.
        assertEquals("", ((EditText) detail.findViewById(R.id.etReply)).getText().toString());

        // a reply to it: the box names whom it answers; stored under the comment and listed in its row
        View row = row(layout((RecyclerView) detail.findViewById(R.id.rcvComments)), "每周清洁很有必要");
        row.findViewById(R.id.ivReply).performClick();
        EditText box = detail.findViewById(R.id.etReply);
        // The prefix names the commenter by the mobile number from its eighth character on; an
        // 11-character number leaves its last four digits.
        assertEquals("回复 用户" + user.mobile.substring(7) + ": ", box.getText().toString());
        box.append("同意");
        // The toast is cleared so the wait below sees the reply's own success toast, not the
        // comment's.
        ShadowToast.reset();
        detail.findViewById(R.id.btnSend).performClick();
        Ui.until(() -> "发表成功".equals(toast()));
        // Replies are fetched by the parent comment's id; exactly one must exist.
        JsonArray replies = get("/api/v1/comment?commentId=" + str(stored, "id"), user).getAsJsonArray("data");
        assertEquals(1, replies.size());
        assertEquals("同意", str(replies.get(0), "content"));
        // The row is looked up again after a new layout, as the earlier view need not still show
        // that comment.
        Ui.until(() -> texts(row(layout((RecyclerView) detail.findViewById(R.id.rcvComments)), "每周清洁很有必要")).contains("同意"));

        // like, then take it back: the server and the button follow
        detail.findViewById(R.id.llPraise).performClick();
        Ui.until(() -> text(detail, R.id.tvZan).equals("已赞"));
        // The server's isGood flag follows the button: 1 after the first click, 0 after the
        // second.
        assertEquals(1, news(user, "4").get("isGood").getAsInt());
        assertEquals("点赞成功", toast());
        detail.findViewById(R.id.llPraise).performClick();
        Ui.until(() -> text(detail, R.id.tvZan).equals("点赞"));
        assertEquals(0, news(user, "4").get("isGood").getAsInt());

        // collect from the menu (收藏/分享/取消); a detail opened on collected news takes it back
        detail.findViewById(R.id.ivShare).performClick();
        // The latest popup is the menu the share button just showed.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(Arrays.asList("收藏", "分享", "取消"), texts(menu.getContentView()));
        NewsTesting.clickText(menu.getContentView(), "收藏");
        Ui.until(() -> "收藏成功".equals(toast()));
        assertEquals(1, news(user, "4").get("isCollection").getAsInt());
        // A fresh detail reads isCollection as 1 from the server, so the same menu item now takes
        // the collection back.
        NewsDetail3Activity again = openDetail("4");
        again.findViewById(R.id.ivShare).performClick();
        NewsTesting.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "收藏");
        Ui.until(() -> "已取消收藏".equals(toast()));
        assertEquals(0, news(user, "4").get("isCollection").getAsInt());
    }

    @Test
    public void aCommentShowsFiveRepliesAndLoadsTheRestOnRequest() throws Exception {
        TestUser user = TestUser.register(null).logIn();
        // The comment and its replies are posted over HTTP before the detail opens, so they arrive
        // with its first load.
        TestUser.http("POST", "/api/v1/news/comment", user.token, null, "{\"newsId\":\"6\",\"userId\":\"" + user.id + "\",\"content\":\"充值划算\"}");
        String parent = str(commentOf(user, "6", "充值划算"), "id");
        // Six replies are posted, one more than the five a comment shows at first.
        for (int k = 1; k <= 6; k++)
            TestUser.http("POST", "/api/v1/comment/replyComment", user.token, null,
                    "{\"sendId\":\"" + user.id + "\",\"parentId\":\"" + parent + "\",\"content\":\"回复" + k + "\"}");
        NewsDetail3Activity detail = openDetail("6");
        // Only the first five replies show, followed by the more entry; the sixth stays hidden
        // until that entry is clicked.
        Ui.until(() -> commentTexts(detail).containsAll(Arrays.asList("回复5", "查看更多回复")));
        assertFalse(commentTexts(detail).contains("回复6"));
        NewsTesting.clickText(layout((RecyclerView) detail.findViewById(R.id.rcvComments)), "查看更多回复");
        Ui.until(() -> commentTexts(detail).containsAll(Arrays.asList("回复6", "没有更多了")));
    }

    @Test
    public void savedNewsAreListedAndOpenTheirDetail() throws Exception {
        TestUser user = TestUser.register(null).logIn();
        // Calling newsGoods with type=1 for news 2 and 6 sets up the two items the saved list
        // below is expected to show.
        for (String id : new String[] {"2", "6"}) get("/api/v1/news/newsGoods?type=1&newsId=" + id + "&userId=" + user.id, user);

        NewsCollectionActivity saved = Robolectric.buildActivity(NewsCollectionActivity.class).setup().get();
        PullToLoadView list = saved.findViewById(R.id.list);
        Ui.until(() -> list.getRecyclerView().getAdapter() != null && !list.getPullCallback().isLoading());
        // The refresh indicator must be off once the first load has finished.
        assertFalse(find(list, SwipeRefreshLayout.class).isRefreshing());
        layout(list);
        assertEquals(2, list.getRecyclerView().getAdapter().getItemCount());
        assertTrue(texts(list).containsAll(Arrays.asList("烘干机上线", "余额充值有赠送")));
        // With two items the no-data view stays hidden.
        assertEquals(View.GONE, saved.findViewById(R.id.no_data).getVisibility());

        row(list.getRecyclerView(), "余额充值有赠送").performClick();
        Intent next = shadowOf(saved).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6", next.getStringExtra("newsId"));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
        // The bean arrives asynchronously from the server after creation.
        Ui.until(() -> detail.getBean() != null);
        assertEquals("余额充值有赠送", detail.getBean().getTitle());
        assertEquals(1, detail.getBean().isCollection().intValue());
        assertEquals("file:///android_asset/test/news_detail.html",
                shadowOf((WebView) detail.findViewById(R.id.mWebInfo)).getLastLoadedUrl());

        // a related news item opens in its own screen; this one keeps its news for the comments
        WebView page = detail.findViewById(R.id.mWebInfo);
        // The shadow WebView loads nothing, so onPageFinished is called by hand; the wait below
        // shows that the related news list arrives after it.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        Ui.until(() -> detail.getNewsBeanDatas() != null);
        detail.newsHandler(0);
        // newsHandler(0) opens the first related item in a new screen with that item's id.
        assertEquals(detail.getNewsBeanDatas().get(0).getId(), shadowOf(detail).getNextStartedActivity().getStringExtra("newsId"));
        // The current screen keeps news 6 in its own intent, so its comments still belong to it.
        assertEquals("6", detail.getIntent().getStringExtra("newsId"));
    }

    @Test
    public void shareMenuOffersItsTargetsAndSaysWhenAnAppIsMissing() {
        // No user is logged in; sharing from the Mine tab needs none.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.home_tab_mine).performClick();
        // The Mine tab's view is built after the click, so the share entry appears later.
        Ui.until(() -> main.findViewById(R.id.mine_user_share) != null);
        main.findViewById(R.id.mine_user_share).performClick();
        BottomShareMenu menu = (BottomShareMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertTrue(texts(menu.getContentView()).containsAll(Arrays.asList("微信", "朋友圈", "QQ", "微博")));

        // no WeChat, no QQ on the phone: each says so and the menu stays
        View sheet = menu.getContentView();
        // With neither package installed, each target shows a toast and leaves the menu open.
        sheet.findViewById(R.id.share_wx).performClick();
        assertEquals("未安装微信客户端", toast());
        // Both WeChat targets give the same text, so the toast is cleared to prove the second
        // click raised its own.
        ShadowToast.reset();
        sheet.findViewById(R.id.share_friend).performClick();
        assertEquals("未安装微信客户端", toast());
        sheet.findViewById(R.id.share_qq).performClick();
        assertEquals("您还没有安装QQ", toast());
        assertTrue(menu.isShowing());

        // with WeChat installed the share goes on: the thumbnail is made and the menu closes
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering the package with the shadow package manager makes the WeChat check pass.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        sheet.findViewById(R.id.share_wx).performClick();
        Ui.until(() -> !menu.isShowing());
        // The thumbnail is made as part of the share before the menu closes.
        assertNotNull(menu.thumbData);
    }

    @Test
    public void newsAreSharedToQqAndTheAnswerIsToldBack() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // QQ is registered before the detail opens, so the QQ target goes on instead of showing
        // its toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        NewsDetail3Activity detail = openDetail("4");
        detail.findViewById(R.id.ivShare).performClick();
        // The detail's own menu item opens the share sheet, which becomes the latest popup.
        NewsTesting.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "分享");
        BottomShareMenu menu = (BottomShareMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.share_qq).performClick();
        Ui.until(() -> !menu.isShowing());

        // The QQ share intent is recorded on the application, not on the detail activity.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(detail.getBean().getTitle(), share.getStringExtra("title"));
        // The image handed to QQ is the temporary file the share menu wrote.
        assertEquals(menu.tempFile.getAbsolutePath(), share.getStringExtra("imageLocalUrl"));
        // Building the QQ screen runs its share, whose error answer is shown as a toast.
        Robolectric.buildActivity(QQShareActivity.class, share).setup();
        assertEquals("分享失败", toast());                        // the QQ stand-in answers with an error
    }

    @Test
    public void messagesArePagedAndTheListIsShown() throws Exception {
        TestUser user = TestUser.register(null);
        for (int k = 0; k < 19; k++) {   // with the two notices to all: 21, one more than a page
            JsonObject order = get("/api/v1/user/recharge?packageId=1&payType=1&userId=" + user.id, user).getAsJsonObject("data");
            // Each order number must be known to the backend and marked paid, or the test stops at
            // once.
            assertTrue(AppTestRunner.Backend.server.markPaid(str(order, "rechargeNo")));
        }
        user.logIn();
        // The first server page gives the expected top message.
        JsonArray first = get("/api/v1/user/notice?userId=" + user.id + "&page=1&size=20", user).getAsJsonArray("data");

        MessageActivity box = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        PullToLoadView list = box.findViewById(R.id.pull_to_load);
        Ui.until(() -> list.getRecyclerView().getAdapter() != null && !list.getPullCallback().isLoading());
        // One page holds 20 messages, so the 21st is not yet loaded.
        assertEquals(20, list.getRecyclerView().getAdapter().getItemCount());
        layout(list);
        View top = list.getRecyclerView().getChildAt(0);
        assertEquals(str(first.get(0), "content"), ((TextView) top.findViewById(R.id.tvAcceptStation)).getText().toString());
        assertEquals(View.GONE, box.findViewById(R.id.empty_view).getVisibility());

        list.requestLayout();                                        // the list at its place on screen again
        Ui.pass(100);
        // Drags repeat at most 20 times, stopping once the 21st message arrives, as one drag may
        // not reach the end.
        for (int i = 0; i < 20 && list.getRecyclerView().getAdapter().getItemCount() < 21; i++) {
            Ui.drag(list, -list.getHeight() / 2f);                     // a finger pushes the list up to its end
            Ui.until(() -> !list.getPullCallback().isLoading());
        }
        assertEquals(21, list.getRecyclerView().getAdapter().getItemCount());
        // Loading more after the last message adds nothing and must mark paging as finished.
        list.getPullCallback().onLoadMore();
        Ui.until(() -> !list.getPullCallback().isLoading());
        assertEquals(21, list.getRecyclerView().getAdapter().getItemCount());
        assertTrue(list.getPullCallback().hasLoadedAllItems());
        assertEquals(View.GONE, box.findViewById(R.id.empty_view).getVisibility());
    }

    // ---- helpers ----

    static PullToLoadView feed(Main2Activity main) {
        // The fragment is found by its class name as tag; before it or its view exists, feed
        // returns null.
        InformationFragment f = (InformationFragment) main.getSupportFragmentManager().findFragmentByTag(InformationFragment.class.getName());
        return f == null || f.getView() == null ? null : find(f.getView(), PullToLoadView.class);
    }

    /** The titles of the news rows of the feed (not its ad rows). */
    static List<String> newsTitles(PullToLoadView feed) {
        List<String> out = new ArrayList<>();
        // Ad rows have typeOfAd 1; comparing from Integer.valueOf(1) keeps news with a null
        // typeOfAd as news rows.
        for (Object o : ((HolderAdapter<?>) feed.getRecyclerView().getAdapter()).getData())
            if (!Integer.valueOf(1).equals(((NewsBean) o).getTypeOfAd())) out.add(((NewsBean) o).getTitle());
        return out;
    }

    static View row(RecyclerView list, String text) {
        // Returns the first laid-out child whose texts contain the text; rows not laid out are
        // never found.
        for (int k = 0; k < list.getChildCount(); k++) if (texts(list.getChildAt(k)).contains(text)) return list.getChildAt(k);
        throw new AssertionError("no row shows " + text + ": " + texts(list));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> commentTexts(NewsDetail3Activity detail) {
        RecyclerView rv = detail.findViewById(R.id.rcvComments);
        // Before the adapter is set an empty list is returned, so Ui.until can poll before the
        // comments load.
        return rv.getAdapter() == null ? new ArrayList<>() : texts(layout(rv));
    }

    static NewsDetail3Activity openDetail(String newsId) {
        NewsDetail3Activity d = Robolectric.buildActivity(NewsDetail3Activity.class, new Intent().putExtra("newsId", newsId)).setup().get();
        // All three must hold: the bean loaded, the title drawn and the comment adapter set.
        Ui.until(() -> d.getBean() != null && text(d, R.id.tvTitle).length() > 0 && ((RecyclerView) d.findViewById(R.id.rcvComments)).getAdapter() != null);
        return d;
    }

    static JsonObject news(TestUser user, String id) throws Exception {
        return get("/api/v1/news/" + id, user).getAsJsonObject("data");
    }

    static JsonObject commentOf(TestUser user, String newsId, String content) throws Exception {
        // Matches both the author and the content, so another user's equal comment is not
        // returned; null when none matches.
        for (JsonElement c : get("/api/v1/news/comment?newsId=" + newsId, user).getAsJsonArray("data"))
            if (str(c, "userId").equals(user.id) && str(c, "content").equals(content)) return c.getAsJsonObject();
        return null;
    }

    static String str(JsonElement o, String key) {
        // Gson's get returns null for a missing key, so a missing key fails here with a
        // NullPointerException.
        return o.getAsJsonObject().get(key).getAsString();
    }
}
