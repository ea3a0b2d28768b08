/*
 * Base adapter for a billing price list made of one header row, one row per price in
 * profile.PriceList and one footer row. getItemViewType maps each position to header, price or
 * footer, and getView hands the position to the matching abstract builder that a subclass
 * implements.
 */
package asian.naughtydate.cecommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import asian.naughtydate.cecommon.base.BillingActivity;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.ProductPrice;
import asian.naughtydate.cecommon.data.VipInfo;

public abstract class PriceListAdapter extends BaseAdapter {
    public static final String TAG = PriceListAdapter.class.getSimpleName();
    protected Context context;
    protected BillingActivity activity;
    protected ProductPrice profile;
    protected VipInfo priceConfig;

    public PriceListAdapter(BillingActivity activity, ProductPrice profile, VipInfo priceConfig) {
        // The application context is kept apart from activity, which is stored for subclasses.
        context = activity.getApplicationContext();
        this.activity = activity;
        this.profile = profile;
        this.priceConfig = priceConfig;
    }

    @Override
    public int getCount() {
        // With no product the list has no rows at all.
        if (profile == null) return 0;
        else {
            // Price rows plus the header: with 3 prices count is 4 here and 5 after the footer is
            // added.
            int count = profile.PriceList.size() + 1;
            if (profile.VipLevel == CoreEnums.VipLevel.MessageVip.val()) {
            }
            // the footer row is counted for every VIP level
            count++;
            return count;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no data object; getItem always returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Each branch overwrites the initial value: with 3 prices, position 0 is the header (0),
        // positions 1 to 3 are prices (1) and position 4 is the footer (2).
        int viewType = getViewTypeCount();
        if (position == 0) viewType = 0;
        else if (position <= profile.PriceList.size()) viewType = 1;
        else viewType = 2;
        return viewType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each builder gets null instead of convertView, so recycled views are never passed on to
        // the builders.
        int itemViewType = getItemViewType(position);
        View view = null;
        switch (itemViewType) {
            case 0:
                view = getHeaderView(position, null);
                break;
            case 1:
                view = getPriceView(position, null);
                break;
            case 2:
                view = getFooterView(position, null);
                break;
        }
        return view;
    }

    public abstract View getHeaderView(int position, View view);
    public abstract View getPriceView(int position, View view);
    public abstract View getFooterView(int position, View view);
}
