/*
 * Lets the signed-in member edit their profile. On activity creation it takes the current user's
 * profile and binds each field view to a profile value and a server parameter name. It collects
 * those fields in inputViews, which saveProfile later hands to UserRequests.updateProfileFields.
 * Fields already in the layout are found by id, while lifestyle rows are built in code as
 * ProfileItem objects and added to linesLayout. Recording, introduction and labels are edited in
 * other activities started with request codes 1, 5 and 10, and onActivityResult handles what they
 * return. Each profile the server sends back is stored in LocalCache so the app sees the update.
 */
package asian.naughtydate.co.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asian.naughtydate.cecommon.adapter.LabelListAdapter;
import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.customview.BirthdayInputView;
import asian.naughtydate.cecommon.customview.LabelListView;
import asian.naughtydate.cecommon.customview.ProfileField;
import asian.naughtydate.cecommon.customview.SelectItemView;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.ui.activity.profile.InterceptLabelActivity;
import asian.naughtydate.cecommon.ui.activity.profile.RecordingActivity;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.ProfileOptions;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.IntroductionEditActivity;
import asian.naughtydate.co.customview.ProfileItem;
import asian.naughtydate.co.intercept.ProfileInterceptManager;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EditProfileFragment extends BaseFragment {
    private static final String TAG = EditProfileFragment.class.getSimpleName();

    /**
     * Chips currently shown. It is first filled from the profile in populateFields, then replaced
     * by the picker's result before the server save is attempted.
     */
    private List<String> labels;
    /**
     * Starts as CurrentUser.getUser() and is replaced by the server's reply after a label save, so
     * the next openLabelSelect preselects the saved labels.
     */
    private MemberProfile profile;
    private LinearLayout linesLayout;
    private TextView labelText;
    private ImageView labelArrow;
    private TextView introductionView;
    private LabelListView labelList;
    private LabelListAdapter labelAdapter;
    private TextView recordingButton;
    private ImageView recordingIcon;
    /**
     * Rows built in code for the lifestyle fields. Their fields are also appended to inputViews at
     * the end of populateFields.
     */
    private List<ProfileItem> itemViews = new ArrayList<ProfileItem>();
    /**
     * Every field whose value saveProfile sends. Each one carries the server parameter name it was
     * given in populateFields.
     */
    private List<ProfileField> inputViews = new ArrayList<ProfileField>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated without attaching to container, as onCreateView requires; the
        // fragment manager adds it itself.
        return inflater.inflate(R.layout.bgsmdxfbpxuw,
                container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the recording screen. Only result code 100 with a non-null recordingPath
        // extra starts an upload; any other result changes nothing.
        if(requestCode == 1
                && resultCode == 100) {
            if(data != null) {
                String filePath = data.getStringExtra("recordingPath");
                if (filePath != null) {
                    uploadRecording(filePath);
                }
            }
        }

        // Request 5 is the introduction editor. Result code 23 carries the new text in the
        // introduction extra, which is shown at once.
        if (requestCode == 5
                && resultCode == 23) {
            if (data != null) {
                String text = data.getStringExtra("introduction");
                introductionView.setText(text);
            }
        }

        // Request 10 comes back from the label picker and is accepted with any result code. A
        // missing or empty list changes neither the chips nor the server copy. The chips show the
        // new labels once the server has saved them; a failed save keeps the old ones and toasts.
        if(requestCode == 10 && data != null) {
            labels = data.getStringArrayListExtra("label");
            if(labels != null && !labels.isEmpty()) {
                UserRequests.setProfileLabels(labels, new ResponseCallback<MemberProfile>() {
                    @Override
                    public void onSuccess(MemberProfile profile) {
                        // The server's copy is cached before the detached check, so it is stored
                        // even if the screen is gone when the reply arrives.
                        LocalCache.getInstance().setProfile(profile);

                        // Keeping the reply here means the next openLabelSelect sends the labels
                        // the server actually saved.
                        EditProfileFragment.this.profile = profile;
                        // showLabels calls getActivity().runOnUiThread, so the UI step is skipped
                        // once the fragment is detached.
                        if (getActivity() == null) return;
                        showLabels(labels);
                    }

                    @Override
                    public void onFailure(Request request, Response response, Exception e) {
                        // The toast is skipped after detach; the old chips stay as they were.
                        if (getActivity() == null) return;
                        showToast(R.string.requestFailed);
                    }
                }, null);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        profile = CurrentUser.getUser();

        // Sets the cache's modify-profile flag as soon as the screen opens; saveProfile sets it
        // again after a successful save.
        LocalCache.getInstance().setModifyProfile(true);

        // Request code 1 here is the one matched in onActivityResult for the recording result.
        findView(R.id.f_fragment_edit_personal_profile_to_recording_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RecordingActivity.class);
                intent.putExtra("fromEditProfile", true);
                startActivityForResult(intent,
                        1);
            }
        });

        recordingButton = findView(R.id.f_fragment_edit_personal_profile_to_recording_button);
        recordingIcon = findView(R.id.f_fragment_edit_personal_profile_to_recording_icon);

        introductionView = findView(R.id.f_fragment_edit_personal_input_introduction_button);
        introductionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), IntroductionEditActivity.class);
                // Request code 5 must match the introduction branch in onActivityResult.
                startActivityForResult(intent, 5);
            }
        });

        // With a saved recording, the icon replaces the button. INVISIBLE rather than GONE keeps
        // both views' space, so swapping them after an upload does not move the layout.
        if(!StringUtils.isEmpty(profile.Recording)) {
            recordingButton.setVisibility(View.INVISIBLE);
            recordingIcon.setVisibility(View.VISIBLE);
        } else {
            recordingButton.setVisibility(View.VISIBLE);
            recordingIcon.setVisibility(View.INVISIBLE);
        }

        linesLayout = findView(R.id.f_fragment_edit_personal_lines_layout);

        labelList = findView(R.id.f_include_intercept_select_label_list);
        labelAdapter = new LabelListAdapter(getActivity(), true, null);
        labelList.setAdapter(labelAdapter);
        labelText = findView(R.id.f_include_intercept_select_label);
        labelArrow = findView(R.id.f_include_intercept_select_label_right_arrow);

        // populateFields must run here. It calls showLabels, which needs labelAdapter, labelList,
        // labelText and labelArrow set above, and it must finish before the loop below adds the
        // rows it builds.
        populateFields();

        // Each added row spans the full width and gets the same fixed height from a dimension
        // resource.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.zzvvkrgubgyj));

        // Only the rows built in code are added here; the other fields already sit in the inflated
        // layout.
        for (int i = 0; i < itemViews.size(); i++) {
            linesLayout.addView(itemViews.get(i).view, params);
        }

        // A tap on the label area and a tap on any chip both open the same picker.
        findView(R.id.f_include_intercept_select_label_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLabelSelect();
            }
        });
        labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openLabelSelect();
            }
        });
    }

    /**
     * The profile's current labels go in the ExtraLabels extra for preselection. With no labels
     * the extra is left out. The picker answers with request code 10.
     */
    private void openLabelSelect(){
        Intent labelIntent = new Intent(getActivity(), InterceptLabelActivity.class);
        ArrayList<String> selectedLabels = new ArrayList<>();
        if(profile.Labels != null) {
            Collections.addAll(selectedLabels, profile.Labels);
            labelIntent.putStringArrayListExtra("ExtraLabels", selectedLabels);
        }
        startActivityForResult(labelIntent, 10);
    }


    /**
     * Each field gets the profile's value and a server parameter name, then joins inputViews in
     * the order shown. Height and weight take their display text, unit and server key from
     * ProfileOptions instead of a fixed name. Ethnicity, language, faith, hair colour and eye
     * colour rows exist only when ProfileOptions.isFaithEthnicityEnabled() is true. That makes 3
     * built rows with the option off and 8 with it on.
     */
    private void populateFields(){
        // about
        introductionView.setText(profile.Description);
        ProfileField nickname = findView(R.id.f_include_intercept_input_nickname);
        nickname.setValue(profile.Name).setServerParamName("name");
        inputViews.add(nickname);


        BirthdayInputView birthday = findView(R.id.f_include_intercept_input_birthday);
        birthday.setItem(getString(R.string.ayvmyonbwsyr), profile.Birthday).setServerParamName("birthday");
        inputViews.add(birthday);

        SelectItemView province = findView(R.id.f_include_intercept_input_often_local);
        province.setOptions(getString(R.string.ayvmyonbwsyr), profile.Area, ProfileOptions.getConfigOptions())
                .setServerParamName("province");
        inputViews.add(province);

        SelectItemView height = findView(R.id.f_include_intercept_select_height);
        height.setOptionsWithUnit(getString(R.string.ayvmyonbwsyr),
                ProfileOptions.getHeightText(profile),
                ProfileOptions.getHeightValues(),
                ProfileOptions.getHeightUnit())
                .setServerParamName(ProfileOptions.getHeightKey());
        inputViews.add(height);

        SelectItemView income = findView(R.id.f_include_intercept_select_income);
        income.setOptions(getString(R.string.ayvmyonbwsyr), profile.Income, ProfileOptions.getIncomeOptions())
                .setServerParamName("income");
        inputViews.add(income);

        // about work
        SelectItemView education = findView(R.id.f_include_intercept_select_education);
        education.setOptions(getString(R.string.ayvmyonbwsyr), profile.Education, ProfileOptions.getEducationOptions())
                .setServerParamName("education");
        inputViews.add(education);

        SelectItemView work = findView(R.id.f_include_intercept_select_work);
        work.setOptions(getString(R.string.ayvmyonbwsyr), profile.Work, ProfileOptions.getWorkOptions())
                .setServerParamName("work");
        inputViews.add(work);

        SelectItemView constellationItem = findView(R.id.f_include_intercept_select_constellation);
        constellationItem.setOptions(getString(R.string.ayvmyonbwsyr), profile.Constellation, ProfileOptions.getConstellationOptions())
                .setServerParamName("constellation");
        inputViews.add(constellationItem);

        SelectItemView weight = findView(R.id.f_include_intercept_select_body_type);
        weight.setOptionsWithUnit(getString(R.string.ayvmyonbwsyr),
                ProfileOptions.getWeightText(profile),
                ProfileOptions.getBodyOrWeightOptions(),
                ProfileOptions.getWeightUnit())
                .setServerParamName(ProfileOptions.getWeightKey());
        inputViews.add(weight);

        // Arrays.asList wraps profile.Labels in a fixed-size list, which is enough because
        // showLabels only reads it. With no labels the list is empty, so the placeholder text and
        // arrow stay visible.
        labels = profile.Labels != null ? Arrays.asList(profile.Labels) : new ArrayList<String>();
        showLabels(labels);

        // about lifestyle
        if(ProfileOptions.isFaithEthnicityEnabled()) {
            ProfileItem race = new ProfileItem(getContext(), R.string.sndmjdclrqvx, R.string.ayvmyonbwsyr,
                    new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), profile.Ethnicity,
                            ProfileOptions.getEthnicityOptions())
                            .setServerParamName("Ethnicity"));
            itemViews.add(race);

            ProfileItem lang = new ProfileItem(getContext(), R.string.wvdrqmlsanbs, R.string.ayvmyonbwsyr,
                    new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), profile.Language,
                            ProfileOptions.getLanguageOptions())
                            .setServerParamName("Language"));
            itemViews.add(lang);

            ProfileItem faith = new ProfileItem(getContext(), R.string.vnkecdqdkvrh, R.string.ayvmyonbwsyr,
                    new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), profile.Faith,
                            ProfileOptions.getFaithOptions())
                            .setServerParamName("Faith"));
            itemViews.add(faith);

            ProfileItem hairColor = new ProfileItem(getContext(), R.string.rvyllhmmgaty, R.string.ayvmyonbwsyr,
                    new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), profile.HairColor,
                            ProfileOptions.getHairColorOptions())
                            .setServerParamName("HairColor"));
            itemViews.add(hairColor);

            ProfileItem eyeColor = new ProfileItem(getContext(), R.string.iincsiiyizgf, R.string.ayvmyonbwsyr,
                    new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), profile.EyeColor,
                            ProfileOptions.getEyeColorOptions())
                            .setServerParamName("EyeColor"));
            itemViews.add(eyeColor);
        }

        ProfileItem smoking = new ProfileItem(getContext(), R.string.kiuymomraiiq, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), profile.Smoking,
                        ProfileOptions.getSmokingOptions())
                        .setServerParamName("Smoking"));
        itemViews.add(smoking);

        ProfileItem drinking = new ProfileItem(getContext(), R.string.swsqnlrjohqa, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), profile.Drinking,
                        ProfileOptions.getDrinkingOptions())
                        .setServerParamName("Drinking"));
        itemViews.add(drinking);

        ProfileItem naken = new ProfileItem(getContext(), R.string.rtakmrxzxjuu, R.string.ayvmyonbwsyr,
                new SelectItemView(getContext()).setOptions(getString(R.string.ayvmyonbwsyr), profile.Naken,
                        ProfileOptions.getNakenOptions())
                        .setServerParamName("naken"));
        itemViews.add(naken);

        // Done last, so the fields of the built rows follow the layout's fields in inputViews.
        inputViews.addAll(ProfileItem.collectFields(itemViews));
    }

    /**
     * An empty list does nothing, so the previous chips or the placeholder stay. A non-empty list
     * replaces the adapter's items, shows the chip list and hides the placeholder text and arrow.
     * It runs through runOnUiThread because it is called from a server callback as well as from
     * populateFields; on the UI thread that call runs the task immediately. labels must not be
     * null.
     */
    private void showLabels(final List<String> labels) {
        if(labels.size() > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    labelAdapter.setItems(labels, true);
                    labelList.setVisibility(View.VISIBLE);
                    labelText.setVisibility(View.GONE);
                    labelArrow.setVisibility(View.GONE);

                    labelAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Uploads the file as a Recording cloud object. On success the returned profile is cached and
     * the icon replaces the record button; on failure a toast is shown.
     */
    private void uploadRecording(String filePath) {
        CdnUploader.uploadCloudObject(filePath, CoreEnums.CloudObjectType.Recording, new ResponseCallback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile member) {
                LocalCache.getInstance().setProfile(member);
                // The upload can end after the user has left the screen.
                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordingButton.setVisibility(View.INVISIBLE);
                        recordingIcon.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {
                if (getActivity() == null) return;
                showToast(R.string.twfjiqkkfdjc);
            }
        }, getContext());
    }

    /**
     * When updateProfileFields returns false, the save is only logged as skipped. A successful
     * save caches the returned profile, sets the modify flag, marks a pending refresh in
     * ProfileInterceptManager and closes the host activity. A failed save leaves the screen open
     * with the edits in place.
     */
    public void saveProfile(){
        if(!UserRequests.updateProfileFields(inputViews, new ResponseCallback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile profile) {
                LocalCache.getInstance().setProfile(profile);
                LocalCache.getInstance().setModifyProfile(true);
                ProfileInterceptManager.getInstance().setRefreshPending(true);

                getActivity().finish();
            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {

            }
        }, null)) {
            Log.d(TAG, "profile not changed, skip save!");
        }
    }
}
