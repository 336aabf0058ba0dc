/*
 * Checks the older order list and the two detail activities against the backend server held by
 * AppTestRunner, placing orders over HTTP with the seed user's token. Before and after each test
 * the server clock jumps two hours ahead and back, so earlier orders are finished. signIn then
 * resets fixtures and logs the seed user into the app. Tests create orders through order and call,
 * open detail activities through open so tearDown can stop their timers, and compare what the
 * views show with the server's status and data. The flows covered are listing by category,
 * starting a booked washer, showing a blower password with the refund menu, cancelling, and
 * handing an order between the two detail pages.
 */
package com.prilelor.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.prilelor.R;
import com.prilelor.activity.OrderActivity;
import com.prilelor.activity.OrderDetails2Activity;
import com.prilelor.activity.OrderDetailsActivity;
import com.prilelor.fragment.OrderFragment;
import com.prilelor.model.dto.OrderBean;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.RefundActivity;
import com.prilelor.ui.adapter.OrderListAdapter;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;
import stub.backend.StandInServer;

/** The older order screens: the order list by category and the two order detail pages (washer, blower). */
@RunWith(AppTestRunner.class)
public class OrdersTest {

    /**
     * Taken from the seed user in signIn; every call sends this token.
     */
    private String userId, token;
    /**
     * Every activity opened with open, kept so tearDown can take each through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    private static StandInServer server() {
        return AppTestRunner.Backend.server;
    }

    /** One request as the seed user's other device; a POST sends the pairs as a JSON body. */
    private JsonObject call(String method, String path, String... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        JsonObject body = new JsonObject();
        // kv holds alternating names and values; an odd count reads past the end and throws. For a
        // GET, pairs userId,1 and x,a b become ?userId=1&x=a+b, with values URL-encoded but names
        // not.
        for (int i = 0; i < kv.length; i += 2) {
            if (method.equals("POST")) body.addProperty(kv[i], kv[i + 1]);
            else q.append(q.length() == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // q stays empty for POST, so only GET paths get a query string, and only POST sends the
        // body.
        JsonObject answer = TestUser.http(method, path + q, token, null, method.equals("POST") ? body.toString() : null);
        // Any code other than 1000 aborts the test, so the tests only ever see successful answers.
        if (!"1000".equals(answer.get("code").getAsString())) throw new IllegalStateException("server: " + answer);
        return answer;
    }

    /** The seed user signed in on the server and in the app (fresh Preferences, current user). */
    @Before
    public void signIn() throws Exception {
        freeMachines();
        TestUser seed = TestUser.existing("13800000001", "123456");
        token = seed.token;
        userId = seed.id;
        Fixtures.reset();
        seed.logIn();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : pages) c.pause().stop().destroy();   // stops the countdown timers
        freeMachines();
    }

    /** Lets the server's clock run past every run and booking (any call moves the orders on). */
    private static void freeMachines() {
        // 120 * 60_000 ms puts the server two hours ahead. The markPaid call with "-" is there
        // only to make the server act under that clock; its result is ignored.
        server().setClock(() -> System.currentTimeMillis() + 120 * 60_000L);
        server().markPaid("-");
        // The real clock is restored at once, so orders created next start from the present.
        server().setClock(System::currentTimeMillis);
    }

    /** A new order on the machine with its first mode (a booking or use now), paid by the payment service when asked. */
    private JsonObject order(String deviceId, boolean booking, boolean paid) throws Exception {
        // Uses the first package listed for the device; an empty list would throw on get(0).
        String pkg = call("GET", "/api/v1/product/package", "productId", deviceId).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsString();
        JsonObject o = call("POST", booking ? "/api/v1/order/appointment" : "/api/v1/order",
                "userId", userId, "productId", deviceId, "packageId", pkg).getAsJsonObject("data");
        // markPaid must return true, so a paid order the server fails to mark stops the test here.
        if (paid) assertTrue(server().markPaid(o.get("orderNo").getAsString()));
        return o;
    }

    private int status(String id) throws Exception {
        // Read from the server, not the page, so checks such as 4 after a start and 12 after a
        // cancel reflect server state.
        return call("GET", "/api/v1/order/" + id).getAsJsonObject("data").get("status").getAsInt();
    }

    private <A extends Activity> A open(Class<A> type, String orderId) {
        // The order id goes in the mOrderId extra, the same key the list uses when it opens a
        // detail page.
        ActivityController<A> c = Robolectric.buildActivity(type, new Intent().putExtra("mOrderId", orderId)).setup().visible();
        pages.add(c);
        return c.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<View> categoryPages(OrderActivity a) throws Exception {
        // viewList is private in OrderFragment, so it is read by reflection; renaming the field
        // makes this throw NoSuchFieldException.
        Field f = OrderFragment.class.getDeclaredField("viewList");
        f.setAccessible(true);
        // The fragment is found under the tag OrderFragment; if it is absent, f.get receives null
        // and throws.
        return (List<View>) f.get(a.getSupportFragmentManager().findFragmentByTag("OrderFragment"));
    }

    /** The orders a category page shows (null until its first page has arrived). */
    private static List<String> shown(View page) {
        RecyclerView list = ((PullToLoadView) page).getRecyclerView();
        // Returns null until the adapter is an OrderListAdapter, so a category not yet loaded can
        // be told apart from an empty one.
        if (!(list.getAdapter() instanceof OrderListAdapter)) return null;
        List<String> ids = new ArrayList<>();
        for (OrderBean o : ((OrderListAdapter) list.getAdapter()).getData()) ids.add(o.getId());
        return ids;
    }

    @Test
    public void orderListHasOneTabPerCategoryAndARowOpensTheDetailPageOfItsKind() throws Exception {
        // Device 101 stays unpaid and device 105 is paid, so only the later blower order is
        // running.
        String unpaid = order("101", false, false).get("id").getAsString();
        String blower = order("105", false, true).get("id").getAsString();   // paid: running
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().visible().get();
        TabLayout tabs = a.findViewById(R.id.tab_order);
        Ui.until(() -> tabs.getTabCount() == 5);
        String[] names = {"全部", "待支付", "进行中", "已完成", "退款"};
        for (int i = 0; i < 5; i++) assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        List<View> byCategory = categoryPages(a);
        // Every category page must have loaded before any list is compared.
        Ui.until(() -> byCategory.stream().allMatch(p -> shown(p) != null));
        // Page 0 lists both orders, the later one first. Page 1 holds only the unpaid order, page
        // 2 only the running one, and page 3 none.
        assertEquals(Arrays.asList(blower, unpaid), shown(byCategory.get(0)));
        assertEquals(Arrays.asList(unpaid), shown(byCategory.get(1)));
        assertEquals(Arrays.asList(blower), shown(byCategory.get(2)));
        assertEquals(Collections.emptyList(), shown(byCategory.get(3)));

        // Switching to tab 1 and back checks that tabs drive the pager. Page 0 must then have both
        // rows as laid-out children before they can be clicked.
        tabs.getTabAt(1).select();
        Ui.until(() -> ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.task_page)).getCurrentItem() == 1);
        tabs.getTabAt(0).select();
        Ui.until(() -> shown(byCategory.get(0)) != null && ((PullToLoadView) byCategory.get(0)).getRecyclerView().getChildCount() == 2);
        RecyclerView all = ((PullToLoadView) byCategory.get(0)).getRecyclerView();
        // The blower row opens OrderDetails2Activity, and the washer row below opens
        // OrderDetailsActivity.
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetails2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(blower, next.getStringExtra("mOrderId"));
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(unpaid, next.getStringExtra("mOrderId"));
    }

