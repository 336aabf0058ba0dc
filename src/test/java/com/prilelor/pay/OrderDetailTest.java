/*
 * Robolectric tests of the order detail page against the server's order status. Orders are created
 * and marked paid directly on the server, then the page is opened from an intent and awaited until
 * it shows the matching state, buttons and countdown text. Actions clicked on the page are checked
 * against the status the server reports afterwards. Each test runs between clock jumps that free
 * every machine, and it destroys the page it opened so its timers stop.
 */
package com.prilelor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.MOrderDetailsActivity;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The order page: what it shows for the server's status, and the actions that change it. */
@RunWith(AppTestRunner.class)
public class OrderDetailTest {

    private TestUser user;
    /**
     * Kept so that tearDown can destroy the page the test opened last.
     */
    private ActivityController<MOrderDetailsActivity> page;

    @Before
    public void setUp() {
        // Moves the server clock 120 minutes ahead and back, ending any run or booking an earlier
        // test left behind so freeDevice finds a free machine.
        PayFixture.finishRuns(120);
        user = PayFixture.newUser();
    }

    @After
    public void tearDown() {
        if (page != null) page.pause().stop().destroy();   // stops the countdown timers
        // Passing null makes the JVM restore its own default zone for the tests that follow.
        TimeZone.setDefault(null);
        PayFixture.finishRuns(120);
    }

    private MOrderDetailsActivity open(String orderId) {
        // Each open replaces the field, so a test opening a second page must destroy the first one
        // itself.
        page = Robolectric.buildActivity(MOrderDetailsActivity.class, new Intent().putExtra("mOrderId", orderId)).setup().visible();
        return page.get();
    }

    private static String text(MOrderDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(MOrderDetailsActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cancelAndStartABookingChangeTheOrderOnTheServerAndOnScreen() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));   // a zone half an hour off: the minutes left stay right
        String washer = PayFixture.freeDevice(user, 1);
        String unpaid = PayFixture.newOrder(user, washer, false).get("id").getAsString();
        MOrderDetailsActivity a = open(unpaid);
        Ui.until(() -> text(a, R.id.order_detail_state_tv).equals("待支付"));
        assertEquals("3.00元", text(a, R.id.mOrderPrice));
        assertTrue(shown(a, R.id.mBtnOrderPay) && shown(a, R.id.mBtnStart));
        // For an unpaid order, mBtnStart carries the cancel label.
        assertEquals("取消", text(a, R.id.mBtnStart));
        // Paying has a five-minute window, so 04 or 03 minutes remain depending on how long the
        // waits took; a half-hour slip from the zone would fail this pattern.
        Ui.until(() -> text(a, R.id.mTime).matches("请在0[34]:\\d\\d内完成支付，\\n否则将无法完成订单"));
        assertTrue(a.findViewById(R.id.mTime).isShown());
        a.findViewById(R.id.mBtnStart).performClick();
        Ui.until(() -> text(a, R.id.order_detail_state_tv).equals("已取消"));
        // Status 12 is what the server reports for the cancelled order.
        assertEquals(12, PayFixture.status(user, unpaid));
        assertTrue(!shown(a, R.id.mBtnOrderPay) && !shown(a, R.id.mBtnStart) && !shown(a, R.id.mTime));
        // Ends the first page's countdown before the field is reused for the second page.
        page.pause().stop().destroy();

