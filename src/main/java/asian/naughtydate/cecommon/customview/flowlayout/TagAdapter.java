package asian.naughtydate.cecommon.customview.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies one view per tag to a TagFlowLayout and the positions selected at the start.
 */
public abstract class TagAdapter<T> {

    private final List<T> data;
    private Set<Integer> selectedList = new HashSet<Integer>();
    TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(TagViewHolder parent, int position, T t);

    int getCount() {
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    Set<Integer> getSelectedList() {
        return selectedList;
    }

    /**
     * Selects these positions; a layout already showing this adapter rebuilds its tags.
     */
    public void setSelectedList(Set<Integer> selectedList) {
        this.selectedList = new HashSet<Integer>(selectedList);
        if (layout != null) {
            layout.showTags();
        }
    }
}
