/*
 * Search filter screen base. onCreate wires the title bar so the left area closes the screen and
 * the right area returns the chosen area. It then sets up an area row and six more rows: age,
 * education, height, income, work and marriage. The area row starts on the area passed in the
 * intent, mapped from its short code to its full name through the cached area list. Only the area
 * goes back to the caller, as a name and code under result code 100. The six other rows are each
 * given the subclass's purchase class and DiamondVip as the minimum level.
 */
package asian.naughtydate.cecommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.StackView;
import android.widget.TextView;

import java.util.List;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.FilterItemView;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.AreaInfo;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.utils.ProfileOptions;

public abstract class BaseSearchFilterActivity extends BaseActivity {

    public CheckBox rememberCheckBox;
    public TextView valueText;
    /**
     * Acts only when the stack view was found; it then moves the remember check box's left edge to
     * 1 pixel and raises it above its siblings.
     */
    public void hideFilterStack(){
        if(filterStack != null){
            rememberCheckBox.setLeft(1);
            rememberCheckBox.bringToFront();
        }
    }
    private FilterItemView areaFilter;

    /**
     * Acts only when the value text was found: it sets a 23-pixel minimum height, gives focus to
     * the stack view, moves the text's left edge to 4 pixels and reports hover as ended.
     */
    public void refreshValueText(){
        if(valueText != null) {
            valueText.setMinimumHeight(23);
            filterStack.requestFocus();
            valueText.setLeft(4);
            valueText.onHoverChanged(false);
        }
    }
    private StackView filterStack;

    protected abstract void setupTitleBar(TitleBarView titleBar);

    /**
     * Supplies the activity class each gated row receives through setBuyVipClass; buildFilters
     * calls it once per row, six times in all.
     */
    protected abstract Class<?> getBuyVipClass();

