/*
 * Checks the wallet screens against the fixture server. The first test builds a known history: one
 * paid recharge, 21 unpaid ones, and one order paid from the balance. It then reads the balance
 * and both record tabs, including the second page of recharges. The second test orders a package
 * through the recharge screen, the agreement check and the pay screen. It leaves the recharge
 * unpaid, then checks the result page and the balance. Rows are read by binding fresh view
 * holders, so off-screen positions can be checked too.
 */
package com.prilelor.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonObject;
import com.prilelor.R;
import com.prilelor.model.dto.PayToDto;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.AccountActivity;
import com.prilelor.ui.activity.AccountDetailActivity;
import com.prilelor.ui.activity.AccountRechargeResult;
import com.prilelor.ui.activity.AppToPayActivity;
import com.prilelor.ui.activity.RechargeActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;

/** The wallet: its balance, its spend and recharge records page by page, and a recharge. */
@RunWith(AppTestRunner.class)
public class WalletTest {

    private TestUser user;

    @Before
    public void setUp() {
        // The same call runs again in tearDown, around every test.
        PayFixture.finishRuns(120);
        user = PayFixture.newUser();
    }

    @After
    public void tearDown() {
        PayFixture.finishRuns(120);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Creates a holder of the row's own view type and binds it to the position, so any row can be
     * read whether or not it is laid out on screen.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsTheBalanceAndTheRecordsPageByPage() {
        // Worked balance: the paid package "1" gives 10.00, as the second test shows with 1000.
        // The order below is paid with 3.00, shown as -3.00元, leaving the 7.00元 checked on the
        // wallet.
        PayFixture.recharge(user, "1");
        // With the paid recharge this makes 22 recharge records: 20 fit the first page and 2 fall
        // to the second.
        for (int i = 0; i < 21; i++)   // recharges that were never paid
            PayFixture.call("GET", "/api/v1/user/recharge", user, "userId", user.id, "packageId", "2", "payType", "2");
        JsonObject order = PayFixture.newOrder(user, PayFixture.freeDevice(user, 1), false);
        // This order payment is the single record expected on the spending tab.
        PayFixture.call("GET", "/api/v1/order/nebulaCoins", user, "userId", user.id, "orderId", order.get("id").getAsString());

        AccountActivity wallet = Robolectric.buildActivity(AccountActivity.class).setup().visible().get();
        Ui.until(() -> text(wallet, R.id.money).equals("7.00元"));
        wallet.findViewById(R.id.recharge_record).performClick();
        Intent records = shadowOf(wallet).getNextStartedActivity();
        assertEquals(AccountDetailActivity.class.getName(), records.getComponent().getClassName());
        // The recharge-record button opens the records screen with index 1. The pager starts on
        // that tab, the recharge list, while page 0 holds spending.
        assertEquals(1, records.getIntExtra("index", -1));

        AccountDetailActivity detail = Robolectric.buildActivity(AccountDetailActivity.class, records).setup().visible().get();
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView spent = ((PullToLoadView) detail.getPages().get(0)).getRecyclerView();
        RecyclerView recharged = ((PullToLoadView) detail.getPages().get(1)).getRecyclerView();
        // The two pages load separately, so both adapters must exist before either count is read.
        Ui.until(() -> spent.getAdapter() != null && recharged.getAdapter() != null);
        assertEquals(1, spent.getAdapter().getItemCount());
        assertEquals("-3.00元", rowText(spent, 0, R.id.price));
        assertEquals(20, recharged.getAdapter().getItemCount());
        // Row 0 is one of the unpaid recharges, which show 取消充值 in place of an amount.
        assertEquals("取消充值", rowText(recharged, 0, R.id.price));

        recharged.scrollBy(0, 100_000);   // to the end of the first page
        // Row 21, the last of 22, is the one paid recharge, made before the 21 unpaid ones. It
        // shows ￥10.00.
        Ui.until(() -> recharged.getAdapter().getItemCount() == 22);
        assertEquals("￥10.00", rowText(recharged, 21, R.id.price));
    }

    @Test
    public void rechargeOrdersAPackageThatStaysUnpaidAndTheResultPageShowsTheBalance() {
        PayFixture.recharge(user, "1");
        AccountActivity wallet = Robolectric.buildActivity(AccountActivity.class).setup().visible().get();
        wallet.findViewById(R.id.recharge).performClick();
        Intent toRecharge = shadowOf(wallet).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), toRecharge.getComponent().getClassName());

        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, toRecharge).setup().visible().get();
        RecyclerView packages = recharge.findViewById(R.id.recharge_list);
        // Three packages are listed. Row 1, read through a freshly bound holder, pairs ￥30.00 with
        // 31.00元.
        Ui.until(() -> packages.getAdapter().getItemCount() == 3);
        Ui.pass(100);
        assertEquals("31.00元", rowText(packages, 1, R.id.xing));
        assertEquals("￥30.00", rowText(packages, 1, R.id.price));
        packages.findViewHolderForAdapterPosition(1).itemView.performClick();

        // Paying with the agreement unticked only raises a toast and starts nothing. The second
        // click, after ticking, starts the pay screen for a result.
        recharge.findViewById(R.id.pay_btn).performClick();
        assertEquals("请先阅读并同意充值协议", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) recharge.findViewById(R.id.agreement_check)).setChecked(true);
        recharge.findViewById(R.id.pay_btn).performClick();
        ShadowActivity shadowRecharge = shadowOf(recharge);
        Ui.until(() -> shadowRecharge.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPay = shadowRecharge.getNextStartedActivityForResult();
        PayToDto dto = toPay.intent.getParcelableExtra("payDto");
        // The package shows ￥30.00 while spend is "3000", so the pay data holds the amount in
        // hundredths.
        assertEquals("3000", dto.spend);
        // The pay screen is built from the same intent and finishes by itself. Its result must
        // carry payCode -1, and the server's newest recharge with the same number stays at status
        // 0.
        AppToPayActivity pay = Robolectric.buildActivity(AppToPayActivity.class, toPay.intent).setup().get();
        Ui.until(pay::isFinishing);
        assertEquals(-1, shadowOf(pay).getResultIntent().getIntExtra("payCode", -9));
        JsonObject record = PayFixture.call("GET", "/api/v1/user/" + user.id + "/recharge", user, "page", "1", "size", "20")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(dto.orderNo, record.get("rechargeNo").getAsString());
        assertEquals(0, record.get("status").getAsInt());

        // Handing the pay screen's result back to the recharge screen makes it start the result
        // page.
        shadowRecharge.receiveResult(toPay.intent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        Intent toResult = shadowRecharge.getNextStartedActivity();
        assertEquals(AccountRechargeResult.class.getName(), toResult.getComponent().getClassName());
        AccountRechargeResult result = Robolectric.buildActivity(AccountRechargeResult.class, toResult).setup().visible().get();
        assertEquals("充值失败", text(result, R.id.text_result));
        assertEquals(dto.orderNo, text(result, R.id.orderNo));
        assertEquals("￥30.00", text(result, R.id.payMoney));
        assertEquals("31.00元", text(result, R.id.rechargeMoney));
        // The page reports failure yet still shows the order number and both amounts. Its balance
        // of 10.00 matches the 1000 hundredths the fixture holds, so the unpaid package added
        // nothing.
        Ui.until(() -> text(result, R.id.money).equals("10.00"));
        assertEquals(1000, PayFixture.wallet(user));
    }
}
