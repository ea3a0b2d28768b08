/*
 * Turns a TagAdapter's items into child views of the flow layout and tracks which positions are
 * selected. setAdapter links the adapter back to this layout and builds the views through
 * showTags, and the adapter's setSelectedList calls showTags again. Each rebuild recreates every
 * view and resets the selection to the adapter's preset. A tap goes through toggle, which updates
 * the set and the view's selected state and notifies the select listener only when something
 * changed; the tap listener is called in either case.
 */
package asian.naughtydate.cecommon.customview.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Flow layout of selectable tags. A tap selects or unselects a tag, within at most
 * maxSelectCount selected tags (no limit while it is negative); a selected tag view is in the
 * selected state.
 */
public class TagFlowLayout extends TagViewHolder {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, TagViewHolder parent);
    }

    private TagAdapter adapter;
    private final Set<Integer> selected = new HashSet<Integer>();
    /**
     * -1 means no limit; 0 would refuse every new selection while still letting selected tags be
     * cleared.
     */
    private int maxSelectCount = -1;
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        // Back-link so the adapter's setSelectedList can rebuild this layout.
        adapter.layout = this;
        showTags();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public Set<Integer> getSelectedList() {
        // Returns a copy, so neither callers nor the select listener can change the layout's own
        // set.
        return new HashSet<Integer>(selected);
    }

    /**
     * Rebuilds the tag views from the adapter, selecting its preselected positions.
     */
    @SuppressWarnings("unchecked")
    void showTags() {
        // Old views and the old selection are dropped, so selections made by tapping are lost on
        // every rebuild.
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own position.
            final int position = i;
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            if (adapter.getSelectedList().contains(i)) {
                selected.add(i);
                tagView.setSelected(true);
            }
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle runs first, so the tap listener already sees the updated state; the
                    // boolean it returns is ignored.
                    toggle(tagView, position);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
    }

    private void toggle(View tagView, int position) {
        if (selected.contains(position)) {
            // Set has no remove(int), so the position is boxed and removed by value.
            selected.remove(position);
            tagView.setSelected(false);
        } else if (maxSelectCount < 0 || selected.size() < maxSelectCount) {
            // With maxSelectCount 2 and two tags selected, a tap on a third tag falls through to
            // the return below.
            selected.add(position);
            tagView.setSelected(true);
        } else {
            // A refused selection returns before the select listener, so it reports nothing.
            return;
        }
        if (onSelectListener != null) {
            onSelectListener.onSelected(getSelectedList());
        }
    }
}
