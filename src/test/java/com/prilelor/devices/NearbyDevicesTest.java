/*
 * Walks from Home's nearby entry to the list of points, then one point's devices, then what each
 * device row opens, against orders placed on the server in setUp. setUp fixes the city and grants
 * location permissions so Home can resolve the user's school, and it places paid use-now orders on
 * devices 101 and 102, one for this user and one for another. Robolectric only records each
 * started activity, so the test reads the recorded intent and builds the next screen from it by
 * hand. tearDown puts back the city saved in setUp so the value set here does not carry into later
 * tests.
 */
package com.prilelor.devices;

import static com.prilelor.devices.Screens.className;
import static com.prilelor.devices.Screens.count;
import static com.prilelor.devices.Screens.dialogMessage;
import static com.prilelor.devices.Screens.next;
import static com.prilelor.devices.Screens.row;
import static com.prilelor.devices.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.ChoseModeActivity;
import com.prilelor.ui.activity.DeviceListActivity;
import com.prilelor.ui.activity.MOrderDetailsActivity;
import com.prilelor.ui.activity.Main2Activity;
import com.prilelor.ui.activity.NearbyDevicesListActivity;
import com.prilelor.utils.LocationUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;

/** Job: from Home, "nearby" lists the points of the user's school, a point its devices, a device its next screen. */
@RunWith(AppTestRunner.class)
public class NearbyDevicesTest {

    /**
     * The user whose own running order makes one device row lead to order details.
     */
    private TestUser me;
    /**
     * Id of that order; the row for device 101 must open MOrderDetailsActivity with exactly this
     * id.
     */
    private String myOrder;
    /**
     * The city as it was before setUp changed it, restored in tearDown.
     */
    private String city;

    @Before
    public void setUp() {
        // the phone knows where it is (else Home keeps asking again every second, and while it asks, its school is "0")
        city = LocationUtil.getCity();
        LocationUtil.setCity("杭州市");
        DevicesBackend.freeDevices();
        Fixtures.reset();
        me = TestUser.register("1").logIn();
        myOrder = DevicesBackend.paidOrder(me, "101", "12", false);                   // my wash runs on 1号洗衣机
        DevicesBackend.paidOrder(TestUser.register(null), "102", "12", false);       // someone else's on 2号洗衣机
        // Granted up front so Home can read the location without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        LocationUtil.setCity(city);
    }

    @Test
    public void nearbyPointsThenDevicesThenTheDevicesNextScreen() {
        Main2Activity home = start(Main2Activity.class, null);
        TextView school = home.findViewById(R.id.cancel_text);
        // Waiting for the school name makes sure the nearby screen is opened for school 1 and not
        // before the school is known.
        Ui.until(() -> "滨江学院".contentEquals(school.getText()));
        home.findViewById(R.id.ll_order).performClick();
        // Only recorded, not launched; the screen is built from this intent on the next step.
        Intent nearby = shadowOf(home).getNextStartedActivity();
        assertEquals(NearbyDevicesListActivity.class.getName(), className(nearby));

        // the points of school 1 with washers, page 1; the next page adds none
        NearbyDevicesListActivity points = start(NearbyDevicesListActivity.class, nearby);
        PullToLoadView pull = points.findViewById(R.id.list);
        RecyclerView list = pull.getRecyclerView();
        // Page 1 brings two points.
        Ui.until(() -> count(list) == 2);
        assertEquals(View.GONE, points.findViewById(R.id.no_data).getVisibility());
        // Asking for page 2 adds nothing: the count stays at 2 and the callback then reports every
        // item loaded.
        pull.getPullCallback().onLoadMore();
        Ui.until(() -> !pull.getPullCallback().isLoading());
        assertEquals(2, count(list));
        assertTrue(pull.getPullCallback().hasLoadedAllItems());
        // row throws when no row shows this text, so this call alone checks that the second point
        // is listed.
        row(list, "2号楼1层");

        row(list, "1号楼1层").performClick();
        Intent point = shadowOf(points).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), className(point));

        DeviceListActivity devices = start(DeviceListActivity.class, point);
        assertEquals("1号楼1层", ((TextView) devices.findViewById(R.id.address_low)).getText().toString());
        RecyclerView rows = ((PullToLoadView) devices.findViewById(R.id.pullToLoadView)).getRecyclerView();
        // Three devices at this point: the two washers carrying setUp's orders and one free dryer.
        Ui.until(() -> count(rows) == 3);
        View mine = row(rows, "1号楼1层-1号洗衣机"), busy = row(rows, "1号楼1层-2号洗衣机"), free = row(rows, "1号楼1层-1号烘干机");
        // The row of another user's running order shows it as running rather than offering use.
        assertEquals("运行中", ((TextView) busy.findViewById(R.id.use)).getText().toString());
        assertEquals("立即使用", ((TextView) free.findViewById(R.id.use)).getText().toString());

        free.performClick();
        // next waits for the device lookup to answer before the intent exists.
        Intent mode = next(devices);
        assertEquals(ChoseModeActivity.class.getName(), className(mode));
        // The free dryer is device 103 and goes straight to the mode screen.
        assertEquals("103", mode.getStringExtra("laundryId"));

        // Device 101 carries myOrder, so its row opens that order's details rather than the mode
        // screen.
        mine.performClick();
        Intent order = next(devices);
        assertEquals(MOrderDetailsActivity.class.getName(), className(order));
        assertEquals(myOrder, order.getStringExtra("mOrderId"));

        // Device 102 runs someone else's order, so tapping it gives a dialog and starts no
        // activity.
        busy.performClick();
        assertEquals("使用中", dialogMessage());
        assertEquals(null, shadowOf(devices).getNextStartedActivity());
    }
}
