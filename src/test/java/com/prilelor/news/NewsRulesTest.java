/*
 * Robolectric tests that drive the news screens against the backend over HTTP, then check both the
 * screen and the server's records. Comments are seeded by direct HTTP posts from a second user.
 * The app is then used as a guest or as a freshly signed-in user, and the counts the server
 * reports are compared before and after. Comment rows are found by their text in the laid-out
 * comment list. The share and empty-list tests read popups, toasts and empty views through
 * Robolectric's shadows.
 */
package com.prilelor.news;

import static com.prilelor.news.NewsJobsTest.commentOf;
import static com.prilelor.news.NewsJobsTest.commentTexts;
import static com.prilelor.news.NewsJobsTest.news;
import static com.prilelor.news.NewsJobsTest.openDetail;
import static com.prilelor.news.NewsJobsTest.row;
import static com.prilelor.news.NewsJobsTest.str;
import static com.prilelor.news.NewsTesting.get;
import static com.prilelor.news.NewsTesting.layout;
import static com.prilelor.news.NewsTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.ui.activity.Main2Activity;
import com.prilelor.ui.activity.MessageActivity;
import com.prilelor.ui.activity.NewsCollectionActivity;
import com.prilelor.ui.activity.NewsDetail3Activity;
import com.prilelor.ui.widget.BottomShareMenu;
import com.prilelor.utils.data.Preferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;

/** The rules the news jobs rest on: guests, the comment box, comment likes, share targets, empty lists. */
@RunWith(AppTestRunner.class)
public class NewsRulesTest {

    /**
     * Runs before every test, and each test then registers its own users instead of reusing any
     * from a previous one.
     */
    @Before
    public void reset() throws Exception {
        Fixtures.reset();
    }

    @Test
    public void guestsAreSentToLoginAndNothingReachesTheServer() throws Exception {
        // This user is registered but never logged in, so the app stays a guest while the comment
        // is posted straight to the server.
        TestUser other = TestUser.register(null);
        TestUser.http("POST", "/api/v1/news/comment", other.token, null,
                "{\"newsId\":\"3\",\"userId\":\"" + other.id + "\",\"content\":\"羽绒服别暴晒\"}");
        // The counts are taken before any guest action, so the checks at the end can prove that
        // nothing the guest did changed them.
        int comments = news(other, "3").get("commentCount").getAsInt(), likes = news(other, "3").get("goodCount").getAsInt();
        NewsDetail3Activity detail = openDetail("3");
        // The comment list loads asynchronously, and row() can only find the seeded comment once
        // it is bound.
        Ui.until(() -> commentTexts(detail).contains("羽绒服别暴晒"));

        ((EditText) detail.findViewById(R.id.etReply)).setText("写点什么");
        // With text in the box, a guest's send opens the login screen instead of posting.
        detail.findViewById(R.id.btnSend).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // A guest liking a single comment is also sent to login, while the news-level like below
        // only shows a toast.
        row(layout((RecyclerView) detail.findViewById(R.id.rcvComments)), "羽绒服别暴晒").findViewById(R.id.ivPraise).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.llPraise).performClick();
        assertEquals("请登录", toast());
        // Gives any stray request time to reach the server; without the pause, the unchanged
        // counts could be read before a late request lands.
        Ui.pass(500);
        assertEquals(comments, news(other, "3").get("commentCount").getAsInt());
        assertEquals(likes, news(other, "3").get("goodCount").getAsInt());
        // The comment's own like count is read as a string through str(), so it compares with "0".
        assertEquals("0", str(commentOf(other, "3", "羽绒服别暴晒"), "goodCount"));

