/*
 * Stand-in for the RecyclerView divider of the unserved com.diycoder library (its obfuscated name kept).
 * It leaves a gap of the given size between the cells of a grid of spanCount columns (also around
 * the outside when includeEdge is set) and paints the gaps as divider lines.
 */
package com.diycoder.library.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class a_2 extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_COLOR = 0xFFE0E0E0;

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    public a_2(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = Math.max(1, spanCount);
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        paint.setColor(DIVIDER_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % spanCount;
        int row = position / spanCount;
        int lastRow = (Math.max(state.getItemCount(), 1) - 1) / spanCount;
        int edge = includeEdge ? spacing : 0;
        // the gaps of a row are shared out evenly, so every column keeps the same width
        int total = (spanCount - 1) * spacing + 2 * edge;
        outRect.left = edge + column * spacing - column * total / spanCount;
        outRect.right = (column + 1) * total / spanCount - edge - column * spacing;
        outRect.top = row == 0 ? edge : spacing;
        outRect.bottom = includeEdge && row == lastRow ? spacing : 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int dy = Math.round(child.getTranslationY());
            int dx = Math.round(child.getTranslationX());
            int top = child.getTop() + dy;
            int bottom = child.getBottom() + dy;
            int left = child.getLeft() + dx;
            int right = child.getRight() + dx;
            bounds.offset(dx, dy);
            canvas.drawRect(bounds.left, bounds.top, bounds.right, top, paint);
            canvas.drawRect(bounds.left, bottom, bounds.right, bounds.bottom, paint);
            canvas.drawRect(bounds.left, top, left, bottom, paint);
            canvas.drawRect(right, top, bounds.right, bottom, paint);
        }
    }
}
