/*
 * Stand-in for Maxwin's XListView (me.maxwin.view), which no registry serves: a ListView whose header
 * is pulled down to ask the listener for a refresh, and whose footer asks it to load more when the
 * user scrolls it into view or taps it. The caller ends each with stopRefresh()/stopLoadMore().
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RESISTANCE = 1.8f;
    private static final int READY_HEIGHT_DP = 60;

    private final LinearLayout header;
    private final TextView headerState;
    private final TextView headerTime;
    private final TextView footerState;
    private final int readyHeight;

    private IXListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readyHeight = Math.round(READY_HEIGHT_DP * getResources().getDisplayMetrics().density);

        // The header holds only text here, and its height is set at once, with no animation.
        // Maxwin's header also shows an arrow and a progress bar, and it animates back to its
        // resting height.
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        headerState = new TextView(context);
        headerTime = new TextView(context);
        headerTime.setVisibility(View.GONE);
        header.addView(headerState);
        header.addView(headerTime);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerState = new TextView(context);
        footerState.setGravity(Gravity.CENTER);
        footerState.setPadding(0, readyHeight / 4, 0, readyHeight / 4);
        footerState.setText("Load more");
        footerState.setVisibility(View.GONE);
        footerState.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerState, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        // A listener passed to setOnScrollListener later replaces this one, so scrolling then
        // starts no loading. Maxwin's XListView instead keeps the caller's listener and forwards
        // the scroll events to it.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!enable) {
            loading = false;
        }
        footerState.setText("Load more");
        footerState.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
        headerTime.setVisibility(View.VISIBLE);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerState.setText("Load more");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = header.getLayoutParams().height;
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    setHeaderHeight(height + (int) (dy / PULL_RESISTANCE));
                    headerState.setText(header.getLayoutParams().height >= readyHeight
                            ? "Release to refresh" : "Pull down to refresh");
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && header.getLayoutParams().height > 0) {
                    if (pullRefreshEnabled && ev.getActionMasked() == MotionEvent.ACTION_UP
                            && header.getLayoutParams().height >= readyHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // only the user's own scrolling brings the footer into view; a layout pass does not
        boolean hasItems = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        // Loading starts as soon as the user scrolls the footer into view. Maxwin's XListView
        // starts it only when the footer is pulled up past a set distance or tapped.
        if (scrollState != SCROLL_STATE_IDLE && hasItems && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(readyHeight);
        headerState.setText("Refreshing...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loading || refreshing) {
            return;
        }
        loading = true;
        footerState.setText("Loading...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = Math.max(0, height);
        header.setLayoutParams(params);
    }
}
