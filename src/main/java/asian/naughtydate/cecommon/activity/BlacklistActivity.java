/*
 * Shows the users this account has blocked in a RecyclerView. onCreate binds the layout's views,
 * attaches a CeBlacklistAdapter and then calls loadBlacklist. loadBlacklist reads the blocked
 * sessions from MessageManager, collects each session's other-side user id and asks the server for
 * those users' chat records. On success the records go to the adapter on the UI thread; on failure
 * a toast is shown. The list is loaded only once, from onCreate.
 */
package asian.naughtydate.cecommon.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.StackView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.adapter.CeBlacklistAdapter;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.BlacklistItem;
import asian.naughtydate.cecommon.data.ChatUser;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends BaseActivity {

    private ScrollView cardScroll;
    private ScrollView listScroll;
    public CheckBox blockCheckBox;
    public StackView cardStack;
    public Button actionButton;
    private Button secondButton;
    /**
     * Created in onCreate before loadBlacklist runs; the request's success callback writes into
     * it.
     */
    private CeBlacklistAdapter blacklistAdapter;

    /**
     * 加载黑名单
     */
    private void loadBlacklist() {
        List<BlacklistItem> blacklist = MessageManager.getInstance().getBlockedSessions();
        hideEmptyAction();

        List<Long> userIds = new ArrayList<>();

        showCardStack();

        // One id per blocked session, in session order; duplicates are kept, and an empty
        // blacklist still passes an empty id list to the request.
        for (BlacklistItem item : blacklist) {
            userIds.add(item.OtherSideUserId);
        }

        MessageRequests.getChatUserInfos(userIds, new ResponseCallback<List<ChatUser>>() {
            @Override
            public void onSuccess(final List<ChatUser> users) {
                Log.d("gjdiipqmxgrx", "blacklist" + users);
                // onSuccess is not assumed to run on the UI thread, so the adapter update is
                // posted through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        blacklistAdapter.updateItems(users, true);
                        // Tells the RecyclerView to rebind every row, since no per-row change
                        // information is passed.
                        blacklistAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Request request, Response response, Exception exception) {
                // showToastResId posts the toast itself, so it can be called directly from this
                // callback.
                showToastResId(AppResources.StringRes.requestFailed);
            }
        }, this);

        hideEmptyAction();
    }

    /**
     * 显示黑名单列表
     */
    public void showCardStack() {
        // Acts only when blockCheckBox was found in the layout; it then reveals cardScroll and
        // fires a click on cardStack.
        if (blockCheckBox != null) {
            cardScroll.setVisibility(View.VISIBLE);
            cardStack.performClick();
        }
    }

    public void hideEmptyAction() {
        if (actionButton != null) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.giotntzgsqmw);

        cardScroll = (ScrollView) findViewById(getResources().getIdentifier("mhvjksvbvkpb", null, getPackageName()));
        actionButton = (Button) findViewById(getResources().getIdentifier("svdqzhhihsyu", null, getPackageName()));
        secondButton = (Button) findViewById(getResources().getIdentifier("vyndxntuwgqz", null, getPackageName()));
        listScroll = (ScrollView) findViewById(getResources().getIdentifier("ynlbejqyolvn", null, getPackageName()));
        blockCheckBox = (CheckBox) findViewById(getResources().getIdentifier("wtfnpjsdvcnb", null, getPackageName()));
        cardStack = (StackView) findViewById(getResources().getIdentifier("rbxysbwpfjxe", null, getPackageName()));
        // The list view is found by its generated id constant, unlike the name-based lookups
        // above.
        RecyclerView recyclerView = (RecyclerView) findView(AppResources.IdRes.ce_activity_blacklist_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        blacklistAdapter = new CeBlacklistAdapter(this);
        recyclerView.setAdapter(blacklistAdapter);

        // Must stay after the adapter is attached, because the request callback uses
        // blacklistAdapter.
        loadBlacklist();
    }

}
