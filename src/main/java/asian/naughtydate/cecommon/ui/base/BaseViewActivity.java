/*
 * Base for screens that supply their own layout. onCreate logs the creation, locks the screen to
 * portrait, inflates getLayoutId(), binds a set of views by resource name and then calls
 * initViews. Subclasses implement those two abstract methods.
 */
package asian.naughtydate.cecommon.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;
import android.widget.VideoView;

public abstract class BaseViewActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(this.getClass().getSimpleName(), "onCreate");
		// Orientation is fixed before the content view is set, so the layout is inflated for
		// portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(getLayoutId());
		// Lookups are by resource name; a name that is missing from the inflated layout leaves its
		// field null.
		gridView = (GridView) findViewById(getResources().getIdentifier(
				"qizhcpgptzjq", null, getPackageName()));
		titleText = (TextView) findViewById(getResources().getIdentifier(
				"rvuaibspkdej", null, getPackageName()));
		videoPlayer = (VideoView) findViewById(getResources().getIdentifier(
				"ozopbdfbsete", null, getPackageName()));
		subtitleText = (TextView) findViewById(getResources().getIdentifier(
				"ayuzzjqxdqih", null, getPackageName()));
		backgroundVideo = (VideoView) findViewById(getResources().getIdentifier(
				"difmsgwgkwqw", null, getPackageName()));
		stackList = (StackView) findViewById(getResources().getIdentifier(
				"yknaalqexlah", null, getPackageName()));
		searchInput = (EditText) findViewById(getResources().getIdentifier(
				"igjysrrtuuwe", null, getPackageName()));
		scrollContainer = (ScrollView) findViewById(getResources().getIdentifier(
				"qcqohhvjycak", null, getPackageName()));
		actionButton = (Button) findViewById(getResources().getIdentifier(
				"voievbeuopft", null, getPackageName()));
		// Called last, so subclasses can use findViewById and the fields bound above inside
		// initViews.
		initViews();
	}

	/**
	 * Layout resource inflated by onCreate; it must contain any ids that initViews looks up.
	 */
	protected abstract int getLayoutId();

	public TextView titleText;

	public VideoView videoPlayer;

	public ScrollView scrollContainer;

	private EditText searchInput;

	private VideoView backgroundVideo;

	private GridView gridView;

	public Button actionButton;

	protected abstract void initViews();

	public TextView subtitleText;

	public StackView stackList;

}
