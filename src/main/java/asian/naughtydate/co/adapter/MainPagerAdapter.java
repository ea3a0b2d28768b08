/*
 * Supplies a pager with two pages, both built with the same vipInfo and callback. Page 0 is a
 * VipFragment for one or two of the given prices, and page 1 is a BuyVipFragment for buyPrice. The
 * fragments are made once, in the constructor, and getItem returns those same instances.
 */
package asian.naughtydate.co.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.helper.ActivityHelperBase;
import asian.naughtydate.cecommon.data.ProductPrice;
import asian.naughtydate.cecommon.data.VipInfo;
import asian.naughtydate.co.activity.fragment.BuyVipFragment;
import asian.naughtydate.co.activity.fragment.VipFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

	private BaseFragment[] fragments;

	public MainPagerAdapter(FragmentManager fm, ProductPrice[] priceList, VipInfo vipInfo, ProductPrice buyPrice, ActivityHelperBase callback) {
		super(fm);

		fragments = new BaseFragment[2];

		// With exactly two prices only the first is shown. Any other length passes the first two,
		// so fewer than two prices throw ArrayIndexOutOfBoundsException.
		if (priceList.length == 2) {
			fragments[0] = VipFragment.newInstance(new ProductPrice[]{priceList[0]}, vipInfo, callback);
		} else {
			fragments[0] = VipFragment.newInstance(new ProductPrice[]{priceList[0], priceList[1]}, vipInfo, callback);
		}

		fragments[1] = BuyVipFragment.newInstance(buyPrice, vipInfo, callback);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

}
