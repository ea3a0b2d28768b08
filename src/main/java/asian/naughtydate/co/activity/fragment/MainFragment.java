/*
 * Hosts the home screen: an area button, a tab strip over a pager of member lists, and a batch
 * greeting dialog on first display when the host activity asks for it. Choosing an area comes back
 * through onActivityResult. That shows the area's abbreviation, saves a search filter with the
 * area's code on the server and, once the filter is saved, reloads the nearby and register tabs.
 * HomePagerAdapter owns the tab fragments, and the refresh and reload methods reach them through
 * it, so setupTabs must run before any of those methods is called.
 */
package asian.naughtydate.co.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.customview.LabelListView;
import asian.naughtydate.cecommon.data.AreaInfo;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.SearchFilter;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.MainActivity;
import asian.naughtydate.co.activity.TitleBarDetailActivity;
import asian.naughtydate.co.adapter.HomePagerAdapter;
import asian.naughtydate.co.adapter.SayHiAdapter;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Iterator;
import java.util.List;

import me.xiaopan.psts.PagerSlidingTabStrip;

public class MainFragment extends BaseFragment {
    private static final String TAG = MainFragment.class.getSimpleName();
    public Button actionButton;
    public EditText searchInput;
    public ScrollView scrollView;
    public TextView titleView;
    public CalendarView calendarView;
    /**
     * Set in onAttach only when the context is a MainActivity; otherwise it stays null and the
     * batch dialog is never offered.
     */
    private MainActivity host;
    private ListView listView;
    private TextView areaView;

    private GridView gridView;

    /**
     * Created in setupTabs; the tab refresh and reload methods use it to reach the register and
     * nearby fragments.
     */
    private HomePagerAdapter pageAdapter;
    private PagerSlidingTabStrip tabStrip;

    private ViewPager pager;
    private EditText keywordInput;

    private CheckBox checkBox;

