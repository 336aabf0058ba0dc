/*
 * Exercises the campus screens, one scenario per test, with Fixtures.reset run before each. Most
 * tests register a user and log in, open activities and act on their views through the statically
 * imported Student members. Each outcome is checked twice: on screen, and through the user's own
 * server calls. Progress waits on conditions such as a toast text, a row appearing, a paging
 * callback no longer loading, or a page finishing. The two private methods at the end match text
 * anywhere in a view tree and locate the school-ranking page by its adapter's type.
 */
package com.prilelor.school;

import static com.prilelor.school.Student.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilelor.R;
import com.prilelor.activity.FeedbackActivity;
import com.prilelor.constants.Constants;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.AllToolsActivity;
import com.prilelor.ui.activity.AuthorActivity;
import com.prilelor.ui.activity.FeekDetailActivity;
import com.prilelor.ui.activity.PhotoWallsActivity;
import com.prilelor.ui.activity.PublishActivity;
import com.prilelor.ui.activity.open.MyOpenActivity;
import com.prilelor.ui.activity.open.OpenDetialActivity;
import com.prilelor.ui.activity.open.OpenNewsActivity;
import com.prilelor.ui.activity.open.OpenPublishActivity;
import com.prilelor.ui.activity.open.OpenShoolListActivity;
import com.prilelor.ui.activity.open.OpenhotActivity;
import com.prilelor.utils.data.Preferences;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.tormevel.ui.widget.pulltorefresh.PullCallback;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;

/** The school jobs, one test each: verify the school, the community wall, student projects, the tools grid. */
@RunWith(AppTestRunner.class)
public class SchoolJobsTest {

    @Before
    public void reset() throws Exception {
        // Runs before every test, so each test registers the users and posts it relies on.
        Fixtures.reset();
    }

    @Test
    public void verifyingTheSchoolPicksProvinceCityAndSchool() {
        TestUser me = TestUser.register(null).logIn();
        AuthorActivity author = open(AuthorActivity.class, null);

        // Province and city are picked in one popup. The city row appears only after the province
        // is clicked, and the popup closes after the city is picked.
        author.findViewById(R.id.areaSelect).performClick();
        PopupWindow area = popup();
        Ui.until(() -> row(area.getContentView(), "浙江省") != null);
        row(area.getContentView(), "浙江省").performClick();
        Ui.until(() -> row(area.getContentView(), "杭州市") != null);
        row(area.getContentView(), "杭州市").performClick();
        assertFalse(area.isShowing());
        // The area label joins province and city with no separator.
        assertEquals("浙江省杭州市", text(author.findViewById(R.id.mAreaText)));

        author.findViewById(R.id.schoolSelect).performClick();
        PopupWindow schools = popup();
        Ui.until(() -> row(schools.getContentView(), "临湖职业技术学院") != null);
        row(schools.getContentView(), "临湖职业技术学院").performClick();
        assertFalse(schools.isShowing());
        assertEquals("临湖职业技术学院", text(author.findViewById(R.id.mSchoolText)));

        // Confirming finishes the page with a toast. The chosen school, id 2, must then be on the
        // server profile, on the in-memory current user and on the stored user.
        author.findViewById(R.id.sure).performClick();
        Ui.until(author::isFinishing);
        assertEquals("认证成功", toast());
        assertEquals(2, profile(me).get("schoolId").getAsInt());
        assertEquals(2, Constants.Companion.getCURRENT_USER().schoolId);
        assertEquals("临湖职业技术学院", Constants.Companion.getCURRENT_USER().school);
        assertEquals(2, Preferences.Companion.getInstance().getUser().schoolId);
        assertEquals("临湖职业技术学院", Preferences.Companion.getInstance().getUser().school);
    }

