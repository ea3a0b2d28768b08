/*
 * Runs the heart-move screen: a pull-to-refresh ViewPager of member cards, filled page by page
 * from UserRequests.getHeartMoveList, and a counter of heart-move sessions that opens
 * MemberListActivity. onActivityCreated loads page 1 with refresh true. Each later pull calls
 * loadNextPage, which advances page and appends results until an empty page clears hasMore. While
 * the fragment is attached, each load ends the pull with onRefreshComplete on the UI thread. Item
 * cards call refreshHeartCount after a like, and returning from MemberListActivity recounts as
 * well.
 */
package asian.naughtydate.co.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.MemberListActivity;
import asian.naughtydate.co.adapter.MemberPagerAdapter;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

public class HeartMoveListFragment extends BaseFragment {
    private static final String TAG = HeartMoveListFragment.class.getSimpleName();
    public ListView listView;
    public ImageButton leftButton;
    public ImageButton rightButton;
    public CheckBox checkBox;
    private GridView gridView;
    private ViewPager viewPager;

    private PullToRefreshViewPager refreshLayout;
    private TextView heartCountView;
    private RelativeLayout touchLayout;
    private MemberPagerAdapter heartMoveAdapter;

    /**
     * The number of the last page requested. It starts at 1 for the first load and only moves by
     * one: up before a pull's request, and down when that request fails.
     */
    private int page = 1;
    /**
     * Cleared by the first empty page and never set again, so every later pull ends without a
     * request.
     */
    private boolean hasMore = true;

    /**
     * When hasMore is false, no request is made; the pull ends and a toast is shown. A page number
     * is never reset; a failed request rolls it back, so the next pull asks for that page again.
     */
    private void loadNextPage() {
        if (hasMore) {
            page++;
            loadMembers(false);
        } else {
            refreshLayout.onRefreshComplete();
            showToast(R.string.yyevlhkvpywf);
        }
    }

    /**
     * Shows how many heart-move sessions MessageManager holds, so the number follows the manager,
     * not the pages loaded here.
     */
    private void updateHeartCount() {
        heartCountView.setText(String.valueOf(MessageManager.instance.getHeartMoveSessions().size()));
    }

    public void adjustLayout() {
        if (leftButton != null) {
            rightButton.setLeft(29);
            rightButton.bringToFront();
            leftButton.invalidate();
            listView.setMinimumHeight(6);
        }
    }

    /**
     * Only onPageScrolled acts, redrawing touchLayout at each scroll step while pages slide.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int paramAnonymousInt) {
        }

        @Override
        public void onPageScrolled(int paramAnonymousInt1, float paramAnonymousFloat, int paramAnonymousInt2) {
            if (HeartMoveListFragment.this.touchLayout != null)
                HeartMoveListFragment.this.touchLayout.invalidate();

        }

        @Override
        public void onPageSelected(int paramAnonymousInt) {
        }
    }
    /**
     * The public entry point that item cards call after a like succeeds.
     */
    public void refreshHeartCount() {
        updateHeartCount();
    }

