/*
 * Robolectric tests of paying for an order from the mode screen, with the app and the server
 * checked side by side. Each test takes a free washer and orders its first mode, which opens the
 * BottomPayMenu sheet found as the latest popup. The test then chooses a pay method and confirms
 * the dialogs. Because activities started for a result are not run, the test builds
 * AppToPayActivity from the captured intent and feeds its result back to the mode screen. From
 * there it follows the result, success and detail screens, and confirms every outcome through
 * order status and wallet balance read from the server.
 */
package com.prilelor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.AccountActivity;
import com.prilelor.ui.activity.AppToPayActivity;
import com.prilelor.ui.activity.ChoseModeActivity;
import com.prilelor.ui.activity.MOrderDetailsActivity;
import com.prilelor.ui.activity.PayResultActivity;
import com.prilelor.ui.activity.PaySuccessActivity;
import com.prilelor.ui.widget.BottomPayMenu;
import com.prilelor.utils.data.Preferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying for an order from the mode screen: the pay sheet, the wallet, and the result pages. */
@RunWith(AppTestRunner.class)
public class PayTest {

    private TestUser user;
    private String device;

    @Before
    public void setUp() {
        // freeDevice skips machines held by paid orders, so all runs are ended before one is
        // chosen.
        PayFixture.finishRuns(120);
        user = PayFixture.newUser();
        device = PayFixture.freeDevice(user, 1);
    }

    @After
    public void freeMachines() {
        // Ends this test's runs so the next test's freeDevice still finds the washer free.
        PayFixture.finishRuns(120);
    }

    /** Opens the mode screen of the free washer and orders its first mode now; returns the screen with its pay sheet up. */
    private ChoseModeActivity orderOnModeScreen() {
        ChoseModeActivity mode = Robolectric.buildActivity(ChoseModeActivity.class,
                new Intent().putExtra("laundryId", device)).setup().visible().get();
        RecyclerView modes = mode.findViewById(R.id.mModeList);
        // The reservation button is clicked only once the modes have loaded, since the order is
        // placed with the first mode.
        Ui.until(() -> modes.getAdapter() != null && modes.getAdapter().getItemCount() > 0);
        mode.findViewById(R.id.reservation).performClick();
        Ui.until(() -> sheet() != null && sheet().isShowing());
        return mode;
    }

    private static BottomPayMenu sheet() {
        // Another popup may be the latest one; returning null keeps the waits polling until the
        // sheet appears.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p instanceof BottomPayMenu ? (BottomPayMenu) p : null;
    }

    private static TextView sheetText(int id) {
        return sheet().getContentView().findViewById(id);
    }

    private static void clickSheet(int id) {
        sheet().getContentView().findViewById(id).performClick();
    }

