/*
 * Shows VIP products as pages under a tab strip and handles the results of payments. onCreate
 * reads the target levels from the "Levels" extra, loads prices and then the user's VIP info, and
 * gives both to the pager adapter on the UI thread. A broadcast receiver is registered in onCreate
 * and unregistered in onDestroy. On a pay-success action it checks the cached pending order and
 * posts the purchase to the server, and on failure or cancel actions it shows a dialog. Messages
 * returned by the server appear in confirm dialogs.
 */
package asian.naughtydate.co.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.base.BillingActivity;
import asian.naughtydate.cecommon.helper.ActivityHelperBase;
import asian.naughtydate.cecommon.helper.impl.ActivityHelper;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile.MemberWithNotice;
import asian.naughtydate.cecommon.data.OrderStatus;
import asian.naughtydate.cecommon.data.ProductPrice;
import asian.naughtydate.cecommon.data.VipInfo;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.OrderStatusRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.server.VipRequests;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.DialogUtils;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.cecommon.utils.billing.Purchase;
import asian.naughtydate.co.R;
import asian.naughtydate.co.adapter.MainPagerAdapter;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Map;

import me.xiaopan.psts.PagerSlidingTabStrip;

public class VipActivity extends BillingActivity {

    private static final String TAG15 = VipActivity.class.getSimpleName();
    /**
     * Parallel to levels: slot i holds the price for levels[i], or null when the price map has no
     * entry for that level.
     */
    private ProductPrice[] vipProducts;

    private int[] levels;
    private ViewPager viewPager;
    private ActivityHelperBase helper;
    private VipPayReceiver payReceiver;

