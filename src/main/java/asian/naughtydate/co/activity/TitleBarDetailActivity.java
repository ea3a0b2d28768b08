/*
 * Search-filter screen that colours the title bar's right text, replaces the VIP icon image, and
 * points the buy-VIP action at VipActivity.
 */
package asian.naughtydate.co.activity;

import android.widget.ImageView;

import asian.naughtydate.cecommon.activity.BaseSearchFilterActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.co.R;

public class TitleBarDetailActivity extends BaseSearchFilterActivity {

    @Override
    protected void setupTitleBar(TitleBarView headView) {
        headView.setRightTextColorRes(R.color.ymvnunjnkhne);
        // Looks up the icon after the layout is set, since findView needs the content view to be
        // in place.
        ImageView buyImage = findView(R.id.ce_inflater_search_vip_icon_view);
        buyImage.setImageResource(R.drawable.vip_icon_2);
    }

    @Override
    protected Class<?> getBuyVipClass() {
        return VipActivity.class;
    }

}
