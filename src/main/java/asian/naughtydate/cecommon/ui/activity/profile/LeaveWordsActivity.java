/*
 * Collects free text and returns it to the caller when the title bar's right area is tapped.
 * onCreate binds the edit field and the title bar, then hooks the right area to submitWords. Text
 * that StringUtils.isEmpty accepts comes back as "LeaveWords" with RESULT_OK. Otherwise the screen
 * just finishes, and the caller sees the default cancelled result with no extra.
 */
package asian.naughtydate.cecommon.ui.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.StackView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.utils.StringUtils;

public class LeaveWordsActivity extends BaseActivity {
    private EditText inputEditText;
    private StackView stackView;
    public EditText hintEdit;
    public ScrollView scrollView;

    /**
     * This runs only from the title bar click, after onCreate has bound inputEditText. The empty
     * branch skips setResult, so a caller must not expect "LeaveWords" unless the result is
     * RESULT_OK.
     */
    private void submitWords() {
        String txt = getInputText();
        fadeScroll();
        if (StringUtils.isEmpty(txt)) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("LeaveWords", getInputText());

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private String getInputText() {
        // The text is read fresh on each call, so it reflects whatever is in the field at the
        // moment of submission.
        return inputEditText.getText().toString();
    }

    public void fadeScroll() {
        if (stackView != null) {
            scrollView.onHoverChanged(true);
            scrollView.setVisibility(View.INVISIBLE);
            scrollView.setAlpha(0.41f);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.activity_input_txt);

        scrollView = (ScrollView)this.findViewById(this.getResources().getIdentifier("bpraxobkwzou", null, this.getPackageName()));
        hintEdit = (EditText)this.findViewById(this.getResources().getIdentifier("mmqnyrongqha", null, this.getPackageName()));
        stackView = (StackView)this.findViewById(this.getResources().getIdentifier("drirrujmbymm", null, this.getPackageName()));
        inputEditText = (EditText) findView(AppResources.IdRes.ce_activity_input_txt_edit_text);

        TitleBarView titleBar = (TitleBarView) findView(AppResources.IdRes.ce_activity_input_txt_title_bar);

        // The right area is the only submit path; the left area is shown, but its click behaviour
        // is left to TitleBarView.
        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {            @Override
        public void onClick(View v) {
            submitWords();
        }
        });

        titleBar.showRightArea();
        titleBar.showLeftArea();
    }
}
