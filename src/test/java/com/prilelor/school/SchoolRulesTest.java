/*
 * Drives the school screens through Robolectric against the backend that AppTestRunner starts for
 * this class, and checks both what the screen shows and what the server stored. The screen side is
 * read as texts, toasts, popups and started intents, the server side through Student's helpers.
 * Each test first registers a TestUser and signs it in, so the profiles, posts and projects it
 * inspects belong to that user. Server answers arrive off the main thread, so steps wait with
 * Ui.until before reading; Ui.pass lets a fixed time go by to show that something did not happen
 * later.
 */
package com.prilelor.school;

import static com.prilelor.school.Student.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import com.google.gson.JsonElement;
import com.prilelor.R;
import com.prilelor.activity.FeedbackActivity;
import com.prilelor.constants.Constants;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.AuthorActivity;
import com.prilelor.ui.activity.FeekDetailActivity;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.ui.activity.PublishActivity;
import com.prilelor.ui.activity.SchoolListActivity;
import com.prilelor.ui.activity.open.OpenDetialActivity;
import com.prilelor.ui.activity.open.OpenPublishActivity;
import com.prilelor.ui.activity.open.OpenShoolListActivity;
import com.prilelor.utils.data.Preferences;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;

/** The rules the school jobs rest on: city and school go together, who may do what on the wall, project states and checks. */
@RunWith(AppTestRunner.class)
public class SchoolRulesTest {

    /**
     * Runs before every test so that no user signed in by an earlier test is still set in the
     * app's static state.
     */
    @Before
    public void reset() throws Exception {
        Fixtures.reset();
    }

    @Test
    public void aNewCityClearsTheSchoolAndBackKeepsWhatIsShown() {
        // Registers with school "1", which the author screen shows as 滨江学院 and the profile reports
        // as schoolId 1.
        TestUser me = TestUser.register("1").logIn();
        AuthorActivity author = open(AuthorActivity.class, null);
        // The school name is filled in from a server answer, so the test waits for it rather than
        // reading it at once.
        Ui.until(() -> "滨江学院".equals(text(author.findViewById(R.id.mSchoolText))));
        assertEquals("浙江省杭州市", text(author.findViewById(R.id.mAreaText)));

        // picking a city again clears the school: confirming asks for one and sends nothing
        author.findViewById(R.id.areaSelect).performClick();
        // popup() returns the latest popup window of the application, so it is taken right after
        // the click that opens the area picker.
        PopupWindow area = popup();
        // The province rows and then the city rows load one after another, so each row is waited
        // for before it is clicked.
        Ui.until(() -> row(area.getContentView(), "浙江省") != null);
        row(area.getContentView(), "浙江省").performClick();
        Ui.until(() -> row(area.getContentView(), "杭州市") != null);
        row(area.getContentView(), "杭州市").performClick();
        assertEquals("", text(author.findViewById(R.id.mSchoolText)));
        author.findViewById(R.id.sure).performClick();
        assertEquals("请选择学校", toast());
        // The pause gives any request time to reach the server; schoolId still 1 below proves that
        // confirming sent nothing.
        Ui.pass(300);
        assertEquals(1, profile(me).get("schoolId").getAsInt());

        // back copies the school shown into the user (here: none) and closes
        author.findViewById(R.id.activity_author_back).performClick();
        // Both the in-memory user and the user stored in Preferences take the empty school, so a
        // restart would not bring the old one back.
        assertTrue(author.isFinishing());
        assertEquals("", Constants.Companion.getCURRENT_USER().school);
        assertEquals("", Preferences.Companion.getInstance().getUser().school);
    }