    // Pages beside the current one shrink to at least 95% of their height.
    public class PageScaleTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float offset) {
            if (offset < -1.0F) {
                view.setScaleY(0.95F);
            } else if (offset <= 0.0F) {
                view.setAlpha(1.0F);
                view.setTranslationX(0.0F);
                view.setScaleX(1.0F);
                view.setScaleY(Math.max(0.95F, offset / 10.0F + 1.0F));
            } else if (offset <= 1.0F) {
                view.setScaleY(Math.max(0.95F, 1.0F - offset / 10.0F));
            } else {
                view.setScaleY(0.95F);
            }
        }
    }
    /**
     * refresh is true only for the first load from onActivityCreated and is passed on to
     * addMembers; pulls pass false. The request uses the current value of page, so callers must
     * set page first.
     */
    private void loadMembers(final boolean refresh) {

         UserRequests.getHeartMoveList(page, new ResponseCallback<List<MemberProfile>>() {
              @Override
                  public void onFailure(Request request, Response response, Exception e) {
                   Log.d(TAG, "HeatMoveList load fail");
                   page--;
                   // The pull ends unless the fragment has left its activity meanwhile.
                   if (getActivity() == null) return;
                   getBaseActivity().runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           refreshLayout.onRefreshComplete();
                       }
                   });
                  }

                  @Override
                  public void onSuccess(final List<MemberProfile> members) {
                      if (getActivity() == null) return;
                      // An empty page means there is no more data. page keeps its advanced value,
                      // and from now on loadNextPage stops making requests.
                      if (members.size() == 0) {
                          hasMore = false;
                          // the pull ends here too, so that later pulls reach loadNextPage
                          getBaseActivity().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  refreshLayout.onRefreshComplete();
                              }
                          });
                      } else {
                          Log.d(TAG, "HeatMoveList load success page : " + page);
                          getBaseActivity().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  // If a non-empty page has no member with a body photo, nothing
                                  // is added but hasMore stays true, so the next pull asks for the
                                  // following page.
                                  List<MemberProfile> showMembers = new ArrayList<>();
                                      Log.d(TAG, "HeatMoveList data : " + members.size());
                                      // only members with at least one body photo are shown
                                      for (MemberProfile member : members) {
                                          if (member.BodyShowSummary!=null && member.BodyShowSummary.size() > 0) {
                                             showMembers.add(member);
                                          }
                                      }

                                  Log.d(TAG, "HeatMoveList showMembers : " + showMembers.size());
                                  heartMoveAdapter.addMembers(showMembers, refresh);
                                  heartMoveAdapter.notifyDataSetChanged();
                                  refreshLayout.onRefreshComplete();
                              }
                          });
                      }
                  }
              }, getBaseActivity());
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localView = paramLayoutInflater.inflate(R.layout.mslvszxfczjb, null);
        this.listView = localView.findViewById(getResources().getIdentifier("ducqwjowxtqx", null, getContext().getPackageName()));
        this.leftButton = localView.findViewById(getResources().getIdentifier("rhphfvjwzina", null, getContext().getPackageName()));
        this.gridView = localView.findViewById(getResources().getIdentifier("rlzhamqtowmc", null, getContext().getPackageName()));
        this.rightButton = localView.findViewById(getResources().getIdentifier("rlkbupsfwukl", null, getContext().getPackageName()));
        this.checkBox = localView.findViewById(getResources().getIdentifier("buzlqgsggzlq", null, getContext().getPackageName()));
        this.heartCountView = localView.findViewById(R.id.f_love_fragment_heart_count);
        updateHeartCount();
        this.heartCountView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                Intent localIntent = new Intent(HeartMoveListFragment.this.getBaseActivity(), MemberListActivity.class);
                // Opens the member list with request code 100. onActivityResult recounts on any
                // result without checking the code.
                HeartMoveListFragment.this.startActivityForResult(localIntent, 100);
            }
        });
        this.refreshLayout = localView.findViewById(R.id.f_vp_love_fragment_item);
        // Clipping is turned off on both the refresh layout and its pager, so neighbouring pages,
        // shrunk by PageScaleTransformer and spaced by the page margin, can be drawn outside the
        // pager's bounds.
        this.refreshLayout.setClipChildren(false);
        this.viewPager = this.refreshLayout.getRefreshableView();
        this.viewPager.setClipChildren(false);
        this.refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ViewPager>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ViewPager> refreshView)
            {
                HeartMoveListFragment.this.loadNextPage();
            }
        });
        this.touchLayout = localView.findViewById(R.id.f_love_fragment_layout);
        heartMoveAdapter = new MemberPagerAdapter(getBaseActivity().getSupportFragmentManager(), this);
        this.viewPager.setAdapter(heartMoveAdapter);
        // Two pages are kept built on each side of the current one, so neighbouring cards stay
        // ready while the user swipes.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.wvkpvezqnqju));
        PageChangeListener pageChangeListener = new PageChangeListener();
        this.viewPager.setOnPageChangeListener(pageChangeListener);
        // touches on the surrounding layout are forwarded to the pager
        this.touchLayout.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent)
            {
                // Returning the pager's result marks the touch as consumed whenever the pager
                // handled it.
                return HeartMoveListFragment.this.viewPager.dispatchTouchEvent(paramAnonymousMotionEvent);
            }
        });
        // The true argument asks the pager to draw its pages in reverse order.
        this.viewPager.setPageTransformer(true, new PageScaleTransformer());
        return localView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adjustLayout();
        long beginTime = System.currentTimeMillis();
        // page still holds its initial value of 1, so this first load requests page 1 without
        // incrementing.
        loadMembers(true);
        Log.d(TAG, "use " + (System.currentTimeMillis() - beginTime) + " to start");
        adjustLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adjustLayout();
        // Runs for any returning activity, so the counter is read again after MemberListActivity
        // closes.
        updateHeartCount();
    }
}
