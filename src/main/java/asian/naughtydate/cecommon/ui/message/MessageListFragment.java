/*
 * Shows a message list in a RecyclerView whose adapter a subclass supplies through createAdapter.
 * onCreateView inflates the layout. onActivityCreated finds the title bar and list, sets a
 * one-column grid with a 1 dp item decoration, attaches the adapter and registers a receiver. On
 * each of three broadcast actions the receiver reloads the adapter's items and redraws the whole
 * list. onDestroy unregisters the receiver through the same activity.
 */
package asian.naughtydate.cecommon.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.adapter.MessageListAdapter;
import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.utils.DialogUtils;

public abstract class MessageListFragment extends BaseFragment {
    private static final String TAG = MessageListFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    protected TitleBarView titleBar;

    private MessageListAdapter adapter;
    private UnreadBroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(AppResources.LayoutRes.ce_fragment_message_v2, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Called once per onActivityCreated with the host activity as context, and the result becomes
     * the list's adapter.
     */
    protected abstract MessageListAdapter createAdapter(Context context);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar = (TitleBarView) findView(AppResources.IdRes.ce_fragment_message_v2_title_bar);
        recyclerView = (RecyclerView) findView(AppResources.IdRes.ce_fragment_message_v2_content_list);

        // A span count of 1 makes the grid lay out its rows as a single-column list.
        GridLayoutManager grid = new GridLayoutManager(getActivity(),1);
        recyclerView.setLayoutManager(grid);
        recyclerView.addItemDecoration(new com.diycoder.library.a.a_2(1, DialogUtils.dpToPx(1.0F), false));

        // Created before the receiver is registered, because onReceive calls the adapter directly.
        adapter = createAdapter(getActivity());

        recyclerView.setAdapter(adapter);

        registerUnreadReceiver();
    }

    // Reloads the list whenever unread counts, blocked users or mutual hearts change
    private void registerUnreadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tingyisou.UnReadMessageCountChange");
        filter.addAction("com.tingyisou.HasNewBlockUser");
        filter.addAction("com.tingyisou.MutualHeartMove");

        receiver = new UnreadBroadcastReceiver();
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * This pairs with the registration in onActivityCreated, and both go through getActivity(). If onDestroy runs without it having
     * registered the receiver, unregisterReceiver throws IllegalArgumentException.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * An inner class so it can use the fragment's adapter. It ignores which of the three actions
     * arrived and reloads every item before notifyDataSetChanged.
     */
    public class UnreadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Broadcast.action: " + intent.getAction());
            adapter.reloadItems();
            adapter.notifyDataSetChanged();
        }
    }
}
