/*
 * Drives the payment flow end to end against StandInServer: launching PayActivity with an app and
 * a purchase, order requests through PayOrder, polling of the order status, and the pay-method
 * list adapter. Game results reach the "game" reporter and PayOrder callbacks reach "order". Both
 * append text to "seen", which tests compare as a list. The main looper is paused, so tests move
 * time with idle and idleFor and wait for background answers with await. Log lines under fixed
 * tags and prefixes show steps that have no callback.
 */
package pay.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cocos.demo.R;
import com.xiaomi.gamecenter.sdk.f_2;
import com.xiaomi.gamecenter.sdk.hy.dj.PayActivity;
import com.xiaomi.gamecenter.sdk.hy.dj.model.AppInfo;
import com.xiaomi.gamecenter.sdk.hy.dj.model.CallModel;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.FeePurchase;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.OrderPurchase;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.Purchase;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.RepeatPurchase;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.UnrepeatPurchase;
import com.xiaomi.gamecenter.sdk.utils.AccountType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.AccountSession;
import app.adapter.PayItemAdapter;
import app.model2.PayParams;
import pay.result.PayResultReporter;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Static and increasing, so every AppInfo across the run gets a distinct call number, and each
     * test's registration in CallModel stays separate from older ones.
     */
    private static long nextCall = 1;
    private Activity activity;
    /**
     * Each entry is one callback rendered as text, in arrival order. Tests assert on exact lists,
     * so any extra callback makes them fail.
     */
    private final List<String> seen = new ArrayList<>();

    /** Records the game's pay results and the order callbacks as text. */
    private final PayResultReporter game = new PayResultReporter() {
        public void reportResult(String purchaseInfo) { seen.add("result " + purchaseInfo); }
        public void reportError(int code, String message) { seen.add("error " + code + " " + message); }
    };
    private final PayCallback order = new PayCallback() {
        public void onNetworkError() { seen.add("network"); }
        public void onFailure(int code) { seen.add("failure " + code); }
        public void onServerError(int code, String msg, String payInfo) { seen.add("server " + code + " " + msg + " " + payInfo); }
        public void onStatus(String status) { seen.add("status " + status); }
        public void onPayInfo(String payment, String payUrl, String referer) { seen.add(payment + " " + payUrl + " " + referer); }
    };

    @Before
    public void setUp() {
        StandInServer.start();
        // App "12345" with key "key1" matches what app() puts into every AppInfo;
        // answerChecksFailTheRequest changes this key to break the match.
        StandInServer.setAppKey("12345", "key1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        f_2.B().U(activity);
        f_2.B().R(activity, (code, account) -> { });
        // Sets up a logged-in session with a service token before any order call.
        AccountSession.fromJson("{\"serviceToken\":\"tok\"}", AccountType.APP);
    }

    /**
     * Runs up to 1000 rounds of main-looper idle plus a 10 ms sleep, about 10 s, until done holds.
     * The failing assert prints seen, so a timeout shows what did arrive.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(seen.toString(), done.getAsBoolean());
    }

    private static AppInfo app(String payType) {
        return new AppInfo("12345", "key1", nextCall++, payType);
    }

    private ActivityController<PayActivity> payScreen(String payType, Purchase purchase) {
        AppInfo info = app(payType);
        // Registers "game" under info.c() before the screen starts, so the screen's outcome
        // reaches this test's reporter.
        CallModel.register(info.c(), game);
        Bundle bundle = new Bundle();
        bundle.putSerializable("_appinfo", info);
        bundle.putSerializable("_purchase", purchase);
        // The extras are nested: "_appinfo" and "_purchase" inside a bundle stored under
        // "_bundle". setup() runs the screen through create, start and resume.
        return Robolectric.buildActivity(PayActivity.class, new Intent(activity, PayActivity.class).putExtra("_bundle", bundle)).setup();
    }

    private static int statusQueries() {
        // Counts log lines with the prefix this test treats as an order-status query; the total
        // covers the whole test, so callers compare before and after values.
        return (int) ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("查询订单信息入参")).count();
    }

    @Test
    public void unpaidOrderTimesOutAndReportsTheCancel() throws Exception {
        PayActivity screen = payScreen("WXMWEB", new OrderPurchase("o-unpaid", "100", "gem")).get();
        // The "mwebUrl" log marks that the pay info has arrived; polling starts only after that.
        await(() -> !ShadowLog.getLogsForTag("mwebUrl").isEmpty());
        // The polling interval is 2 s, so idling 2 s fires the first status query.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> statusQueries() >= 1);
        // A further 61 s passes the 60 s polling window, so the unpaid order times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> !seen.isEmpty());
        // The extra sleep and idle give any late callback a chance to arrive, so the exact-list
        // assert also proves nothing follows the 185 error.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error 185 支付取消"), seen);
        // The timeout also reports code 174 under the "ReportSdk" tag.
        assertTrue(ShadowLog.getLogsForTag("ReportSdk").stream().anyMatch(l -> l.msg.equals("o code=174")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paidOrderReportsTheResult() throws Exception {
        // Marked paid before launch, so the first status query after 2 s already finds the order
        // paid and reports it as a result.
        StandInServer.markPaid("o-paid");
        PayActivity screen = payScreen("ALIPAY", new OrderPurchase("o-paid", "100", "gem")).get();
        await(() -> !ShadowLog.getLogsForTag("mwebUrl").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> !seen.isEmpty());
        assertEquals(List.of("result o-paid"), seen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverRefusalsCloseTheScreenWithTheirText() throws Exception {
        // A 4012 answer reaches the game as error 195, with the server's text and payload joined
        // by "&". A 4013 answer gives 196 with text only.
        StandInServer.setOrderAnswer("o-4012", "4012");
        payScreen("WXMWEB", new OrderPurchase("o-4012", "100", "gem"));
        await(() -> !seen.isEmpty());
        assertEquals("error 195 limit reached&{\"reason\":\"limit\"}", seen.get(0));
        StandInServer.setOrderAnswer("o-4013", "4013");
        payScreen("WXMWEB", new OrderPurchase("o-4013", "100", "gem"));
        await(() -> seen.size() == 2);
        assertEquals("error 196 visitor limit", seen.get(1));
        // failNext makes only the next call to that path fail, which gives error 3060 and leaves
        // later tests unaffected.
        StandInServer.failNext("/order-manager/order/v3/getTransactionData");
        payScreen("WXMWEB", new OrderPurchase("o-down", "100", "gem"));
        await(() -> seen.size() == 3);
        assertEquals("error 3060 网络错误", seen.get(2));
    }

    @Test
    public void onlyOrderPurchasesAreRequestedAndStateIsRestored() throws Exception {
        // A FeePurchase never sends the transaction request, so after a wait no log line with that
        // prefix exists.
        payScreen("WXMWEB", new FeePurchase("100", "gem"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.startsWith("交易订单信息入参")));

        // A recreated screen reads the purchase from its saved state, not from the launch intent.
        ActivityController<PayActivity> controller = payScreen("WXMWEB", new OrderPurchase("o-saved", "100", "gem"));
        // Emptying the launch intent before recreate means the second request can only get
        // "o-saved" from the saved instance state.
        controller.get().setIntent(new Intent());
        controller.recreate();
        // Two lines: one from the first launch, one from the recreated screen.
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("交易订单信息入参") && l.msg.contains("o-saved")).count());
    }

    @Test
    public void finishCodesAndPollingTimer() throws Exception {
        PayActivity screen = payScreen("CARD", new OrderPurchase("o-codes", "100", "gem")).get();
        await(() -> !ShadowLog.getLogsForTag("mwebUrl").isEmpty());
        // The order fragment sits in android.R.id.content, so it can be reached directly to call
        // its polling and finish methods.
        PayActivity.OrderFragment fragment = (PayActivity.OrderFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        // Restarts polling for "CARD" with the same values as the screen's own polling, 60000 and
        // 2000.
        fragment.startPolling("CARD", 60000, 2000);
        int before = statusQueries();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Exactly one more query after 2 s matches the 2000 argument as the interval.
        assertEquals(before + 1, statusQueries());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // When the polling window runs out for this purchase, code 182 is logged, not 174 as in
        // unpaidOrderTimesOutAndReportsTheCancel.
        assertTrue(ShadowLog.getLogsForTag("ReportSdk").stream().anyMatch(l -> l.msg.equals("o code=182")));
        seen.clear();
        // Six of these codes finish as a successful result for "o-codes"; 3064 is reported as an
        // error with its text.
        for (int code : new int[]{169, 173, 177, 181, 187, 191, 3064}) {
            fragment.finishWithCode(code);
        }
        assertEquals(Arrays.asList("result o-codes", "result o-codes", "result o-codes", "result o-codes",
                "result o-codes", "result o-codes", "error 3064 查询订单错误"), seen);
    }

    private PayOrder payOrder(String orderId) {
        // Built outside any screen, so results go only to the "order" callback and never to the
        // game reporter.
        PayOrder payOrder = new PayOrder(activity, app("WXMWEB"), new OrderPurchase(orderId, "100", "gem"));
        payOrder.setCallback(order);
        return payOrder;
    }

    @Test
    public void payInfoForEachPayType() throws Exception {
        // Only WXMWEB carries a referer; the other pay types report it as null.
        payOrder("o1").requestPayment("WXMWEB");
        await(() -> seen.size() == 1);
        assertEquals("WXMWEB http://stand-in.example/pay?orderId=o1&kind=mweb http://stand-in.example", seen.get(0));
        payOrder("o1").requestPayment("WXNATIVE");
        payOrder("o1").requestPayment("ALIPAY");
        payOrder("o1").requestPayment("PAYECO");
        // The last three requests run at once, so their answers may arrive in any order, which is
        // why contains is used instead of index checks.
        await(() -> seen.size() == 4);
        assertTrue(seen.contains("WXNATIVE http://stand-in.example/pay?orderId=o1&kind=code null"));
        assertTrue(seen.contains("ALIPAY http://stand-in.example/pay?orderId=o1&kind=scheme null"));
        String payeco = seen.stream().filter(s -> s.startsWith("PAYECO")).findFirst().get();
        // Each entry is "PAYECO " plus the payload plus " null". Cutting 7 characters at the front
        // and 5 at the end leaves the JSON object. For example, "PAYECO {…} null" gives "{…}".
        JSONObject fields = new JSONObject(payeco.substring(7, payeco.length() - 5));
        // The payload has exactly seven fields; Amount and MerchOrderId come from the purchase.
        assertEquals(7, fields.length());
        assertEquals("100", fields.getString("Amount"));
        assertEquals("o1", fields.getString("MerchOrderId"));
    }

    @Test
    public void answerChecksFailTheRequest() throws Exception {
        StandInServer.setOrderAnswer("o-badsign", "badsign");
        StandInServer.setOrderAnswer("o-other", "500");
        payOrder("o-badsign").requestPayment("WXMWEB");
        payOrder("o-other").requestPayment("WXMWEB");
        payOrder("o-badsign").queryOrder();
        await(() -> seen.size() == 3);
        // A "badsign" answer and a "500" answer both fail requestPayment with 3063; queryOrder on
        // the bad answer fails with 3064.
        assertEquals(2, seen.stream().filter("failure 3063"::equals).count());
        assertTrue(seen.contains("failure 3064"));
        // After the key for app "12345" no longer matches the "key1" in AppInfo, even a normal
        // order query fails with 3064.
        StandInServer.setAppKey("12345", "other-key");
        seen.clear();
        payOrder("o2").queryOrder();
        await(() -> seen.size() == 1);
        assertEquals("failure 3064", seen.get(0));
    }

    @Test
    public void orderStatusAndCancel() throws Exception {
        payOrder("o3").queryOrder();
        await(() -> seen.size() == 1);
        assertEquals("status unpaid", seen.get(0));
        StandInServer.markPaid("o3");
        PayOrder cancelled = payOrder("o3");
        cancelled.queryOrder();
        // The cancelled PayOrder's answer must not be delivered, so only the third query's "status
        // paid" joins the list.
        cancelled.cancel();
        payOrder("o3").queryOrder();
        await(() -> seen.size() == 2);
        // The wait lets a late answer to the cancelled order show up if it is going to, so the
        // exact-list assert can catch it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("status unpaid", "status paid"), seen);
    }

    @Test
    public void purchasesNeedTheirCodeOrAmount() {
        // Each purchase has an empty billing code or amount, so the PayOrder constructor must
        // throw IllegalArgumentException with one of the two messages below.
        for (Purchase purchase : new Purchase[]{new UnrepeatPurchase(""), new RepeatPurchase("", "2"), new FeePurchase("", "gem")}) {
            try {
                new PayOrder(activity, app("WXMWEB"), purchase);
                fail();
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().equals("计费代码不能为空") || e.getMessage().equals("金额不能为空"));
            }
        }
    }

    @Test
    public void payMethodRowsShowIconAndLabel() {
        PayItemAdapter adapter = new PayItemAdapter(activity);
        PayParams alipay = new PayParams();
        // The adapter shows the value stored by setAmount as the row's icon resource and the value
        // stored by setOrderId as its label.
        alipay.setAmount(R.drawable.app_icon);
        alipay.setOrderId("支付宝");
        adapter.setItems(Arrays.asList(alipay));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        View row = adapter.getView(0, null, list);
        // View ids are looked up by name at run time, so the layout's "tv_name" and "iv_logo" ids
        // must keep these names.
        assertEquals("支付宝", ((TextView) row.findViewById(activity.getResources().getIdentifier("tv_name", "id", activity.getPackageName()))).getText().toString());
        ImageView logo = row.findViewById(activity.getResources().getIdentifier("iv_logo", "id", activity.getPackageName()));
        assertEquals(R.drawable.app_icon, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // A row the adapter made is reused as is; a plain view it did not make is replaced with a
        // new row.
        assertTrue(adapter.getView(0, row, list) == row);
        View untagged = new View(activity);
        assertFalse(adapter.getView(0, untagged, list) == untagged);
    }
}
