/*
 * Checks the Home tab of Main2Activity: the sections a logged-in user sees and where their entries
 * lead, the guest's scan card, the paged order history, the school and weather that come from a
 * location fix, a machine that is asked about again after 10 s, and DeviceStatusKt's routing.
 * Orders are placed on the server through Account before logIn, so Home's first load already sees
 * them. The helpers find the sections or history page of the pager by its pull callback, bind rows
 * by hand through the adapter, and take started activities from the application's shadow. noFix
 * clears LocationUtil's fix and city after each test so a location set by one test does not reach
 * the next.
 */
package com.prilelor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.prilelor.InitializeService;
import com.prilelor.R;
import com.prilelor.constants.Constants;
import com.prilelor.model.dto.LaundryBean;
import com.prilelor.model.dto.OrderBean;
import com.prilelor.model.dto.Sc;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Device;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.BlowerModeActivity;
import com.prilelor.ui.activity.ChoseModeActivity;
import com.prilelor.ui.activity.DeviceStatusKt;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.ui.activity.MOrderDetailsActivity;
import com.prilelor.ui.activity.Main2Activity;
import com.prilelor.ui.activity.SplashActivity;
import com.prilelor.ui.adapter.OrderListAdapter;
import com.prilelor.ui.adapter.SecAdapter;
import com.prilelor.ui.fragment.IndexFragment;
import com.prilelor.utils.LocationUtil;
import com.prilelor.utils.data.Preferences;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.tormevel.ui.widget.adapter.HolderAdapter;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The Home tab: sections of a logged-in user and their 10 s refresh, the guest's scan card and location, the order history; where an entry leads. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    /**
     * Only resets fixtures; tests that want a logged-in user register one and call logIn
     * themselves.
     */
    @Before
    public void guest() {
        Fixtures.reset();
    }

    @After
    public void noFix() {
        // Updates are stopped before the fields are cleared, so no update arrives afterwards and
        // sets them again.
        LocationUtil.stopUpdates();
        LocationUtil.ready = false;
        LocationUtil.latitude = LocationUtil.longitude = 0;
        LocationUtil.setCity(null);
    }

    /**
     * Set up but not made visible; only the header tap test needs a visible screen.
     */
    private static Main2Activity main() {
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    /** The Home tab's list: the sections (history false) or the order history (true). */
    private static PullToLoadView list(Main2Activity main, boolean history) {
        ViewGroup pager = main.findViewById(R.id.task_page);
        // Both pages must exist before the loop, or it could find only one and fail with the bare
        // AssertionError below.
        Ui.until(() -> pager.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            PullToLoadView p = (PullToLoadView) pager.getChildAt(i);
            // The history page is the one whose callback is IndexFragment.InitPageCallback; the
            // other page holds the sections.
            if ((p.getPullCallback() instanceof IndexFragment.InitPageCallback) == history) return p;
        }
        throw new AssertionError();
    }

    private static Sc<Object> section(RecyclerView rv, int type) {
        SecAdapter a = (SecAdapter) rv.getAdapter();
        // Loops over a copy so that the data changing during a reload does not break the
        // iteration; returns the first section of that type, or null if none.
        for (Sc<Object> s : new ArrayList<>(a.getData())) if (s.type == type) return s;
        return null;
    }

    /** The view of a row of the list as the app binds it. */
    private static View row(RecyclerView rv, int position) {
        // Creates and binds a holder outside the list's own layout, so any position can be read,
        // even one not on screen.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.onBindViewHolder(h, position);
        return h.itemView;
    }

    /** The first entry of a section, as the user sees it. */
    private static View entry(RecyclerView rv, int type) {
        SecAdapter a = (SecAdapter) rv.getAdapter();
        // indexOf gives -1 for a missing section, so callers wait for the section before asking
        // for its entry.
        View section = row(rv, a.getData().indexOf(section(rv, type)));
        // Each section row keeps its entries inside R.id.tab_page, and child 0 is the first of
        // them.
        return ((ViewGroup) section.findViewById(R.id.tab_page)).getChildAt(0);
    }

    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the lambda keeps the one it
        // found in the array instead of asking twice.
        Ui.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static boolean dialogSays(String message) {
        // Looks through every shown dialog that is still showing, since another dialog may have
        // opened after the one wanted.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (d.isShowing() && m != null && message.contentEquals(m.getText())) return true;
        }
        return false;
    }

    private static List<String> ids(Sc<Object> s) {
        List<String> out = new ArrayList<>();
        for (Object o : s.data) out.add(((LaundryBean) o).getId());
        return out;
    }

    @Test
    public void dashboardOfALoggedInUser() {
        TestUser user = TestUser.register("1");
        // Booked and running orders are paid and hold their devices; the unpaid one is placed
        // last, so Account gives each order a device the earlier orders do not hold.
        JsonObject booked = Account.paidOrder(user, true), running = Account.paidOrder(user, false), unpaid = Account.order(user, false);
        user.logIn();
        Main2Activity main = main();
        RecyclerView rv = list(main, false).getRecyclerView();
        // Sections arrive asynchronously; all four must be present before any of them is read.
        Ui.until(() -> rv.getAdapter() instanceof SecAdapter && section(rv, 2) != null && section(rv, 3) != null
                && section(rv, 4) != null && section(rv, 5) != null);
        assertEquals("待支付", section(rv, 2).name);
        assertEquals(Arrays.asList(unpaid.get("productId").getAsString()), ids(section(rv, 2)));
        assertEquals("预约订单", section(rv, 3).name);
        assertEquals(Arrays.asList(booked.get("productId").getAsString()), ids(section(rv, 3)));
        assertEquals("正在使用", section(rv, 4).name);
        assertEquals(Arrays.asList(running.get("productId").getAsString()), ids(section(rv, 4)));
        assertEquals("常用设备", section(rv, 5).name);
        // containsAll, not equals, because section 5 may list devices besides the two used here.
        assertTrue(ids(section(rv, 5)).containsAll(Arrays.asList(booked.get("productId").getAsString(), running.get("productId").getAsString())));

        TextView school = main.findViewById(R.id.cancel_text), weather = main.findViewById(R.id.tvWeather);
        // Only the form of the weather line is fixed: a signed whole number of degrees followed by
        // one of two advice texts.
        Ui.until(() -> "滨江学院".contentEquals(school.getText()) && weather.getText().toString().matches("-?\\d+℃ (宜晾晒|请收衣)"));

        View inUse = entry(rv, 4);
        TextView countdown = inUse.findViewById(R.id.showTime);
        // The running order's countdown is waited for because its text is only filled in after the
        // row is bound; it shows 40 minutes left.
        Ui.until(() -> countdown.getText().toString().equals("剩余时长：40 分钟"));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        TextView toPay = entry(rv, 2).findViewById(R.id.showTime);
        Ui.until(() -> toPay.getText().toString().equals("支付剩余时间：5分钟"));   // the 5 minutes to pay

        inUse.performClick();
        Intent detail = nextStarted();
        assertEquals(MOrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(running.get("id").getAsString(), detail.getStringExtra("mOrderId"));
        inUse.findViewById(R.id.load).performClick();   // 联系商家: the vendor's mobile in the dialler
        assertEquals("tel://13957100001", nextStarted().getDataString());
        entry(rv, 3).performClick();
        assertEquals(booked.get("id").getAsString(), nextStarted().getStringExtra("mOrderId"));
        entry(rv, 2).performClick();   // the device of an unpaid order is free: choose a mode
        Intent mode = nextStarted();
        assertEquals(ChoseModeActivity.class.getName(), mode.getComponent().getClassName());
        assertEquals(unpaid.get("productId").getAsString(), mode.getStringExtra("laundryId"));
    }

    @Test
    public void guestSeesTheScanCard() {
        Main2Activity main = main();
        RecyclerView rv = list(main, false).getRecyclerView();
        // the home reloads its sections while no city is known: take the card as it stands once it shows
        View[] scan = new View[1];
        // The lambda both checks and keeps the scan button, since a reload may replace the row;
        // the view kept is the one clicked next.
        Ui.until(() -> rv.getAdapter() instanceof SecAdapter && section(rv, 9) != null
                && (scan[0] = row(rv, ((SecAdapter) rv.getAdapter()).getData().indexOf(section(rv, 9))).findViewById(R.id.zxing)) != null);
        scan[0].performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A guest sees no section 2.
        assertNull(section(rv, 2));
    }

    @Test
    public void orderHistoryPageByPage() {
        TestUser user = TestUser.register(null);
        List<String> made = new ArrayList<>();
        // Inserting each id at index 0 leaves made newest first, the order the history shows.
        for (int i = 0; i < 23; i++) made.add(0, Account.order(user, false).get("id").getAsString());
        user.logIn();
        Main2Activity main = main();
        PullToLoadView history = list(main, true);
        RecyclerView rv = history.getRecyclerView();
        // The first page holds 20 of the 23 orders.
        Ui.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 20);
        history.getPullCallback().onLoadMore();
        // Loading more adds the last 3.
        Ui.until(() -> rv.getAdapter().getItemCount() == 23);
        OrderListAdapter adapter = (OrderListAdapter) rv.getAdapter();
        Ui.until(() -> adapter.getTopAdDto() != null && adapter.getBottomAdDto() != null);   // the history's two text ads
        List<String> shown = new ArrayList<>();
        for (Object o : ((HolderAdapter<?>) rv.getAdapter()).getData()) shown.add(((OrderBean) o).getId());
        // Both pages together list every order, newest first, with none repeated or missing.
        assertEquals(made, shown);

        row(rv, 0).performClick();
        Intent detail = nextStarted();
        assertEquals(MOrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(made.get(0), detail.getStringExtra("mOrderId"));
    }

    @Test
    public void aCancelledOrderLeavesItsSection() {
        TestUser user = TestUser.register("1");
        JsonObject unpaid = Account.order(user, false);
        user.logIn();
        Main2Activity main = main();
        PullToLoadView sections = list(main, false);
        RecyclerView rv = sections.getRecyclerView();
        Ui.until(() -> rv.getAdapter() instanceof SecAdapter && section(rv, 2) != null);
        assertNull(section(rv, 3));
        assertNull(section(rv, 4));

        // The payment is cancelled through the server, not through the app, so only a reload can
        // show the change.
        user.call("GET", "/api/v1/order/cancelPay?orderSn=" + unpaid.get("orderNo").getAsString());
        RecyclerView.Adapter<?> before = rv.getAdapter();
        // Each answer sets a new adapter, so the identity check below tells a fresh answer from
        // the one already shown.
        sections.initLoad();
        Ui.until(() -> rv.getAdapter() != before && section(rv, 2) == null);   // the sections answered again
        // The cancelled order's device is not listed in section 5 either.
        assertNull(section(rv, 5));
    }

    @Test
    public void aFingerOnTheHeaderButtonReachesIt() {
        // Built visible so its views are laid out and Ui.tap can reach the button.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().visible().get();
        Ui.tap(main.findViewById(R.id.btn_auth));                // 学校认证: a guest signs in first
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aGuestIsLocatedAfterConsentAndSeesTheNearestSchoolAndItsWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = Device.gpsIn("杭州市");

        // With consent stored, SplashActivity starts the init service whose action is checked
        // below.
        Preferences.Companion.getInstance().putBoolean2(Constants.Companion.getHAS_Agree(), true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent init = shadowOf(app).getNextStartedService();
        assertEquals("com.prilelor.init.app", init.getAction());
        // Robolectric records started services without running them, so the service is built and
        // given the intent here.
        Robolectric.buildService(InitializeService.class, init).create().startCommand(0, 1);
        // A listener on the location manager means the service has asked for location updates.
        Ui.until(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        shadowOf(lm).simulateLocation(Device.fix(30.2592, 120.1302));   // by the second school
        // The city is known only once LocationUtil has resolved the simulated fix.
        Ui.until(() -> "杭州市".equals(LocationUtil.getCity()));

        Main2Activity main = main();
        TextView school = main.findViewById(R.id.cancel_text), weather = main.findViewById(R.id.tvWeather);
        Ui.until(() -> "临湖职院".contentEquals(school.getText()) && weather.getText().toString().matches("-?\\d+℃ (宜晾晒|请收衣)"));
    }

    @Test
    public void aMachineStillStartingIsAskedForAgainAfterTenSeconds() {
        TestScheduler clock = new TestScheduler();
        // Work on the computation scheduler now runs on this TestScheduler, so its 10 s pass only
        // when advanceTimeBy moves the clock.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            TestUser user = TestUser.register("1");
            String orderNo = TestUser.ok(user.call("POST", "/api/v1/order?productId=201&packageId=11")).getAsJsonObject("data").get("orderNo").getAsString();
            AppTestRunner.Backend.server.markPaid(orderNo);      // 201 waits to be started after payment
            user.logIn();
            RecyclerView rv = list(main(), false).getRecyclerView();
            Ui.until(() -> rv.getAdapter() instanceof SecAdapter && section(rv, 4) != null);
            // The running section first shows washStatus 2 for device 201.
            assertEquals(2, ((LaundryBean) section(rv, 4).data.get(0)).getWashStatus());
            TestUser.ok(user.call("GET", "/api/v1/order/trackOrderAppointment?orderId=" + orderNo));   // it starts
            // Two real seconds pass while the test clock stands still.
            Ui.pass(2000);
            assertEquals(2, ((LaundryBean) section(rv, 4).data.get(0)).getWashStatus());   // not asked again before the 10 s
            // Moving the test clock 10 s fires the re-ask, after which washStatus reads 1.
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            Ui.until(() -> section(rv, 4) != null && ((LaundryBean) section(rv, 4).data.get(0)).getWashStatus() == 1);
        } finally {
            // Reset in finally so the test scheduler does not stay in place for other tests even
            // when an assertion fails.
            RxJavaHooks.reset();
        }
    }

    @Test
    public void deviceStatusSendsADeviceToItsScreen() {
        Main2Activity main = main();
        DeviceStatusKt.getDeviceDetail("105", main, false);          // blower
        assertEquals(BlowerModeActivity.class.getName(), nextStarted().getComponent().getClassName());
        DeviceStatusKt.getDeviceDetail("203", main, false);          // offline washer: its status dialog
        Ui.until(() -> dialogSays("离线"));
        // The dialog route starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        LaundryBean bean = new LaundryBean();
        bean.setId("101");
        DeviceStatusKt.checkDeviceOrder(main, bean, 0);            // a guest logs in first
        // Login is what a guest sees before any order check.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
