package asian.naughtydate.cecommon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Plain list placed inside scrolling layouts (VIP price lines, question choices). It does not
 * scroll itself: it measures every row, so it is always fully expanded.
 */
public class ExpandableListView extends ListView {

    public ExpandableListView(Context context) {
        super(context);
    }

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
