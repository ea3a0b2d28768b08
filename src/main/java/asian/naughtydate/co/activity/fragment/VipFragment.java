/*
 * Shows the VIP purchase options. newInstance stores the price list, the VIP info and a callback
 * on a new fragment. onCreateView inflates the layout and binds each product to its own numbered
 * ExpandableListView through a VipBuyAdapter. The host activity must be a VipActivity.
 */
package asian.naughtydate.co.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.ImageButton;

import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.customview.ExpandableListView;
import asian.naughtydate.cecommon.helper.ActivityHelperBase;
import asian.naughtydate.cecommon.data.ProductPrice;
import asian.naughtydate.cecommon.data.VipInfo;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.VipActivity;
import asian.naughtydate.co.adapter.VipBuyAdapter;

public class VipFragment extends BaseFragment {

    private CalendarView calendarView;
    private Button confirmButton;
    public ImageButton backButton;
    private VipInfo vipInfo;
    /**
     * Starts as an empty array, so onCreateView binds no lists when newInstance has not supplied
     * prices.
     */
    private ProductPrice[] vipItems = {};
    public CheckBox agreeCheckBox;

    private static final String TAG = VipFragment.class.getSimpleName();

    private ActivityHelperBase callback;

    /**
     * Each call builds a new fragment, so a closed VIP screen's fragment, views and callback are
     * not kept for the next one.
     */
    public static VipFragment newInstance(ProductPrice[] list, VipInfo vipInfo, ActivityHelperBase callback) {
        VipFragment instance = new VipFragment();
        instance.vipItems = list;
        instance.vipInfo = vipInfo;
        instance.callback = callback;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dsqzlkscdkhi, null);

        calendarView = v.findViewById(getResources().getIdentifier("gwunszneawmo", null, getContext().getPackageName()));
        backButton = v.findViewById(getResources().getIdentifier("hbfczvovxrsm", null, getContext().getPackageName()));
        confirmButton = v.findViewById(getResources().getIdentifier("kbhskivrzyeb", null, getContext().getPackageName()));
        agreeCheckBox = v.findViewById(getResources().getIdentifier("zoozbvlclffg", null, getContext().getPackageName()));


        // Product i goes to the view named f_fragment_buy_vip_list_ plus i+1. For example, three
        // prices fill lists 1, 2 and 3. The layout needs one such list for each product, and each
        // filled list is made visible.
        for (int i = 0; i < vipItems.length; i++) {
            ExpandableListView listView = v.findViewById(findIdByName("f_fragment_buy_vip_list_" + (i + 1)));
            // The cast throws ClassCastException if the fragment is hosted by anything other than
            // VipActivity.
            listView.setAdapter(new VipBuyAdapter((VipActivity) getActivity(), vipItems[i], vipInfo, callback));
            listView.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
