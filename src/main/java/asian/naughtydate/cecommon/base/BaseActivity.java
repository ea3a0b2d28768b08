/*
 * Common base for the app's activities. It offers helpers for starting activities, for OK/cancel
 * dialogs and for short toasts, which are posted through runOnUiThread so any thread may call
 * them. It also finds views and resource ids by name. Lifecycle overrides log each step and report
 * resume and pause to the analytics agent. Once initIabHelper has created a BillingManager,
 * onActivityResult offers each result to its billing helper first and forwards only unhandled
 * results to the superclass.
 */
package asian.naughtydate.cecommon.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.utils.BillingManager;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {

    public final static String TAG = BaseActivity.class.getSimpleName();
    // The helper object
    BillingManager iabHelper = null;

    protected void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /**
     * The OK button is always added; the cancel button only when cancelListener is non-null. The
     * title always comes from the same string resource.
     */
    public void showDialog(final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnClickListener cancelListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this).setMessage(message);
                builder.setPositiveButton(android.R.string.ok, listener);
                if (cancelListener != null) {
                    builder.setNegativeButton(android.R.string.cancel, cancelListener);
                }

                builder.setTitle(AppResources.StringRes.rqdasslnlnwv);
                builder.create().show();
            }
        });
    }

    public void initIabHelper(String publicKey) {
        // Each call replaces any earlier helper.
        iabHelper = new BillingManager(this, publicKey);
    }

    /**
     * The generic return lets callers assign without a cast; a mismatched target type fails with
     * ClassCastException at the assignment.
     */
    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    protected View findViewByName(String name) {
        return findView(getIdByName(name));
    }

    protected int getIdByName(String name) {
        // Resolves an id resource by name in this app's package; getIdentifier returns 0 when no
        // such resource exists.
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    protected ImageView findImageView(int id) {
        return findViewById(id);
    }

    protected int getDrawableIdByName(String name) {
        // Same lookup for drawable resources, also giving 0 when the name is not found.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    protected TextView findTextView(int id) {
        return findViewById(id);
    }

    protected int getColorValue(int resId) {
        return getResources().getColor(resId);
    }

    protected void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    protected void showToastResId(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handle activity results
     *
     * @param requestCode request id
     * @param resultCode  result code
     * @param data        result bundle
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        Log.d(TAG, "onActivityResult");

        // Example: a result the billing helper recognises is handled there and only logged; any
        // other result, and every result while iabHelper is null, reaches AppCompatActivity as
        // usual.
        if (iabHelper != null) {
            Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            if (!iabHelper.getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(getClass().getSimpleName(), "onCreate");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(getClass().getSimpleName(), "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
        Log.d(getClass().getSimpleName(), "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume here and pause in onPause are reported to the analytics agent as a pair, once per
        // lifecycle transition.
        com.umeng.analytics.MobclickAgent.onResume(this);
        Log.d(getClass().getSimpleName(), "onResume");
    }

    @Override
    public String toString() {

        // Returns only the simple class name, e.g. "BlacklistActivity" for that subclass.
        return getClass().getSimpleName();
    }
}
