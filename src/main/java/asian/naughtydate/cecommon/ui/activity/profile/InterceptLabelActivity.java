/*
 * Lets the user pick profile labels from two lists and returns the picks to the caller. onCreate
 * seeds selectedLabels from the "ExtraLabels" extra, wires cancel and confirm, and fills two
 * LabelListAdapters from ProfileOptions key lists. Both lists use this activity as their click
 * listener, so selectedLabels is one combined selection across both lists, capped at six. Each
 * label view carries its current color resource as its tag, and onItemClick reads that tag to
 * decide whether a tap selects or deselects. Confirm returns the list under "label" with result
 * code 9, while cancel finishes without setting a result.
 */
package asian.naughtydate.cecommon.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;

import asian.naughtydate.cecommon.adapter.LabelListAdapter;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.LabelListView;
import asian.naughtydate.cecommon.utils.Pair;
import asian.naughtydate.cecommon.utils.ProfileOptions;

import java.util.ArrayList;

public class InterceptLabelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = InterceptLabelActivity.class.getSimpleName();


    public Button confirmButton;
    private TextView titleText;
    /**
     * Holds label texts in the order they were picked. It is seeded from the intent, edited only
     * by onItemClick, and sent back as is on confirm.
     */
    private ArrayList<String> selectedLabels = new ArrayList<String>();
    private ScrollView labelScrollView;
    private Button resetButton;
    private CalendarView calendarView;
    public ImageButton closeButton;
    public StackView stackView;
    public ScrollView scrollView;

    public void refreshFocus() {
        if (titleText != null) {
            scrollView.requestFocus();
            confirmButton.setLongClickable(false);
        }

    }
    public void animateLabels() {
        if (closeButton != null) {
            labelScrollView.animate();
            titleText.setLeft(33);
            labelScrollView.animate();
            closeButton.performLongClick();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.activity_intercept_labels);

        closeButton = (ImageButton)this.findViewById(this.getResources().getIdentifier("pzjtokqjvjcx", null, this.getPackageName()));
        labelScrollView = (ScrollView)this.findViewById(this.getResources().getIdentifier("szghcjxemrbw", null, this.getPackageName()));
        titleText = (TextView)this.findViewById(this.getResources().getIdentifier("zdqwovhoozob", null, this.getPackageName()));
        confirmButton = (Button)this.findViewById(this.getResources().getIdentifier("bpurndsqnryb", null, this.getPackageName()));
        calendarView = (CalendarView)this.findViewById(this.getResources().getIdentifier("zkrnavjjxvhl", null, this.getPackageName()));
        resetButton = (Button)this.findViewById(this.getResources().getIdentifier("nzwftfdupkco", null, this.getPackageName()));

        stackView = (StackView)this.findViewById(this.getResources().getIdentifier("scmqqehjlvmf", null, this.getPackageName()));
        scrollView = (ScrollView)this.findViewById(this.getResources().getIdentifier("rxiqehojqwrk", null, this.getPackageName()));

        // The extra may be absent; in that case the selection starts empty.
        ArrayList<String> labels = getIntent().getStringArrayListExtra("ExtraLabels");
        if (labels != null) {
            selectedLabels.addAll(labels);
        }

        findView(AppResources.IdRes.f_include_intercept_labels_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterceptLabelActivity.this.finish();
            }
        });

        findView(AppResources.IdRes.f_include_intercept_label_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("label", selectedLabels);
                // The result code is 9, not RESULT_OK, so the caller has to test for 9 to read the
                // "label" list.
                setResult(9, intent);
                InterceptLabelActivity.this.finish();
            }
        });

        LabelListView characterList = (LabelListView) findView(AppResources.IdRes.f_include_intercept_label_character_list);
        characterList.setOnItemClickListener(this);


        LabelListView bodyDescriptionList = (LabelListView) findView(AppResources.IdRes.f_include_intercept_label_body_description_list);
        bodyDescriptionList.setOnItemClickListener(this);


        // Both adapters get the same incoming list from the intent, not selectedLabels, so later
        // taps do not change what is passed here.
        LabelListAdapter characterAdapter = new LabelListAdapter(this, false, labels);
        characterAdapter.addItems(Pair.keysOf(ProfileOptions.getLabelOptions()));
        characterList.setAdapter(characterAdapter);

        LabelListAdapter bodyDescriptionAdapter = new LabelListAdapter(InterceptLabelActivity.this, false, labels);
        bodyDescriptionAdapter.addItems(Pair.keysOf(ProfileOptions.getOtherLabelOptions()));
        bodyDescriptionList.setAdapter(bodyDescriptionAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row is cast to TextView, and its text is the label key that is compared by
        // equals against selectedLabels.
        TextView textView = (TextView) view;
        String label = textView.getText().toString();

        refreshFocus();
        // The tag must be an Integer color resource; a view with no tag would throw a
        // NullPointerException when it is unboxed here.
        int labelColor = (Integer)view.getTag();

        animateLabels();

        // A view tagged as selected is always cleared. An unselected view is added only if its
        // text is not already picked, so the same text shown in both lists can count only once.
        // Example: with six picked, tapping a seventh shows the toast and leaves the view
        // unchanged, while tapping a selected one drops the count to five and frees a slot.
        if (labelColor == AppResources.ColorRes.label_selected) {
            view.setBackgroundResource(AppResources.ColorRes.label_unselected);
            view.setTag(AppResources.ColorRes.label_unselected);
            if (selectedLabels.contains(label)) {
                selectedLabels.remove(label);
            }
        } else if (!selectedLabels.contains(label)){
            // at most six labels can be selected
            if (selectedLabels.size() >= 6) {
                // The view keeps its unselected background and tag, so a later tap after a
                // deselection can still succeed.
                showToastResId(AppResources.StringRes.label_limit_reached);
            } else {
                // The list, the background and the tag are updated together, so the next tap on
                // this view reads the new state from its tag.
                selectedLabels.add(label);
                view.setBackgroundResource(AppResources.ColorRes.label_selected);
                view.setTag(AppResources.ColorRes.label_selected);
            }
        }
    }
}
