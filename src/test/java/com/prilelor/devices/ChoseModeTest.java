/*
 * Drives the washer and blower mode screens under Robolectric against the backend that
 * DevicesBackend reaches, checking what the server's device record puts on screen and which orders
 * a tap creates. Each test first frees devices of earlier orders, resets fixtures and logs in a
 * newly registered user, so that user's order list starts empty. Screens.start builds each
 * activity, Ui.until waits for the asynchronous server answers, and DevicesBackend.orders reads
 * back what the app posted. The pay sheet is found as the application's latest popup window, so a
 * null result means no popup was shown at all.
 */
package com.prilelor.devices;

import static com.prilelor.devices.Screens.count;
import static com.prilelor.devices.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.BlowerModeActivity;
import com.prilelor.ui.activity.ChoseModeActivity;
import com.prilelor.ui.widget.BottomPayMenu;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: the mode screen shows the device and its modes from the server and orders it (use now / reserve) into the pay sheet. */
@RunWith(AppTestRunner.class)
public class ChoseModeTest {

    /**
     * The user logged in by setUp; every order read back through DevicesBackend.orders is this
     * user's alone.
     */
    private TestUser me;

    @Before
    public void setUp() {
        // Runs before the login so that devices like 101 and 102 carry no paid order from an
        // earlier test; a leftover order would make the status checks and the ordering below fail.
        DevicesBackend.freeDevices();
        Fixtures.reset();
        // Newly registered, so the order counts below start at zero and count only this test's
        // orders.
        me = TestUser.register(null).logIn();
    }

    static PopupWindow paySheet() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Casts without a check: the id must name a TextView under root, or the call fails with an
     * exception rather than an assertion.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void modesFromTheServerAndUseNowOrReserveOpenThePaySheet() {
        ChoseModeActivity c = start(ChoseModeActivity.class, new Intent().putExtra("laundryId", "102"));
        RecyclerView modes = c.findViewById(R.id.mModeList);
        // count returns -1 until an adapter is set, so this wait covers both the server's answer
        // and the four modes for device 102 being bound.
        Ui.until(() -> count(modes) == 4);
        assertEquals("洗衣机", text(c.getWindow().getDecorView(), R.id.ctitle));
        assertEquals("1号楼1层-2号洗衣机", text(c.getWindow().getDecorView(), R.id.mLaundryAddress));
        assertEquals("空闲", text(c.getWindow().getDecorView(), R.id.mStatus));
        assertTrue(text(c.getWindow().getDecorView(), R.id.mTimeDisinfection).contains("2024-03-04"));

        // use now with the first (preselected) mode
        c.findViewById(R.id.reservation).performClick();
        // The order is posted before the sheet opens, so once the sheet shows, reading the order
        // back from the server is safe to do.
        Ui.until(() -> paySheet() != null && paySheet().isShowing());
        JsonArray orders = DevicesBackend.orders(me);
        assertEquals(1, orders.size());
        JsonObject now = orders.get(0).getAsJsonObject();
        assertEquals("102", now.get("productId").getAsString());
        // Package 11 is the preselected first mode; the reservation button here orders it for use
        // now, as the sheet title shows.
        assertEquals("11", now.get("packageId").getAsString());
        // Use now gives orderFrom 1 and the booking below gives 2, which is how the two orders are
        // told apart on the server.
        assertEquals(1, now.get("orderFrom").getAsInt());
        assertEquals(1, now.get("status").getAsInt());
        View sheet = paySheet().getContentView();
        assertEquals("立即使用", text(sheet, R.id.title));
        assertEquals("3.00元", text(sheet, R.id.money));
        // The sheet holds the very order the server created, matched by id.
        assertEquals(now.get("id").getAsString(), ((BottomPayMenu) paySheet()).getOrderBean().getId());

        // closing the sheet cancels that order; then pick 快速洗 and reserve
        sheet.findViewById(R.id.close).performClick();
        // Closing the sheet cancels on the server, moving status from 1 to 12; get(0) is still
        // this order because orders come newest first.
        Ui.until(() -> DevicesBackend.orders(me).get(0).getAsJsonObject().get("status").getAsInt() == 12);
        // layout gives the list a size so its rows exist as children; child 1 is the second mode,
        // package 12.
        Screens.layout(modes).getChildAt(1).performClick();
        c.findViewById(R.id.immediately).performClick();
        // Size 2 proves a new order was posted rather than the cancelled one reused, and get(0)
        // below is therefore the booking.
        Ui.until(() -> DevicesBackend.orders(me).size() == 2 && paySheet().isShowing());
        JsonObject booked = DevicesBackend.orders(me).get(0).getAsJsonObject();
        assertEquals("12", booked.get("packageId").getAsString());
        assertEquals(2, booked.get("orderFrom").getAsInt());
        assertEquals("预约使用", text(paySheet().getContentView(), R.id.title));
        assertEquals("2.00元", text(paySheet().getContentView(), R.id.money));
    }

    @Test
    public void offlineOrBusyDeviceGetsABlockingDialog() {
        // Another user's paid use-now order on 101 makes that device busy before any screen opens.
        DevicesBackend.paidOrder(TestUser.register(null), "101", "14", false);
        // Each pair is a device id and the message its blocking dialog must show: 203 comes
        // offline from the fixtures, 101 busy from the order above.
        for (String[] c : new String[][] {{"203", "离线"}, {"101", "使用中"}}) {
            ChoseModeActivity m = start(ChoseModeActivity.class, new Intent().putExtra("laundryId", c[0]));
            assertEquals(c[1], Screens.dialogMessage());
            // No adapter is set, so no modes are offered behind the dialog.
            assertNull(((RecyclerView) m.findViewById(R.id.mModeList)).getAdapter());
            Screens.confirm();
            // Confirming the only button finishes the screen instead of leaving it open.
            assertTrue(m.isFinishing());
        }
    }

    @Test
    public void deviceTakenMeanwhileShowsTheServersReasonAndNoPaySheet() {
        ChoseModeActivity c = start(ChoseModeActivity.class, new Intent().putExtra("laundryId", "101"));
        Ui.until(() -> count(c.findViewById(R.id.mModeList)) == 4);
        // The device turns busy only after its modes loaded, so the screen still offers ordering
        // and it is the server that refuses.
        DevicesBackend.paidOrder(TestUser.register(null), "101", "11", false);
        c.findViewById(R.id.reservation).performClick();
        Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("设备使用中", ShadowToast.getTextOfLatestToast());
        // No popup was ever shown and the user holds no order, so a refused order leaves nothing
        // behind.
        assertNull(paySheet());
        assertEquals(0, DevicesBackend.orders(me).size());
    }

    @Test
    public void blowerOrdersFromItsOwnScreen() {
        BlowerModeActivity b = start(BlowerModeActivity.class, new Intent().putExtra("laundryId", "105"));
        RecyclerView modes = b.findViewById(R.id.mModeList);
        // The blower offers a single mode.
        Ui.until(() -> count(modes) == 1);
        assertEquals("吹风机", text(b.getWindow().getDecorView(), R.id.ctitle));

        b.findViewById(R.id.reservation).performClick();
        Ui.until(() -> paySheet() != null && paySheet().isShowing());
        JsonObject order = DevicesBackend.orders(me).get(0).getAsJsonObject();
        assertEquals("105", order.get("productId").getAsString());
        // Package 31 is that single mode, ordered without picking a row.
        assertEquals("31", order.get("packageId").getAsString());
        assertTrue(text(paySheet().getContentView(), R.id.pay_tip).endsWith("获得验证码可启动设备"));
    }
}