    @Test
    public void washerDetailStartsABookedMachine() throws Exception {
        // Device 102, booked and paid, so the page offers a start rather than payment.
        String id = order("102", true, true).get("id").getAsString();   // booked and paid: waiting to start
        OrderDetailsActivity a = open(OrderDetailsActivity.class, id);
        Ui.until(() -> text(a, R.id.order_status).equals("已预约，未洗衣"));
        assertEquals("3.00元", text(a, R.id.order_price));
        assertEquals("立即启动", text(a, R.id.orderPay));
        // The countdown must read 14 or 15 minutes left, allowing for time passed since the
        // booking.
        Ui.until(() -> text(a, R.id.time).matches("请在1[45]:\\d\\d内启动洗衣机，\\n否则将取消设备预选状态"));
        a.findViewById(R.id.orderPay).performClick();
        Ui.until(() -> "启动成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server status moves to 4 after the start tap.
        assertEquals(4, status(id));
    }

    @Test
    public void blowerDetailShowsThePasswordAndOpensTheRefundForm() throws Exception {
        String id = order("105", false, true).get("id").getAsString();
        // Placed after order so that this order's run is also moved to its end before the password
        // is read.
        freeMachines();   // the run has ended: finished orders show the password
        String password = call("GET", "/api/v1/order/" + id).getAsJsonObject("data").get("drierPassword").getAsString();
        OrderDetails2Activity a = open(OrderDetails2Activity.class, id);
        Ui.until(() -> text(a, R.id.order_status).equals("已完成"));
        assertEquals("返回首页", text(a, R.id.orderPay));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mLayoutAuthor).getVisibility());
        LinearLayout boxes = a.findViewById(R.id.author_device);
        StringBuilder digits = new StringBuilder();
        // Each child of author_device holds one character; joined in order they must equal the
        // server's drierPassword.
        for (int i = 0; i < boxes.getChildCount(); i++) digits.append(((TextView) boxes.getChildAt(i)).getText());
        assertEquals(password, digits.toString());

