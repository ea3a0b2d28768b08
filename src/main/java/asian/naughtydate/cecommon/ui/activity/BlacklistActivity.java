/*
 * Shows the user's blocked chat partners in a list. onCreate sets the layout, finds three views by
 * resource name, and wires a RecyclerView with a linear layout to a BlacklistAdapter. It then
 * applies an optional title colour and calls loadBlacklist. loadBlacklist collects the other-side
 * user ids of the blocked sessions that MessageManager holds and fetches their chat user info from
 * the server. The result goes to the adapter on the UI thread; on failure a request-failed toast
 * is shown instead.
 */
package asian.naughtydate.cecommon.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.adapter.BlacklistAdapter;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.BlacklistItem;
import asian.naughtydate.cecommon.data.ChatUser;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Blacklist
 */
public class BlacklistActivity extends BaseActivity {
    private BlacklistAdapter blacklistAdapter;
    public TextView emptyHint;
    private CheckBox focusBox;
    public CheckBox selectAllBox;

    /**
     * Builds one id per blocked session, in session order, then sends a single request for all of
     * them. With no blocked sessions the request is still sent with an empty id list. The adapter
     * changes only in the success callback.
     */
    private void loadBlacklist() {
        List<BlacklistItem> blacklistItems = MessageManager.getInstance().getBlockedSessions();
        refreshView();
        final List<Long> userIds = new ArrayList<Long>();
        refreshView();
        for (BlacklistItem item : blacklistItems) {
            userIds.add(item.OtherSideUserId);
        }
        MessageRequests.getChatUserInfos(userIds, new ResponseCallback<List<ChatUser>>() {
            @Override
            public void onSuccess(final List<ChatUser> response) {
                Log.d("gjdiipqmxgrx", "blacklist" + response);
                // The adapter update is wrapped in runOnUiThread, so the RecyclerView is changed
                // on the UI thread whatever thread runs the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        blacklistAdapter.updateItems(response, true);
                        blacklistAdapter.notifyDataSetChanged();
                    }
                });

            }

            // Only a toast is shown; the adapter keeps the items it already had.
            @Override
            public void onFailure(Request request, Response response, Exception exp) {
                showToastResId(AppResources.StringRes.requestFailed);
            }
        }, this);
        refreshView();
    }

    // Touches the optional views when the layout provides them
    public void refreshView() {
        if (focusBox != null) {
            selectAllBox.bringToFront();
            selectAllBox.animate();
            focusBox.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.LayoutRes.activity_blacklist);
        focusBox = (CheckBox) findViewById(getResources().getIdentifier("hnnhxrgfffcq", null, getPackageName()));
        selectAllBox = (CheckBox) findViewById(this.getResources().getIdentifier("ojqmgfljsgva", null, this.getPackageName()));
        emptyHint = (TextView) findViewById(this.getResources().getIdentifier("zvshmtkdjqxy", null, this.getPackageName()));

        TitleBarView titleBar = (TitleBarView) findView(AppResources.IdRes.blacklist_title_bar);
        RecyclerView recyclerView = (RecyclerView) this.findView(AppResources.IdRes.c_activity_blacklist_recycler_view);
        LinearLayoutManager linear = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linear);
        blacklistAdapter = new BlacklistAdapter(this);
        recyclerView.setAdapter(blacklistAdapter);

        // The extra is used as a colour resource id, and -1 marks it as absent. For example, when
        // no extra is sent the value is -1 and the title bar keeps its own colour.
        int titleColor = getIntent().getIntExtra("title color", -1);
        if (titleColor != -1) {
            titleBar.setCenterTextColorRes(titleColor);
        }
        titleBar.initLeftButton();
        titleBar.initRightButton();

        // Runs after the adapter is attached, because the success callback updates
        // blacklistAdapter.
        loadBlacklist();
    }
}
