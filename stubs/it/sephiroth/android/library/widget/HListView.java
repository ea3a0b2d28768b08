/*
 * Stand-in for sephiroth's HListView (it.sephiroth.android.library.widget), which no registry serves:
 * a list laid out in one horizontally scrolling row. It builds a view per adapter item, rebuilds
 * them when the adapter's data changes, and reports a tapped item to the OnItemClickListener.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout row;
    private ListAdapter adapter;
    private int[] rowTypes = new int[0];

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroller.addView(row, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    private void fillRow() {
        // the old item views go back to the adapter for reuse where the view type still fits
        View[] old = new View[row.getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = row.getChildAt(i);
        }
        int[] oldTypes = rowTypes;
        row.removeAllViews();
        rowTypes = new int[adapter == null ? 0 : adapter.getCount()];
        for (int i = 0; i < rowTypes.length; i++) {
            rowTypes[i] = adapter.getItemViewType(i);
            View convertView = i < old.length && rowTypes[i] >= 0 && oldTypes[i] == rowTypes[i] ? old[i] : null;
            final View item = adapter.getView(i, convertView, row);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null && adapter.isEnabled(position)) {
                        performItemClick(item, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(item);
        }
    }
}