    @Test
    public void communityWallListsLikesRepliesReportsPublishesAndDeletes() throws Exception {
        TestUser other = TestUser.register("1");
        // Worked paging: 21 posts plus the top one make 22. The first page shows 20, one load more
        // brings 22, and a second load finds nothing, so all items count as loaded.
        for (int k = 1; k <= 21; k++) post(other, "1", "wall" + k);
        String top = post(other, "1", "洗衣房几点关门");
        // The other user replies before this user logs in, so the reply is already on the wall
        // under the post.
        other.call("POST", "/api/v1/comment/replyComment?sendId=" + other.id + "&parentId=" + top + "&receiveId=0&schoolId=1&content=晚上十点");
        TestUser me = TestUser.register("1").logIn();

        // the wall of my school, 20 posts a page, newest first
        FeedbackActivity host = open(FeedbackActivity.class, null);
        PullToLoadView list = host.findViewById(R.id.list);
        PullCallback paging = list.getPullCallback();
        // The first page counts as done only once the adapter exists and the callback has stopped
        // loading.
        Ui.until(() -> list.getRecyclerView().getAdapter() != null && !paging.isLoading());
        assertEquals(20, list.getRecyclerView().getAdapter().getItemCount());
        assertTrue(texts(list).contains("洗衣房几点关门") && shows(list, "晚上十点"));
        paging.onLoadMore();
        Ui.until(() -> !paging.isLoading());
        assertEquals(22, list.getRecyclerView().getAdapter().getItemCount());
        paging.onLoadMore();
        Ui.until(() -> !paging.isLoading());
        assertTrue(paging.hasLoadedAllItems());

        // a like in the list, then taken back
        View listLike = row(list, "洗衣房几点关门").findViewById(R.id.like);
        // The like toggles: the first click shows 1 and the server's goodCount becomes 1, and the
        // second click takes the count back to 0.
        listLike.performClick();
        Ui.until(() -> "1".equals(text(listLike)));
        assertEquals(1, Student.wallPost(me, "1", "洗衣房几点关门").get("goodCount").getAsInt());
        listLike.performClick();
        Ui.until(() -> "0".equals(text(listLike)));

        // a post opens with its replies; like it, reply to it, report it
        row(list, "洗衣房几点关门").performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FeekDetailActivity.class.getName(), next.getComponent().getClassName());
        FeekDetailActivity detail = open(FeekDetailActivity.class, next);
        Ui.until(() -> shows(detail.getPullToLoadView(), "晚上十点"));
        assertTrue(texts(detail.getPullToLoadView()).contains("洗衣房几点关门"));
        View like = detail.getMHeaderView().findViewById(R.id.like);
        like.performClick();
        Ui.until(() -> "1".equals(text(like)));
        // The list like was taken back, so the header like again leaves goodCount at exactly 1.
        assertEquals(1, Student.wallPost(me, "1", "洗衣房几点关门").get("goodCount").getAsInt());

        detail.findViewById(R.id.publish).performClick();
        PopupWindow box = popup();
        // The reply box is a popup whose first EditText takes the text. On the server the new
        // reply is second, after the earlier 晚上十点.
        all(box.getContentView(), EditText.class).get(0).setText("周末也开吗");
        box.getContentView().findViewById(R.id.send).performClick();
        Ui.until(() -> "回复成功".equals(toast()) && shows(detail.getPullToLoadView(), "周末也开吗"));
        JsonArray replies = me.call("GET", "/api/v1/comment?commentId=" + top).getAsJsonArray("data");
        assertEquals("周末也开吗", replies.get(1).getAsJsonObject().get("content").getAsString());

        detail.findViewById(R.id.comment_more).performClick();
        // The 举报 item of the more menu brings up a report popup. btn3 picks a choice, edContent
        // holds the note and sumit sends it.
        assertTrue(clickText(popup().getContentView(), "举报"));
        View report = popup().getContentView();
        report.findViewById(R.id.btn3).performClick();
        ((EditText) report.findViewById(R.id.edContent)).setText("广告");
        report.findViewById(R.id.sumit).performClick();
        Ui.until(() -> "举报成功，我们会尽快处理".equals(toast()));

