/*
 * Shows a paged list of home body shows in a pull-to-refresh XListView. The shared page number
 * drives it: onRefresh resets it to 1 and clears the adapter, onLoadMore increments it, and
 * loadData fetches that page through BodyShowApi. Results are added to BodyShowAdapter on the UI
 * thread. Load-more is turned on only once a page comes back with items. Other views, found by
 * resource name, are touched from the lifecycle methods.
 */
package asian.naughtydate.co.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;

import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.server.BodyShowApi;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.co.R;
import asian.naughtydate.co.adapter.BodyShowAdapter;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class RegisterListFragment extends BaseFragment implements XListView.IXListViewListener {

    static final String TAG = RegisterListFragment.class.getSimpleName();

    /**
     * The next page to request, counted from 1. onLoadMore raises it before loading, and a failed
     * load-more lowers it again.
     */
    private int page = 1;
    private CalendarView calendarView;
    public Button actionButton;
    private ListView bottomList;
    private ListView topList;
    private EditText searchBox;
    private RefreshListener listener;
    private XListView refreshListView;
    private BodyShowAdapter adapter;

    /**
     * Stops both the refresh header and the load-more footer, whichever one started, and stamps
     * the refresh time.
     */
    private void finishRefresh() {
        // A reply can come after the fragment has left its activity; there is nothing to stop then.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshListView.stopRefresh();
                refreshListView.stopLoadMore();

                refreshListView.setRefreshTime(new Date().toLocaleString());
            }
        });

    }

    /**
     * With refresh true, the adapter is cleared before the new items are added, so only page 1
     * shows; with false, items are appended. Example: after pages 1 and 2, onLoadMore sets page to
     * 3; if that fails, page goes back to 2, so the next load-more asks for 3 again.
     */
    private void loadData(final boolean refresh) {
        BodyShowApi.getHomeBodyShows(page, new ResponseCallback<List<BodyShow>>() {
            @Override
            public void onFailure(Request request, Response response, Exception e) {
                // The next load-more asks for the failed page again.
                if (!refresh) {
                    page--;
                }
                finishRefresh();
            }

            @Override
            public void onSuccess(final List<BodyShow> registers) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty page turns load-more off, so the footer stops asking
                        // beyond the last page.
                        refreshListView.setPullLoadEnable(registers == null || registers.isEmpty() ? false : true);

                        if (refresh) {
                            adapter.clearItems();
                        }

                        adapter.addItems(registers);
                        finishRefresh();
                    }
                });
            }
        }, getActivity());
        // This runs right after the request is sent, not when the reply arrives.
        bringViewsToFront();
    }

    public interface RefreshListener {
    }


    public void resetState() {
        if (bottomList != null) {
            actionButton.setBackgroundColor(3);
            searchBox.onHoverChanged(false);
            bottomList.onHoverChanged(false);
        }
    }

    public void refreshState() {
        if(bottomList != null) {

        }
    }

    public void setupViews() {
        if (searchBox != null) {
            topList.setActivated(true);
            actionButton.requestFocus();
            searchBox.invalidate();
            actionButton.setMinimumHeight(48);
        }
    }

    @Override
    public void onRefresh() {
        // Load-more stays off from here until the reply shows there are items.
        page = 1;
        adapter.clearItems();
        refreshListView.setPullLoadEnable(false);
        setupViews();
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before loading; loadData(false) undoes this if the request fails.
        page++;
        loadData(false);
        refreshState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        long st = System.currentTimeMillis();

        View v = inflater.inflate(R.layout.ueilnhjybvqf, null);

        // These views are looked up by resource name. setupViews, resetState and bringViewsToFront
        // each check one of them before use.
        calendarView = v.findViewById(getResources().getIdentifier("uwkbhoadmuzg", null, getContext().getPackageName()));
        searchBox = v.findViewById(getResources().getIdentifier("ggemhbtnvqzj", null, getContext().getPackageName()));
        actionButton = v.findViewById(getResources().getIdentifier("wjanmjssxeha", null, getContext().getPackageName()));
        topList = v.findViewById(getResources().getIdentifier("zkvjvlbspsci", null, getContext().getPackageName()));
        bottomList = v.findViewById(getResources().getIdentifier("hmtdmwkbtoeo", null, getContext().getPackageName()));

        refreshListView = v.findViewById(R.id.f_fragment_register_list_content);
        adapter = new BodyShowAdapter(getActivity());
        refreshListView.setAdapter(adapter);
        refreshListView.setPullRefreshEnable(true);
        // Load-more starts disabled until the first page arrives with items.
        refreshListView.setPullLoadEnable(false);
        // Pull and load-more gestures call back into onRefresh and onLoadMore.
        refreshListView.setXListViewListener(this);
        page = 1;

        Log.d(TAG, "use " + (System.currentTimeMillis() - st) + " to start");

        return v;
    }

    public void bringViewsToFront() {
        if(searchBox != null) {
            bottomList.bringToFront();
            topList.bringToFront();
            searchBox.bringToFront();
            bottomList.bringToFront();
        }
    }

    /**
     * Reloads from page 1, as a pull-to-refresh does.
     */
    public void reloadList() {
        // refreshListView is set only in onCreateView, so a call before then does nothing.
        if(refreshListView != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            onRefresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long st = System.currentTimeMillis();

        setupViews();

        // The first load asks for page 1, set in onCreateView, and appends it to the still empty
        // adapter.
        loadData(false);

        resetState();

        Log.d(TAG, "use " + (System.currentTimeMillis() - st) + " to start");

        bringViewsToFront();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshState();

        Log.d(TAG, "onResume");

        resetState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }
}
