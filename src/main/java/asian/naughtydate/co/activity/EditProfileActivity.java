/*
 * Hosts a two-page editor: the first page edits the member's own profile and the second edits the
 * partner conditions, with a tab strip bound to the pager. onCreate inflates the layout, resolves
 * several views by resource name, and wires the adapter to both the pager and the tab strip.
 * Tapping the title bar's right area calls the adapter's submit. That call saves both pages
 * through the fragment instances the adapter is holding at that moment.
 */
package asian.naughtydate.co.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.fragment.ChooseLoverConditionFragment;
import asian.naughtydate.co.activity.fragment.EditProfileFragment;

import me.xiaopan.psts.PagerSlidingTabStrip;

public class EditProfileActivity extends BaseActivity {

    private static final String TAG = EditProfileActivity.class.getSimpleName();
    private EditProfilePagerAdapter pagerAdapter;
    public VideoView videoView;
    public CalendarView calendarView;
    public ImageButton actionButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ndjusktzzzpx);
        // Each id is resolved by name at runtime; getIdentifier returns 0 when nothing matches,
        // and findViewById then yields null, so these public fields can be null.
        titleView = findViewById(getResources().getIdentifier("tsdepfwwqcca", null, getPackageName()));
        videoView = findViewById(getResources().getIdentifier("gxrebxoqmwha", null, getPackageName()));
        calendarView = findViewById(getResources().getIdentifier("fiojiodjdcnh", null, getPackageName()));
        actionButton = findViewById(getResources().getIdentifier("nfadxyztnwvs", null, getPackageName()));

        TitleBarView titleBarView = findViewById(R.id.title_bar_view);
        PagerSlidingTabStrip tabStrip = findView(R.id.f_activity_edit_profile_tabs_title);
        ViewPager viewPager = findView(R.id.f_activity_edit_profile_pagers);
        // The adapter keeps the fragments the pager shows (after a re-creation, those the
        // fragment manager restored), so submit reaches the same instances.
        pagerAdapter = new EditProfilePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Only the right area of the title bar is wired; the left area keeps whatever behaviour
        // TitleBarView gives it.
        titleBarView.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerAdapter.submit();
            }
        });
    }

    /**
     * An inner class, so submit can call the activity's setResult. The two fragment fields start
     * as fresh instances and are swapped for the ones the pager really attaches.
     */
    private class EditProfilePagerAdapter extends FragmentPagerAdapter {
        private EditProfileFragment basicInfoFragment = new EditProfileFragment();
        private ChooseLoverConditionFragment loverConditionFragment = new ChooseLoverConditionFragment();

        EditProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Conditions are saved before the profile, and then RESULT_OK is set for the caller.
         * Nothing here finishes the activity, so the screen stays open after saving.
         */
        private void submit() {
            loverConditionFragment.saveConditions();
            basicInfoFragment.saveProfile();
            setResult(Activity.RESULT_OK);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the profile page and any other position gives the conditions page;
            // getCount limits positions to 0 and 1.
            return position == 0 ? basicInfoFragment : loverConditionFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // stored for this position. Otherwise it returns the stored fragment, which is why the
            // fields are overwritten here; the casts rely on position 0 always holding an
            // EditProfileFragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                basicInfoFragment = (EditProfileFragment) fragment;
            } else {
                loverConditionFragment = (ChooseLoverConditionFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // A fixed two pages, matching the two fragment fields.
            return 2;
        }
    }

}
