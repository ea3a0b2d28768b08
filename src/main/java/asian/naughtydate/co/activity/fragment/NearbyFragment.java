/*
 * Shows a paged list of member profiles in an XListView with pull-to-refresh and load-more. The
 * page field tracks the page last asked for: onLoadMore advances it, loadNearby requests either
 * page 1 or that page, and a failed load-more steps it back. A successful refresh resets page and
 * clears the adapter before adding the new members. Success and failure both end in finishRefresh,
 * and load-more stays enabled only while the last reply held at least one member.
 */
package asian.naughtydate.co.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.StackView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.co.R;
import asian.naughtydate.co.adapter.HeadIconAdapter;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * Paged list of member profiles. The XListView listener methods onRefresh and onLoadMore start a
 * first-page reload and the next-page load.
 */
public class NearbyFragment extends BaseFragment implements XListView.IXListViewListener {

    static final String TAG = NearbyFragment.class.getSimpleName();

    public static interface PageListener {
    }

    /**
     * Cleared in onDetach.
     */
    private PageListener listener;

    private TextView titleText;

    public CheckBox checkBox;

    public StackView stackView;

    private VideoView clickVideo;

    private Button actionButton;

    public VideoView mainVideo;

    private HeadIconAdapter nearbyAdapter;

    private XListView listView;

    /**
     * One-based number of the page most recently requested by load-more. It is reset to 1 in
     * onCreateView, in onRefresh and after a successful refresh.
     */
    private int page = 1;

    private void finishRefresh() {
        // A reply can come after the fragment has left its activity; there is nothing to stop then.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
                // Stamps the header with the current time, formatted for the device locale, as the
                // last refresh time.
                listView.setRefreshTime(new Date().toLocaleString());
            }
        });
    }

    // a refresh always requests the first page and replaces the current items
    private void loadNearby(final boolean refresh) {
        showHeader();
        // A load-more with page at 3 requests page 3; a refresh requests page 1 whatever page
        // holds.
        UserRequests.getHomeUserList(refresh ? 1 : page, new ResponseCallback<List<MemberProfile>>() {

            @Override
            public void onFailure(Request request, Response response, Exception cause) {
                // Stops the refresh and load-more indicators on failure too, so they do not keep
                // spinning. The next load-more asks for the failed page again.
                if (!refresh) {
                    page--;
                }
                finishRefresh();
            }

            @Override
            public void onSuccess(final List<MemberProfile> list) {
                // If the fragment has been detached, the result is dropped and the adapter is left
                // untouched.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null page turns load-more off, which stops further paging
                        // until a later non-empty reply turns it back on.
                        listView.setPullLoadEnable(list != null && !list.isEmpty());
                        if (refresh) {
                            page = 1;
                            // Clearing happens only once page 1 has arrived. A refresh started
                            // from reloadFirstPage therefore keeps the old items visible until
                            // they are replaced.
                            nearbyAdapter.clearMembers();
                        }
                        nearbyAdapter.addMembers(list);
                        finishRefresh();
                    }
                });
            }
        }, getActivity());
        showHeader();
    }

    public void showHeader() {
        if (actionButton != null) {
            titleText.setVisibility(View.VISIBLE);
            checkBox.invalidate();
        }
    }

    public void resetViews() {
        if (mainVideo != null) {
            clickVideo.performClick();
            titleText.requestFocus();
            stackView.performLongClick();
            checkBox.animate();
        }
    }

    public void showMenu() {
        if (checkBox != null) {
            actionButton.showContextMenu();
        }
    }

    /**
     * Clears the list and disables load-more before the request, so the user cannot page through
     * stale data while page 1 loads. loadNearby(true) clears again when the reply arrives.
     */
    @Override
    public void onRefresh() {
        page = 1;
        nearbyAdapter.clearMembers();
        showHeader();
        listView.setPullLoadEnable(false);
        loadNearby(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.currentTimeMillis();
        View rootView = inflater.inflate(R.layout.fragment_nearby, null);
        checkBox = rootView.findViewById(getResources().getIdentifier("jveizyjcozmb", null, getContext().getPackageName()));
        titleText = rootView.findViewById(getResources().getIdentifier("uzbwtudmpmyz", null, getContext().getPackageName()));
        stackView = rootView.findViewById(getResources().getIdentifier("xqeksnwrrznv", null, getContext().getPackageName()));
        mainVideo = rootView.findViewById(getResources().getIdentifier("czqhjokpimfp", null, getContext().getPackageName()));
        clickVideo = rootView.findViewById(getResources().getIdentifier("nrqwagorivjc", null, getContext().getPackageName()));
        actionButton = rootView.findViewById(getResources().getIdentifier("fjmmzbvurayl", null, getContext().getPackageName()));
        listView = rootView.findViewById(R.id.f_fragment_nearby_list_content);
        nearbyAdapter = new HeadIconAdapter(getActivity());
        listView.setAdapter(nearbyAdapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        page = 1;
        return rootView;
    }

    /**
     * Advances page before requesting it, for example from 1 to 2. If the request fails, onFailure
     * steps it back to 1.
     */
    @Override
    public void onLoadMore() {
        page++;
        loadNearby(false);
    }

    /**
     * Does nothing until onCreateView has set listView. Otherwise it empties and redraws the list
     * at once, then starts a full refresh.
     */
    public void refreshAdapter() {
        if (listView != null) {
            nearbyAdapter.clearMembers();
            nearbyAdapter.notifyDataSetChanged();
            onRefresh();
        }
    }

    /**
     * The first load passes refresh false while page is still 1 from onCreateView, so it appends
     * page 1 without clearing anything.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showMenu();
        System.currentTimeMillis();
        showHeader();
        loadNearby(false);
    }

    /**
     * Reloads page 1 without clearing the list first; the showProgress argument is not read.
     */
    public void reloadFirstPage(boolean showProgress) {
        loadNearby(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        showMenu();
        Log.d(TAG, "onResume");
        resetViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        showHeader();
        listener = null;
    }
}
