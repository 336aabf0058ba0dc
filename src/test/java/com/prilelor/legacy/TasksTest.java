/*
 * Drives the older task screens under Robolectric against the test backend, signed in as a fixture
 * user. signIn resets the fixtures and stores that user's token and id in Preferences before each
 * test, so activities started afterwards can find a signed-in user. Each test starts a real
 * activity through start, waits with Ui.until for the asynchronous server results, then checks the
 * views, the intents the activity launches, or the server state read back through call. detailOf
 * reaches AppDetailsActivity the way a user does: it opens the list and clicks rows until one
 * launches with the wanted task bean.
 */
package com.prilelor.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.prilelor.R;
import com.prilelor.activity.AppDetailsActivity;
import com.prilelor.activity.QuestionnaireActivity;
import com.prilelor.activity.TaskListActivity;
import com.prilelor.model.dto.TaskBean;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.utils.data.Preferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;

/** Jobs of the older task screens: the task list, a task's detail, finishing a task, the questionnaire page. */
@RunWith(AppTestRunner.class)
public class TasksTest {

    private String userId;
    private String token;

    @Before
    public void signIn() {
        // Resetting first gives every test the same server data; the install test relies on task 1
        // not yet being finished for this user, so its score gain is exactly 50.
        Fixtures.reset();
        TestUser seed = TestUser.existing("13800000001", "123456");
        userId = seed.id;
        token = seed.token;
        // Both values are written before any activity starts, so the screens find them on
        // creation; the same token also signs the requests made through call.
        Preferences.Companion.getInstance().putString2("token", token);
        Preferences.Companion.getInstance().putString2("login_user", userId);
    }

    @Test
    public void theListShowsTheServersTasksAndATapOpensTheTasksScreen() {
        TaskListActivity a = start(TaskListActivity.class, new Intent());
        RecyclerView list = ((PullToLoadView) a.findViewById(R.id.app_list)).getRecyclerView();
        // The adapter fills asynchronously, so the test waits for all three server tasks before
        // reading any row.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Measuring and laying out the list at a fixed 1080x1920 size creates its row views; until
        // then getChildAt has nothing to return.
        layout(list);
        assertEquals("校园助手", text(list.getChildAt(0), R.id.task_name));   // highest sort first
        assertEquals("+50", text(list.getChildAt(0), R.id.task_add_num));
        assertEquals("洗衣满意度问卷", text(list.getChildAt(1), R.id.task_name));

        list.getChildAt(0).performClick();                                  // an app to download: its detail
        // getNextStartedActivity consumes the recorded intents in launch order, so each click is
        // checked against the intent it caused.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", ((TaskBean) detail.getParcelableExtra("taskBean")).getId());
        list.getChildAt(1).performClick();                                  // any other task: its questionnaire
        Intent questionnaire = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), questionnaire.getComponent().getClassName());
        assertEquals("2", questionnaire.getStringExtra("taskId"));
    }

    @Test
    public void aTasksDetailShowsTheTask() {
        AppDetailsActivity a = start(AppDetailsActivity.class, detailOf("3"));
        assertEquals("学习打卡", text(a.getWindow().getDecorView(), R.id.app_name));
        assertEquals("+30", text(a.getWindow().getDecorView(), R.id.app_addnum));
        assertEquals("教育", text(a.getWindow().getDecorView(), R.id.app_type));
        assertEquals("30M", text(a.getWindow().getDecorView(), R.id.app_size));
        assertEquals("应用详情", text(a.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void installingFinishesTheTaskOnTheServerOnce() {
        int score = score();
        AppDetailsActivity a = start(AppDetailsActivity.class, detailOf("1"));
        a.findViewById(R.id.install_app).performClick();
        // Finishing runs in the background; the wait ends when the server reports userStatus "2"
        // for this user, and only then is the score compared, e.g. 100 before gives 150 after.
        Ui.until(() -> "2".equals(call("GET", "/api/v1/task/1?userId=" + userId).getAsJsonObject("data").get("userStatus").getAsString()));
        assertEquals(score + 50, score());
        // The install click also raises a confirmation dialog; pressing its positive button starts
        // the download.
        androidx.appcompat.app.AlertDialog download = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();   // 是否下载
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];                                   // downloaded, then handed to the installer
        // The one-element array lets the lambda keep the intent it polled, since the installer
        // intent is started only after the download completes.
        Ui.until(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("content://com.prilelor.fileprovider/downloads/campus-helper.apk", install[0].getData().toString());

        // A second install click must not award again: after waiting 500 ms the score is still the
        // start plus 50, not plus 100.
        a.findViewById(R.id.install_app).performClick();                    // a task is finished once
        Ui.pass(500);
        assertEquals(score + 50, score());
    }

    @Test
    public void theQuestionnaireLoadsOnTheStandInHostAndClosesAtTheEnd() {
        QuestionnaireActivity a = start(QuestionnaireActivity.class, new Intent().putExtra("taskId", "2"));
        WebView web = a.findViewById(R.id.web_view);
        String base = AppTestRunner.Backend.server.url();
        // The page URL joins the backend base URL, the task id and the user id with an underscore,
        // e.g. task "2" gives ".../questionnaire/2_" followed by the id.
        assertEquals(base + "/api/html/#/questionnaire/2_" + userId, shadowOf(web).getLastLoadedUrl());

        // The shadow WebView does not load pages, so onPageFinished is called by hand; the
        // questionnaire's own URL keeps the activity open, while the toIos route makes it finish.
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "/api/html/#/questionnaire/2_" + userId);
        assertFalse(a.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "/api/html/#/toIos?url=hongbao");
        assertTrue(a.isFinishing());
    }

    // ---- helpers ----

    /** The detail intent for a task as the list builds it: the task bean from the server. */
    private Intent detailOf(String taskId) {
        // Every call opens and loads a fresh list, so detail tests also depend on the list showing
        // its three tasks.
        TaskListActivity list = start(TaskListActivity.class, new Intent());
        RecyclerView rv = ((PullToLoadView) list.findViewById(R.id.app_list)).getRecyclerView();
        Ui.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            rv.getChildAt(i).performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            // Rows that open the questionnaire carry no taskBean and are passed over; each
            // iteration consumes its own click's intent, so the next row's intent is read next.
            if (next.hasExtra("taskBean") && taskId.equals(((TaskBean) next.getParcelableExtra("taskBean")).getId())) return next;
        }
        // Reached when no laid-out row carries the id.
        throw new AssertionError("no task " + taskId);
    }

    private int score() {
        // Reads data.score from the user's profile so score changes are measured on the server,
        // not on screen.
        return call("GET", "/api/v1/user/profile?userId=" + userId).getAsJsonObject("data").get("score").getAsInt();
    }

    private static <A extends Activity> A start(Class<A> c, Intent i) {
        // setup takes the activity through create, start and resume; visible attaches its window
        // so views can be measured and clicked.
        return Robolectric.buildActivity(c, i).setup().visible().get();
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JsonObject call(String method, String path) {
        return TestUser.http(method, path, token, null, null);
    }
}
