/*
 * Stand-in for PullToRefreshViewPager, the ViewPager extra of Android-PullToRefresh, which no registry
 * serves: a support ViewPager that is pulled sideways past its first or its last page to refresh.
 */
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

    public PullToRefreshViewPager(Context context) {
        this(context, null);
    }

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
        // the layout's attributes (its id among them) belong to this wrapper, not to the pager;
        // the pager gets an id of its own, which a fragment adapter needs for its pages
        ViewPager pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        return pager;
    }

    @Override
    protected int getPullOrientation() {
        return HORIZONTAL;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getCurrentItem() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        PagerAdapter adapter = getRefreshableView().getAdapter();
        return adapter == null || getRefreshableView().getCurrentItem() >= adapter.getCount() - 1;
    }
}