        a.findViewById(R.id.rightText).performClick();
        // The menu is the content view of the latest popup window, reached through the
        // application's shadow.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("申请退款", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        Ui.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(id, form.getStringExtra("mOrderId"));
        // The refund form is opened with isHasImage set to true.
        assertTrue(form.getBooleanExtra("isHasImage", false));
    }

    /** Cancel on an unpaid washer order; each detail page hands an order of the other kind to its twin. */
    @Test
    public void unpaidOrdersCancelAndEachPageHandsOverTheOtherKind() throws Exception {
        String unpaid = order("104", false, false).get("id").getAsString();
        OrderDetailsActivity a = open(OrderDetailsActivity.class, unpaid);
        Ui.until(() -> text(a, R.id.order_status).equals("未支付"));
        assertEquals("付款", text(a, R.id.orderPay));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cancel).getVisibility());
        // An unpaid order shows a payment countdown of 4 or 5 minutes.
        Ui.until(() -> text(a, R.id.time).matches("请在0[45]:\\d\\d内完成支付，\\n否则将无法完成订单"));
        a.findViewById(R.id.cancel).performClick();
        Ui.until(() -> text(a, R.id.order_status).equals("订单已取消"));
        // The server records status 12 after the cancel.
        assertEquals(12, status(unpaid));
        assertEquals("返回首页", text(a, R.id.orderPay));
        assertEquals(View.GONE, a.findViewById(R.id.cancel).getVisibility());

        String blower = order("105", false, false).get("id").getAsString();
        // A blower order opened on the washer page: the page finishes and starts
        // OrderDetails2Activity with the same id.
        OrderDetailsActivity b = open(OrderDetailsActivity.class, blower);
        Ui.until(b::isFinishing);
        Intent twin = shadowOf(b).getNextStartedActivity();
        assertEquals(OrderDetails2Activity.class.getName(), twin.getComponent().getClassName());
        assertEquals(blower, twin.getStringExtra("mOrderId"));
        // The reverse case: the blower page, given the washer order, hands it to
        // OrderDetailsActivity.
        OrderDetails2Activity c = open(OrderDetails2Activity.class, unpaid);
        Ui.until(c::isFinishing);
        assertEquals(OrderDetailsActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }
}
