/*
 * Pages through member profiles. Each page is a new HeartMoveItemFragment built from the profile
 * at that index, with the list fragment passed in as its listener. Profiles build up through
 * addMembers, and the page count follows the size of the list.
 */
package asian.naughtydate.co.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.co.activity.fragment.HeartMoveItemFragment;
import asian.naughtydate.co.activity.fragment.HeartMoveListFragment;

import java.util.ArrayList;
import java.util.List;

public class MemberPagerAdapter extends FragmentStatePagerAdapter {

    private final static String TAG = MemberPagerAdapter.class.getSimpleName();

    private List<MemberProfile> members = new ArrayList<>();
    private HeartMoveListFragment listener;

    public MemberPagerAdapter(FragmentManager supportFrament, HeartMoveListFragment listener) {
        super(supportFrament);
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call. Keeping page state across swipes is left to
        // FragmentStatePagerAdapter.
        return HeartMoveItemFragment.newInstance(members.get(position), listener);
    }

    public void addMembers(List<MemberProfile> newMembers, boolean appendToBack) {
        // New profiles go at the end of the list. No change notification is sent here, so callers
        // must call notifyDataSetChanged for the pager to see them.
        members.addAll(newMembers);
    }

    @Override
    public int getCount() {
        return members.size();
    }
}
