/*
 * Drives the VIP purchase screen under Robolectric against the stub server and the in-process
 * billing service. The tests cover prices taken from the store and from the server, a purchase the
 * store refuses, a purchase the store takes but the server rejects, and WeChat pay callbacks.
 * setUp registers and logs in a fresh male user. tearDown destroys every screen opened through
 * openVip, turns test payments off and consumes whatever the store still holds, so each test
 * starts with an empty store. server() and mine() read the stub server's request records and keep
 * only the current user's, so leftovers from other tests' users never count.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.co.R;
import asian.naughtydate.co.wxapi.WXPayEntryActivity;

import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J23 buy VIP: prices from the server and the store, the unpaid purchase and its traces, WeChat pay results. */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    /**
     * The user created in setUp; its id is the prefix that mine() filters the server's records by.
     */
    private RegisterResult me;
    /** The VIP screens opened; each is closed after the test. */
    private final List<ActivityController<VipActivity>> screens = new ArrayList<ActivityController<VipActivity>>();

    @Before
    public void setUp() throws Exception {
        // start() also returns the stub server object whose fields server() reads.
        TestSupport.start();
        // Clears the product id, the fail flag and the inventory a previous test may have left,
        // since several assertions read exactly these values.
        LocalCache.getInstance().clearUserData();
        me = TestSupport.register(CoreEnums.Gender.Male, 30);
        TestSupport.logIn(me);
    }

    @After
    public void tearDown() throws Exception {
        // Includes screens a test already closed itself; close() skips those.
        for (ActivityController<VipActivity> screen : screens) {
            close(screen);
        }
        // Puts the store back to refusing purchases, which the first test relies on for its
        // "Purchase not completed" result.
        InAppBillingService.setPaysForTest(false);
        InAppBillingService store = InAppBillingService.getService();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Both purchase types are consumed because a held subscription would be sent to the server
        // again by the next billing screen, as the second test shows.
        for (String type : new String[]{"inapp", "subs"}) {
            for (String json : store.getPurchases(pkg, type)) {
                store.consumePurchase(pkg, new JSONObject(json).getString("purchaseToken"));
            }
        }
    }

    /** The stub server's record of what clients sent (package-private state). */
    @SuppressWarnings("unchecked")
    private static List<String> server(String name) throws Exception {
        // Reflection is needed because the record lists are package-private; the name is one of
        // "purchaseAttempts", "buyFailures" or "orderQueries".
        Field field = stubserver.StubServer.class.getDeclaredField(name);
        field.setAccessible(true);
        // Returns a snapshot copy, so records the server adds later do not change a list the test
        // is already checking.
        return new ArrayList<String>((List<String>) field.get(TestSupport.start()));
    }

    /**
     * Keeps only the records written for one user id.
     */
    private static List<String> mine(List<String> records, long userId) {
        List<String> result = new ArrayList<String>();
        for (String record : records) {
            // The separator check stops user 4 from matching records of user 42, for example "42
            // vip1_1m subs {...}" or "42:...".
            if (record.startsWith(userId + " ") || record.startsWith(userId + ":")) {
                result.add(record);
            }
        }
        return result;
    }

    /** From the launcher (saved login) to the main screen, as the app starts. */
    private ActivityController<MainActivity> startApp() throws Exception {
        // The router, with the login saved in setUp, starts the next screen itself; MainActivity
        // is built from that exact intent so it gets the router's extras.
        final RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(router).peekNextStartedActivity() != null;
            }
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(router).getNextStartedActivity()).setup();
        // Returns only once the inventory has reached the local cache.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocalCache.getInstance().getInventory() != null;
            }
        });
        return main;
    }

    private ActivityController<VipActivity> openVip(Intent intent) throws Exception {
        // Recorded right away so tearDown destroys the screen even if the wait below times out.
        final ActivityController<VipActivity> controller = Robolectric.buildActivity(VipActivity.class, intent).setup();
        screens.add(controller);
        final VipActivity vip = controller.get();
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = vip.findViewById(R.id.f_vp_vip_activity);
                ListView list = vip.findViewById(R.id.f_fragment_buy_vip_list_1);
                // The tests read the first price row at child index 1, so more than one child
                // means at least one price row is laid out.
                return pager.getAdapter() != null && list != null && list.getChildCount() > 1;
            }
        });
        return controller;
    }

    private static void close(ActivityController<VipActivity> screen) {
        // Tests and tearDown both call close; the check keeps a screen from being taken through
        // pause, stop and destroy twice.
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void buyVipFromProfileEndsUnpaidAndMainShowsTheFailure() throws Exception {
        // Opens the screen as a user would: the fourth bottom tab, then the buy-VIP button on the
        // profile.
        ActivityController<MainActivity> main = startApp();
        main.get().findViewById(R.id.f_bottom_select_4).performClick();
        main.get().findViewById(R.id.f_fragment_profile_buy_vip).performClick();
        Intent buy = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped as if covered by the VIP screen, so restarting it later
        // re-reads the fail flag.
        main.pause().stop();
        ActivityController<VipActivity> screen = openVip(buy);
        VipActivity vip = screen.get();

        // page 0: MessageVip and DiamondVip, page 1 (BuyVipFragment): TopVip; store prices, server months
        ListView messageVip = vip.findViewById(R.id.f_fragment_buy_vip_list_1);
        // Row 1 is the one-month plan; its label comes from the server and its price comes from
        // the store.
        View month = messageVip.getChildAt(1);
        assertEquals("1 Month", text(month, R.id.f_fragment_buy_vip_month_text));
        assertEquals("$9.99", text(month, R.id.f_fragment_buy_vip_list_line_buy_button));
        assertEquals("$50.97", text(((ListView) vip.findViewById(R.id.f_fragment_buy_vip_list_2)).getChildAt(2),
                R.id.f_fragment_buy_vip_list_line_buy_button));
        ((ViewPager) vip.findViewById(R.id.f_vp_vip_activity)).setCurrentItem(1);
        // Idling the main looper lets the page 1 fragment lay out its list before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView topVip = vip.findViewById(R.id.f_fragment_buy_vip_list_3);
        assertEquals("$29.99", text(topVip.getChildAt(1), R.id.f_fragment_buy_vip_list_line_buy_button));

        // Taken before the click, so the stored fail time must have been set by this purchase.
        long before = System.currentTimeMillis();
        month.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Test payments are off, so the store answers with response 1 and the screen toasts the
        // billing result.
        assertEquals("hzhtbfljtzzn:IabResult: Purchase not completed. (response 1)", ShadowToast.getTextOfLatestToast());
        assertEquals("vip1_1m", LocalCache.getInstance().getProductId());
        assertTrue(LocalCache.getInstance().isBuyVipFailTopTip());
        assertTrue(LocalCache.getInstance().getLastBuyVipFailTime() >= before);
        // The failure broadcast is the last one sent, and it carries the product id.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent failed = sent.get(sent.size() - 1);
        assertEquals("com.tingyisou.buyvipfailbroadcast", failed.getAction());
        assertEquals("vip1_1m", failed.getStringExtra("com.tingyisou.getproductidkey"));
        // A refused purchase reaches nothing on the server.
        assertTrue(mine(server("purchaseAttempts"), me.id).isEmpty());

        // back on the main screen the failure shows in the top bar; a tap clears it
        close(screen);
        // Restarting main makes it show the top bar for the failed purchase recorded above.
        main.restart().resume();
        ViewGroup content = main.get().findViewById(android.R.id.content);
        // The bar is the last view added to the content root.
        TextView bar = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Payment failed: vip1_1m", bar.getText().toString());
        bar.performClick();
        assertFalse(LocalCache.getInstance().isBuyVipFailTopTip());
    }

    @Test
    public void aPurchaseTheStoreTookIsNotGrantedReportedAndSentAgainUntilAVipLevelCoversIt() throws Exception {
        startApp();
        // From here on the store completes purchases, so the server receives a real purchase
        // record.
        InAppBillingService.setPaysForTest(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipActivity.class);
        ActivityController<VipActivity> screen = openVip(intent);
        ((ListView) screen.get().findViewById(R.id.f_fragment_buy_vip_list_1)).getChildAt(1).performClick();
        // The stub server rejects the purchase JSON, and the client then reports a buy failure.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mine(server("buyFailures"), me.id).size() == 1;
            }
        });
        List<String> sent = mine(server("purchaseAttempts"), me.id);
        assertEquals(1, sent.size());
        // Record layout: user id, product id, purchase type, then the purchase JSON.
        assertTrue(sent.get(0).startsWith(me.id + " vip1_1m subs {"));
        assertTrue(sent.get(0).contains("\"developerPayload\":\"test.vip1_1m." + me.id + "\""));
        assertTrue(mine(server("buyFailures"), me.id).get(0).contains("JsonSyntaxException"));
        TestSupport.Result<MemberProfile> profile = new TestSupport.Result<>();
        UserRequests.getProfiles(profile, null);
        // The rejected purchase grants no VIP level.
        assertEquals(CoreEnums.VipLevel.None.val(), profile.await().value.VipLevel);
        // The purchase is not consumed, so the store still holds one subscription.
        assertEquals(1, InAppBillingService.getService().getPurchases(intent.getComponent().getPackageName(), "subs").size());

        // the store still holds it, so the next billing screen sends it again
        close(screen);
        // Opening a new billing screen re-sends the held purchase, giving a second attempt.
        screen = openVip(intent);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mine(server("purchaseAttempts"), me.id).size() == 2;
            }
        });
        // a subscription the VIP level already covers is not sent
        stubserver.StubServer.setVipLevelForTest(me.id, CoreEnums.VipLevel.MessageVip, 30);
        // Logging in again loads the new level into the client.
        TestSupport.logIn(me);
        close(screen);
        close(openVip(intent));
        // Still two attempts: with that level, the held subscription is not sent again.
        assertEquals(2, mine(server("purchaseAttempts"), me.id).size());
    }

    @Test
    public void aVipScreenOpenedOverAnotherShowsItsOwnPrices() throws Exception {
        DatingApplication.getInstance().setPayWay(CoreEnums.PayWay.GooglePay); // as RouterActivity.getAppVersion
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipActivity.class);
        openVip(intent);
        // openVip waits for the price list on the second screen's own page 0; its page 1 lists the buy price too
        VipActivity second = openVip(intent).get();
        // Page 1's list is read from the second screen's own views, so prices loaded while the
        // first screen was open must also reach the second.
        assertTrue(((ViewGroup) second.findViewById(R.id.f_fragment_buy_vip_list_3)).getChildCount() > 0);
    }

    /**
     * Builds the object handed to the pay entry and sets its field a to the given code; the tests
     * use 0, -2 and -1 and check a different outcome for each.
     */
    private static com.tencent.b.b.c.b_2 payResult(int errCode) {
        com.tencent.b.b.c.b_2 resp = new com.tencent.b.b.c.b_2();
        resp.a = errCode;
        return resp;
    }

    private static String dialogText() {
        // The latest dialog must still be showing; its text is read from the common content view.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.ce_dialog_common_content)).getText().toString();
    }

    @Test
    public void weChatPayResultsReachTheVipScreenAndAnUnpaidOrderBuysNothing() throws Exception {
        DatingApplication.getInstance().setPayWay(CoreEnums.PayWay.GooglePay); // as RouterActivity.getAppVersion
        Context app = RuntimeEnvironment.getApplication();
        openVip(new Intent(app, VipActivity.class));
        // The order id includes the user id, so orderQueries can be checked without mine().
        final String order = "wx" + me.id;
        // the WeChat order of this purchase (the step that creates it is not in the tree)
        app.getSharedPreferences("ce_inventory_data", Context.MODE_PRIVATE).edit()
                .putString("WXOrderNO", "\"" + order + "\"").commit();
        // The product id that a failure broadcast should carry.
        LocalCache.getInstance().setProductId("vip2_1m");
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();

        // Code 0 makes the client ask the server for this order's status; the wait ends once the
        // stub server has recorded that query.
        entry.a(payResult(0));
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return server("orderQueries").contains(order);
            }
        });
        assertTrue(entry.isFinishing());

        // Code -2 shows a dialog and leaves the fail flag unset.
        entry.a(payResult(-2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("jdtbfigcrywo", dialogText());
        assertFalse(LocalCache.getInstance().isBuyVipFailTopTip());

        // Code -1 shows another dialog, sets the fail flag and broadcasts the failure with the
        // stored product id.
        entry.a(payResult(-1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("wkjjxegjbusk", dialogText());
        assertTrue(LocalCache.getInstance().isBuyVipFailTopTip());
        List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        assertEquals("vip2_1m", sent.get(sent.size() - 1).getStringExtra("com.tingyisou.getproductidkey"));
        // the order status answered unpaid: nothing was sent as bought
        assertTrue(mine(server("purchaseAttempts"), me.id).isEmpty());
    }
}