    @Test
    public void schoolNeedsACityAndARefusalChangesNothing() {
        // Registering with null gives a user without a city, which is why the school picker
        // refuses and no popup appears below.
        TestUser me = TestUser.register(null).logIn();
        AuthorActivity author = open(AuthorActivity.class, null);
        author.findViewById(R.id.schoolSelect).performClick();
        assertEquals("请先选择省市", toast());
        assertNull(popup());

        // the school list screen hands the chosen school back (request 239)
        Intent pick = new Intent(author, SchoolListActivity.class).putExtra("cityId", "11");
        // Starting for result with request 239 lets receiveResult below route the list's answer
        // into the author screen's result handling.
        author.startActivityForResult(pick, 239);
        SchoolListActivity list = open(SchoolListActivity.class, pick);
        Ui.until(() -> row(list.findViewById(R.id.list), "临湖职业技术学院") != null);
        row(list.findViewById(R.id.list), "临湖职业技术学院").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // School "2" is 临湖职业技术学院, the same pairing the later tests for school 2 rely on.
        assertEquals("2", shadowOf(list).getResultIntent().getStringExtra("schoolId"));
        shadowOf(author).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("临湖职业技术学院", text(author.findViewById(R.id.mSchoolText)));

        // the server refuses (the sign-in is no longer valid): a failure, nothing stored, the screen stays
        Preferences.Companion.getInstance().putString2("token", "expired");
        author.findViewById(R.id.sure).performClick();
        Ui.until(() -> "认证失败".equals(toast()));
        assertFalse(author.isFinishing());
        assertEquals(0, profile(me).get("schoolId").getAsInt());
        assertEquals(0, Constants.Companion.getCURRENT_USER().schoolId);
    }

