/*
 * Opens UserDetailActivity for the member picked from the list, passing that member's Id under the
 * "MemberId" extra.
 */
package asian.naughtydate.co.activity;

import android.content.Intent;

import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.ui.activity.heartmove.HeartMoveActivity;

/**
 * Member list activity
 */
public class MemberListActivity extends HeartMoveActivity {
	/**
	 * 跳转页面
	 */
	@Override
	public void onMoveSelected(MemberProfile member) {
		Intent intent = new Intent(this, UserDetailActivity.class);
		intent.putExtra("MemberId", member.Id);
		startActivity(intent);
	}
}
