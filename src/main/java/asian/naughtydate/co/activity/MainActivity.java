/*
 * Runs the main screen as four bottom tabs, each kept in a holder with an icon, a label, a
 * clickable container and a fragment. initData builds the holders from drawable and view names
 * numbered 1 to 4, adds every fragment to the content area and then hides it, and makes each
 * container call setCurrentTab with its own index. setCurrentTab applies the old and new tab
 * changes in one transaction and passes the new index to the application and the top message bar.
 * onResume shows a pay-failure bar whenever the local cache flags a failed VIP purchase.
 */
package asian.naughtydate.co.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.ui.activity.BaseMainActivity;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.fragment.HeartMoveListFragment;
import asian.naughtydate.co.activity.fragment.MainFragment;
import asian.naughtydate.co.activity.fragment.MyProfileFragment;
import asian.naughtydate.co.activity.fragment.PresenterFactory;
import asian.naughtydate.co.customview.TopMessageBar;

/**
 * Main activity with bottom tabs.
 */
public class MainActivity extends BaseMainActivity {

    /**
     * Stays null until initData fills indexes 0 to 3, so setCurrentTab must not run before
     * initData.
     */
    private TabHolder[] tabs = null;
    /**
     * Starts at 0, so the first switch unselects tab 0.
     */
    private int currentTab;

    @Override
    protected synchronized void setCurrentTab(int current) {
        // Checks the tab shown before the switch, since currentTab is updated only later; only
        // tabs 0 and 2 take part in double-click detection.
        if (this.currentTab == 0 || this.currentTab == 2) {
            checkDoubleClick();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The old tab is unselected and the new one selected in the same transaction, so both
        // changes are committed together.
        tabs[currentTab].unselect(transaction);
        tabs[current].select(transaction);
        currentTab = current;
        // These run after the field is updated, so the application and the bar receive the new
        // index.
        DatingApplication.getInstance().setCurrentTab(currentTab);
        TopMessageBar.getInstance().setCurrentTab(currentTab);
        transaction.commit();
    }

    /** Switches to the third tab. */
    public void showMessageTab() {
        setCurrentTab(2);
    }

    /** Whether the batch say-hi alert should be shown. */
    public boolean shouldShowBatchAlertSayHi() {
        return showBatchAlertSayHi;
    }


    @Override
    protected int getTextColorRes(boolean isNormal) {

        return isNormal ? R.color.ymvnunjnkhne : R.color.kqdhfoimcnef;

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.nkvfpijeddei;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected TextView getUnreadBadge() {
        return findTextView(R.id.f_bottom_select_bar_layout_message_count);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LocalCache.getInstance().isBuyVipFailTopTip()) {
            TopMessageBar.getInstance().show(
                    new TopMessageBar.TopMessageBarInfo(CoreEnums.TopMessageBarType.PayFail.val(), false, LocalCache.getInstance()
                            .getProductId()));
        }
    }

    @Override
    protected void initData() {
        tabs = new BaseMainActivity.TabHolder[4];
        // i runs from 0 to 3 and tabNumber from 1 to 4; for example, i = 2 looks up "f_select_3"
        // and "f_bottom_select_image_3", and its click calls setCurrentTab(2).
        for (int i = 0; i <= 3; i++) {
            final int tabNumber = i + 1;
            tabs[i] = new BaseMainActivity.TabHolder(getDrawableIdByName("f_select_" + tabNumber),
                    getDrawableIdByName("f_un_select_" + tabNumber));

            tabs[i].icon = (ImageView) findViewByName("f_bottom_select_image_" + tabNumber);
            tabs[i].label = (TextView) findViewByName("f_bottom_select_text_" + tabNumber);
            tabs[i].container = findViewByName("f_bottom_select_" + tabNumber);
            tabs[i].container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setCurrentTab(tabNumber - 1);
                }
            });
        }
        tabs[0].fragment = new MainFragment();
        tabs[1].fragment = new HeartMoveListFragment();
        tabs[2].fragment = new PresenterFactory();
        tabs[3].fragment = new MyProfileFragment();

        for (BaseMainActivity.TabHolder tab : tabs) {
            if (tab.fragment != null) {
                // Each fragment is added and then hidden in separate commits, so all of them stay
                // attached while hidden until a tab selects one.
                getSupportFragmentManager().beginTransaction().add(R.id.f_main_content_id, tab.fragment).commit();
                getSupportFragmentManager().beginTransaction().hide(tab.fragment).commit();
            }
        }

    }

    @Override
    protected void onDoubleClick() {
        // Only tab 0 reacts; the cast relies on initData placing a MainFragment in that slot.
        switch (currentTab) {
            case 0:
                ((MainFragment) tabs[0].fragment).refreshCurrentTab();
                break;
        }
    }
}