    @Test
    public void wallSendsGuestsToLoginAndKeepsOthersPostsFromMe() {
        // A second user posts at school 1 through the API, so the wall holds a post that is not
        // the signed-in user's own.
        TestUser other = TestUser.register("1");
        post(other, "1", "借个晾衣架");
        TestUser me = TestUser.register("1").logIn();
        FeedbackActivity host = open(FeedbackActivity.class, null);
        PullToLoadView list = host.findViewById(R.id.list);
        Ui.until(() -> row(list, "借个晾衣架") != null);

        // someone else's post: a like, then taken back; no delete; a report needs its type; an empty reply is refused
        row(list, "借个晾衣架").performClick();
        // Robolectric does not launch the started activity, so the detail screen is built from the
        // intent the row click recorded.
        FeekDetailActivity detail = open(FeekDetailActivity.class, shadowOf(host).getNextStartedActivity());
        View like = detail.getMHeaderView().findViewById(R.id.like);
        Ui.until(() -> "0".equals(text(like)));
        like.performClick();
        Ui.until(() -> "1".equals(text(like)));
        like.performClick();
        Ui.until(() -> "0".equals(text(like)));
        // Checks the server side after the like and unlike: goodCount went 0, 1 and back to 0.
        assertEquals(0, Student.wallPost(me, "1", "借个晾衣架").get("goodCount").getAsInt());
        detail.findViewById(R.id.comment_more).performClick();
        // clickText returning true shows that a visible "删除" item exists; the refusal comes only
        // after it is clicked.
        assertTrue(clickText(popup().getContentView(), "删除"));
        assertEquals("只能删除自己发布的", toast());
        detail.findViewById(R.id.comment_more).performClick();
        assertTrue(clickText(popup().getContentView(), "举报"));
        // popup() now returns the report window that the "举报" click opened, not the earlier menu.
        popup().getContentView().findViewById(R.id.sumit).performClick();
        assertEquals("请选择举报类型", toast());
        detail.findViewById(R.id.publish).performClick();
        PopupWindow box = popup();
        box.getContentView().findViewById(R.id.send).performClick();
        assertEquals("评论不能为空", toast());
        assertTrue(box.isShowing());
        // The pause shows that no late answer closes the detail screen, and the post is still on
        // the server after it.
        Ui.pass(300);
        assertFalse(detail.isFinishing());
        assertNotNull(Student.wallPost(me, "1", "借个晾衣架"));

        // an empty post is refused
        PublishActivity publish = open(PublishActivity.class, null);
        publish.findViewById(R.id.submit).performClick();
        assertEquals("吐槽内容不能为空", toast());
        assertFalse(publish.isFinishing());

        // signed out: a like in the list opens the login screen
        Constants.Companion.setCURRENT_USER(null);
        // Clears any intents still queued, so the next started activity read below is the one
        // caused by the like click.
        shadowOf(host).clearNextStartedActivities();
        row(list, "借个晾衣架").findViewById(R.id.like).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void projectStateDecidesPanelMenuAndWhereARowLeads() throws Exception {
        TestUser me = TestUser.register("1").logIn();
        // saveType 1 stores a draft and saveType 2 submits for review; team numbers 3 and 0 are
        // chosen to read as "7-10人" and "未知" below.
        me.call("POST", "/api/v1/project?name=草稿&content=草稿内容&realName=王&teamNumber=3&schoolId=1&saveType=1");
        me.call("POST", "/api/v1/project?name=待审&content=待审内容&realName=王&teamNumber=0&schoolId=1&saveType=2");
        Map<String, String> ids = new HashMap<>();
        // The POST answers are not read, so the ids are collected by name from the user's own
        // project list.
        for (JsonElement p : me.call("GET", "/api/v1/project/my/" + me.id).getAsJsonArray("data"))
            ids.put(p.getAsJsonObject().get("name").getAsString(), p.getAsJsonObject().get("id").getAsString());

        // a draft: "not published", my menu with edit, the team label from its number; edit opens the form with it
        OpenDetialActivity draft = detail(ids.get("草稿"));
        assertEquals("项目尚未发布", text(draft.findViewById(R.id.tvResult)));
        assertEquals("7-10人", text(draft.findViewById(R.id.teamGrop)));
        // menu() opens the popup and returns its visible texts in tree order, so the list order is
        // checked as well as its entries.
        assertEquals(Arrays.asList("编辑", "删除", "取消"), menu(draft));
        clickText(popup().getContentView(), "编辑");
        Intent edit = shadowOf(draft).getNextStartedActivity();
        assertEquals(OpenPublishActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.hasExtra("bean"));

        // waiting for review: no edit; a team number out of range reads "未知"
        OpenDetialActivity waiting = detail(ids.get("待审"));
        assertEquals("项目正在审核中", text(waiting.findViewById(R.id.tvResult)));
        assertEquals("未知", text(waiting.findViewById(R.id.teamGrop)));
        assertEquals(Arrays.asList("删除", "取消"), menu(waiting));

        // a project's page left at once: its answers do not reach the closed page (on a phone, a crash)
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        // The handler is installed on the test thread, where main-looper callbacks run in
        // Robolectric, so an exception from a late answer is collected instead of aborting the
        // test.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // The activity is created and destroyed straight away, before its requests to the server
        // can answer.
        org.robolectric.Robolectric.buildActivity(OpenDetialActivity.class, new Intent().putExtra("id", "1")).create().destroy();
        // Ten rounds of 50 ms real sleep plus Ui.pass(100) let the server, which runs on the real
        // clock, answer and let the main looper deliver those answers.
        for (int k = 0; k < 10; k++) { Thread.sleep(50); Ui.pass(100); }
        // The default handling is put back so that later tests are not affected by this handler.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(java.util.Collections.emptyList(), crashes);

        // someone else's passed project: no menu, the comment bar
        OpenDetialActivity passed = detail("1");
        // INVISIBLE, not GONE, is what the screen uses to hide the menu button of a project the
        // user does not own.
        assertEquals(View.INVISIBLE, passed.findViewById(R.id.more).getVisibility());
        assertEquals(View.VISIBLE, passed.findViewById(R.id.layout_bottom).getVisibility());

        // in the school's list a draft opens the form, the others their detail; signed out, the login screen
        Intent toSchool = new Intent().putExtra("schoolId", "1").putExtra("schoolName", "滨江学院");
        OpenShoolListActivity school = open(OpenShoolListActivity.class, toSchool);
        View list = school.findViewById(R.id.list);
        // Both rows must be bound before clicking, because row() only searches rows that are
        // currently laid out.
        Ui.until(() -> row(list, "草稿") != null && row(list, "待审") != null);
        row(list, "草稿").performClick();
        assertEquals(OpenPublishActivity.class.getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());
        row(list, "待审").performClick();
        // A non-draft row starts the detail screen with the project's id as the "id" extra.
        assertEquals(ids.get("待审"), shadowOf(school).getNextStartedActivity().getStringExtra("id"));
        Constants.Companion.setCURRENT_USER(null);
        row(list, "待审").performClick();
        // The same row click leads to the login screen once CURRENT_USER is null.
        assertEquals(LoginActivity.class.getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSchoolsProjectsPageOnToTheLast() {
        TestUser me = TestUser.register("2").logIn();
        // Counts the projects that school 2 already has, read in one page of up to 100.
        int total = me.call("GET", "/api/v1/project/school/2?page=1&size=100").getAsJsonArray("data").size();
        // Adds projects until there are 17, for example 13 more if 4 existed, so that the rows
        // fill a 15-row first page and spill onto a second.
        for (; total < 17; total++) me.call("POST", "/api/v1/project?name=项目" + total + "&content=内容&realName=王&teamNumber=1&schoolId=2&saveType=2");
        OpenShoolListActivity school = open(OpenShoolListActivity.class, new Intent().putExtra("schoolId", "2").putExtra("schoolName", "临湖职业技术学院"));
        PullToLoadView list = school.findViewById(R.id.list);
        // Waits until the adapter is attached and the first page has finished loading before
        // counting rows.
        Ui.until(() -> list.getRecyclerView().getAdapter() != null && !list.getPullCallback().isLoading());
        assertEquals(15, list.getRecyclerView().getAdapter().getItemCount());   // 15 a page
        // At most 20 drags, so that if loading never reaches the total the loop ends and the
        // assertion below fails instead of the test hanging.
        for (int i = 0; i < 20 && list.getRecyclerView().getAdapter().getItemCount() < total; i++) {
            Ui.drag(list, -list.getHeight() / 2f);                               // a finger pushes the list up to its end
            Ui.until(() -> !list.getPullCallback().isLoading());
        }
        assertEquals(total, list.getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void projectFormChecksItsFieldsInOrderAndPreviews() throws Exception {
        // Registers with school "2", whose name the form shows before any check runs.
        TestUser.register("2").logIn();
        OpenPublishActivity form = open(OpenPublishActivity.class, null);
        Ui.until(() -> "临湖职业技术学院".equals(text(form.findViewById(R.id.mSchoolName))));
        form.findViewById(R.id.publish).performClick();
        // The picture check comes first: with every field empty, the only message is about the
        // missing picture.
        assertEquals("请至少选择一张项目图片", toast());

        // The picker list is laid out first so that its first child exists; that cell opens the
        // picker, which is answered with a small PNG.
        pickPicture(form, () -> layout((PullToLoadView) form.findViewById(R.id.pullToLoadView)).getRecyclerView().getChildAt(0).performClick(), "idea.png");
        // Each step holds the expected toast, the resource name of the field that fills the gap
        // and the text to type into it.
        String[][] steps = {{"请输入项目名称", "projectName", "校园跑腿"}, {"请输入真实姓名", "realName", "赵同学"}, {"请输入项目介绍", "projectContent", "代取快递"}};
        for (String[] s : steps) {
            form.findViewById(R.id.save).performClick();
            assertEquals(s[0], toast());
            // The field id is looked up by resource name; once the field is filled, the next save
            // click reports the next empty field.
            type(form, form.getResources().getIdentifier(s[1], "id", form.getPackageName()), s[2]);
        }
        // No save has run with every field filled, so the form is still open.
        assertFalse(form.isFinishing());

        // the preview shows the form as an unpublished project, with no menu
        form.findViewById(R.id.tv_submint).performClick();
        Intent preview = shadowOf(form).getNextStartedActivity();
        // showType 1 in the preview intent is what makes the detail screen show the form as an
        // unpublished project without a menu.
        assertEquals(1, preview.getIntExtra("showType", 0));
        OpenDetialActivity shown = open(OpenDetialActivity.class, preview);
        assertEquals("校园跑腿", text(shown.findViewById(R.id.projectName)));
        assertEquals("临湖职业技术学院", text(shown.findViewById(R.id.schoolName)));
        assertEquals("1-3人", text(shown.findViewById(R.id.teamGrop)));
        assertEquals("项目尚未发布", text(shown.findViewById(R.id.tvResult)));
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.more).getVisibility());
    }

    private static OpenDetialActivity detail(String id) {
        OpenDetialActivity d = open(OpenDetialActivity.class, new Intent().putExtra("id", id));
        // getBean is set once the project has loaded, so callers can read the detail screen's
        // views right away.
        Ui.until(() -> d.getBean() != null);
        return d;
    }

    private static java.util.List<String> menu(OpenDetialActivity d) {
        // The visibility check is on "more" while the click goes to "_more", the view that opens
        // the menu popup.
        assertEquals(View.VISIBLE, d.findViewById(R.id.more).getVisibility());
        d.findViewById(R.id._more).performClick();
        return texts(popup().getContentView());
    }
}
