/*
 * Builds an editable list of partner conditions and stores the choices in the local cache.
 * onCreateView inflates the layout and resolves a set of views by name. onActivityCreated loads
 * the cached condition map, finds the row container, and adds one selectable row per condition,
 * each preset from the map. saveConditions reads every row back into a map keyed by server
 * parameter name and writes it to the cache. The row list is filled only by addConditionViews, so
 * saving before onActivityCreated has run writes an empty map.
 */
package asian.naughtydate.co.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppConfig;
import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.customview.ProfileField;
import asian.naughtydate.cecommon.customview.SelectItemView;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.ProfileOptions;
import asian.naughtydate.co.R;
import asian.naughtydate.co.customview.ProfileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseLoverConditionFragment extends BaseFragment {

    private static final String TAG = ChooseLoverConditionFragment.class.getSimpleName();
    private MemberProfile profile;
    public ScrollView scrollView;
    public CalendarView calendarView;
    public TextView textView;
    public CheckBox secondCheckBox;
    private CalendarView secondCalendarView;
    private CheckBox checkBox;
    private TextView separator;
    private EditText editText;
    /**
     * Maps server parameter names such as "province" or "Smoking" to the cached values. It is null
     * until onActivityCreated loads it, and may stay null if the cache returns none.
     */
    private HashMap<String, String> conditionValues;
    private LinearLayout conditionLinesLayout;
    /**
     * Rows in the order they were added; saveConditions takes its fields from this list alone, not
     * from the layout.
     */
    private List<ProfileItem> conditionViews = new ArrayList<>();
    private GridView gridView;

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Adds two header texts, each followed by condition rows. Every row is a ProfileItem wrapping
     * a SelectItemView, preset through getConditionValue and tagged with the key it is saved
     * under. Each row is appended to both conditionViews and the layout. This needs
     * conditionLinesLayout to be set first.
     */
    private void addConditionViews() {

        hideSeparator();

        // Headers are added with no explicit layout params, so the container's defaults apply,
        // unlike the rows below.
        TextView textView = (TextView) View.inflate(getContext(), R.layout.xobkyxdyfumf, null);
        addSpacer();
        textView.setText(R.string.qdkwwikdhheq);

        checkTextView();
        conditionLinesLayout.addView(textView);

        hideSeparator();

        // Every row fills the width and takes a fixed height from
        // resources. One params object is shared by all rows.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.zzvvkrgubgyj));
        // The string passed to setServerParamName is the key this row is read from and saved
        // under; here both are "province".
        ProfileItem item = new ProfileItem(getContext(), R.string.fjqvqdskuvqq, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("province"), ProfileOptions.getConfigOptions()).setServerParamName("province"));
        conditionViews.add(item);
        conditionLinesLayout.addView(item.view, layoutParams);

        // Height and weight take their keys from ProfileOptions, so reading and saving use the
        // same key, and their values are shown with a unit.
        item = new ProfileItem(getContext(), R.string.xcdpdidvzdgd, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptionsWithUnit(getString(R.string.ayvmyonbwsyr), getConditionValue(ProfileOptions.getHeightKey()),
                        ProfileOptions.getHeightValues(), ProfileOptions.getHeightUnit()).setServerParamName(ProfileOptions.getHeightKey()));
        conditionViews.add(item);
        showCheckBox();
        conditionLinesLayout.addView(item.view, layoutParams);

        checkTextView();

        item = new ProfileItem(getContext(), R.string.kvraxyrrztqn, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("income"), ProfileOptions.getIncomeOptions()).setServerParamName("income"));
        conditionViews.add(item);

        dimCheckBox();
        conditionLinesLayout.addView(item.view, layoutParams);

        dimCheckBox();
        item = new ProfileItem(getContext(), R.string.boixevyihaht, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("education"), ProfileOptions.getEducationOptions()).setServerParamName("education"));
        conditionViews.add(item);
        showCheckBox();
        conditionLinesLayout.addView(item.view, layoutParams);

        item = new ProfileItem(getContext(), R.string.xapwpfaamrqr, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("work"), ProfileOptions.getWorkOptions()).setServerParamName("work"));
        conditionViews.add(item);
        showCheckBox();
        conditionLinesLayout.addView(item.view, layoutParams);

        addSpacer();

        item = new ProfileItem(getContext(), R.string.fmqqfsvwmlqd, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptionsWithUnit(getString(R.string.ayvmyonbwsyr), getConditionValue(ProfileOptions.getWeightKey()),
                        ProfileOptions.getBodyOrWeightOptions(), ProfileOptions.getWeightUnit()).setServerParamName(ProfileOptions.getWeightKey()));
        conditionViews.add(item);
        showCheckBox();
        conditionLinesLayout.addView(item.view, layoutParams);

        addSpacer();

        // The flag decides how many rows exist. Counting both sections, it is 9 rows when false
        // (province, height, income, education, work, weight, smoking, drinking, naken) and 14
        // when true (plus ethnicity, language, faith, hair colour, eye colour). Rows left out are
        // never saved.
        if (AppConfig.showExtraProfileFields) {
            item = new ProfileItem(getContext(), R.string.sndmjdclrqvx, R.string.ayvmyonbwsyr,
                    new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("Ethnicity"), ProfileOptions.getEthnicityOptions()).setServerParamName("Ethnicity"));
            conditionViews.add(item);
            conditionLinesLayout.addView(item.view, layoutParams);

            item = new ProfileItem(getContext(), R.string.wvdrqmlsanbs, R.string.ayvmyonbwsyr,
                    new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("Language"), ProfileOptions.getLanguageOptions()).setServerParamName("Language"));
            conditionViews.add(item);
            conditionLinesLayout.addView(item.view, layoutParams);
        }

        // The second header comes before the lifestyle rows. The same layout resource is inflated
        // again, because one view cannot be added to a parent twice.
        textView = (TextView) View.inflate(getContext(), R.layout.xobkyxdyfumf, null);
        addSpacer();
        textView.setText(R.string.mmjqxbwtfavq);
        hideSeparator();
        conditionLinesLayout.addView(textView);

        dimCheckBox();
        if (AppConfig.showExtraProfileFields) {
            item = new ProfileItem(getContext(), R.string.vnkecdqdkvrh, R.string.ayvmyonbwsyr,
                    new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("Faith"), ProfileOptions.getFaithOptions()).setServerParamName("Faith"));
            conditionViews.add(item);
            conditionLinesLayout.addView(item.view, layoutParams);

            item = new ProfileItem(getContext(), R.string.rvyllhmmgaty, R.string.ayvmyonbwsyr,
                    new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("HairColor"), ProfileOptions.getHairColorOptions()).setServerParamName("HairColor"));
            conditionViews.add(item);
            conditionLinesLayout.addView(item.view, layoutParams);

            item = new ProfileItem(getContext(), R.string.iincsiiyizgf, R.string.ayvmyonbwsyr,
                    new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("EyeColor"), ProfileOptions.getEyeColorOptions()).setServerParamName("EyeColor"));
            conditionViews.add(item);
            conditionLinesLayout.addView(item.view, layoutParams);
        }

        item = new ProfileItem(getContext(), R.string.kiuymomraiiq, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("Smoking"), ProfileOptions.getSmokingOptions()).setServerParamName("Smoking"));
        conditionViews.add(item);
        conditionLinesLayout.addView(item.view, layoutParams);

        activateCheckBox();
        item = new ProfileItem(getContext(), R.string.swsqnlrjohqa, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("Drinking"), ProfileOptions.getDrinkingOptions()).setServerParamName("Drinking"));
        conditionViews.add(item);
        hideSeparator();
        conditionLinesLayout.addView(item.view, layoutParams);

        // The last row uses the key "naken", so a value cached under that key presets it.
        item = new ProfileItem(getContext(), R.string.rtakmrxzxjuu, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), getConditionValue("naken"), ProfileOptions.getNakenOptions()).setServerParamName("naken"));
        conditionViews.add(item);
        showCheckBox();
        conditionLinesLayout.addView(item.view, layoutParams);

    }

    /**
     * Makes checkBox and scrollView visible once checkBox has been found; repeated calls leave the
     * same state.
     */
    public void showCheckBox() {

        if (checkBox != null) {
            checkBox.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    public void hideSeparator() {

        if (separator != null) {
        }
    }

    /**
     * Sets checkBox to 80% opacity. Setting the same alpha again changes nothing, so the
     * back-to-back calls in addConditionViews act as one.
     */
    public void dimCheckBox() {

        if (checkBox != null) {
            checkBox.setAlpha(0.8f);
        }
    }

    /**
     * performClick runs scrollView's click listener if it has one; checkBox is then marked
     * activated.
     */
    public void activateCheckBox() {

        if (textView != null) {
            scrollView.performClick();
            checkBox.setActivated(true);
        }
    }

    /**
     * With no map loaded, every key gets the placeholder string that the rows also use as their
     * hint. With a map, a missing key gives null. For example, before the cache is read,
     * getConditionValue("income") returns the placeholder. getActivity() must be non-null here.
     */
    private String getConditionValue(String key) {
        if (conditionValues == null) return getActivity().getString(R.string.ayvmyonbwsyr);
        return conditionValues.get(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the caller attaches the returned view.
        View view = inflater.inflate(R.layout.nfgmzarhcfmc, null);
        // Each view is resolved by name; an unmatched name gives id 0 and a null field, which is
        // why the helpers check for null.
        editText = view.findViewById(getResources().getIdentifier("voecftdfvkru", null, getContext().getPackageName()));
        calendarView = view.findViewById(getResources().getIdentifier("rvrsihxsayvw", null, getContext().getPackageName()));
        checkBox = view.findViewById(getResources().getIdentifier("ynwhnedqbejk", null, getContext().getPackageName()));
        separator = view.findViewById(getResources().getIdentifier("bgjjcglxhtud", null, getContext().getPackageName()));
        scrollView = view.findViewById(getResources().getIdentifier("kluaarojrxco", null, getContext().getPackageName()));
        gridView = view.findViewById(getResources().getIdentifier("frmbrscriggb", null, getContext().getPackageName()));
        secondCalendarView = view.findViewById(getResources().getIdentifier("fliokwydibgt", null, getContext().getPackageName()));
        secondCheckBox = view.findViewById(getResources().getIdentifier("bjsolcaugakg", null, getContext().getPackageName()));
        textView = view.findViewById(getResources().getIdentifier("hpewbllbhvso", null, getContext().getPackageName()));

        return view;
    }

    public void checkTextView() {

        if (textView != null) {
        }
    }

    public void checkSecondCheckBox() {

        if (secondCheckBox != null) {
        }
    }

    /**
     * Runs only when secondCheckBox was found. It moves textView to the front of its parent's
     * drawing order, clears calendarView's activated state and requests a redraw of editText.
     */
    public void addSpacer() {

        if (secondCheckBox != null) {
            textView.bringToFront();


            calendarView.setActivated(false);


            editText.invalidate();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view exists by now, so the container can be looked up. The cached map is read before
        // addConditionViews, so each row starts with its saved value.
        super.onActivityCreated(savedInstanceState);

        checkTextView();
        profile = CurrentUser.getUser();

        addSpacer();
        // Whatever the cache holds is shown as is; a null here makes every row fall back to the
        // placeholder.
        conditionValues = LocalCache.getInstance().getChooseLoverCondition();

        checkSecondCheckBox();
        Log.d(TAG, "chooseLoverConditions: " + conditionValues);
        addSpacer();
        conditionLinesLayout = findView(R.id.f_fragment_choose_lover_condition_lines_layout);
        checkTextView();
        addConditionViews();
        checkSecondCheckBox();
    }

    /**
     * The hosting pager's submit calls this before the profile is saved. The new map replaces the
     * cached one as a whole, so conditions whose rows were not built (such as the extra fields
     * when the flag is off) are not kept.
     */
    public void saveConditions() {

        List<ProfileField> fields = ProfileItem.collectFields(conditionViews);
        hideSeparator();
        // Sized to the field count; this is only an initial capacity and does not limit the
        // entries.
        HashMap<String, String> params = new HashMap<>(fields.size());
        checkSecondCheckBox();
        for (ProfileField field : fields) {
            // The key is each field's server parameter name and the value is its current text. If
            // two fields share a name, the later one wins.
            params.put(field.getServerParamName(), field.getText().toString());
        }
        LocalCache.getInstance().setChooseLoverCondition(params);
        dimCheckBox();
    }

}
