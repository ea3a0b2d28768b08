/*
 * Lets the user type a new profile introduction and saves it as the profile's description value. A
 * confirm click checks the text and sends it. On success the returned profile replaces the cached
 * one, and the activity finishes with result code 23 carrying the typed text under the key
 * introduction. Cancel finishes without setting a result. Views looked up by resource name are
 * only touched in refreshIntroLayout, behind a check that scrollView was found.
 */
package asian.naughtydate.co.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;

import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.co.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * 更新签名
 */
public class IntroductionEditActivity extends BaseActivity  {
    private final static String TAG = IntroductionEditActivity.class.getSimpleName();
    public ImageButton backButton;
    public ListView listView;
    private TextView confirmButton;
    private EditText introEditText;
    public StackView stackView;
    private ScrollView scrollView;
    private TextView titleText;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tddtuxogykfx);
        // These five views are resolved by resource name at run time rather than through R.id
        // constants.
        backButton = findViewById(getResources().getIdentifier("tbgicccrxodt",null,getPackageName()));
        titleText = findViewById(getResources().getIdentifier("sxnprelavjcw",null,getPackageName()));
        listView = findViewById(getResources().getIdentifier("jzkufsxmohto",null,getPackageName()));
        scrollView = findViewById(getResources().getIdentifier("uysbeorqcuao",null,getPackageName()));
        stackView = findViewById(getResources().getIdentifier("jatspszvxlbb",null,getPackageName()));

        // The three R.id views must exist, since bindListeners and its click handlers use them
        // without null checks.
        cancelButton = findView(R.id.f_include_intercept_introduction_cancel);
        confirmButton = findView(R.id.f_include_intercept_introduction_confirm_button);
        introEditText = findView(R.id.f_include_intercept_introduction_edit_text);
        bindListeners();
    }

    private void bindListeners()
    {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String introduction = introEditText.getText().toString();
                // Empty input only shows a toast: nothing is sent and the screen stays open.
                if (StringUtils.isEmpty(introduction)) {
                    showToastResId(R.string.akpllttunxzc);
                } else {
                    saveIntroduction(introduction);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void saveIntroduction(final String introduction)
    {
        // The text is sent under the profile key description, and the success callback receives
        // the updated MemberProfile.
        UserRequests.setProfileValue("description", introduction, new ResponseCallback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile data) {

                LocalCache.getInstance().setProfile(data);
                Log.d(TAG, "description: " + data.Description);
                Intent intent = new Intent();
                intent.putExtra("introduction", introduction);
                // The caller gets result code 23 and the text that was typed here, not
                // data.Description as returned by the server.
                setResult(23, intent);
                finish();
            }

            // A failed save does nothing: no toast, no result, and the screen stays open.
            @Override
            public void onFailure(Request request, Response response, Exception e) {

            }
        }, this);
        // Runs as soon as setProfileValue returns, whether or not the save succeeds.
        refreshIntroLayout();
    }

    public void refreshIntroLayout()
    {
        // The scrollView check gates all four updates, including hiding the back button.
        if(scrollView != null)
        {
            titleText.animate();
            titleText.invalidate();
            stackView.invalidate();
            backButton.setVisibility(View.INVISIBLE);
        }
    }
}