        // the Discover tab's message icon: the login screen for a guest, the message box once signed in
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.home_tab_discover).performClick();
        Ui.until(() -> main.findViewById(R.id.fragment_information_imessage) != null);
        // Drops whatever the main screen started during setup, so the next assertion sees only the
        // icon's launch.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.fragment_information_imessage).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The same screen, not rebuilt, now opens the message box, so the icon checks sign-in each
        // time it is clicked.
        other.logIn();
        main.findViewById(R.id.fragment_information_imessage).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentBoxSendsOnlyWhatTheCodeAccepts() throws Exception {
        TestUser user = TestUser.register(null).logIn();
        NewsDetail3Activity detail = openDetail("3");
        EditText box = detail.findViewById(R.id.etReply);

        // an empty box is refused by the button and by the Enter key
        detail.findViewById(R.id.btnSend).performClick();
        // An empty box is refused locally with a toast, and no request is made.
        assertEquals("评论不能为空", toast());
        // Clears the last toast so that the Enter-key check cannot pass on the toast the button
        // left.
        ShadowToast.reset();
        // Only an ACTION_UP Enter event is dispatched, and that alone triggers the send path.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("评论不能为空", toast());

        // blanks are sent, and the server's refusal shows as a failure
        box.setText("   ");
        // Blanks pass the local empty check and reach the server, whose refusal shows as the
        // failure toast; the final assertNull confirms nothing was stored.
        detail.findViewById(R.id.btnSend).performClick();
        Ui.until(() -> "发表失败".equals(toast()));

        // Enter sends; a reply box edited so that it no longer reads "回复 name: ..." goes as a plain comment
        box.setText("滚筒要晾干");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Ui.until(() -> "发表成功".equals(toast()) && commentTexts(detail).contains("滚筒要晾干"));
        // The reply button fills the box with a "回复 " prefix naming the comment's author.
        row(layout((RecyclerView) detail.findViewById(R.id.rcvComments)), "滚筒要晾干").findViewById(R.id.ivReply).performClick();
        assertTrue(box.getText().toString().startsWith("回复 "));
        // Overwriting the box removes the prefix, so the text is posted as a top-level comment
        // rather than as a reply.
        box.setText("洗后及时烘干");
        // Without this reset, the earlier success toast would satisfy the next wait at once.
        ShadowToast.reset();
        detail.findViewById(R.id.btnSend).performClick();
        Ui.until(() -> "发表成功".equals(toast()));
        assertNotNull(commentOf(user, "3", "洗后及时烘干"));
        // The comment that was replied to has no replies on the server, which proves the edited
        // text went out as a plain comment.
        assertEquals(0, get("/api/v1/comment?commentId=" + str(commentOf(user, "3", "滚筒要晾干"), "id"), user).getAsJsonArray("data").size());
        assertNull(commentOf(user, "3", "   "));
    }

    @Test
    public void commentLikeTogglesOnTheServerAndTheCount() throws Exception {
        TestUser other = TestUser.register(null);
        TestUser.http("POST", "/api/v1/news/comment", other.token, null,
                "{\"newsId\":\"6\",\"userId\":\"" + other.id + "\",\"content\":\"充值送得多\"}");
        // The liker is a different user from the author, so the like is counted on someone else's
        // comment.
        TestUser user = TestUser.register(null).logIn();
        NewsDetail3Activity detail = openDetail("6");
        Ui.until(() -> commentTexts(detail).contains("充值送得多"));

        praise(detail, "充值送得多");
        // The row's count is redrawn from the toggle's answer, so the wait ends only once the list
        // shows 1.
        Ui.until(() -> "1".equals(praiseCount(detail, "充值送得多")));
        // goodCount is the comment's total, so reading it as the author gives the same number any
        // reader would see.
        assertEquals(1, commentOf(other, "6", "充值送得多").get("goodCount").getAsInt());
        // isGood is per viewer, so it is read as the liker.
        assertEquals(1, likedBy(user, "6", "充值送得多"));

        // A second click on the same icon unlikes; the toast, the row count and both server fields
        // return to their earlier values.
        praise(detail, "充值送得多");
        Ui.until(() -> "0".equals(praiseCount(detail, "充值送得多")));
        assertEquals("已取消点赞", toast());
        assertEquals(0, commentOf(other, "6", "充值送得多").get("goodCount").getAsInt());
        assertEquals(0, likedBy(user, "6", "充值送得多"));
    }

    @Test
    public void qqOrTimLetsTheShareGoOnAndWeiboNeedsNoApp() {
        PackageInfo tim = new PackageInfo();
        tim.packageName = "com.tencent.tim";
        // Registers one package with the shadow package manager; share_qq accepts it as its
        // client, while share_friend finds no client at all.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tim);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.home_tab_mine).performClick();
        Ui.until(() -> main.findViewById(R.id.mine_user_share) != null);

        // Each call clicks the share entry again and takes the newest popup, so every target is
        // tried on its own fresh menu.
        BottomShareMenu qq = openShareMenu(main);
        qq.getContentView().findViewById(R.id.share_qq).performClick();
        // The menu closes and thumbData is set, showing that the share went past the client check
        // to building its thumbnail.
        Ui.until(() -> !qq.isShowing());
        assertNotNull(qq.thumbData);
        assertNull(toast());

        BottomShareMenu weibo = openShareMenu(main);
        // No package is installed for share_weibo, yet it proceeds the same way.
        weibo.getContentView().findViewById(R.id.share_weibo).performClick();
        Ui.until(() -> !weibo.isShowing());
        assertNotNull(weibo.thumbData);

        // WeChat stays missing
        BottomShareMenu wx = openShareMenu(main);
        wx.getContentView().findViewById(R.id.share_friend).performClick();
        // share_friend is refused with a toast, and its menu stays open.
        assertEquals("未安装微信客户端", toast());
        assertTrue(wx.isShowing());
    }

    @Test
    public void emptyListsShowTheirEmptyView() throws Exception {
        // nothing saved
        TestUser.register(null).logIn();
        NewsCollectionActivity saved = Robolectric.buildActivity(NewsCollectionActivity.class).setup().get();
        PullToLoadView list = saved.findViewById(R.id.list);
        // Both conditions are needed: the adapter appears before the first load ends, and reading
        // the count too early would see 0 for the wrong reason.
        Ui.until(() -> list.getRecyclerView().getAdapter() != null && !list.getPullCallback().isLoading());
        assertEquals(0, list.getRecyclerView().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_data).getVisibility());

        // no notices come (the sign-in is no longer valid on the server)
        Preferences.Companion.getInstance().putString2("token", "expired");
        MessageActivity box = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PullToLoadView messages = box.findViewById(R.id.pull_to_load);
        Ui.until(() -> messages.getRecyclerView().getAdapter() != null && !messages.getPullCallback().isLoading());
        assertEquals(0, messages.getRecyclerView().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, box.findViewById(R.id.empty_view).getVisibility());
    }

    // ---- helpers ----

    private static BottomShareMenu openShareMenu(Activity main) {
        main.findViewById(R.id.mine_user_share).performClick();
        // Assumes the newest popup is the share menu; any other popup would make the cast throw.
        BottomShareMenu menu = (BottomShareMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** isGood of the comment as the server shows it to the user. */
    private static int likedBy(TestUser user, String newsId, String content) throws Exception {
        // Lists the news's comments as this user, and the first comment whose content matches
        // decides the result.
        for (com.google.gson.JsonElement c : get("/api/v1/news/comment?newsId=" + newsId, user).getAsJsonArray("data"))
            if (str(c, "content").equals(content)) return c.getAsJsonObject().get("isGood").getAsInt();
        // Reaching here means no comment had that content, which fails the test rather than
        // returning a value.
        throw new AssertionError("no comment " + content);
    }

    private static void praise(NewsDetail3Activity detail, String comment) {
        // layout() idles the main looper and measures the list at 1080 x 6000 px so its rows are
        // bound before row() searches them.
        row(layout((RecyclerView) detail.findViewById(R.id.rcvComments)), comment).findViewById(R.id.ivPraise).performClick();
    }

    private static String praiseCount(NewsDetail3Activity detail, String comment) {
        View row = row(layout((RecyclerView) detail.findViewById(R.id.rcvComments)), comment);
        return ((TextView) row.findViewById(R.id.tvPraiseCount)).getText().toString();
    }
}
