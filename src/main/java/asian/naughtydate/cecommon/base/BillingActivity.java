/*
 * Runs in-app purchases for activities that extend it. With the GooglePay pay way, onCreate
 * creates the progress dialog and IabHelper and starts setup; on success it registers a
 * purchases-updated receiver, queries the inventory and sets setupDone. startPurchase needs
 * setupDone before it launches a one-time or subscription flow. A successful purchase goes to
 * verifyPurchase, which sends the signed data to the server, caches the returned profile and only
 * then consumes the purchase. Each inventory query, at setup and on every billing broadcast,
 * resends listed purchases unless a subscription is already covered by the VIP level. onDestroy
 * unregisters the receiver and disposes and nulls the helper, which the listeners check.
 */
package asian.naughtydate.cecommon.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.ProductPrice2;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.server.VipRequests;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.DialogUtils;
import asian.naughtydate.cecommon.utils.PriceHelper;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.cecommon.utils.billing.BillingReceiver;
import asian.naughtydate.cecommon.utils.billing.IabHelper;
import asian.naughtydate.cecommon.utils.billing.IabResult;
import asian.naughtydate.cecommon.utils.billing.Inventory;
import asian.naughtydate.cecommon.utils.billing.Purchase;
import asian.naughtydate.cecommon.utils.billing.SkuDetails;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public abstract class BillingActivity extends BaseActivity implements BillingReceiver.Callback {
    /**
     * Debug tag, for logging
     */
    static final String TAG4 = BillingActivity.class.getSimpleName();
    /**
     * Non-null only for the GooglePay pay way, from onCreate until onDestroy sets it back to null;
     * each listener returns early once it is null.
     */
    private IabHelper billingHelper;
    private BillingReceiver purchaseReceiver;
    /**
     * Created only in the GooglePay branch of onCreate.
     */
    private AlertDialog progressDialog;
    /**
     * Set true only after setup succeeds and the first inventory query is started; startPurchase
     * refuses to run while it is false.
     */
    private boolean setupDone = false;


    /**
     * 判断服务器端是否已经拥有该订阅商品,以便重复购买导致扣款的问题
     *
     * @param productId 该产品ID
     * @return 当前VIP等级是否已包含该订阅商品
     */
    private boolean isSubscriptionOwned(String productId) {
        // Any missing piece of data (price map, inventory, SKU details) or a type other than
        // "subs" answers false, so the purchase is treated as not owned.
        if (PriceHelper.priceMap == null) {
            return false;
        }

        // 判断IAB协议返回的价格模型中是否存在该商品
        if (LocalCache.getInstance().getInventory() == null) {
            return false;
        }

        SkuDetails details = LocalCache.getInstance().getInventory().getSkuDetails(productId);
        if (details == null) {
            return false;
        }

        if (!details.getType().equals("subs")) {
            return false;
        }

        // Price map keys are VIP levels as strings, and the first price list containing the
        // product decides. Example: the product is found under key "2" and the profile's VipLevel
        // is 3, so 3 >= 2 gives true. A key such as "300" makes Byte.valueOf throw, and a null
        // profile throws too; both answer false.
        for (String modelVipLevel : PriceHelper.priceMap.keySet()) {
            //循环查询该商品在不同级别vip的情况下是否存在
            for (ProductPrice2 modelProduct : PriceHelper.priceMap.get(modelVipLevel).PriceList) {
                if (productId.equals(modelProduct.ProductId)) {//从模型products中找到该productId
                    try {
                        byte viplevel = Byte.valueOf(modelVipLevel);
                        return LocalCache.getInstance().getProfile().VipLevel >= viplevel;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }
        return false;

    }

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG4, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG4, "Query inventory was successful. ");

            // Each listed purchase is resent to the server, except subscriptions already covered
            // by the current VIP level.
            for (Purchase p : inventory.getAllPurchases()) {
                Log.d(TAG4, "Last buy was fail, restore it:" + p.getProductId());

                if (isSubscriptionOwned(p.getProductId())) //if vip,not need to recover purchased
                    continue;

                verifyPurchase(p);
            }

        }
    };

    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG4, "Purchase finished: " + result + ", purchase: " + purchase);
            if (billingHelper == null) return;
            if (result.isFailure()) {
                Log.d(TAG4, "mPurchaseFinishedListener buy fail");
                // The product id saved by startPurchase, reported in the failure broadcast.
                String productId = LocalCache.getInstance().getProductId();
                // Three fixed substrings are stripped from the resource text before it is shown
                // together with the result.
                String errorMessage = getString(AppResources.StringRes.hzhtbfljtzzn)
                        .replace("yyavmskkeude", "")
                        .replace("yzuomyznbvgj", "")
                        .replace("nultluhsflhe", "");
                showError(errorMessage + ":" + result);
                showProgress(false);
                sendFailBroadcast(productId);
                // Records when a VIP purchase failed and that it did; verifyPurchase clears the
                // tip flag on the next attempt.
                LocalCache.getInstance().setLastBuyVipFailTime(System.currentTimeMillis());
                LocalCache.getInstance().setBuyVipFailTopTip(true);
                Log.d(TAG4, "mPurchaseFinishedListener buy fail productId : " + productId);
                return;
            }
            // checkAuthenticity is an override point; the purchase reaches the server only when it
            // returns true.
            if (!checkAuthenticity(purchase)) {
                showError("Error purchasing. Authenticity verification failed.");
                showProgress(false);
                return;
            }
            //server receive purchase
            verifyPurchase(purchase);
            Log.d(TAG4, "Purchase successful.");


        }
    };

    IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG4, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG4, "Consumption successful. Provisioning.");
            } else {
                showError("Error while consuming: " + result);
            }
            // The progress dialog is dismissed whether consumption succeeded or not, ending the
            // flow started by startPurchase.
            showProgress(false);
            Log.d(TAG4, "End consumption flow.");
        }
    };


    private void showError(String err) {
        Log.w(TAG4, err);
        showToast(err);
    }


    protected void logPurchaseSuccess(MemberProfile.MemberWithNotice resp, Purchase purchase) {
        Log.d(TAG4, "buy success" + purchase.getProductId() + "\n" + new Gson().toJson(resp));
    }


    /**
     * Sends a purchase to the server and consumes it once the server accepts it.
     */
    protected void verifyPurchase(final Purchase purchase) {
        LocalCache.getInstance().setBuyVipFailTopTip(false);//清除购买失败提示标记
        VipRequests.buyIabProduct(
                purchase.getProductId(),        // mProductId, productID
                purchase.getItemType(),   //product type
                purchase.getSignedData(),   // signedData
                new ResponseCallback<MemberProfile.MemberWithNotice>() {
                    @Override
                    public void onSuccess(MemberProfile.MemberWithNotice resp) {

                        Log.d(TAG4, "IabBuyProduct success:" + purchase.getProductId());
                        // The returned profile replaces the cached one, so isSubscriptionOwned
                        // sees the new VIP level.
                        LocalCache.getInstance().setProfile(resp);
                        // Gives the callback's thread a Looper if it has none, before consumeAsync
                        // is started from that thread.
                        if(Looper.myLooper()==null) {
                            Looper.prepare();
                        }
                        // Consumption starts only after the server has accepted the purchase; on a
                        // server failure the purchase is left unconsumed.
                        billingHelper.consumeAsync(purchase, consumeListener);
                        showProgress(false);
                        logPurchaseSuccess(resp, purchase);

                    }

                    @Override
                    public void onFailure(Request request, Response response, Exception exception) {
                        Log.d(TAG4, "IabBuyProduct(server) fail, error=\n" + StringUtils.getStackTraceText(exception));
                        String respStr = "";
                        try {
                            // response may be null or its body unreadable; the catch covers both
                            // cases, and respStr then stays empty.
                            respStr = response.body().string();
                            Log.d(TAG4, respStr);
                        } catch (Exception e) {
                            Log.d(TAG4, "fail to retrive response body");
                        }
                        Log.d(TAG4, "IabBuyProduct(server) fail, resp=\n" + respStr);
                        // The report carries the exception's stack trace followed by the raw
                        // response body, which may be empty.
                        UserRequests.reportBuyFail(CurrentUser.getUserId(),
                                StringUtils.getStackTraceText(exception)
                                        + "\nresp:\n" + respStr, null, null);
                        showProgress(false);
                    }
                },
                null
        );
    }

    /**
     * Chooses the flow from the cached inventory. No inventory, an unknown product or type "inapp"
     * use the one-time flow; any other type, such as "subs", uses the subscription flow. All flows
     * share request code 10001, which onActivityResult hands to billingHelper.
     */
    public void startPurchase(String productId) {

        Log.d(TAG4, "Start purchase " + productId);
        if (!setupDone) {
            String errorMessage = getString(AppResources.StringRes.iiifrhbxkigi);
            errorMessage = errorMessage.replace("iqwxvijpyvvi", "")
                    .replace("oomqvzlhgjte", "")
                    .replace("mbcxxbyjryrq", "");
            showError(errorMessage);
            return;
        }
        showProgress(true);
        // Saved so the purchase failure listener can name the product in its broadcast.
        LocalCache.getInstance().setProductId(productId);

        Inventory inventory = LocalCache.getInstance().getInventory();
        if (inventory == null) {
            billingHelper.launchPurchaseFlow(this, productId,
                    10001, purchaseListener, buildDeveloperPayload(productId));
        } else {
            SkuDetails skuDetails = inventory.getSkuDetails(productId);
            if (skuDetails != null) {
                if (skuDetails.getType().equals("inapp")) {//如果是内购类型,则单次购买
                    billingHelper.launchPurchaseFlow(this, productId,
                            10001, purchaseListener, buildDeveloperPayload(productId));
                } else {//否则订阅
                    billingHelper.launchSubscriptionPurchaseFlow(this, productId,
                            10001, purchaseListener, buildDeveloperPayload(productId));
                }
            } else {
                billingHelper.launchPurchaseFlow(this, productId,
                        10001, purchaseListener, buildDeveloperPayload(productId));
            }
        }
    }

    public void sendFailBroadcast(String productId) {
        // Receivers find the failed product id under the extra key.
        Intent intent = new Intent("com.tingyisou.buyvipfailbroadcast");
        intent.putExtra("com.tingyisou.getproductidkey", productId);
        sendBroadcast(intent);
    }

    /**
     * 显示进度，阻止用户操作
     *
     * @param show 是否显示
     */
    protected void showProgress(boolean show) {
        if (show)
            progressDialog.show();
        else
            progressDialog.dismiss();
    }

    /**
     * Checks a purchase before it is sent to the server; every purchase is accepted.
     */
    protected boolean checkAuthenticity(Purchase purchase) {
        String payload = purchase.getSignedData();
        return true;
    }

    /**
     * Builds the developer payload for a purchase.
     */
    protected String buildDeveloperPayload(String productId) {
        // Example: product "p1" for user id 42 gives "test.p1.42".
        return "test." + productId + "." + CurrentUser.getUserId();
    }

    /**
     * Listens for purchase completion.
     */
    @Override
    public void onBillingEvent() {
        Log.d(TAG4, "Received broadcast notification. Querying inventory.");
        // Called by the BillingReceiver registered in onCreate when purchases are updated; the new
        // inventory goes through inventoryListener, which resends the listed purchases.
        billingHelper.queryInventoryAsync(inventoryListener);
    }

    /**
     * 派发事件到IAB处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        Log.d(TAG4, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Without a helper (a pay way other than GooglePay, or after onDestroy) the result is not
        // forwarded at all. Otherwise unhandled results go to BaseActivity.onActivityResult, which
        // checks its own iabHelper.
        if (billingHelper == null) return;

        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG4, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatingApplication.getInstance().setInBackground(false);

        final CoreEnums.PayWay payWay = DatingApplication.getInstance().getPayWay();
        // Only GooglePay sets billing up; for other pay ways billingHelper, progressDialog and
        // purchaseReceiver stay null.
        switch (payWay) {
            case GooglePay:
                progressDialog = DialogUtils.createProgressDialog(this);
                Log.d(TAG4, "Creating IAB helper.");
                billingHelper = new IabHelper(this,
                        "YOUR_BASE64_ENCODED_PUBLIC_KEY"
                );
                billingHelper.enableDebugLogging(true);
                Log.d(TAG4, "Starting setup.");
                billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
                    @Override
                    public void onSetupFinished(IabResult result) {
                        Log.d(TAG4, "Setup finished.");

                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            String errorMessage = getString(AppResources.StringRes.iiifrhbxkigi);
                            errorMessage = errorMessage.replace("iqwxvijpyvvi", "")
                                    .replace("oomqvzlhgjte", "")
                                    .replace("mbcxxbyjryrq", "");
                            showError(errorMessage);
                            // Keeps startPurchase refusing, and it shows this same error text.
                            setupDone = false;
                            return;
                        }
                        // The activity may have been destroyed while setup ran.
                        if (billingHelper == null) return;
                        // Register for broadcast messages about updated purchases
                        // after IabHelper is set up and before the inventory is queried.
                        purchaseReceiver = new BillingReceiver(BillingActivity.this);
                        // Registered only after a successful setup, which is why onDestroy
                        // unregisters only a non-null receiver.
                        IntentFilter billingFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(purchaseReceiver, billingFilter);

                        // IAB is fully set up. Now, we need to query the inventory.
                        Log.d(TAG4, "Setup successful. Querying inventory.");
                        billingHelper.queryInventoryAsync(inventoryListener);
                        setupDone = true;
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting billingHelper to null afterwards makes any listener that still fires return
        // early.
        if (purchaseReceiver != null) unregisterReceiver(purchaseReceiver);

        Log.d(TAG4, "Destroying helper.");
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

}
