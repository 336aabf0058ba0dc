/*
 * Logs a user in directly against the server before each test and stores the token, user id and
 * current user the way the screens read them. The notification test then places an order, wraps
 * its id in a Bundle under notification_key and starts Main2Activity with it, expecting the detail
 * screen to be started for that id and to show the order's number and unpaid state. Without the
 * extra, no detail screen may be started. Each server call runs through call, which waits until
 * the request either emits a value or fails.
 */
package com.prilelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import com.prilelor.R;
import com.prilelor.constants.Constants;
import com.prilelor.http.HttpApiService;
import com.prilelor.http.HttpManage;
import com.prilelor.model.dto.LoginBean;
import com.prilelor.model.dto.OrderBean;
import com.prilelor.model.dto.UserBean;
import com.prilelor.model.dto.UserLoginBean;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.MOrderDetailsActivity;
import com.prilelor.ui.activity.Main2Activity;
import com.prilelor.utils.data.Preferences;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.tormevel.base.http.HttpResult;
import rx.Observable;

/** A push notification that carries an order: Main2Activity, started with its extra, opens the order's detail. */
@RunWith(AppTestRunner.class)
public class PushOrderTest {

    /**
     * Calls the named HttpApiService method through HttpManage.request and returns whatever
     * arrives first in the shared slot: the emitted value, or the Throwable on failure, in which
     * case the caller's cast throws.
     */
    @SuppressWarnings("unchecked")
    private static Object call(String method, Class<?>[] types, Object... args) {
        AtomicReference<Object> next = new AtomicReference<>();
        ((Observable<Object>) HttpManage.request(HttpApiService.class, method, types, args))
                .subscribe(next::set, e -> next.set(e));
        // A call that emits null or nothing at all leaves the slot empty, so the wait runs until
        // Ui.until gives up.
        Ui.until(() -> next.get() != null);
        return next.get();
    }

    @Before
    public void login() {
        LoginBean bean = new LoginBean();
        bean.setAccountName("13800000001");
        bean.setPassword("123456");
        bean.setType("0");
        UserLoginBean login = (UserLoginBean) call("userLogin", new Class<?>[] {LoginBean.class}, bean);
        // Both the token and the user id are stored so that screens started later see a logged-in
        // user.
        Preferences.Companion.getInstance().putString2("token", login.getToken());
        Preferences.Companion.getInstance().putString2("login_user", login.getUserId());
        UserBean user = new UserBean();
        user.id = login.getUserId();
        Constants.Companion.setCURRENT_USER(user);
        Preferences.Companion.getInstance().saveUser(user);
    }

    /**
     * Takes started intents in order and returns the first one for type; the intents before it are
     * used up, and intents with no component are skipped.
     */
    private static Intent startedActivity(Activity from, Class<?> type) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity())
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void notificationWithAnOrderOpensItsDetail() {
        // an unpaid order on the blower (it takes orders whatever other tests did with the washers)
        OrderBean order = ((HttpResult<OrderBean>) call("userOrder", new Class<?>[] {String.class, String.class, String.class},
                Preferences.Companion.getInstance().getUserId(), "105", "31")).data;
        // The Bundle carries only the order id, under the same key the detail screen reads from
        // its own intent.
        Bundle push = new Bundle();
        push.putString("mOrderId", order.getId());
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class,
                new Intent().putExtra("notification_key", push)).setup().get();

        Intent detail = startedActivity(main, MOrderDetailsActivity.class);
        assertEquals(order.getId(), detail.getStringExtra("mOrderId"));
        MOrderDetailsActivity d = Robolectric.buildActivity(MOrderDetailsActivity.class, detail).setup().visible().get();
        TextView number = d.findViewById(R.id.mOrderNum);
        // The number arrives after the server answers; contentEquals compares the CharSequence
        // directly.
        Ui.until(() -> order.getOrderNo().contentEquals(number.getText()));
        assertEquals("待支付", ((TextView) d.findViewById(R.id.order_detail_state_tv)).getText().toString());
    }

    @Test
    public void withoutTheExtraNoOrderDetailOpens() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, new Intent()).setup().get();
        // The helper drains every started intent, so null means nothing aimed at the detail screen
        // was started.
        assertNull(startedActivity(main, MOrderDetailsActivity.class));
    }
}