        // publish a post with a picture (the picker answers with its path)
        host.findViewById(R.id.new_view).performClick();
        // The publish screen is started for a result, and the request is kept so that result can
        // be handed back to the wall later.
        ShadowActivity.IntentForResult toPublish = shadowOf(host).getNextStartedActivityForResult();
        PublishActivity publish = open(PublishActivity.class, toPublish.intent);
        type(publish, R.id.content, "烘干机很好用");
        // Worked count: the six typed characters leave 294, so the counter counts down from 300.
        assertEquals("还可以输入294字", text(publish.findViewById(R.id.text_count)));
        GridView grid = publish.findViewById(R.id.imageList);
        pickPicture(publish, () -> grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0), "dryer.png");
        // Two cells: the picked picture and the add cell.
        assertEquals(2, grid.getAdapter().getCount());
        publish.findViewById(R.id.submit).performClick();
        Ui.until(publish::isFinishing);
        assertEquals("发布成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        JsonObject mine = Student.wallPost(me, "1", "烘干机很好用");
        assertEquals(me.id, mine.get("sendId").getAsString());
        // The stored url is kept to compare with the photo wall's data.
        String picture = mine.getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString();

        // the wall reloads on the result; the picture opens the photo wall; my own post can be deleted
        shadowOf(host).receiveResult(toPublish.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        Ui.until(() -> !paging.isLoading() && row(list, "烘干机很好用") != null);
        GridView pictures = row(list, "烘干机很好用").findViewById(R.id.image_list);
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        Intent photos = shadowOf(host).getNextStartedActivity();
        PhotoWallsActivity wallOfPhotos = open(PhotoWallsActivity.class, photos);
        // The photo wall must hold exactly the one stored url.
        assertEquals(Arrays.asList(picture), wallOfPhotos.getPage().getDatas());

        row(list, "烘干机很好用").performClick();
        FeekDetailActivity own = open(FeekDetailActivity.class, shadowOf(host).getNextStartedActivity());
        own.findViewById(R.id.comment_more).performClick();
        // On the user's own post the more menu offers 删除. Choosing it finishes the page, and the
        // server no longer returns the post.
        assertTrue(clickText(popup().getContentView(), "删除"));
        Ui.until(own::isFinishing);
        assertEquals("删除成功", toast());
        assertNull(Student.wallPost(me, "1", "烘干机很好用"));
    }

    @Test
    public void studentProjectsRankingsSchoolListDetailPublishAndDelete() throws Exception {
        TestUser me = TestUser.register("1").logIn();

        // rankings: projects, then schools; a school opens its projects, a project its detail
        OpenhotActivity hot = open(OpenhotActivity.class, null);
        // Tab 0 lists projects. Tab 1 holds the school ranking, found through schoolRanking rather
        // than by id.
        Ui.until(() -> texts(hot.getWindow().getDecorView()).contains("校园二手书流转"));
        ((TabLayout) hot.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Ui.until(() -> schoolRanking(hot) != null && row(schoolRanking(hot), "滨江学院") != null);
        row(schoolRanking(hot), "滨江学院").performClick();
        Intent toSchool = shadowOf(hot).getNextStartedActivity();
        assertEquals(OpenShoolListActivity.class.getName(), toSchool.getComponent().getClassName());
        OpenShoolListActivity school = open(OpenShoolListActivity.class, toSchool);
        Ui.until(() -> row(school.findViewById(R.id.list), "校园二手书流转") != null);
        // Loading must have ended once the school's rows are in.
        assertFalse(((PullToLoadView) school.findViewById(R.id.list)).getPullCallback().isLoading());
        row(school.findViewById(R.id.list), "校园二手书流转").performClick();
        Intent toDetail = shadowOf(school).getNextStartedActivity();

        // the detail: project, experts; like it and comment on it
        OpenDetialActivity detail = open(OpenDetialActivity.class, toDetail);
        // The detail counts as loaded once an expert name appears.
        Ui.until(() -> texts(detail.getWindow().getDecorView()).contains("王老师"));
        assertEquals("校园二手书流转", text(detail.findViewById(R.id.projectName)));
        assertEquals("把用过的教材交给下一届同学。", text(detail.findViewById(R.id.projectContent)));
        detail.findViewById(R.id.projectGood).performClick();
        Ui.until(() -> "1".equals(text(detail.findViewById(R.id.projectGood))));
        // The like must raise project 1's goodCount on the server to 1.
        assertEquals(1, me.call("GET", "/api/v1/project/1").getAsJsonObject("data").get("goodCount").getAsInt());
        detail.findViewById(R.id.send).performClick();
        PopupWindow box = popup();
        all(box.getContentView(), EditText.class).get(0).setText("想加入团队");
        box.getContentView().findViewById(R.id.send).performClick();
        Ui.until(() -> "发表成功".equals(toast()) && texts(detail.getWindow().getDecorView()).contains("想加入团队"));
        assertEquals(1, me.call("GET", "/api/v1/project/1/comments").getAsJsonArray("data").size());
        // a liked comment keeps its count when the next page of comments is added under it
        for (int k = 0; k < 10; k++) me.call("POST", "/api/v1/project/1/comment?sendId=" + me.id + "&content=评论" + k);
        View comments = detail.findViewById(R.id.CommendList);
        row(comments, "想加入团队").findViewById(R.id.like).performClick();
        Ui.until(() -> "点赞成功".equals(toast()));
        clickText(comments, "点击加载更多");
        Ui.until(() -> row(comments, "评论0") != null);
        assertEquals("1", text(row(comments, "想加入团队").findViewById(R.id.like)));

        // my projects: publish one with a picture, then delete it from the list
        MyOpenActivity my = open(MyOpenActivity.class, null);
        my.findViewById(R.id.tv_submit).performClick();
        ShadowActivity.IntentForResult toPublish = shadowOf(my).getNextStartedActivityForResult();
        OpenPublishActivity publish = open(OpenPublishActivity.class, toPublish.intent);
        // The form fills in the user's school by itself.
        Ui.until(() -> "滨江学院".equals(text(publish.findViewById(R.id.mSchoolName))));
        type(publish, R.id.projectName, "共享雨伞");
        type(publish, R.id.realName, "陈同学");
        type(publish, R.id.projectContent, "雨天在宿舍楼下借伞");
        // The first item of the form's picture list opens the picker.
        pickPicture(publish, () -> layout((PullToLoadView) publish.findViewById(R.id.pullToLoadView)).getRecyclerView().getChildAt(0).performClick(), "umbrella.png");
        publish.findViewById(R.id.publish).performClick();
        Ui.until(publish::isFinishing);
        assertEquals("保存成功", toast());
        JsonObject project = me.call("GET", "/api/v1/project/my/" + me.id).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("共享雨伞", project.get("name").getAsString());
        // The saved project holds status 2 and exactly one picture. After reload the list row
        // shows it as 已发布.
        assertEquals(2, project.get("status").getAsInt());
        assertEquals(1, me.call("GET", "/api/v1/project/" + project.get("id").getAsString() + "/images").getAsJsonArray("data").size());

        shadowOf(my).receiveResult(toPublish.intent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        View list = my.findViewById(R.id.list);
        Ui.until(() -> row(list, "共享雨伞") != null);
        assertFalse(((PullToLoadView) list).getPullCallback().isLoading());
        assertTrue(texts(row(list, "共享雨伞")).contains("• 已发布"));
        ((android.view.ViewGroup) row(list, "共享雨伞").findViewById(R.id.right_side)).getChildAt(0).performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first child of the row's right side asks for deletion through an AlertDialog. After
        // its positive button, the list and the server's project list are both empty.
        Ui.until(() -> "删除成功".equals(toast()));
        assertEquals(0, ((PullToLoadView) list).getRecyclerView().getAdapter().getItemCount());
        assertEquals(0, me.call("GET", "/api/v1/project/my/" + me.id).getAsJsonArray("data").size());
    }

    @Test
    public void editingADraftSendsItsPicturesAgainAndTheServerKeepsJustThose() throws Exception {
        TestUser me = TestUser.register("1").logIn();
        // The project is created with saveType=1 through the API. The images path is built from
        // the id of the user's first project.
        me.call("POST", "/api/v1/project?name=洗衣互助&content=帮忙收衣服&realName=王&teamNumber=1&schoolId=1&saveType=1");
        String images = "/api/v1/project/" + me.call("GET", "/api/v1/project/my/" + me.id).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString() + "/images";
        OpenShoolListActivity school = open(OpenShoolListActivity.class, new Intent().putExtra("schoolId", "1").putExtra("schoolName", "滨江学院"));
        Ui.until(() -> row(school.findViewById(R.id.list), "洗衣互助") != null);
        row(school.findViewById(R.id.list), "洗衣互助").performClick();   // a draft opens the form with it
        Intent edit = shadowOf(school).getNextStartedActivity();
        for (int k = 0; k < 2; k++) {   // the first edit adds a picture, the second sends the kept one again
            OpenPublishActivity form = open(OpenPublishActivity.class, edit);
            if (k == 0) pickPicture(form, () -> layout((PullToLoadView) form.findViewById(R.id.pullToLoadView)).getRecyclerView().getChildAt(0).performClick(), "towel.png");
            else Ui.until(() -> form.getImagePaths().size() == 1);
            form.findViewById(R.id.save).performClick();
            Ui.until(form::isFinishing);
            // After either save the server holds exactly one picture. Sending the kept one again
            // adds no copy.
            assertEquals(1, me.call("GET", images).getAsJsonArray("data").size());
        }
        // a picked picture that is gone when the form is saved: nothing is sent, the server keeps its picture
        OpenPublishActivity form = open(OpenPublishActivity.class, edit);
        pickPicture(form, () -> layout((PullToLoadView) form.findViewById(R.id.pullToLoadView)).getRecyclerView().getChildAt(0).performClick(), "gone.png");
        // The file is removed after it was picked, so the form holds two paths: the kept picture
        // and the missing one. Saving then fails with a toast, the form stays open, and the server
        // still has one picture.
        new java.io.File(form.getCacheDir(), "gone.png").delete();
        Ui.until(() -> form.getImagePaths().size() == 2);
        form.findViewById(R.id.save).performClick();
        Ui.until(() -> "提交失败，请稍后再试".equals(toast()));
        assertFalse(form.isFinishing());
        assertEquals(1, me.call("GET", images).getAsJsonArray("data").size());
    }

    @Test
    public void projectNewsListsTheNewsAndEndsItsLoad() {
        OpenNewsActivity news = open(OpenNewsActivity.class, null);
        PullToLoadView list = news.findViewById(R.id.list);
        Ui.until(() -> row(list, "羽绒服怎么洗") != null);
        assertFalse(list.getPullCallback().isLoading());
        // Once the news row is in and loading has ended, the empty-state view must stay hidden.
        assertEquals(View.GONE, news.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void toolsScreenShowsItsGrid() {
        AllToolsActivity tools = open(AllToolsActivity.class, null);
        // The section list is read straight from the activity's field.
        RecyclerView sections = tools.recyclerView;
        assertTrue(texts(sections).containsAll(Arrays.asList("最近使用", "电商", "二手货", "学习工具", "功能6", "校园生活")));
        int[] counts = new int[3];
        for (int k = 0; k < 3; k++)
            counts[k] = ((RecyclerView) sections.getChildAt(k).findViewById(R.id.item_all_tools_title_recyclerview)).getAdapter().getItemCount();
        // The inner lists of the first three sections must hold 4, 6 and 4 items, in that order.
        assertTrue(Arrays.equals(new int[] {4, 6, 4}, counts));
        // A click on the toolbar finishes the screen.
        tools.findViewById(R.id.toolbar).performClick();
        assertTrue(tools.isFinishing());
    }

    private static boolean shows(View v, String text) {
        // The texts are joined with line breaks, so a match cannot run from the end of one view's
        // text into the start of the next.
        return String.join("\n", texts(v)).contains(text);
    }

    /** The page of the school ranking (its list holds OpenSchoolHotAdapter rows), once it is there. */
    private static View schoolRanking(Activity hot) {
        // Returns the PullToLoadView whose adapter is an OpenSchoolHotAdapter. It returns null
        // while that tab has not been built, so callers can wait on a non-null result.
        for (PullToLoadView p : Student.all(layout(hot.getWindow().getDecorView()), PullToLoadView.class))
            if (p.getRecyclerView().getAdapter() instanceof com.prilelor.ui.adapter.OpenSchoolHotAdapter) return p;
        return null;
    }
}