    /**
     * Shows a confirm dialog with a fixed title and fixed buttons; the click listener casts the
     * clicked view's tag to AlertDialog, so it relies on DialogUtils storing the dialog there.
     */
    private void showMessage(int resMsg) {
        DialogUtils.showConfirmDialogResources(this, R.string.rqdasslnlnwv, resMsg, R.string.dgweazzozpmk,
                R.string.tahbtgrmtvbf, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog dialog = (AlertDialog) v.getTag();
                        dialog.dismiss();
                    }
                });
    }

    private void buyProduct(String orderNo, String token) {

        // On success the returned profile replaces the cached one before any notice is shown.
        VipRequests.buyIabProduct(token, orderNo, "weixin", new ResponseCallback<MemberWithNotice>() {

            @Override
            public void onSuccess(MemberWithNotice member) {
                LocalCache.getInstance().setProfile(member);
                showNotice(member);
            }

            @Override
            public void onFailure(Request request, Response response, Exception error) {
                Log.d(VipActivity.TAG15, "IabBuyProduct(server) fail, error=\n" + StringUtils.getStackTraceText(error));
                // Starts empty so that the log and the report still have a value when the body
                // can't be read, for example when response is null and body() throws inside the
                // try.
                String respText = "";
                try {
                    respText = response.body().string();
                    Log.d(VipActivity.TAG15, respText);
                } catch (Exception e) {
                    Log.d(VipActivity.TAG15, "fail to retrive response body");
                }
                Log.d(VipActivity.TAG15, "IabBuyProduct(server) fail, resp=\n" + respText);
                // The report joins the stack trace and the body text with a "\nresp:\n" separator.
                UserRequests.reportBuyFail(CurrentUser.getUserId(),
                        StringUtils.getStackTraceText(error) + "\nresp:\n" + respText, null, null);

            }

        }, null);

    }

    private void loadVipProducts() {
        // Two requests are chained: VIP info is requested only after prices arrive. Both failure
        // callbacks do nothing, so no adapter is set when either request fails.
        VipRequests.getVipPrices(new ResponseCallback<Map<String, ProductPrice>>() {

            @Override
            public void onFailure(Request request, Response response, Exception e) {

            }

            @Override
            public void onSuccess(Map<String, ProductPrice> mapProducts) {

                final Map<String, ProductPrice> productMap = mapProducts;
                UserRequests.getMyVipInfo(new ResponseCallback<VipInfo>() {

                    @Override
                    public void onFailure(Request request, Response response, Exception e) {

                    }

                    @Override
                    public void onSuccess(VipInfo vipInfo) {

                        // The map is keyed by the level's numeric value as a string, so the
                        // top-level price is found with String.valueOf of TopVip's value.
                        ProductPrice priceTop = productMap
                                .get(String.valueOf(CoreEnums.VipLevel.TopVip.val()));

                        // If levels were {2, 3}, keys "2" and "3" would fill slots 0 and 1 of
                        // vipProducts.
                        for (int i = 0; i < levels.length; i++) {
                            ProductPrice p = productMap.get("" + levels[i]);
                            vipProducts[i] = p;
                        }

                        final VipInfo vip = vipInfo;
                        final ProductPrice price = priceTop;
                        // Adapter and tab-strip changes are posted to the UI thread because they
                        // touch views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                viewPager.setAdapter(new MainPagerAdapter(VipActivity.this.getSupportFragmentManager(), vipProducts, vip, price, helper));
                                tabStrip.setViewPager(viewPager);
                            }
                        });
                    }
                }, null, true);

            }
        }, this);
        // Runs right after the request is sent, before any response arrives.
        showLoading();
    }

    private void checkPendingOrder() {
        final String WxOrderId = LocalCache.getInstance().getWxOrderNo();
        showContent();
        final String token = LocalCache.getInstance().getProductId();
        showContent();
        // Nothing is queried without a cached order number; the cached product id is sent to
        // buyProduct as the token.
        if (!StringUtils.isEmpty(WxOrderId)) {
            OrderStatusRequests.getOrderStatus(WxOrderId, new ResponseCallback<OrderStatus>() {

                @Override
                public void onSuccess(OrderStatus orderStatus) {
                    Log.d(VipActivity.TAG15, "OrderStatus:" + orderStatus);
                    // Only status 1 triggers the server purchase; any other status does nothing,
                    // but a failed status query also calls buyProduct.
                    if (orderStatus.status == 1) {
                        buyProduct(WxOrderId, token);
                    }
                }

                @Override
                public void onFailure(Request request, Response response, Exception error) {
                    buyProduct(WxOrderId, token);
                }
            }, this);
        }
    }


    /**
     * 显示服务器返回的信息
     */
    protected void showNotice(final MemberWithNotice member) {
        final String message = member.Notice;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty notice shows no dialog.
                if (!StringUtils.isEmpty(message)) {
                    DialogUtils.showConfirmDialog(VipActivity.this, VipActivity.this.getString(R.string.rqdasslnlnwv),
                            message, VipActivity.this.getString(R.string.dgweazzozpmk),
                            VipActivity.this.getString(R.string.tahbtgrmtvbf), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog dialog = (AlertDialog) v.getTag();
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });

    }

    @Override
    protected void logPurchaseSuccess(final MemberWithNotice member, Purchase purchase) {

        super.logPurchaseSuccess(member, purchase);
        releaseResources();
        final String message = member.Notice;
        if (!StringUtils.isEmpty(message)) {
            // The activity finishes only when the notice dialog is clicked; with an empty notice
            // it stays open.
            showDialog(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VipActivity.this.finish();
                }
            }, null);
        }
    }

    public EditText inputView;
    public ScrollView contentScroll;
    public GridView gridView;
    public VideoView videoView;
    public TextView loadingView;
    private PagerSlidingTabStrip tabStrip;

    public void releaseResources() {
        if (inputView != null) {
        }
    }

    public void showLoading() {
        // Acts only when contentScroll was found: it shows the loading label and hides the
        // scrolled content.
        if (contentScroll != null) {
            loadingView.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.INVISIBLE);
        }
    }

    public void showContent() {
        if (loadingView != null) {
            inputView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            contentScroll.setActivated(false);
            videoView.performLongClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the lookups below, because findViewById searches the
        // current layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nbwpxkpeupwd);

        // These views are found by resource name at run time instead of through R.
        inputView = (EditText) this
                .findViewById(this.getResources().getIdentifier("jxtrdioudleq", null, this.getPackageName()));
        contentScroll = (ScrollView) this
                .findViewById(this.getResources().getIdentifier("eyhczdztaqvn", null, this.getPackageName()));
        gridView = (GridView) this
                .findViewById(this.getResources().getIdentifier("vgpfqtoyhrnn", null, this.getPackageName()));
        videoView = (VideoView) this
                .findViewById(this.getResources().getIdentifier("npyljcfyepng", null, this.getPackageName()));
        loadingView = (TextView) this
                .findViewById(this.getResources().getIdentifier("tktegvwxpnhv", null, this.getPackageName()));
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.f_vip_activity_tabs_title);
        viewPager = (ViewPager) findViewById(R.id.f_vp_vip_activity);

        // A missing or empty "Levels" extra falls back to three levels: message, diamond and top.
        levels = getIntent().getIntArrayExtra("Levels");
        if (levels == null || levels.length == 0) {
            levels = new int[]{CoreEnums.VipLevel.MessageVip.val(), CoreEnums.VipLevel.DiamondVip.val(),
                    CoreEnums.VipLevel.TopVip.val()};
        }

        // Sized only after levels is settled, so each level has one product slot.
        vipProducts = new ProductPrice[levels.length];
        helper = new ActivityHelper(this);

        loadVipProducts();
        payReceiver = new VipPayReceiver();
        // The filter lists three pay actions, and the receiver's switch matches action strings.
        IntentFilter filter = new IntentFilter();
        filter.addAction("asian.naughtydate.co.WXPaySuccess");
        filter.addAction("asian.naughtydate.co.WXPayFail");
        filter.addAction("asian.naughtydate.co.WXPayCancel");
        registerReceiver(payReceiver, filter);
    }

    @Override
    public void onDestroy() {

        // Unregisters the receiver that onCreate registered; the two calls must stay paired.
        super.onDestroy();
        releaseResources();
        unregisterReceiver(payReceiver);
    }

    class VipPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Success checks the pending order; fail and cancel each show their own message
            // resource.
            switch (intent.getAction()) {
                case "asian.naughtydate.co.WXPaySuccess":
                    checkPendingOrder();
                    break;
                case "asian.naughtydate.co.WXPayFail":
                    showMessage(R.string.wkjjxegjbusk);
                    break;
                case "asian.naughtydate.co.WXPayCancel":
                    showMessage(R.string.jdtbfigcrywo);
                    break;
                case "asian.naughtydate.co.WXPayNotUse":
                    showMessage(R.string.wkjjxegjbusk);
                    break;
            }
        }

    }
}
