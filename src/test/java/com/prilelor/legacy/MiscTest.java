/*
 * Runs the older activities for area and school picking, nearby device points, feedback and
 * messages against the test backend, tapping rows and reading text through the views. Each test
 * starts from Fixtures.reset with LocationUtil's static location cleared, so no fix exists unless
 * a test sets one. The helpers at the end force a fixed 1080 by 1920 layout on a list or grid
 * before reading or tapping its rows, because child views exist only after layout. Signed-in cases
 * log the seed user in through TestUser first.
 */
package com.prilelor.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilelor.R;
import com.prilelor.activity.AreaActivity;
import com.prilelor.activity.DevicesListActivity;
import com.prilelor.activity.FeedbackActivity;
import com.prilelor.activity.MessageListActivity;
import com.prilelor.activity.SchoolSetActivity;
import com.prilelor.constants.Constants;
import com.prilelor.model.dto.DevicesPointDto;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.DeviceListActivity;
import com.prilelor.ui.activity.FeekDetailActivity;
import com.prilelor.ui.activity.PublishActivity;
import com.prilelor.utils.LocationUtil;
import com.prilelor.utils.data.Preferences;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;

/** The older-version screens without a current twin: area and school pickers, nearby points, feedback, messages. */
@RunWith(AppTestRunner.class)
public class MiscTest {

    @Before
    public void reset() throws Exception {
        Fixtures.reset();
        // These fields are static and outlive a test; without clearing them, a fix set in one test
        // would carry into the next.
        LocationUtil.ready = false;
        LocationUtil.latitude = 0;
        LocationUtil.longitude = 0;
    }

    @Test
    public void areaPickerAnswersProvinceAndCity() {
        AreaActivity a = Robolectric.buildActivity(AreaActivity.class).setup().visible().get();
        RecyclerView list = ((PullToLoadView) a.findViewById(R.id.list)).getRecyclerView();
        // texts lays the list out again on every poll, so rows that load later show up in a
        // following check.
        Ui.until(() -> texts(list, R.id.name).contains("浙江省"));
        click(list, R.id.name, "浙江省");
        Ui.until(() -> texts(list, R.id.name).contains("杭州市"));
        // Tapping a province only loads its cities; the picker finishes only after the city tap.
        assertFalse(a.isFinishing());
        click(list, R.id.name, "杭州市");
        assertTrue(a.isFinishing());
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        // The result joins province and city names with no separator, and cityId comes back as a
        // separate string extra.
        assertEquals("浙江省杭州市", s.getResultIntent().getStringExtra("area"));
        assertEquals("11", s.getResultIntent().getStringExtra("cityId"));
    }

    @Test
    public void schoolSetDrillsDownAndKeepsTheChoiceWhenSignedOut() {
        SchoolSetActivity a = Robolectric.buildActivity(SchoolSetActivity.class).setup().visible().get();
        // A plain ViewGroup, not a RecyclerView; texts and click work on any ViewGroup whose
        // children hold a view with the given id.
        ViewGroup grid = a.findViewById(R.id.mFloorView);
        Ui.until(() -> texts(grid, R.id.name).contains("浙江省"));
        click(grid, R.id.name, "浙江省");
        Ui.until(() -> texts(grid, R.id.name).contains("杭州市"));
        click(grid, R.id.name, "杭州市");
        Ui.until(() -> texts(grid, R.id.name).contains("临湖职业技术学院"));
        // List equality compares element by element, so both the set of schools and their order
        // must match.
        assertEquals(java.util.Arrays.asList("滨江学院", "临湖职业技术学院"), texts(grid, R.id.name));
        click(grid, R.id.name, "临湖职业技术学院");
        assertTrue(a.isFinishing());
        // Signed out, the picked school is stored as JSON under the location school key. The {}
        // default makes a missing entry parse to an empty object, so get("id") would then be null
        // and getAsInt would throw.
        JsonObject saved = JsonParser.parseString(Preferences.Companion.getInstance().getString2(Constants.Companion.getLOCATION_SCHOOL_KEY(), "{}")).getAsJsonObject();
        assertEquals(2, saved.get("id").getAsInt());
    }

    @Test
    public void schoolSetLocationAndSignedInRules() throws Exception {
        // no fix: the prompt to choose, and the back key does not leave
        SchoolSetActivity a = Robolectric.buildActivity(SchoolSetActivity.class).setup().visible().get();
        assertEquals("无法获取您的位置，请选择常住学校", ((TextView) a.findViewById(R.id.mSchoolView)).getText().toString());
        // onKeyDown returns true, consuming back, and the activity stays open because no school
        // has been picked.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());

        // a fix near Linhu: the server's nearest school is shown, a tap picks it; signed in, nothing is kept
        TestUser.existing("13800000001", "123456").logIn();
        // Set before b is built, so its setup sees a ready fix with these coordinates.
        LocationUtil.ready = true;
        LocationUtil.latitude = 30.2592;
        LocationUtil.longitude = 120.1302;
        SchoolSetActivity b = Robolectric.buildActivity(SchoolSetActivity.class).setup().visible().get();
        TextView school = b.findViewById(R.id.mSchoolView);
        Ui.until(() -> "临湖职院".contentEquals(school.getText()));
        school.performClick();
        assertTrue(b.isFinishing());
        // Signed in, the choice is not written, so the key reads back as its empty default.
        assertEquals("", Preferences.Companion.getInstance().getString2(Constants.Companion.getLOCATION_SCHOOL_KEY(), ""));
    }

