/*
 * An activity that hands its intent, with itself as the second argument, to wxApi.a in onCreate
 * and again in onNewIntent. The a(b_2) method turns the response's a field into one of three
 * broadcasts limited to this app's package, then finishes. On the fail path it also sends a
 * buy-VIP-failed broadcast carrying the cached product id and stores the failure time and a tip
 * flag in LocalCache.
 */
package asian.naughtydate.co.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.StackView;

import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.co.R;

import com.tencent.b.b.g.c;

public class WXPayEntryActivity extends BaseActivity implements com.tencent.b.b.g.b_2 {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private CheckBox cancelCheckBox;
    private StackView resultStack;
    private CheckBox successCheckBox;
    private com.tencent.b.b.g.a_2 wxApi;

    /**
     * Left empty: an argument of this type is accepted and ignored.
     */
    @Override
    public void a(com.tencent.b.b.c.a_2 req) {
    }

    @Override
    public void a(com.tencent.b.b.c.b_2 resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.a);

        // Example: -2 sends the cancel broadcast and 0 the success one; any other value, such as
        // -1, sends the fail broadcast and runs onBuyVipFailed.
        switch (resp.a) {
            case -2:
                // setPackage limits delivery to receivers inside this app.
                sendBroadcast(new Intent("asian.naughtydate.co.WXPayCancel").setPackage(getPackageName()));
                break;
            case 0:
                sendBroadcast(new Intent("asian.naughtydate.co.WXPaySuccess").setPackage(getPackageName()));
                break;
            default:
                sendBroadcast(new Intent("asian.naughtydate.co.WXPayFail").setPackage(getPackageName()));
                this.onBuyVipFailed(LocalCache.getInstance().getProductId());
                break;
        }

        // finish() only schedules the close, so updateViews still runs on views that exist.
        finish();
        this.updateViews();
    }

    /**
     * sendBroadcast returns at once, so receivers may run after the LocalCache writes below.
     */
    public void onBuyVipFailed(String str) {
        Intent intent = new Intent("com.tingyisou.buyvipfailbroadcast");
        intent.putExtra("com.tingyisou.getproductidkey", str);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        LocalCache.getInstance().setLastBuyVipFailTime(System.currentTimeMillis());
        LocalCache.getInstance().setBuyVipFailTopTip(true);
    }

    public void updateViews() {
        // Does nothing until onCreate has found resultStack.
        if (resultStack != null) {
            cancelCheckBox.setMinimumHeight(32);
            successCheckBox.performClick();
            resultStack.setActivated(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qmluwcjjmpcy);
        cancelCheckBox = (CheckBox) findViewById(getResources().getIdentifier("fmnmdqisoinj", null, this.getPackageName()));
        resultStack = (StackView) findViewById(getResources().getIdentifier("mklygsxcugom", null, this.getPackageName()));
        successCheckBox = (CheckBox) findViewById(getResources().getIdentifier("ukgeskvfxhdt", null, this.getPackageName()));
        // wxApi must be assigned before the a(...) call below and the one in onNewIntent, which
        // both dereference it.
        wxApi = c.a(this, "YOUR_WECHAT_APP_ID");

        wxApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        updateViews();

        // Replaces the stored intent so later getIntent() calls return this one and not the intent
        // that first started the activity.
        setIntent(intent);
        wxApi.a(intent, this);

        updateViews();
    }
}
