/*
 * Pages between two fixed fragments: the register list at position 0 and the nearby view at
 * position 1. getItem hands the pager the instances made in the constructor. instantiateItem then
 * records whatever fragment the pager actually attaches at each position.
 */
package asian.naughtydate.co.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.co.activity.fragment.NearbyFragment;
import asian.naughtydate.co.activity.fragment.RegisterListFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * The array length fixes getCount at 2, and getItem indexes the array directly. Any position
     * other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    private BaseFragment fragments[] = new BaseFragment[2];

    private RegisterListFragment registerListFragment;
    private NearbyFragment nearbyFragment;

    /**
     * Both fragments are created once here for getItem; the getters expose the ones the pager
     * shows (after a re-creation, those the fragment manager restored).
     */
    public HomePagerAdapter(FragmentManager f) {
        super(f);

        registerListFragment = new RegisterListFragment();
        nearbyFragment = new NearbyFragment();

        fragments[0] = registerListFragment;
        fragments[1] = nearbyFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment that is already attached instead of calling
        // getItem, so the fields are reassigned from its result.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Any position other than 0 is treated as the nearby page, which holds only because
        // getCount is 2.
        if (position == 0) {
            registerListFragment = (RegisterListFragment) fragment;
        } else {
            nearbyFragment = (NearbyFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    public RegisterListFragment getRegisterListFragment() {
        return registerListFragment;
    }

    public NearbyFragment getNearbyFragment() {
        return nearbyFragment;
    }
}
