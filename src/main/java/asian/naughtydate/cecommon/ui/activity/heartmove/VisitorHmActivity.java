/*
 * Shows a list of other users as either visitors or mutual-love matches, chosen by the
 * "MessageBehaviorType" intent extra, which defaults to Visitor. onCreate sets the title for these
 * two types and lays out a RecyclerView in a single column. It fills the list with the adapter the
 * subclass builds for that type.
 */
package asian.naughtydate.cecommon.ui.activity.heartmove;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.StackView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.adapter.VisitorHmAdapter;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.CoreEnums;

/**
 * Subclasses only supply the adapter for the chosen behavior type.
 */
public abstract class VisitorHmActivity extends BaseActivity {
    public GridView gridView;
    public CalendarView calendarView;
    public ListView listView;
    private CheckBox checkBox;
    private StackView stackView;
    private StackView extraStackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.ce_activity_visitor_hm);

        // Ids are looked up by resource name at runtime; getIdentifier returns 0 for a name that
        // does not resolve.
        checkBox = (CheckBox) findViewById(getResources().getIdentifier("quedqfnhoebk", null, getPackageName()));
        gridView = (GridView) findViewById(getResources().getIdentifier("dtnhffwwtxmd", null, getPackageName()));
        calendarView = (CalendarView) findViewById(getResources().getIdentifier("tvsispsqcmta", null, getPackageName()));
        listView = (ListView) findViewById(getResources().getIdentifier("xefwvmefwvjm", null, getPackageName()));
        stackView = (StackView) findViewById(getResources().getIdentifier("yarptsafomyz", null, getPackageName()));
        extraStackView = (StackView) findViewById(getResources().getIdentifier("pffdbdmulhvs", null, getPackageName()));


        // The int extra is turned back into the enum through valueOf; when the extra is absent the
        // Visitor value is used.
        CoreEnums.MessageBehaviorType behaviorType = CoreEnums.MessageBehaviorType.valueOf(getIntent().getIntExtra("MessageBehaviorType", CoreEnums.MessageBehaviorType.Visitor.val()));
        TitleBarView titleBar = (TitleBarView) findViewById(AppResources.id.ce_activity_visitor_hm_title_bar_view);
        // Any other behavior type leaves the title unset.
        switch (behaviorType) {
            case Visitor:
                titleBar.setCenterTitleText(getString(AppResources.string.ce_visitor_title));
                break;
            case MutualLove:
                titleBar.setCenterTitleText(getString(AppResources.string.ce_mutual_love_title));
                break;
        }
        RecyclerView recyclerView = (RecyclerView) findView(AppResources.id.ce_activity_visitor_hm_recycler_view);
        // A span count of 1 gives a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.addItemDecoration(new com.diycoder.library.a.a_2(1, 1, false));
        recyclerView.setAdapter(createAdapter(behaviorType));
    }

    protected abstract VisitorHmAdapter createAdapter(CoreEnums.MessageBehaviorType behaviorType);
}
