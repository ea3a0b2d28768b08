/*
 * Shows the VIP purchase screen as a list of price options. newInstance stores the price, payment
 * info and callback in plain fields. onCreateView then inflates the layout, resolves its views by
 * name, and hands those stored values to a VipBuyAdapter on an expandable list. So newInstance
 * must supply the values before the view is created.
 */
package asian.naughtydate.co.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.customview.ExpandableListView;
import asian.naughtydate.cecommon.data.ProductPrice;
import asian.naughtydate.cecommon.data.VipInfo;
import asian.naughtydate.cecommon.helper.ActivityHelperBase;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.VipActivity;
import asian.naughtydate.co.adapter.VipBuyAdapter;

public class BuyVipFragment extends BaseFragment {

    private static final String TAG = BuyVipFragment.class.getSimpleName();
    private ProductPrice vipPriceInfo;
    private VipInfo payInfo;
    private ImageButton closeButton;
    private CalendarView calendarView;
    public Button payButton;
    private ScrollView contentScrollView;
    public CheckBox agreeCheckBox;
    private TextView priceTextView;
    private ScrollView listScrollView;
    private ActivityHelperBase callback;

    /**
     * Each call builds a new fragment, so a closed VIP screen's fragment, views and callback are
     * not kept for the next one.
     */
    public static BuyVipFragment newInstance(ProductPrice vipPrice, VipInfo payInfo, ActivityHelperBase callback) {
        // The values go into fields rather than the arguments bundle, so a fragment the system
        // re-creates from saved state through its no-argument constructor starts with all three
        // null.
        BuyVipFragment instance = new BuyVipFragment();
        instance.vipPriceInfo = vipPrice;
        instance.payInfo = payInfo;
        // Logs the price object's toString so the chosen price can be traced in logcat.
        Log.d(TAG, "vipPrice : " + vipPrice);
        instance.callback = callback;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not derived from the container;
        // the caller attaches the returned view.
        View view = inflater.inflate(R.layout.bdzdjcbncgza, null);
        closeButton = (ImageButton) view.findViewById(getResources().getIdentifier("hbzdfszrkmij", null, getContext().getPackageName()));
        payButton = (Button) view.findViewById(getResources().getIdentifier("xgslfdugsxfs", null, getContext().getPackageName()));
        calendarView = (CalendarView) view.findViewById(getResources().getIdentifier("jemhffskcvie", null, getContext().getPackageName()));
        contentScrollView = (ScrollView) view.findViewById(getResources().getIdentifier("rdrigixglhjx", null, getContext().getPackageName()));
        agreeCheckBox = (CheckBox) view.findViewById(getResources().getIdentifier("cebfhaswwocw", null, getContext().getPackageName()));
        priceTextView = (TextView) view.findViewById(getResources().getIdentifier("kzkybajcmcby", null, getContext().getPackageName()));
        listScrollView = (ScrollView) view.findViewById(getResources().getIdentifier("aaoeovnufzfb", null, getContext().getPackageName()));
        // Unlike the views above, the list's id comes from the base class's findIdByName helper.
        int id = findIdByName("f_fragment_buy_vip_list_3");
        ExpandableListView expandableListView = (ExpandableListView) view.findViewById(id);
        Log.d(TAG, "ExpandableListView" + expandableListView + " index = "+3);
        // The value from getActivity() must be a VipActivity, or this cast throws ClassCastException.
        expandableListView.setAdapter(new VipBuyAdapter((VipActivity) getActivity(), vipPriceInfo, payInfo, callback));
        // The list is made visible only after its adapter is set, so it never shows without one.
        expandableListView.setVisibility(View.VISIBLE);


        return view;
    }

}
