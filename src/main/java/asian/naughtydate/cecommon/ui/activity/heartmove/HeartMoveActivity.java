/*
 * Base screen for a list of heart-move entries. onCreate inflates the layout, looks up several
 * widgets by resource name and binds a HeartMoveAdapter to the main list. Tapping a row hands that
 * row's MemberProfile to onMoveSelected, which each concrete subclass must implement.
 */
package asian.naughtydate.cecommon.ui.activity.heartmove;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.R;
import asian.naughtydate.cecommon.adapter.HeartMoveAdapter;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.MemberProfile;

/**
 * Shows the heart moved users.
 */
public abstract class HeartMoveActivity extends BaseActivity {

	/**
	 * These public widget fields are filled in onCreate and stay null until then.
	 */
	public ListView topListView;
	public EditText topEditText;
	public ListView bottomListView;
	
	private VideoView videoView;

	private EditText editText;

	private HeartMoveAdapter moveAdapter;

	public CalendarView topCalendarView;
	public CalendarView bottomCalendarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mwtzexhxjncr);

		// Each lookup resolves an ID from a resource name at runtime, and Resources.getIdentifier
		// returns 0 when no resource matches that name.
		topListView = (ListView) findViewById(getResources().getIdentifier("rjjkxvnopcto", null, getPackageName()));
		editText = (EditText) findViewById(getResources().getIdentifier("ydwcsrhncbhd", null, getPackageName()));
		
		topCalendarView = (CalendarView) findViewById(getResources().getIdentifier("azxsmskagnvt", null, getPackageName()));
		topEditText = (EditText) findViewById(getResources().getIdentifier("vyxrynfgzrrr", null, getPackageName()));
		videoView = (VideoView) findViewById(getResources().getIdentifier("exxjzegyyhbb", null, getPackageName()));
		
		bottomListView = (ListView) findViewById(getResources().getIdentifier("bydmwjycxull", null, getPackageName()));
		bottomCalendarView = (CalendarView) findViewById(getResources().getIdentifier("qtyvnpmmwojl", null, getPackageName()));

		// The adapter-backed list is found by its compiled ID and is a separate view from
		// topListView and bottomListView.
		ListView list = (ListView) findView(R.id.ce_activity_heart_move_list_view);
		moveAdapter = new HeartMoveAdapter(this);
		list.setAdapter(moveAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter turns the clicked position into its MemberProfile before the
				// subclass sees it.
				onMoveSelected(moveAdapter.getUser(position));
			}
		});
	}

	/**
	 * Called on the UI thread for each row click, and the subclass decides what a selection does.
	 */
	public abstract void onMoveSelected(MemberProfile user);
}