        // Cancelling freed the washer, so it can now be booked.
        JsonObject booking = PayFixture.newOrder(user, washer, true);
        PayFixture.server().markPaid(booking.get("orderNo").getAsString());
        MOrderDetailsActivity b = open(booking.get("id").getAsString());
        Ui.until(() -> text(b, R.id.order_detail_state_tv).equals("预约中"));
        // In the booked state, the pay button is relabelled to start the machine now, and the
        // cancel button is hidden.
        assertEquals("立即启动", text(b, R.id.mBtnOrderPay));
        assertTrue(!shown(b, R.id.mBtnStart));
        // A booking has fifteen minutes to start, so 14 or 13 minutes remain.
        Ui.until(() -> text(b, R.id.mTime).matches("请在1[34]:\\d\\d内启动洗衣机，\\n否则将取消设备预选状态"));
        b.findViewById(R.id.mBtnOrderPay).performClick();
        Ui.until(() -> text(b, R.id.order_detail_state_tv).equals("进行中"));
        // Starting from the page moves the order to status 4 on the server.
        assertEquals(4, PayFixture.status(user, booking.get("id").getAsString()));
        assertEquals("预计40分钟后完成", text(b, R.id.mTime));
        assertTrue(!shown(b, R.id.mBtnOrderPay) && !shown(b, R.id.mBtnStart));
    }

    @Test
    public void aPaidDryerShowsItsPasswordAndTheRemainingTime() {
        JsonObject order = PayFixture.newOrder(user, "103", false);   // a dryer (type 4): the card shows for types 3, 4 and 9
        PayFixture.server().markPaid(order.get("orderNo").getAsString());
        // The password is drawn when the order is paid and read back from the server, so the page
        // must show exactly that value.
        String password = PayFixture.order(user, order.get("id").getAsString()).get("drierPassword").getAsString();
        assertEquals(4, password.length());
        MOrderDetailsActivity a = open(order.get("id").getAsString());
        Ui.until(() -> text(a, R.id.order_detail_author_code).equals(password));
        assertEquals("烘干机", text(a, R.id.use_device_type));
        // The code's card is the grandparent of the code view, and visibility is checked on the
        // card itself.
        assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.order_detail_author_code).getParent().getParent()).getVisibility());
        assertEquals("进行中", text(a, R.id.order_detail_state_tv));
        assertEquals("预计40分钟后完成", text(a, R.id.mTime));
        assertTrue(!shown(a, R.id.mBtnOrderPay) && !shown(a, R.id.mBtnStart));
    }

    @Test
    public void aPaidMachineThatWaitsIsStartedFromThePage() {
        JsonObject order = PayFixture.newOrder(user, "201", false);   // the seed's machine that waits to be started
        PayFixture.server().markPaid(order.get("orderNo").getAsString());
        MOrderDetailsActivity a = open(order.get("id").getAsString());
        // For a paid machine that waits to be started, the page shows mStartLayout instead of the
        // pay or start buttons.
        Ui.until(() -> shown(a, R.id.mStartLayout));
        assertEquals("进行中", text(a, R.id.order_detail_state_tv));
        a.findViewById(R.id.mStartLayout).performClick();
        Ui.until(() -> "启动成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once started, the layout hides and the countdown text shows the run time instead.
        Ui.until(() -> !shown(a, R.id.mStartLayout) && text(a, R.id.mTime).equals("预计40分钟后完成"));
    }

    @Test
    public void ordersPastTheirTimeOfferNoAction() {
        String washer = PayFixture.freeDevice(user, 1);
        String unpaid = PayFixture.newOrder(user, washer, false).get("id").getAsString();
        JsonObject booking = PayFixture.newOrder(user, washer, true);
        PayFixture.server().markPaid(booking.get("orderNo").getAsString());
        // A 20-minute jump passes both windows, so neither order can be paid or started anymore.
        PayFixture.finishRuns(20);   // past the 5 minutes to pay and the 15 minutes to start

        MOrderDetailsActivity a = open(unpaid);
        Ui.until(() -> text(a, R.id.order_detail_state_tv).equals("支付超时"));
        assertTrue(!shown(a, R.id.mBtnOrderPay) && !shown(a, R.id.mBtnStart) && !shown(a, R.id.mTime));
        page.pause().stop().destroy();
        MOrderDetailsActivity b = open(booking.get("id").getAsString());
        Ui.until(() -> text(b, R.id.order_detail_state_tv).equals("已超时"));
        // An expired booking shows no action, including the start layout.
        assertTrue(!shown(b, R.id.mBtnOrderPay) && !shown(b, R.id.mBtnStart) && !shown(b, R.id.mStartLayout));
    }
}
