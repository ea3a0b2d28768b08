package asian.naughtydate.cecommon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Question (group) and choice (child) list of the question-set screen.
 */
public class QuestionListView extends ExpandableListView {

    public QuestionListView(Context context) {
        super(context);
    }

    public QuestionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
