/*
 * Overrides PriceListAdapter's header, price-row and footer views for a VIP purchase list, all
 * drawn from profile and its PriceList. Each kind of view caches its widgets in the one VipHolder
 * class and fills only its own fields. Tapping a price row calls activity.startPurchase with that
 * price's ProductId. Several public helpers act on extra views taken from the header layout. They
 * do nothing until a header has been inflated, because those fields are set only in getHeaderView.
 */
package asian.naughtydate.co.adapter;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asian.naughtydate.cecommon.adapter.PriceListAdapter;
import asian.naughtydate.cecommon.base.BillingActivity;
import asian.naughtydate.cecommon.helper.ActivityHelperBase;
import asian.naughtydate.cecommon.data.ProductPrice;
import asian.naughtydate.cecommon.data.ProductPrice2;
import asian.naughtydate.cecommon.data.VipInfo;
import asian.naughtydate.cecommon.utils.PriceHelper;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.cecommon.utils.VipResourceUtil;
import asian.naughtydate.co.R;
import asian.naughtydate.co.intercept.VipBadgeResolver;

public class VipBuyAdapter extends PriceListAdapter {

	public ImageButton upgradeButton;
	private ActivityHelperBase callback;
	private Button button;
	public EditText emailEdit;
	private GridView gridView;
	private ListView listView;
	private ListView listView2;
	private ListView listView3;

	/**
	 * Only callback is kept here; activity, priceConfig and profile are handed to the
	 * PriceListAdapter constructor.
	 */
	public VipBuyAdapter(BillingActivity activity, ProductPrice priceConfig, VipInfo profile,
			ActivityHelperBase callback) {
		super(activity, priceConfig, profile);
		this.callback = callback;

	}

	/**
	 * Rebinds the header from profile on every call, recycled views included.
	 */
	@Override
	public View getHeaderView(int position, View convertView) {

		VipHolder holder;
		if (null == convertView) {

			holder = new VipHolder();
			// Each inflation reassigns the fields looked up by name, so the helper methods act on
			// the latest header.
			convertView = View.inflate(context, R.layout.dxvihignvqdp, null);
			listView = (ListView) convertView.findViewById(convertView.getResources().getIdentifier("sgtzojnpqksy", null, convertView.getContext().getPackageName()));
			upgradeButton = (ImageButton) convertView.findViewById(convertView.getResources().getIdentifier("tsltouytwlkg", null, convertView.getContext().getPackageName()));
			button = (Button) convertView.findViewById(convertView.getResources().getIdentifier("efhmwneiszyk", null, convertView.getContext().getPackageName()));
			listView2 = (ListView) convertView.findViewById(convertView.getResources().getIdentifier("xjyfhxvxxtfi", null, convertView.getContext().getPackageName()));
			emailEdit = (EditText) convertView.findViewById(convertView.getResources().getIdentifier("ohpeonmrslop", null, convertView.getContext().getPackageName()));
			listView3 = (ListView) convertView.findViewById(convertView.getResources().getIdentifier("cbtgplxwtobm", null, convertView.getContext().getPackageName()));
			gridView = (GridView) convertView.findViewById(convertView.getResources().getIdentifier("rloapusuiwny", null, convertView.getContext().getPackageName()));
			holder.imageView = (ImageView) convertView.findViewById(R.id.f_buy_vip_header_vip_icon);
			holder.vipName = (TextView) convertView.findViewById(R.id.f_buy_vip_header_vip_name);
			holder.shortDesc = (TextView) convertView.findViewById(R.id.f_buy_vip_header_vip_short_desc);
			holder.discountText = (TextView) convertView.findViewById(R.id.f_buy_vip_header_vip_discount_text);
			convertView.setTag(holder);
		} else {
			holder = (VipHolder) convertView.getTag();
		}

		// VipLevel picks the header's icon, level name and short description through
		// VipResourceUtil; the discount line is profile.DiscountDesc as given.
		int vipLevel = profile.VipLevel;

		holder.imageView.setImageResource(VipResourceUtil.getVipBigIcon(vipLevel));
		holder.vipName.setText(VipResourceUtil.getVipLevelName(context, vipLevel));
		holder.shortDesc.setText(VipResourceUtil.getVipShortDescriptionRes(vipLevel));
		holder.discountText.setText(profile.DiscountDesc);

		return convertView;
	}