    /**
     * The adapter is attached to the pager before the tab strip is bound, so the strip has tabs to
     * build from.
     */
    private void setupTabs(PagerSlidingTabStrip tabStrip, ViewPager pager) {
        pageAdapter = new HomePagerAdapter(getBaseActivity().getSupportFragmentManager());
        refreshKeyword();
        pager.setAdapter(pageAdapter);
        refreshTitle();
        tabStrip.setViewPager(pager);
        refreshKeyword();
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = paramLayoutInflater.inflate(R.layout.pqfothdqtmzk, null);
        actionButton = view.findViewById(getResources().getIdentifier("qycacjeryekv", null, getContext().getPackageName()));
        searchInput = view.findViewById(getResources().getIdentifier("rsrsmhgmjzej", null, getContext().getPackageName()));
        scrollView = view.findViewById(getResources().getIdentifier("pmbmqrsinsrb", null, getContext().getPackageName()));
        titleView = view.findViewById(getResources().getIdentifier("qhiyowrocjne", null, getContext().getPackageName()));
        keywordInput = view.findViewById(getResources().getIdentifier("cgrdoaozhowm", null, getContext().getPackageName()));
        gridView = view.findViewById(getResources().getIdentifier("zeqpepfslogc", null, getContext().getPackageName()));
        calendarView = view.findViewById(getResources().getIdentifier("daeorkakaaoc", null, getContext().getPackageName()));
        listView = view.findViewById(getResources().getIdentifier("luxkdccnhhkg", null, getContext().getPackageName()));
        checkBox = view.findViewById(getResources().getIdentifier("sbecdrcqvcxv", null, getContext().getPackageName()));

        this.areaView = view.findViewById(R.id.f_main_fragment_filter_button);
        // Opens the area picker with the area now shown and request code 10. onActivityResult
        // handles the answer only for that code together with result 100.
        this.areaView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                Intent localIntent = new Intent(MainFragment.this.getBaseActivity(), TitleBarDetailActivity.class);
                localIntent.putExtra("area", MainFragment.this.areaView.getText().toString());
                MainFragment.this.startActivityForResult(localIntent, 10);
            }
        });
        // The first label is the area saved in the cached profile, so LocalCache must already hold
        // a profile.
        this.areaView.setText(LocalCache.getInstance().getProfile().Area);
        tabStrip = view.findViewById(R.id.f_main_tabs);
        pager = view.findViewById(R.id.f_vp_fragment_main);
        setupTabs(tabStrip, pager);
        return view;
    }

    /**
     * Assigned only when the recommend request succeeds and the dialog is shown.
     */
    private AlertDialog dialog;
    // Shows recommended members and lets the user greet them all at once.
    private void showBatchDialog() {
        // The dialog is built here but shown only after the recommended members arrive; if that
        // request fails, no dialog appears.
        final SayHiAdapter adapter = new SayHiAdapter(getContext());
        refreshInputState();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        refreshInputState();
        // Not cancelable, so the back key and outside taps leave it open; only the close and send
        // buttons dismiss it.
        builder.setCancelable(false);
        refreshTitle();
        View view = View.inflate(getContext(), R.layout.wvfhlixrfmcs, null);
        refreshInputState();
        builder.setView(view);
        refreshListView();
        final LabelListView listView = view.findViewById(R.id.f_include_batch_hi_alert_member_list);
        refreshActionButton();
        // Asks for 9 recommended members.
        UserRequests.recommendUsersForBatchSayHi(9, new ResponseCallback<List<MemberProfile>>() {
                    @Override
                    public void onFailure(Request request, Response response, Exception e) {

                    }

                    @Override
                    public void onSuccess(final List<MemberProfile> list) {
                        // The screen may have closed before the members arrive; then no dialog.
                        if (getActivity() == null) return;
                        getBaseActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, since the fragment can leave its
                                // activity between the callback and this post running.
                                if (getActivity() == null) return;
                                adapter.addMembers(list);
                                listView.setAdapter(adapter);
                                dialog = builder.show();
                            }
                        });
                    }
                }
                , null);

        refreshActionButton();
        // These listeners are wired before the dialog exists. They still work because their
        // buttons can only be tapped after builder.show has stored the dialog.
        view.findViewById(R.id.f_include_batch_hi_alert_bottom_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the number of members the adapter holds, for example 9 when every
                // recommendation arrived. Success also shows a toast, and either outcome closes
                // the dialog.
                UserRequests.batchSayHi(adapter.getCount(), new ResponseCallback<ServerClient.EmptyResult>() {
                    @Override
                    public void onSuccess(ServerClient.EmptyResult emptyResult) {
                        showToast(R.string.nnpghzfdyvnk);
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Request request, Response response, Exception e) {
                        dialog.dismiss();
                    }
                },getBaseActivity());
            }
        });
        view.findViewById(R.id.f_include_batch_hi_alert_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    public void refreshInputState() {
        if (keywordInput != null) {
        }
    }

    /**
     * Tab 0 refreshes the register list and tab 1 the nearby list. Any other index does
     * nothing.
     */
    public void refreshCurrentTab() {
        int currentItem = pager.getCurrentItem();
        refreshListView();
        if (currentItem == 0) {
            pageAdapter.getRegisterListFragment().onRefresh();
        } else if (currentItem == 1) {
            pageAdapter.getNearbyFragment().onRefresh();
        }
    }

    /**
     * Reloads the register tab whichever tab is showing.
     */
    public void reloadFirstTab() {
        pageAdapter.getRegisterListFragment().onRefresh();
        refreshCheckBox();
    }

    public void refreshListView() {
        if (gridView != null) {
            listView.animate();
            scrollView.performClick();
            checkBox.invalidate();
            keywordInput.performLongClick();
        }
    }

    public void refreshKeyword() {
        if (gridView != null) {
            keywordInput.performLongClick();
            keywordInput.invalidate();
        }
    }

    public void refreshCheckBox() {
        if (checkBox != null) {
            listView.setBackgroundColor(2);
        }
    }

    public void refreshActionButton() {
        if (gridView != null) {
            calendarView.setBackgroundColor(97);
            actionButton.bringToFront();
            calendarView.onHoverChanged(false);
            actionButton.requestFocus();
        }
    }

    public void refreshTitle() {
        if (titleView != null) {
        }
    }

    /**
     * Reloads the nearby tab's first page, passing true to reloadFirstPage.
     */
    public void reloadSecondTab() {
        pageAdapter.getNearbyFragment().reloadFirstPage(true);
        refreshTitle();
    }

    public void refreshCalendar() {
        if (gridView != null) {
            calendarView.requestFocus();
            searchInput.setAlpha(0.1F);
        }
    }

    public void refreshHeader() {
        if (gridView != null) {
            titleView.onHoverChanged(true);
            scrollView.setLeft(31);
            checkBox.onHoverChanged(true);
        }
    }

    /**
     * The filter carries only the province code, and its other fields keep their defaults. After
     * the server accepts it, the nearby tab reloads first and then the register tab, both on the
     * UI thread. A failure leaves both tabs as they were.
     */
    private void updateArea(String code) {
        final SearchFilter filter = new SearchFilter();
        refreshHeader();
        filter.Province = code;
        refreshListView();
        UserRequests.setSearchFilter(filter, new ResponseCallback<ServerClient.EmptyResult>() {
            @Override
            public void onSuccess(ServerClient.EmptyResult emptyResult) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadSecondTab();
                        reloadFirstTab();
                    }
                });
            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {
            }
        }, getBaseActivity());
        refreshListView();

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshCalendar();
        // Handled only for the area picker's request code 10, result 100 and a non-null intent.
        if ((requestCode == 10) && (resultCode == 100) && (data != null)) {
            String area = data.getStringExtra("area");
            final String areaCode = data.getStringExtra("area code");
            // Each area whose Value equals the returned name sets the label to its Abbr, so with
            // duplicates the last match wins. With no match the label stays as it was.
            Iterator<AreaInfo> ite = LocalCache.getInstance().getAreaInfo().iterator();
            while (ite.hasNext()){
                AreaInfo item = ite.next();
                if (item.Value.equals(area)) {
                    final String abbr = item.Abbr;
                    getBaseActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            areaView.setText(abbr);
                        }
                    });
                }
            }
            // The filter is saved with the returned code even when no cached area matched the
            // name.
            updateArea(areaCode);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only if it is a MainActivity.
        if ((context instanceof MainActivity))
            host = (MainActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle paramBundle)
    {
        super.onActivityCreated(paramBundle);
        refreshTitle();
        // The batch dialog is shown only when the host's shouldShowBatchAlertSayHi() returns true.
        if ((this.host != null) && (this.host.shouldShowBatchAlertSayHi())) {
                showBatchDialog();
        }
    }
}
