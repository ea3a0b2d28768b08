/*
 * Stand-in for PullToRefreshBase of Android-PullToRefresh (com.handmark.pulltorefresh.library), which
 * no registry serves as a library: a layout around one refreshable view. Dragging past either end
 * of that view (when it is at its first or last position) pulls the content along; letting go far
 * enough calls the OnRefreshListener and holds the content there until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * No loading indicator is drawn in this stub. Only the wrapped view shifts by the pulled distance.
 * The library's PullToRefreshBase shows a loading layout with text at the end being pulled.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int REFRESH_DISTANCE_DP = 64;

    private final T refreshableView;
    private final int touchSlop;
    private final int refreshDistance;

    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    // +1 while pulling from the start, -1 while pulling from the end
    private int pullDirection;
    private float downAlong;
    private float downAcross;
    private int pullOffset;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(getPullOrientation());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = Math.round(REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the wrapped view; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** LinearLayout.HORIZONTAL or LinearLayout.VERTICAL: the axis along which the view is pulled. */
    protected abstract int getPullOrientation();

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * The content jumps back at once, with no animation, unlike the library, which scrolls it back
     * smoothly when a refresh completes.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        setPullOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulling = false;
                downAlong = along(ev);
                downAcross = across(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    startPullIfReady(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downAlong = along(ev);
                downAcross = across(ev);
                return !refreshing && (isReadyForPullStart() || isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    startPullIfReady(ev);
                }
                if (pulling) {
                    float distance = along(ev) - downAlong;
                    distance = pullDirection > 0 ? Math.max(0, distance) : Math.min(0, distance);
                    setPullOffset(Math.round(distance / FRICTION));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(pullOffset) >= refreshDistance) {
                        refreshing = true;
                        setPullOffset(pullDirection * refreshDistance);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        setPullOffset(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startPullIfReady(MotionEvent ev) {
        if (refreshing) {
            return;
        }
        float distance = along(ev) - downAlong;
        if (Math.abs(distance) <= touchSlop || Math.abs(distance) <= Math.abs(across(ev) - downAcross)) {
            return;
        }
        // Both ends can always be pulled here, with no mode to choose between them. In the
        // library, the mode decides which ends may be pulled, and by default only the start can
        // be.
        if (distance > 0 && isReadyForPullStart()) {
            pullDirection = 1;
        } else if (distance < 0 && isReadyForPullEnd()) {
            pullDirection = -1;
        } else {
            return;
        }
        pulling = true;
        downAlong = along(ev);
    }

    private void setPullOffset(int offset) {
        pullOffset = offset;
        if (getOrientation() == HORIZONTAL) {
            scrollTo(-offset, 0);
        } else {
            scrollTo(0, -offset);
        }
    }

    private float along(MotionEvent ev) {
        return getOrientation() == HORIZONTAL ? ev.getX() : ev.getY();
    }

    private float across(MotionEvent ev) {
        return getOrientation() == HORIZONTAL ? ev.getY() : ev.getX();
    }
}
