/*
 * Provides the shared main-screen activity. onCreate inflates the subclass layout, looks up
 * optional header views by resource name, lets the subclass build its views and data, and selects
 * the first tab. It then starts background fetches for prices, app config, reply-alert info and
 * the question library. The config and reply-alert fetches run only when LocalCache lacks them,
 * and their results are written back into LocalCache. An unread-count receiver is created in
 * onCreate and registered in onStart; it drives refreshUnreadCount, which updates the
 * subclass-supplied badge on the UI thread. Back presses open an exit confirmation dialog, and
 * TabHolder switches a tab's fragment, icon and label colour inside a caller's fragment
 * transaction.
 */
package asian.naughtydate.cecommon.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.data.AppConfig;
import asian.naughtydate.cecommon.data.EmojiConfig;
import asian.naughtydate.cecommon.data.EmojiItem;
import asian.naughtydate.cecommon.data.QuestionSet;
import asian.naughtydate.cecommon.data.ReplyAlertInfo;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.message.QuestionCache;
import asian.naughtydate.cecommon.server.ClientConfigRequests;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.utils.ImageCache;
import asian.naughtydate.cecommon.utils.JsonUtil;
import asian.naughtydate.cecommon.utils.PriceHelper;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMainActivity extends BaseActivity {
    private static final String TAG = BaseMainActivity.class.getSimpleName();
    private ImageButton leftButton;
    private CalendarView calendarView;

    public ImageButton backButton;
    private ImageButton rightButton;
    /**
     * Read from the ShowBatchAlertSayHi intent extra in onCreate, and false when the extra is
     * absent.
     */
    protected boolean showBatchAlertSayHi;
    /**
     * Uptimes of the two most recent clicks for checkDoubleClick, with the older one at index 0
     * and the newer one at index 1.
     */
    protected long[] clickTimes = new long[2];

    /**
     * Wraps each emoji name in square brackets in place, so smile becomes [smile], then hands the
     * list to ImageCache. The items themselves are changed, so running this twice on the same
     * config would give [[smile]]. config and its Emojis list must be non-null.
     */
    private void applyEmojiConfig(EmojiConfig config) {
        List<EmojiItem> emojiItems = config.Emojis;
        List<EmojiItem> items = new ArrayList<>();
        for (EmojiItem item : emojiItems) {
            item.Name = "[" + item.Name + "]";
            items.add(item);
        }
        ImageCache.getInstance().loadImages(items);
    }

    /**
     * Fetches the client config only when LocalCache has none, so later onCreate calls reuse the
     * cached copy. On success the config and its emoji config are cached before the emoji names
     * are bracketed and loaded. On failure nothing is cached, so the next call tries again.
     */
    private void loadAppConfig() {
        if (LocalCache.getInstance().getAppConfig() == null) {
            ClientConfigRequests.loadClientConfig(new ResponseCallback<AppConfig>() {
                @Override
                public void onSuccess(AppConfig result) {
                    LocalCache.getInstance().setAppConfig(result);
                    EmojiConfig emojiConfig = result.EmojiConfig;
                    LocalCache.getInstance().setEmojiConfig(emojiConfig);
                    applyEmojiConfig(emojiConfig);
                }

                @Override
                public void onFailure(Request request, Response response, Exception ex) {
                    Log.d(TAG, "load app config fail:" + ex.getMessage());
                }
            }, null);
        }
    }

    /**
     * Follows the same cache-first pattern as loadAppConfig. The reply-alert info is requested
     * only while LocalCache holds none, and a failure is only logged, which leaves the cache empty
     * for a later attempt.
     */
    private void loadReplyAlertInfo() {
        if (LocalCache.getInstance().getReplyAlertInfo() == null) {
            MessageRequests.getReplyAlertInfo(new ResponseCallback<ReplyAlertInfo>() {
                @Override
                public void onSuccess(ReplyAlertInfo result) {
                    LocalCache.getInstance().setReplyAlertInfo(result);
                }

                @Override
                public void onFailure(Request request, Response response, Exception ex) {
                    Log.d(TAG, "load reply msg alert info is fail" + ex.getMessage());
                }
            }, null);
        }
    }

    /**
     * Requests an update on every call, passing the version that QuestionCache reports as latest.
     * A returned set is stored as JSON under its own Version.
     */
    private void loadQuestionLibrary() {
        MessageRequests.updateQuestionsLibrary(QuestionCache.getLatestVersion(),
                new ResponseCallback<QuestionSet>() {
            @Override
            public void onSuccess(QuestionSet questionSet) {
                QuestionCache.saveQuestions(questionSet.Version, JsonUtil.toJson(questionSet));
            }

            @Override
            public void onFailure(Request request, Response response, Exception ex) {
                Log.e(TAG, "load question library question failed");
            }
        }, null);
        refreshView();
    }

    /**
     * Builds the exit confirmation from a custom layout instead of builder buttons, so the cancel
     * and confirm views need their own click listeners. Confirm dismisses the dialog before asking
     * DatingApplication to exit the app.
     */
    private void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, AppResources.LayoutRes.dialog_exit, null);
        ((TextView) dialogView.findViewById(AppResources.IdRes.dialog_exit_hint_content)).setText(AppResources.StringRes.exit_app_hint);
        refreshView();

        builder.setView(dialogView);
        builder.create();
        // show() builds and displays the dialog. The button listeners are attached to dialogView
        // afterwards and dismiss the instance returned here.
        final AlertDialog dialog = builder.show();

        dialogView.findViewById(AppResources.IdRes.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogView.findViewById(AppResources.IdRes.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DatingApplication.getInstance().exitApp();
            }
            });
    }

    protected abstract void initData();

    /**
     * Called from onCreate with index 0 after initData, so the first tab is shown at start.
     */
    protected abstract void setCurrentTab(int index);

    /**
     * Returns a colour resource for selected or unselected tab labels, which TabHolder resolves
     * through getColorValue.
     */
    protected abstract int getTextColorRes(boolean isSelected);

    public void refreshView() {
        if (calendarView!= null) {

        }
    }

    /**
     * A non-static inner class, so select and unselect can reach the activity's getColorValue and
     * getTextColorRes. The constructor sets only the two icon resources. fragment, icon and label
     * must be assigned before select or unselect is called.
     */
    public class TabHolder {
        public BaseFragment fragment;
        public int selectedIconRes;
        public int unselectedIconRes;
        public View container;
        public ImageView icon;
        public TextView label;

        public TabHolder(int selectedIconRes, int unselectedIconRes) {
            this.selectedIconRes = selectedIconRes;
            this.unselectedIconRes = unselectedIconRes;
        }

        /**
         * Readies the fragment and marks it visible, then adds a show to ft. The change takes
         * effect only when the caller commits the transaction.
         */
        public void select(android.support.v4.app.FragmentTransaction ft) {
            fragment.onViewReady();
            icon.setImageResource(selectedIconRes);
            label.setTextColor(getColorValue(getTextColorRes(true)));
            fragment.setUserVisibleHint(true);
            ft.show(fragment);
        }

        /**
         * Mirrors select without the onViewReady call, and hides the fragment within ft for the
         * caller to commit.
         */
        public void unselect(android.support.v4.app.FragmentTransaction ft) {
            icon.setImageResource(unselectedIconRes);
            label.setTextColor(getColorValue(getTextColorRes(false)));
            fragment.setUserVisibleHint(false);
            ft.hide(fragment);
        }
    }

    /**
     * Created in onCreate, registered in onStart and unregistered in onDestroy.
     */
    private BroadcastReceiver unreadReceiver;
    /**
     * Taken from getUnreadBadge after initViews, so the subclass must have the view ready by then.
     */
    private TextView unreadBadge;

    protected abstract int getLayoutRes();

    protected abstract void initViews();

    protected abstract TextView getUnreadBadge();

    /**
     * Reads the count on the calling thread, which may be a broadcast or onCreate, then posts the
     * badge update to the UI thread. For example, 0 or a negative count hides the badge, 42 shows
     * 42, and 150 shows 99.
     */
    public void refreshUnreadCount() {
        final int unreadCount = MessageManager.getInstance().getUnreadCount();
        Log.d(TAG, "unread message count:" + unreadCount);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // counts above 99 are shown as 99
                if (unreadCount <= 0) {
                    unreadBadge.setVisibility(View.INVISIBLE);
                } else if (unreadCount <= 99) {
                    unreadBadge.setVisibility(View.VISIBLE);
                    unreadBadge.setText(String.valueOf(unreadCount));
                } else {
                    unreadBadge.setVisibility(View.VISIBLE);
                    unreadBadge.setText(String.valueOf(99));
                }

            }
        });
    }

    /**
     * Replaces the default back behaviour with the exit confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any of the findViewById lookups below.
        this.setContentView(this.getLayoutRes());

        // These four views are found by resource name in the app package. findViewById gives null
        // when the layout lacks one, and refreshView checks calendarView for that case.
        leftButton = (ImageButton) findViewById(getResources().getIdentifier("gudztfraehwa", null, this.getPackageName()));
        calendarView = (CalendarView) findViewById(this.getResources().getIdentifier("jhwqfnwamfej", null, this.getPackageName()));
        this.backButton = ((ImageButton) this.findViewById(this.getResources().getIdentifier("cwsrohxzzxae", null, this.getPackageName())));
        rightButton = ((ImageButton)  this.findViewById(this.getResources().getIdentifier("ukycxvlbzkrn", null, this.getPackageName())));
        // Subclass view setup runs after the shared lookups and before the unread badge is taken
        // from the subclass.
        this.initViews();

        unreadBadge = getUnreadBadge();

        showBatchAlertSayHi = getIntent().getBooleanExtra("ShowBatchAlertSayHi", false);

        // Runs before the first tab is selected, so tab data is in place when setCurrentTab(0)
        // shows it.
        initData();

        //默认设置为显示tab1
        setCurrentTab(0);

        // Built here but registered only in onStart, so unread broadcasts reach it from onStart
        // onward.
        unreadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Receive message count change broadcast");
                refreshUnreadCount();
            }
        };

        // Informs the application that the main page exists before the background fetches below
        // begin.
        DatingApplication.getInstance().setMainPageShown(true);
        DatingApplication.getInstance().onMainPageCreated();
        PriceHelper.fetchPrices();
        // Fills the badge at start, since no broadcast arrives until the count changes.
        refreshUnreadCount();
        loadAppConfig();
        loadReplyAlertInfo();
        loadQuestionLibrary();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(unreadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens for the unread-count change action, and each broadcast calls refreshUnreadCount.
        this.registerReceiver(unreadReceiver, new IntentFilter("com.tingyisou.UnReadMessageCountChange"));
    }

    protected abstract void onDoubleClick();

    // Fires onDoubleClick when the last two clicks came within 300 ms
    protected void checkDoubleClick() {
        // Shifts the older timestamp into index 0 and records the current click at index 1. For
        // example, clicks at 1000 and 1200 ms leave [1000, 1200]. Since 1000 >= 1200 - 300 = 900,
        // onDoubleClick fires; clicks 400 ms apart do not fire it.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (clickTimes[0] >= (SystemClock.uptimeMillis() - 300L)) {
            onDoubleClick();
        }
    }
}
