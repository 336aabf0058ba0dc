/*
 * Drives one refund from start to finish. A paid order whose dryer run has ended is opened on its
 * details page, and the page's menu leads to the refund form. An 8×8 PNG is fed back as the
 * picture picker's result, and the form is submitted. The order is then read back from the server.
 * A fresh details page is opened to check the refund state, the reason and the one picture, and
 * that the refund entry is hidden. Every activity controller the test builds goes into pages, so
 * tearDown can close each of them.
 */
package com.prilelor.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.MOrderDetailsActivity;
import com.prilelor.ui.activity.RefundActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Asking for a refund from the order page: the server's check, the form with a picture; then the page offers no refund. */
@RunWith(AppTestRunner.class)
public class RefundTest {

    private TestUser user;
    /**
     * Holds the details pages and the refund form alike. tearDown walks this list and takes each
     * controller through pause, stop and destroy, in that order.
     */
    private final ArrayList<ActivityController<?>> pages = new ArrayList<>();

    @Before
    public void setUp() {
        // The same call, with the same argument, runs again in tearDown, so it brackets every
        // test.
        PayFixture.finishRuns(120);
        user = PayFixture.newUser();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : pages) c.pause().stop().destroy();
        PayFixture.finishRuns(120);
    }

    /**
     * Passes the order id as the mOrderId extra, takes the page through setup and makes it
     * visible. The controller is recorded so tearDown can close the page.
     */
    private MOrderDetailsActivity open(String orderId) {
        ActivityController<MOrderDetailsActivity> c =
                Robolectric.buildActivity(MOrderDetailsActivity.class, new Intent().putExtra("mOrderId", orderId)).setup().visible();
        pages.add(c);
        return c.get();
    }

    /** The page's menu button, then the menu's first row ("申请退款"). */
    private static void askForRefund(MOrderDetailsActivity a) {
        a.findViewById(R.id.comment_img).performClick();
        // The menu is read as the application's latest popup window. Its first child row must
        // carry the refund label before it is clicked.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("申请退款", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void refundFormWithAPictureGoesToTheServerAndThePageThenOffersNoRefund() throws Exception {
        JsonObject order = PayFixture.newOrder(user, PayFixture.freeDevice(user, 4), false);
        String id = order.get("id").getAsString();
        PayFixture.server().markPaid(order.get("orderNo").getAsString());
        PayFixture.finishRuns(60);   // the dryer has finished its run
        MOrderDetailsActivity a = open(id);
        // The menu button is checked as visible only once the state label reads 已完成. The reopened
        // page at the end expects the same button gone.
        Ui.until(() -> text(a, R.id.order_detail_state_tv).equals("已完成"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.comment_img).getVisibility());
        askForRefund(a);
        ShadowActivity shadowPage = shadowOf(a);
        // The page starts the form itself, so the test peeks until an intent is there, then takes
        // it. The intent must name RefundActivity and carry the same order id.
        Ui.until(() -> shadowPage.peekNextStartedActivity() != null);
        Intent form = shadowPage.getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(id, form.getStringExtra("mOrderId"));

        // Both permissions are granted before the form is built and its add cell is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<RefundActivity> rc = Robolectric.buildActivity(RefundActivity.class, form).setup().visible();
        pages.add(rc);
        RefundActivity refund = rc.get();
        GridView grid = refund.findViewById(R.id.imageList);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);   // the "add" cell
        // The add cell starts the picker for a result. Its request is kept so the result below is
        // delivered against that same intent.
        ShadowActivity.IntentForResult picker = shadowOf(refund).getNextStartedActivityForResult();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stain.png");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getAbsolutePath());
        // The picker result is a one-item list holding the picture's absolute path, under
        // select_result.
        shadowOf(refund).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        assertEquals(2, grid.getAdapter().getCount());   // the picture and the "add" cell

        ((EditText) refund.findViewById(R.id.mContent)).setText("衣服没烘干");
        refund.findViewById(R.id.mRefundSumit).performClick();
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Submitting raises a dialog with this message. The form finishes only after its positive
        // button is pressed.
        assertEquals("退款申请已提交，我们会尽快处理", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.until(refund::isFinishing);
        JsonObject after = PayFixture.order(user, id);
        // The server copy must hold status 13, the typed reason, and exactly one stored image for
        // the one picture sent.
        assertEquals(13, after.get("status").getAsInt());
        assertEquals("衣服没烘干", after.get("refundReason").getAsString());
        assertEquals(1, after.getAsJsonArray("refundImages").size());

        MOrderDetailsActivity b = open(id);
        // A fresh page must show the refund state and the reason. Its picture grid counts 1,
        // against the form's 2, which included the add cell.
        Ui.until(() -> text(b, R.id.order_detail_state_tv).equals("退款审核中"));
        assertEquals("衣服没烘干", text(b, R.id.mOrderRefund));
        assertEquals(View.VISIBLE, b.findViewById(R.id.imageList).getVisibility());
        assertEquals(1, ((GridView) b.findViewById(R.id.imageList)).getAdapter().getCount());
        assertEquals(View.GONE, b.findViewById(R.id.comment_img).getVisibility());   // isRefund 0: no refund entry
    }
}
