/*
 * Robolectric tests for two pay screens, each started straight from an intent with its extras.
 * AuthLoadingActivity is given an order id and stays put until the server reports that order paid;
 * it then opens MOrderDetailsActivity for the same id and finishes. ScorePayActivity is given a
 * points price and an order number. It shows the scores and the server's task list, pays through
 * the server, and finishes with a payCode in its result intent. Each test starts with a freshly
 * registered, signed-in user from PayFixture.
 */
package com.prilelor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import com.prilelor.testing.TestUser;
import org.tormevel.ui.widget.NoScrollListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.AuthLoadingActivity;
import com.prilelor.ui.activity.MOrderDetailsActivity;
import com.prilelor.ui.activity.ScorePayActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The screen that waits for a machine's code, and points payment, each started by its intent. */
@RunWith(AppTestRunner.class)
public class CodeAndScoreTest {

    private TestUser user;

    @Before
    public void setUp() {
        // newUser resets the fixtures, then registers and signs in, so every test pays as a user
        // with no history.
        user = PayFixture.newUser();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void waitingForTheCodeOpensTheOrderOnceTheServerHasIt() {
        JsonObject order = PayFixture.newOrder(user, "105", false);   // a blower: paying it draws its code
        String id = order.get("id").getAsString();
        AuthLoadingActivity wait = Robolectric.buildActivity(AuthLoadingActivity.class, new Intent().putExtra("mOrderId", id)).setup().visible().get();
        // While the order is still unpaid, a full second passes without anything being started and
        // with the loading view disabled.
        Ui.pass(1000);
        ShadowActivity shadowWait = shadowOf(wait);
        assertNull(shadowWait.peekNextStartedActivity());
        assertFalse(wait.findViewById(R.id.loading).isEnabled());

        // Marking the order paid on the server is the only change made, and it is what lets the
        // screen move on.
        PayFixture.server().markPaid(order.get("orderNo").getAsString());
        Ui.until(() -> shadowWait.peekNextStartedActivity() != null);
        Intent next = shadowWait.getNextStartedActivity();
        assertEquals(MOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The detail page receives the same mOrderId that the waiting screen was given.
        assertEquals(id, next.getStringExtra("mOrderId"));
        assertTrue(wait.findViewById(R.id.loading).isEnabled());
        assertTrue(wait.isFinishing());
    }

    private ScorePayActivity scorePay(String score, String orderNo) {
        return Robolectric.buildActivity(ScorePayActivity.class,
                new Intent().putExtra("orderScore", score).putExtra("orderNum", orderNo)).setup().visible().get();
    }

    /**
     * The task list shows the stand-in server's tasks; paying by points takes the order's points (10 a yuan) off the
     * user's score and pays the order (payCode 0); a score too short is refused with the server's message (payCode -2).
     */
    @Test
    public void pointsPaymentFollowsTheScoreAndReportsTheOutcome() {
        // A type-1 machine's first mode costs 3.00 yuan, which at 10 points a yuan is 30 points.
        JsonObject order = PayFixture.newOrder(user, PayFixture.freeDevice(user, 1), false);   // 3.00 yuan: 30 points
        // The score on the server is now 50, but the screen reads the profile from sign-in, so it
        // shows 0.
        TestUser.ok(PayFixture.call("GET", "/api/v1/task/finishTask", user, "userId", user.id, "taskId", "1"));   // +50 points
        ScorePayActivity low = scorePay("30", order.get("orderNo").getAsString());
        assertEquals("30", text(low, R.id.pay_score));
        assertEquals("0", text(low, R.id.user_score));   // the profile as it was at sign-in
        assertEquals("有积分，享受免费洗衣。", text(low, R.id.no_score));
        // The pay button is enabled for a 30-point price even though the shown score is 0; only
        // the 201-point case below disables it.
        assertTrue(low.findViewById(R.id.score_pay).isEnabled());
        NoScrollListView<?> tasks = low.findViewById(R.id.task_list);
        // The task list fills asynchronously from the server, which holds three tasks.
        Ui.until(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 3);

        low.findViewById(R.id.score_pay).performClick();
        Ui.until(low::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(low).getResultCode());
        // A default of 9 tells a missing extra apart from a real code.
        assertEquals(0, shadowOf(low).getResultIntent().getIntExtra("payCode", 9));
        assertEquals(4, PayFixture.status(user, order.get("id").getAsString()));
        // The server takes the 30 points from the 50 earned, leaving 50 - 30 = 20.
        assertEquals(20, TestUser.ok(PayFixture.call("GET", "/api/v1/user/profile", user, "userId", user.id)).getAsJsonObject("data").get("score").getAsInt());

        // The second order costs 30 points as well, against the remaining 20, so the server
        // refuses it and the screen returns payCode -2 with the server's message.
        ScorePayActivity shortOf = scorePay("30", PayFixture.newOrder(user, PayFixture.freeDevice(user, 1), false).get("orderNo").getAsString());
        shortOf.findViewById(R.id.score_pay).performClick();
        Ui.until(shortOf::isFinishing);
        assertEquals(-2, shadowOf(shortOf).getResultIntent().getIntExtra("payCode", 9));
        assertEquals("积分不足：需要30积分，当前20积分", ShadowToast.getTextOfLatestToast());

        // With a price of 201 points, the screen disables paying; the "-" order number is only an
        // extra here.
        ScorePayActivity high = scorePay("201", "-");
        assertEquals("当前积分不足，需做任务积分方可支付。", text(high, R.id.no_score));
        assertFalse(high.findViewById(R.id.score_pay).isEnabled());
        // Back ends the screen with payCode -1 and a cancel toast.
        high.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(high.isFinishing());
        assertEquals(-1, shadowOf(high).getResultIntent().getIntExtra("payCode", 9));
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
    }
}