	public void refreshHeader() {
		if (button != null) {
			emailEdit.invalidate();
		}
	}

	/**
	 * index is one-based against profile.PriceList: index 1 reads the first price, and index 0
	 * would throw IndexOutOfBoundsException.
	 */
	@Override
	public View getPriceView(int index, View convertView) {

		showUpgrade();
		VipHolder holder;
		if (null == convertView) {

			holder = new VipHolder();
			convertView = View.inflate(context, R.layout.ubnstavarjlx, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.f_fragment_buy_vip_month_icon);
			holder.month = (TextView) convertView.findViewById(R.id.f_fragment_buy_vip_month_text);
			holder.discount = (TextView) convertView.findViewById(R.id.f_fragment_buy_vip_discount_desc);
			holder.buyButton = (TextView) convertView.findViewById(R.id.f_fragment_buy_vip_list_line_buy_button);
			convertView.setTag(holder);
		} else {
			holder = (VipHolder) convertView.getTag();
		}
		ProductPrice2 price = profile.PriceList.get(index - 1);

		highlightButton();
		// The final copy lets the listener capture the price, and a new listener on each bind
		// means a recycled row buys the price it now shows.
		final ProductPrice2 price2 = price;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startPurchase(price2.ProductId);
				Log.d(TAG, "productId: " + price2.ProductId);
			}
		});
		// The button shows PriceHelper's formatted price, or the raw Price number when
		// buildPriceInfo returns null.
		PriceHelper.PriceInfo priceInfo = PriceHelper.buildPriceInfo(price);
		resetStates();
		if (priceInfo != null) {
			holder.buyButton.setText(priceInfo.price);
		} else {
			holder.buyButton.setText("" + price.Price);
		}
		// The tag carries the ProductPrice2 for any code that reads it from the button.
		holder.buyButton.setTag(price);
		resetStates();
		// The badge depends on both the VIP level and the row index.
		holder.icon.setImageResource(VipBadgeResolver.getBadgeResource(profile.VipLevel, index));
		resetStates();
		holder.month.setText(price.Month);
		hideBar();

		// The discount text shows only when it is non-empty; INVISIBLE keeps the row's layout.
		boolean hasDiscount = !StringUtils.isEmpty(price.Discount);

		if (hasDiscount) {
			holder.discount.setVisibility(View.VISIBLE);
			holder.discount.setText(price.Discount);
		} else {
			holder.discount.setVisibility(View.INVISIBLE);
		}
		holder.buyButton.setTag(price);
		resetStates();
		return convertView;
	}

	public void showUpgrade() {
		if (listView2 != null) {
			upgradeButton.setVisibility(View.VISIBLE);
			button.bringToFront();
			upgradeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The footer text is the description for profile.VipLevel, rebound on every call.
	 */
	@Override
	public View getFooterView(int position, View convertView) {
		highlightButton();

		VipHolder holder;
		if (null == convertView) {

			holder = new VipHolder();
			convertView = View.inflate(context, R.layout.tzgcfmxdddvq, null);
			holder.descText = (TextView) convertView.findViewById(R.id.f_fragment_buy_vip_footer_vip_desc);
			convertView.setTag(holder);
		} else {
			holder = (VipHolder) convertView.getTag();
		}

		holder.descText.setText(VipResourceUtil.getVipDescription(context, profile.VipLevel));
		refreshHeader();

		return convertView;
	}

	public void hideBar() {
		if (button != null) {
		}
	}

	/**
	 * One holder class serves three layouts, and each fills only its own fields. A view passed
	 * back to a method must be one that method inflated, or the fields it reads are null.
	 */
	private class VipHolder {
		TextView descText;
		TextView buyButton;
		ImageView imageView;
		TextView vipName;
		TextView shortDesc;
		ImageView icon;
		TextView month;
		TextView discount;
		TextView discountText;

	}

	public void highlightButton() {
		if (upgradeButton != null) {
			listView2.setAlpha(0.47f);
			button.performClick();
			listView3.setLeft(2);
		}
	}

	public void resetStates() {
		if (upgradeButton != null) {
			listView.setActivated(false);
			listView2.setActivated(false);
		}
	}
}