    /**
     * Only reports hover as ended on the check box, and only when the check box was found.
     */
    public void refreshCheckBox(){
        if(rememberCheckBox != null) {
            rememberCheckBox.onHoverChanged(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.dkmukemgngoo);
         // These three views are looked up by resource name at runtime; getIdentifier returns 0
         // for an unknown name, and each helper above checks one of these views for null before
         // acting.
         rememberCheckBox = (CheckBox) findViewById(getResources().getIdentifier("qiicqnpemsdq",null,getPackageName()));
         valueText = (TextView) findViewById(getResources().getIdentifier("bibxbjdfkmkd",null,getPackageName()));
         filterStack = (StackView) findViewById(getResources().getIdentifier("ajqgpelzwsml",null,getPackageName()));

        TitleBarView titleBar = (TitleBarView) findView(AppResources.IdRes.ce_activity_search_filter_title_bar);
        titleBar.getLeftAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedArea();

            }
        });
        setupTitleBar(titleBar);
        areaFilter = (FilterItemView) findView(AppResources.IdRes.ce_activity_search_filter_search_area);
        // The area row reports its value under the server parameter name Province, while every row
        // in buildFilters gets an empty name.
        areaFilter.setServerParamName("Province");
        String currentArea = getIntent().getStringExtra("area");
        // The main screen's area label is the area's short code; the row lists full names.
        List<AreaInfo> areas = LocalCache.getInstance().getAreaInfo();
        // The cached list may be null, which skips the loop. The loop does not stop at a match,
        // and later entries are compared with the already translated name. With no match, the
        // intent's value is passed on unchanged, for example a short code that no entry's Abbr
        // equals.
        for (int i = 0; areas != null && i < areas.size(); i++) {
            if (areas.get(i).Abbr != null && areas.get(i).Abbr.equals(currentArea)) {
                currentArea = areas.get(i).Value;
            }
        }
        // The area row draws its options from getConfigOptions and starts on the translated name;
        // its minimum level is None, unlike the DiamondVip rows in buildFilters.
        areaFilter.setOptions(ProfileOptions.getConfigOptions(), getString(AppResources.StringRes.emotppekpwtm), currentArea);
        areaFilter.setTargetMinVipLevel(CoreEnums.VipLevel.None);

        buildFilters();

    }
    /**
     * Reads both the name and the code from the area row's current selection. The caller receives
     * them as the extras "area" and "area code" with result code 100; no other row is read.
     */
    private void returnSelectedArea(){

        Intent data = new Intent();
        data.putExtra("area", areaFilter.getCurrentSelection().name);
        data.putExtra("area code", areaFilter.getCurrentSelection().code);
        setResult(100, data);
        finish();

    }
    /**
     * Each row is set up the same way: an option set and title string with an empty starting
     * selection, an empty server parameter name, the purchase class and DiamondVip. The refresh
     * and hide calls mixed in between touch only the three extra views, never the rows.
     */
    private void buildFilters(){
        FilterItemView searchAgeFilter = (FilterItemView) findView(AppResources.IdRes.ce_inflater_search_filter_server_param_age);
        searchAgeFilter.setOptions(ProfileOptions.getAgeOptions(), getString(AppResources.StringRes.zserhluzjmbg), "");
        refreshCheckBox();
        searchAgeFilter.setServerParamName("");
        hideFilterStack();
        searchAgeFilter.setBuyVipClass(getBuyVipClass());
        refreshValueText();
        searchAgeFilter.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);


        FilterItemView searchEducationFilter = (FilterItemView) findView(AppResources.IdRes.ce_inflater_search_filter_server_param_education);
        refreshCheckBox();
        searchEducationFilter.setOptions(ProfileOptions.getEducationFilterOptions(), getString(AppResources.StringRes.boixevyihaht), "");
        searchEducationFilter.setServerParamName("");
        searchEducationFilter.setBuyVipClass(getBuyVipClass());
        hideFilterStack();
        searchEducationFilter.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);


        FilterItemView searchHeightFilter = (FilterItemView) findView(AppResources.IdRes.ce_inflater_search_filter_server_param_height);
        searchHeightFilter.setOptions(ProfileOptions.getHeightOptions(), getString(AppResources.StringRes.xcdpdidvzdgd), "");
        searchHeightFilter.setServerParamName("");
        searchHeightFilter.setBuyVipClass(getBuyVipClass());
        hideFilterStack();
        searchHeightFilter.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);
        refreshValueText();


        FilterItemView searchIncomeFilter = (FilterItemView) findView(AppResources.IdRes.ce_inflater_search_filter_server_param_income);
        refreshCheckBox();
        searchIncomeFilter.setOptions(ProfileOptions.getIncomeFilterOptions(), getString(AppResources.StringRes.kvraxyrrztqn), "");
        searchIncomeFilter.setServerParamName("");
        refreshCheckBox();
        searchIncomeFilter.setBuyVipClass(getBuyVipClass());
        searchIncomeFilter.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);


        FilterItemView searchWorkStatusFilter = (FilterItemView) findView(AppResources.IdRes.ce_inflater_search_filter_server_param_work);
        searchWorkStatusFilter.setOptions(ProfileOptions.getWorkFilterOptions(), getString(AppResources.StringRes.xapwpfaamrqr), "");
        searchWorkStatusFilter.setServerParamName("");
        searchWorkStatusFilter.setBuyVipClass(getBuyVipClass());
        searchWorkStatusFilter.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        FilterItemView searchMarriageStatusFilter = (FilterItemView) findView(AppResources.IdRes.ce_inflater_search_filter_server_param_status);
        // The marriage row uses the binary option set rather than a list of its own.
        searchMarriageStatusFilter.setOptions(ProfileOptions.getBinaryOptions(), getString(AppResources.StringRes.hkvrctvonueq), "");
        searchMarriageStatusFilter.setServerParamName("");
        hideFilterStack();
        searchMarriageStatusFilter.setBuyVipClass(getBuyVipClass());
        searchMarriageStatusFilter.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);
        refreshCheckBox();

    }
}