    @Test
    public void walletPaysTheOrderWhenTheBalanceSuffices() {
        // Package 1 adds 10.00 yuan.
        PayFixture.recharge(user, "1");   // 10.00元
        Preferences.Companion.getInstance().putBoolean2("TYPE_5", true);   // the home screen's switches for the page after paying
        Preferences.Companion.getInstance().putBoolean2("TYPE_6", true);
        ChoseModeActivity mode = orderOnModeScreen();
        assertEquals("3.00元", sheetText(R.id.money).getText().toString());
        // The balance is filled in by a later server answer, so the test waits for it.
        Ui.until(() -> sheetText(R.id.account_money).getText().toString().equals("钱包余额：10.00元"));

        clickSheet(R.id.pay_btn);   // the wallet is preselected when the balance suffices
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("钱包消费3.00元，确定支付吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShadowActivity shadowMode = shadowOf(mode);
        // The mode screen starts the pay screen for a result, and Robolectric only records that
        // start.
        Ui.until(() -> shadowMode.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPay = shadowMode.getNextStartedActivityForResult();
        assertEquals(AppToPayActivity.class.getName(), toPay.intent.getComponent().getClassName());
        AppToPayActivity pay = Robolectric.buildActivity(AppToPayActivity.class, toPay.intent).setup().get();
        Ui.until(pay::isFinishing);
        // A default of -9 tells a missing payCode apart from 0, which means paid.
        assertEquals(0, shadowOf(pay).getResultIntent().getIntExtra("payCode", -9));

        // The order id comes from the PayToDto carried in the pay intent.
        JsonObject order = PayFixture.order(user, toPay.intent.<com.prilelor.model.dto.PayToDto>getParcelableExtra("payDto").orderId);
        assertEquals(4, order.get("status").getAsInt());   // paid and running
        // The wallet reads in cents: 1000 from the recharge minus 300 for the order leaves 700.
        assertEquals(700, PayFixture.wallet(user));

        // Handing the pay result back to the mode screen is what makes it start the result page.
        shadowMode.receiveResult(toPay.intent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        Intent result = shadowMode.getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        ActivityController<PayResultActivity> resultPage = Robolectric.buildActivity(PayResultActivity.class, result).setup();
        ShadowActivity shadowResult = shadowOf(resultPage.get());
        // The result page forwards to the success page without any click.
        Ui.until(() -> shadowResult.peekNextStartedActivity() != null);
        Intent success = shadowResult.getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        ActivityController<PaySuccessActivity> done = Robolectric.buildActivity(PaySuccessActivity.class, success).setup();
        assertEquals("¥3.00", ((TextView) done.get().findViewById(R.id.mPrice)).getText().toString());
        done.get().findViewById(R.id.order).performClick();   // 查看订单
        Intent[] look = new Intent[1];   // the order's detail, after the screens started before
        // Each poll takes one started intent off the queue, so earlier launches are used up until
        // the detail page's intent comes up.
        Ui.until(() -> (look[0] = shadowOf(done.get()).getNextStartedActivity()) != null
                && MOrderDetailsActivity.class.getName().equals(look[0].getComponent().getClassName()));
        resultPage.destroy();
        done.destroy();
    }

    @Test
    public void tooLittleBalanceOffersTheWalletScreenAndLeavesTheOrderUnpaid() {
        // No recharge was made, so the balance is 0, below the 3.00 price.
        ChoseModeActivity mode = orderOnModeScreen();
        // the wallet's answer (0 is less than the price) picks WeChat; the wallet is chosen after it
        ImageView weChat = sheet().getContentView().findViewById(R.id.wechatpay_chose);
        Ui.until(() -> shadowOf(weChat.getDrawable()).getCreatedFromResId() == R.drawable.mode_item_selected);
        assertEquals("钱包余额：0.00元", sheetText(R.id.account_money).getText().toString());
        // Chooses the wallet anyway, so the confirm dialog is followed by the balance warning.
        clickSheet(R.id.account_pay_layout);
        clickSheet(R.id.pay_btn);
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "亲，您的余额不足！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Confirming the warning opens AccountActivity and leaves the sheet up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.until(() -> shadowOf(mode).peekNextStartedActivity() != null);
        assertEquals(AccountActivity.class.getName(), shadowOf(mode).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sheet().isShowing());
        // Status 1 means the order is still unpaid on the server.
        assertEquals(1, PayFixture.status(user, openOrderId()));
    }

    /** The user's unpaid order, as the server lists it. */
    private String openOrderId() {
        // Lists the user's orders with bigStatus 0 and takes the first; this test's user has just
        // one unpaid order.
        return PayFixture.call("GET", "/api/v1/order", user, "userId", user.id, "bigStatus", "0", "page", "1", "size", "20")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void alipayAndWechatEndUnpaidAndTheResultPageOffersRetryAndCancel() {
        ChoseModeActivity mode = orderOnModeScreen();
        clickSheet(R.id.ali_pay_layout);
        clickSheet(R.id.pay_btn);
        ShadowActivity shadowMode = shadowOf(mode);
        Ui.until(() -> shadowMode.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPay = shadowMode.getNextStartedActivityForResult();
        AppToPayActivity pay = Robolectric.buildActivity(AppToPayActivity.class, toPay.intent).setup().get();
        Ui.until(pay::isFinishing);
        // The ali_pay_layout route finishes with payCode -1, and the order stays unpaid.
        assertEquals(-1, shadowOf(pay).getResultIntent().getIntExtra("payCode", -9));
        String orderId = openOrderId();
        assertEquals(1, PayFixture.status(user, orderId));

        shadowMode.receiveResult(toPay.intent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        Intent result = shadowMode.getNextStartedActivity();
        // The default of true means a missing extra would fail this check, as it should.
        assertFalse(result.getBooleanExtra("isSuccess", true));
        ActivityController<PayResultActivity> resultPage = Robolectric.buildActivity(PayResultActivity.class, result).setup().visible();
        PayResultActivity page = resultPage.get();
        View retry = page.findViewById(R.id.pay_btn), cancel = page.findViewById(R.id.cancel);
        Ui.until(retry::isShown);   // after the server's answers stay unpaid
        assertTrue(cancel.isShown());
        assertEquals(View.VISIBLE, page.findViewById(R.id.mResult).getVisibility());
        // For an unpaid result, the page shows the result text and hides the price.
        assertEquals(View.GONE, page.findViewById(R.id.mPrice).getVisibility());

        retry.performClick();
        Ui.until(() -> sheet() != null && sheet().isShowing());
        clickSheet(R.id.wechat_pay_layout);
        clickSheet(R.id.pay_btn);
        // The wechat_pay_layout choice is refused by a toast before any pay screen starts.
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet().isShowing());   // refused before paying: no pay screen
        clickSheet(R.id.close);   // this sheet leaves the order to the page's cancel button
        assertEquals(1, PayFixture.status(user, orderId));
        // The result page's cancel button cancels the order, to status 12, and then closes the
        // page.
        cancel.performClick();
        Ui.until(() -> PayFixture.status(user, orderId) == 12 && page.isFinishing());
        resultPage.destroy();
    }

    @Test
    public void closingTheSheetCancelsTheUnpaidOrder() {
        ChoseModeActivity mode = orderOnModeScreen();
        String orderId = openOrderId();
        // Closing the sheet from the mode screen, unlike from the result page, cancels the order
        // on the server.
        clickSheet(R.id.close);
        Ui.until(() -> PayFixture.status(user, orderId) == 12);
        assertFalse(sheet().isShowing());
    }

    @Test
    public void theOrderCheckRefusesAnOrderPaidMeanwhile() {
        String orderId = PayFixture.newOrder(user, device, false).get("id").getAsString();
        ActivityController<MOrderDetailsActivity> c = Robolectric.buildActivity(MOrderDetailsActivity.class,
                new Intent().putExtra("mOrderId", orderId)).setup().visible();
        MOrderDetailsActivity page = c.get();
        TextView state = page.findViewById(R.id.order_detail_state_tv);
        Ui.until(() -> state.getText().toString().equals("待支付"));
        // The page still shows the order as unpaid when the server marks it paid, so the page's
        // own state is stale.
        PayFixture.server().markPaid(PayFixture.order(user, orderId).get("orderNo").getAsString());

        page.findViewById(R.id.mBtnOrderPay).performClick();
        Ui.until(() -> sheet() != null && sheet().isShowing());
        Ui.until(() -> sheetText(R.id.account_money).getText().toString().equals("钱包余额：0.00元"));
        clickSheet(R.id.ali_pay_layout);
        clickSheet(R.id.pay_btn);
        // The server refuses the payment with this toast, and no pay screen is started.
        Ui.until(() -> "订单进行中，不能支付".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).peekNextStartedActivityForResult());
        c.pause().stop().destroy();
    }
}