    @Test
    public void nearbyPointsOfOneDeviceTypeOpenTheirDevices() {
        // Both ids are passed as string extras.
        Intent i = new Intent().putExtra("mSchoolId", "1").putExtra("deviceType", "3");
        DevicesListActivity a = Robolectric.buildActivity(DevicesListActivity.class, i).setup().visible().get();
        RecyclerView list = ((PullToLoadView) a.findViewById(R.id.list)).getRecyclerView();
        // Waits on the adapter rather than on rows; once it is set, texts lays out and reads the
        // rows in one go.
        Ui.until(() -> list.getAdapter() != null);
        // only point 6 of school 1 has a blower (type 3)
        assertEquals(java.util.Arrays.asList("2号楼1层"), texts(list, R.id.laundry_address));
        // no_data stays hidden when at least one point is listed.
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
        click(list, R.id.laundry_address, "2号楼1层");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        // The tapped point travels as a Parcelable DevicesPointDto under dto, carrying the row's
        // id.
        assertEquals(6, ((DevicesPointDto) next.getParcelableExtra("dto")).id);
    }

    @Test
    public void feedbackIsPublishedAndTheBoardReloads() {
        TestUser.existing("13800000001", "123456").logIn();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().visible().get();
        TextView title = a.findViewById(R.id.title);
        // isShown also requires every ancestor to be visible, so this proves the title is on
        // screen, not merely present.
        assertTrue(title.isShown());
        assertEquals(a.getString(R.string.feed_title), title.getText().toString());
        RecyclerView list = ((PullToLoadView) a.findViewById(R.id.list)).getRecyclerView();
        Ui.until(() -> list.getAdapter() != null);
        // Checked before publishing, so its later appearance proves the board reloaded.
        assertFalse(texts(list, R.id.content).contains("烘干机门把手松了"));

        a.findViewById(R.id.new_view).performClick();
        // The board starts the form for a result, so that result has to be handed back by hand
        // with receiveResult below.
        ShadowActivity.IntentForResult publish = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PublishActivity.class.getName(), publish.intent.getComponent().getClassName());
        // Built from the same intent the board started, so it keeps the board's extras.
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class, publish.intent).setup().visible().get();
        ((EditText) p.findViewById(R.id.content)).setText("烘干机门把手松了");
        p.findViewById(R.id.submit).performClick();
        Ui.until(p::isFinishing);
        // Robolectric does not deliver a finished activity's result to a separately built caller,
        // so it is passed on here. The board's reload is expected to follow from this result.
        shadowOf(a).receiveResult(publish.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());

        Ui.until(() -> texts(list, R.id.content).contains("烘干机门把手松了"));
        // Needed because texts forced a layout at 0,0 with its own size. Ui.tap goes by the row's
        // place on screen, unlike click, which calls performClick.
        list.requestLayout();                                         // the list at its place on screen again
        Ui.pass(100);
        for (int i = 0; i < list.getChildCount(); i++)                // a finger on the row
            if ("烘干机门把手松了".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.content)).getText())) Ui.tap(list.getChildAt(i));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(FeekDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The id must be a decimal string of one or more digits; its value is whatever the server
        // assigned.
        assertTrue(detail.getStringExtra("id").matches("\\d+"));

        Toolbar bar = a.findViewById(R.id.toolbar);                  // its back control
        // Taps every ImageButton child of the toolbar, the navigation control among them.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) Ui.tap(bar.getChildAt(i));
        assertTrue(a.isFinishing());
    }

    @Test
    public void messagesListTheNoticesNewestFirstAndAskSignInOtherwise() {
        MessageListActivity out = Robolectric.buildActivity(MessageListActivity.class).setup().visible().get();
        // Signed out, no notices load and no_data becomes visible.
        Ui.until(() -> out.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        TestUser.existing("13800000001", "123456").logIn();
        MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().visible().get();
        RecyclerView list = ((PullToLoadView) a.findViewById(R.id.mList)).getRecyclerView();
        Ui.until(() -> list.getAdapter() != null);
        List<String> notices = texts(list, R.id.tvAcceptStation);
        // Exactly two notices, newest first, identified by their opening words.
        assertEquals(2, notices.size());
        assertTrue(notices.get(0).startsWith("设备每周一"));
        assertTrue(notices.get(1).startsWith("欢迎使用"));
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
    }

    // ---- helpers ----

    /** Lays the list or grid out on a phone-sized area, so that its rows exist. */
    private static ViewGroup layout(ViewGroup list) {
        // EXACTLY specs force this size whatever the view's layout params, so a list with no sized
        // parent still lays out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // layout follows measure at the same size; a RecyclerView creates its child rows during
        // this pass.
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The texts of the view id in the rows shown. */
    private static List<String> texts(ViewGroup list, int id) {
        // Only rows that exist after layout are read. For a RecyclerView that means the rows
        // fitting in 1920 pixels, not the whole adapter.
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            // Rows without the id are skipped, so the result can be shorter than getChildCount.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Taps the row whose view id reads text. */
    private static void click(ViewGroup list, int id, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && text.contentEquals(t.getText())) {
                // Clicks the row view itself rather than the matching text view, and stops at the
                // first match.
                list.getChildAt(i).performClick();
                // Gives the click's work time to run before the caller checks its effect.
                Ui.pass(100);
                return;
            }
        }
        // The message lists the texts actually shown, so a missing row is easy to diagnose.
        throw new AssertionError("no row " + text + " in " + texts(list, id));
    }
}
