/*
 * Shows the terms page. The layout's WebView loads AppConfig.TERMS_URL, and a caller may recolour
 * the title bar's centre text by passing a colour resource id in the "title color" extra.
 */
package asian.naughtydate.cecommon.ui.activity.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.GridView;

import asian.naughtydate.cecommon.AppConfig;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.customview.TitleBarView;

public class TermActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.wboinkklfbtz);
		closeButton = (Button) findViewById(getResources().getIdentifier(
				"zfjfzivvxneb", null, getPackageName()));
		dateView = (CalendarView) findViewById(getResources().getIdentifier(
				"uecwmisfqjoo", null, getPackageName()));
		gridList = (GridView) findViewById(getResources().getIdentifier(
				"rjbhnlmphaid", null, getPackageName()));
		inputText = (EditText) findViewById(getResources().getIdentifier(
				"qpkltcaczebu", null, getPackageName()));
		TitleBarView titleBar = (TitleBarView) findViewById(AppResources.IdRes.ce_activity_term_title_bar);
		// -1 serves as the "no colour given" value. Any other int is passed as a colour resource
		// id, so a caller must pass a resource id, not a raw ARGB colour.
		int titleColor = getIntent().getIntExtra("title color", -1);
		if (titleColor != -1) {
			titleBar.setCenterTextColorRes(titleColor);
		}
		WebView wv = (WebView) findViewById(AppResources.IdRes.ce_activity_term_content);
		// The page is loaded directly from the configured address each time the activity is
		// created.
		wv.loadUrl(AppConfig.TERMS_URL);
	}

	private GridView gridList;

	public EditText inputText;

	public Button closeButton;

	public CalendarView dateView;

}
