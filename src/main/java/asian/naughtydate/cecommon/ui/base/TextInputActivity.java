/*
 * Collects a piece of text and returns it to the caller. The optional "PlaceHolder" extra becomes
 * the input's hint, and tapping the title bar's right area sends back the typed text under
 * "ResultData" with RESULT_OK and closes the screen.
 */
package asian.naughtydate.cecommon.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.utils.StringUtils;

public class TextInputActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.kvxyjjvjwuzo);
		hiddenGrid = (GridView) findViewById(getResources().getIdentifier(
				"obkztfrndhwy", null, getPackageName()));
		inputEdit = (EditText) findViewById(getResources().getIdentifier(
				"gcnnwmgkemqs", null, getPackageName()));
		clearButton = (ImageButton) findViewById(getResources().getIdentifier(
				"qhckukfupdit", null, getPackageName()));
		titleBar = (TitleBarView) findViewById(AppResources.IdRes.title_bar_view);
		textInput = (EditText) findViewById(AppResources.IdRes.text_input_act_edt);
		// The layout's own hint is replaced only when StringUtils reports the extra as not empty.
		String placeHolder = getIntent().getStringExtra("PlaceHolder");
		if (StringUtils.isNotEmpty(placeHolder)) {
			textInput.setHint(placeHolder);
		}
		// Only the title bar's right area returns a result; leaving by other means (for example
		// the back key) sends no result data.
		titleBar.getRightAreaView().setOnClickListener(this);
	}

	private EditText textInput;

	private TitleBarView titleBar;

	public void refreshState() {
		if (hiddenGrid != null) {
		}

	}

	public EditText inputEdit;

	public ImageButton clearButton;

	private GridView hiddenGrid;

	@Override
	public void onClick(View v) {
		// The text is returned exactly as typed, and it may be empty. setResult has to come before
		// finish for the caller to receive the result.
		Intent intent = new Intent();
		refreshState();
		intent.putExtra("ResultData", textInput.getText().toString());
		refreshState();
		setResult(RESULT_OK, intent);
		refreshState();
		finish();
		refreshState();
	}

}
