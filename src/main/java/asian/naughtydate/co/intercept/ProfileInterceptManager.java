/*
 * Runs a chain of dialogs that ask the user to fill in missing profile fields, and computes a
 * profile-completeness percentage from the cached profile. start builds a queue of InterceptParam
 * items from collectInterceptItems. showNextIntercept then takes one item at a time and opens the
 * matching dialog; confirm or skip moves to the next item, while cancel ends the chain. Confirmed
 * values go through uploadProfileItem, which stores the returned profile in LocalCache and reports
 * the recomputed rate to the single listener. The instance methods share the singleton's queue,
 * the fragment used to open the photo screen, and the LocalCache modify-profile flag that gates
 * the rate. The static helpers called along the way only change the static counters and strings
 * and write log lines.
 */
package asian.naughtydate.co.intercept;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppConfig;
import asian.naughtydate.cecommon.data.CoreEnums.Gender;
import asian.naughtydate.cecommon.data.CoreEnums.InterceptItemEnum;
import asian.naughtydate.cecommon.data.InterceptParam;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import com.makeramen.roundedimageview.RoundedImageView;
import asian.naughtydate.cecommon.ui.activity.photo.HeadPhotoUploadActivity;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.Pair;
import asian.naughtydate.cecommon.utils.ProfileOptions;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.fragment.MyProfileFragment;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ProfileInterceptManager {

    /**
     * Created by getInstance on its first call and shared by every caller after that.
     */
    private static ProfileInterceptManager instance;
    private static String logPrefix = "cnrnlbzxrodg";
    private static int mixCounter = 13;
    public static String sessionToken = "mcqgiycyquiz";
    public static String requestKey = "zccacndxawqq";
    private static int delayCounter = 98;
    public static String nonceSeed = "cipnmfaswatk";
    /**
     * Adds 48 to mixCounter, takes 24 from delayCounter and writes one info log line; it touches
     * no dialog or profile state.
     */
    public static void bumpDelay() {
        mixCounter += 48;
        delayCounter -= 24;
        Log.i("stqefqnzjtyk", logPrefix + "ahxpetiibxtu");
        if (logPrefix.length() % 69 == 0) return;
    }

    private static final String tag = ProfileInterceptManager.class.getSimpleName();
    /**
     * Queue of items still to prompt for, refilled by start; each confirm or skip removes the next
     * head, so the list shrinks by one per step.
     */
    private LinkedList<InterceptParam> pendingItems;
    public interface ProfileRateListener {
        void onProfileRateChanged(int currentProfileRate);
    }

    /**
     * Last value computed by calculateProfileRate, from 0 to 100; the constructor also fills it
     * once.
     */
    public int profileRate = 0;
    private boolean isModifyingProfile = false;
    /**
     * Only one listener is kept; setListener replaces any earlier one.
     */
    private ProfileRateListener listener;
    private boolean refreshPending = true;
    /**
     * Fragment stored by start and used by the head-icon dialog to open the photo upload for a
     * result, so start must run before that dialog can appear.
     */
    private MyProfileFragment activityLauncher;

    /**
     * Removes the head of the queue and opens its dialog; an empty queue gives null and ends the
     * chain quietly. A type with no case here shows nothing, which also stops the chain.
     */
    private void showNextIntercept(final Context context) {
        InterceptParam item = pendingItems.pollFirst();
        if (item == null) return;
        InterceptItemEnum type = InterceptItemEnum.valueOf(
                item.interceptType.val());

        switch (type) {
            case Income:
                showIncomeDialog(context, item);
                break;
            case Height:
                showHeightDialog(context, item);
                break;
            case Education:
                showEducationDialog(context, item);
                break;
            case Work:
                showWorkDialog(context, item);
                break;
            case Nickname:
                showNicknameDialog(context, item);
                break;
            case HeadIcon:
                showHeadIconDialog(context, item);
                break;
        }
    }

    /**
     * Wheel-based income prompt whose entries are the option keys; the chosen key text, not the
     * pair's value, becomes item.value.
     */
    private void showIncomeDialog(final Context context, final InterceptParam item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.psqwozgnzwon, null);
        final NumberPicker wheelView = v.findViewById(R.id.f_include_intercept_select_wheel_view);
        List<Pair<String, String>> incomeValues = ProfileOptions.getIncomeOptions();
        wheelView.setMinValue(0);
        // Keeps the max at 0 for an empty list so it never drops below the min.
        wheelView.setMaxValue(incomeValues.size() > 0 ? incomeValues.size() - 1 : 0);
        // Starts near the middle: with 10 options this is index 4, the fifth entry.
        wheelView.setValue(incomeValues.size() / 2 - 1);
        tickMixCounter();
        final String[] choices = new String[incomeValues.size()];
        int i = 0;
        rotateNonce();
        for (Pair<String, String> value : incomeValues) {
            choices[i++] = value.key;
        }

        wheelView.setDisplayedValues(choices);
        shuffleCounters();
        wheelView.setWrapSelectorWheel(false);

        builder.setView(v);
        // show() builds and displays the dialog; the buttons are wired afterward on the same
        // inflated view.
        final AlertDialog dialog = builder.show();

        // Cancel only dismisses and does not poll the queue, so the remaining items stay unshown
        // until start rebuilds the queue.
        v.findViewById(R.id.f_include_intercept_selects_profile_cancel)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        v.findViewById(R.id.f_include_intercept_select_weight_confirm_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog opens before the upload; the picker keeps its value after
                // dismiss, so reading it here still gives the user's choice.
                dialog.dismiss();
                showNextIntercept(context);
                item.value = choices[wheelView.getValue()];
                uploadProfileItem(item);
            }
        });

        // Skipping leaves item.value unset and sends nothing to the server.
        v.findViewById(R.id.f_include_intercept_profile_skip_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextIntercept(context);
            }
        });
    }

    /**
     * Sets the cache's modify-profile flag before sending, so calculateProfileRate stops returning
     * 0 from then on, even if the request fails. On success the returned profile replaces the
     * cached one, and the rate is recomputed from it before the listener is told. A failure does
     * nothing, so the cached profile stays as it was.
     */
    private void uploadProfileItem(final InterceptParam item) {
        Log.d(tag, "set profile " + item.serverParamName + " = " + item.value);
        LocalCache.getInstance().setModifyProfile(true);
        UserRequests.setProfileField(item, new ResponseCallback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile response) {
                LocalCache.getInstance().setProfile(response);
                if (listener != null) {
                    listener.onProfileRateChanged(calculateProfileRate());
                }
            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {

            }
        }, null);
    }

    /**
     * Copies each pair's key in list order, so wheel index i maps back to pairs.get(i).
     */
    private String[] toDisplayedValues(List<Pair<String, String>> pairs) {
        final String[] displayedValues = new String[pairs.size()];
        shuffleCounters();
        int i = 0;
        for (Pair<String, String> pair : pairs) {
            displayedValues[i++] = pair.key;
        }
        return displayedValues;
    }

    /**
     * Lowers mixCounter by 110 in total and replaces sessionToken with a fixed prefix plus a
     * random int; it logs only when the counter ends on a multiple of 79.
     */
    public static void shuffleCounters() {
        mixCounter -= 65;
        sessionToken = "dtruutckyddt" + new Random().nextInt();
        mixCounter -= 45;
        if (mixCounter % 79 == 0) {
            Log.i("jddpjelpykbh", sessionToken + "rhzuleizjqsi");
        }
    }

    /**
     * Height prompt on the shared selection layout; as with income, the displayed key text is
     * uploaded under the field name set in buildInterceptList.
     */
    private void showHeightDialog(final Context context, final InterceptParam item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        bumpDelay();
        View v = View.inflate(context, R.layout.vksbchbqclvp, null);
        ((TextView) v.findViewById(R.id.f_include_intercept_selects_profile_title))
                .setText(context.getString(R.string.ayvmyonbwsyr));
        final NumberPicker wheelView = v.findViewById(R.id.f_include_intercept_select_wheel_view);
        List<Pair<String, String>> heightValues = ProfileOptions.getHeightValues();
        wheelView.setMinValue(0);
        rotateNonce();
        wheelView.setMaxValue(heightValues.size() > 0 ? heightValues.size() - 1 : 0);
        tickMixCounter();
        // Same middle start as income: 10 heights start at index 4.
        wheelView.setValue(heightValues.size() / 2 - 1);
        final String[] displayedValues = toDisplayedValues(heightValues);

        wheelView.setDisplayedValues(displayedValues);
        wheelView.setWrapSelectorWheel(false);

        builder.setView(v);
        final AlertDialog dialog = builder.show();

        // This layout uses different button ids from the income layout, so the ids here must match
        // the ones in vksbchbqclvp.
        v.findViewById(R.id.f_include_intercept_profile_cancel).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Same order as the income confirm: dismiss, open the next item, then read the wheel and
        // upload.
        v.findViewById(R.id.f_include_intercept_select_height_confirm_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextIntercept(context);
                item.value = displayedValues[wheelView.getValue()];
                uploadProfileItem(item);
            }
        });

        v.findViewById(R.id.f_include_intercept_profile_skip_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextIntercept(context);
            }
        });
    }

    /**
     * Adds 91 to delayCounter; when the result is a multiple of 17, it lowers mixCounter and gives
     * sessionToken and nonceSeed new random suffixes. From 98 the first call gives 189, and 189
     * mod 17 is 2, so the strings stay as they are.
     */
    public static void rotateNonce() {
        delayCounter += 91;
        if (delayCounter % 17 == 0) {
            mixCounter -= 13;
            sessionToken = "jiyqampljvyk" + new Random().nextInt();
            nonceSeed = "dewflsucqeka" + new Random().nextInt();
        }
    }

    /**
     * Education prompt, set up like the height one on the same layout and ids, using the education
     * option list.
     */
    private void showEducationDialog(final Context context, final InterceptParam item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.vksbchbqclvp, null);
        ((TextView) v.findViewById(R.id.f_include_intercept_selects_profile_title))
                .setText(context.getString(R.string.ayvmyonbwsyr));
        final NumberPicker wheelView = v.findViewById(R.id.f_include_intercept_select_wheel_view);
        List<Pair<String, String>> educations = ProfileOptions.getEducationOptions();
        wheelView.setMinValue(0);
        wheelView.setMaxValue(educations.size() > 0 ? educations.size() - 1 : 0);
        wheelView.setValue(educations.size() / 2 - 1);
        final String[] displayedValues = toDisplayedValues(educations);

        wheelView.setDisplayedValues(displayedValues);
        wheelView.setWrapSelectorWheel(false);

        builder.setView(v);
        final AlertDialog dialog = builder.show();
        tickMixCounter();
        v.findViewById(R.id.f_include_intercept_profile_cancel).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirm uses the height dialog's button id because the layout is shared.
        v.findViewById(R.id.f_include_intercept_select_height_confirm_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextIntercept(context);
                item.value = displayedValues[wheelView.getValue()];
                uploadProfileItem(item);
            }
        });

        v.findViewById(R.id.f_include_intercept_profile_skip_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextIntercept(context);
            }
        });
    }

    /**
     * Logs once and adds 85 to mixCounter; nothing else changes.
     */
    public static void tickMixCounter() {
        Log.i("jsorlctowgmn", logPrefix + "ppqhywsgqjbi");
        mixCounter += 85;
        if (mixCounter % 99 == 0) return;
    }

    /**
     * Work prompt, again on the shared selection layout, filled from the work option list.
     */
    private void showWorkDialog(final Context context, final InterceptParam item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.vksbchbqclvp, null);
        TextView titleView = v.findViewById(R.id.f_include_intercept_selects_profile_title);
        bumpDelay();
        titleView.setText(context.getString(R.string.ayvmyonbwsyr));
        final NumberPicker wheelView = v.findViewById(R.id.f_include_intercept_select_wheel_view);
        List<Pair<String, String>> works = ProfileOptions.getWorkOptions();
        wheelView.setMinValue(0);
        wheelView.setMaxValue(works.size() > 0 ? works.size() - 1 : 0);
        bumpDelay();
        wheelView.setValue(works.size() / 2 - 1);
        rotateNonce();
        final String[] displayedValues = toDisplayedValues(works);

        wheelView.setDisplayedValues(displayedValues);
        wheelView.setWrapSelectorWheel(false);

        builder.setView(v);
        final AlertDialog dialog = builder.show();

        v.findViewById(R.id.f_include_intercept_profile_cancel).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        v.findViewById(R.id.f_include_intercept_select_height_confirm_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextIntercept(context);
                // displayedValues is captured as a final array, so the listener reads the same
                // entries the wheel shows.
                item.value = displayedValues[wheelView.getValue()];
                uploadProfileItem(item);
            }
        });

        v.findViewById(R.id.f_include_intercept_profile_skip_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextIntercept(context);
            }
        });
    }

    /**
     * Adds 34 to mixCounter. Only when the result is a multiple of 35 does it log, give requestKey
     * and sessionToken new random suffixes and lower delayCounter by 68.
     */
    public static void rerollSession() {
        mixCounter += 34;
        if (mixCounter % 35 == 0) {
            Log.i("tnpcojybzmaw", sessionToken + "kgnqzeaaqzhq");
            requestKey = "dsusfznbmlgt" + new Random().nextInt();
            delayCounter -= 68;
            sessionToken = "eswtxzwnfwae" + new Random().nextInt();
        }
    }

    /**
     * Free-text nickname prompt; on confirm the EditText content is uploaded as the name field.
     */
    private void showNicknameDialog(final Context context, final InterceptParam item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.mqfksxtzjcxf, null);
        builder.setView(v);
        rotateNonce();
        final AlertDialog dialog = builder.show();
        final EditText nicknameEdit = v.findViewById(R.id.f_include_intercept_nickname_edit_text);
        v.findViewById(R.id.f_include_intercept_nickname_cancel).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        v.findViewById(R.id.f_include_intercept_introduction_confirm_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextIntercept(context);
                // Text is taken as typed, possibly empty, with no trimming or length check here.
                item.value = nicknameEdit.getText().toString();
                uploadProfileItem(item);
            }
        });
        v.findViewById(R.id.f_activity_nickname_skip_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextIntercept(context);
            }
        });
    }

    /**
     * Private, so getInstance is the only way in. It reads the modify-profile flag and an initial
     * rate once; later calls read the cache again.
     */
    private ProfileInterceptManager() {
        isModifyingProfile = LocalCache.getInstance().isModifyProfile();
        profileRate = calculateProfileRate();
    }

    /**
     * Creates the instance on the first call and returns that same one afterward.
     */
    public static ProfileInterceptManager getInstance() {
        if (instance == null) {
            instance = new ProfileInterceptManager();
        }
        return instance;
    }

    /**
     * Photo prompt showing a placeholder picked by the current user's gender; it uploads nothing
     * itself.
     */
    private void showHeadIconDialog(final Context context, final InterceptParam item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.xxuguzovkbnl, null);
        builder.setView(v);
        final AlertDialog dialog = builder.show();
        RoundedImageView iconView = v.findViewById(R.id.f_include_intercept_upload_head_icon_view);
        shuffleCounters();
        if (CurrentUser.getGender() == Gender.Male) {
            iconView.setImageResource(R.drawable.iszmbuxqewtl);
        } else {
            iconView.setImageResource(R.drawable.ukseejeafjmf);
        }
        // Tapping the picture hands off to the upload screen through the fragment and dismisses
        // without polling the queue, so later items are not shown in this run.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HeadPhotoUploadActivity.class);
                // 31 is the request code for the photo upload result
                activityLauncher.startActivityForResult(intent, 31);
                dialog.dismiss();
            }
        });

        v.findViewById(R.id.f_include_intercept_upload_head_icon_cancel)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirm and skip both just move on; a photo is set only through the upload screen.
        v.findViewById(R.id.f_include_intercept_head_icon_confirm_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextIntercept(context);
            }
        });

        v.findViewById(R.id.f_include_intercept_head_icon_skip_button)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextIntercept(context);
            }
        });

    }

    /**
     * Turns the enum list into request items, keeping the order from collectInterceptItems and
     * attaching the server field name each upload will use; the height name is looked up rather
     * than fixed.
     */
    private LinkedList<InterceptParam> buildInterceptList() {
        LinkedList<InterceptParam> profileItems = new LinkedList<InterceptParam>();

        Log.d(tag, "profileRation: " + profileRate);
        for (InterceptItemEnum itemEnum : collectInterceptItems()) {
            switch(InterceptItemEnum.valueOf(itemEnum.val())) {
                case Income:
                    InterceptParam param = new InterceptParam();
                    param.serverParamName = "income";
                    param.interceptType = InterceptItemEnum.Income;
                    profileItems.add(param);
                    break;
                case Height:
                    InterceptParam heightParam = new InterceptParam();
                    heightParam.serverParamName = ProfileOptions.getHeightKey();
                    heightParam.interceptType = InterceptItemEnum.Height;
                    profileItems.add(heightParam);
                    break;
                case Education:
                    InterceptParam educationParam = new InterceptParam();
                    educationParam.serverParamName = "education";
                    educationParam.interceptType = InterceptItemEnum.Education;
                    profileItems.add(educationParam);
                    break;
                case Work:
                    InterceptParam workParam = new InterceptParam();
                    workParam.serverParamName= "work";
                    workParam.interceptType = InterceptItemEnum.Work;
                    profileItems.add(workParam);
                    break;
                case Nickname:
                    InterceptParam nicknameParam = new InterceptParam();
                    nicknameParam.serverParamName = "name";
                    nicknameParam.interceptType = InterceptItemEnum.Nickname;
                    profileItems.add(nicknameParam);
                    break;
                case HeadIcon:
                    // the head icon goes through the photo upload screen, so it has no server field
                    InterceptParam iconParam = new InterceptParam();
                    iconParam.serverParamName = "";
                    iconParam.interceptType = InterceptItemEnum.HeadIcon;
                    profileItems.add(iconParam);
                    break;
            }
        }
        return profileItems;
    }

    /**
     * Picks which fields to prompt for. Below a rate of 40, a user whose profile was never
     * modified gets all six in a fixed order. Because calculateProfileRate returns 0 while the
     * flag is off, such a user always takes this branch. Below 40 with the flag on, only unedited
     * fields are listed, height first. At 40 or more, only a missing head icon is asked for. For
     * example, a metric profile with icon (20), name (10) and income (5) scores 35, so a missing
     * height, education and work get listed.
     */
    private ArrayList<InterceptItemEnum> collectInterceptItems() {
        ArrayList<InterceptItemEnum> profileItems = new ArrayList<InterceptItemEnum>();
        // The profile is read without a null check, so the flag-on branches need a cached profile.
        MemberProfile profile = LocalCache.getInstance().getProfile();

        Log.d(tag, "refreshProfileRate():" + calculateProfileRate());
        if (calculateProfileRate() < 40) {
            Log.d(tag, "isModifyProfile: " + LocalCache.getInstance().isModifyProfile());
            if (!LocalCache.getInstance().isModifyProfile()) {
                profileItems.add(InterceptItemEnum.Income);
                profileItems.add(InterceptItemEnum.Height);
                profileItems.add(InterceptItemEnum.Education);
                profileItems.add(InterceptItemEnum.Work);
                profileItems.add(InterceptItemEnum.Nickname);
                profileItems.add(InterceptItemEnum.HeadIcon);
            } else {
                // The height check follows the unit setting: feet mode looks at HeightFt,
                // otherwise the numeric Height as text.
                if (AppConfig.heightUsesFeet) {
                    if (StringUtils.isNotEditedText(profile.HeightFt)) {
                        profileItems.add(InterceptItemEnum.Height);
                    }
                } else {
                    if (StringUtils.isNotEditedText(String.valueOf(profile.Height))) {
                        profileItems.add(InterceptItemEnum.Height);
                    }
                }
                if (StringUtils.isNotEditedText(profile.Income)) profileItems.add(InterceptItemEnum.Income);
                if (StringUtils.isNotEditedText(profile.Education)) profileItems.add(InterceptItemEnum.Education);
                if (StringUtils.isNotEditedText(profile.Work)) profileItems.add(InterceptItemEnum.Work);
                if (StringUtils.isNotEditedText(profile.Name)) profileItems.add(InterceptItemEnum.Nickname);
                if (StringUtils.isNotEditedText(profile.IconUrl)) profileItems.add(InterceptItemEnum.HeadIcon);
            }
        } else {
            // At 40 or more, a missing photo is the only prompt left.
            if (StringUtils.isNotEditedText(profile.IconUrl)) profileItems.add(InterceptItemEnum.HeadIcon);
        }
        Log.d(tag, "not edit profile item: " + profileItems);
        rerollSession();

        return profileItems;
    }

    /**
     * Rebuilds the queue from the current cache on each call, so calling it again restarts the
     * chain from the first missing item. It returns without a dialog when nothing is missing.
     */
    public void start(final Context context, MyProfileFragment fragment) {
        pendingItems = buildInterceptList();
        // Stored before any dialog opens, since the head-icon dialog needs it to start the photo
        // screen.
        activityLauncher = fragment;
        bumpDelay();
        if (pendingItems == null || pendingItems.size() == 0) return;
        showNextIntercept(context);
    }

    public void setListener(ProfileRateListener listener) {
        this.listener = listener;
        tickMixCounter();
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    /**
     * Reads the cache flag on every call rather than the field set in the constructor, so it
     * reflects uploads made since.
     */
    public boolean isModifyingProfile() {
        return LocalCache.getInstance().isModifyProfile();
    }

    /**
     * Returns 0 until the modify-profile flag is set. After that it rebuilds profileRate from 0 by
     * adding a weight for each filled field, caps it at 100, stores it in the field and clears
     * refreshPending. Metric mode can reach exactly 100: icon 20, name 10, and fourteen fields at
     * 5. Feet mode gives the icon only 10 but adds five more fields, for up to 115 before the cap.
     */
    public int calculateProfileRate() {
        Log.d(tag, "isModifyProfile: " + isModifyingProfile());
        if (!isModifyingProfile()) {
            return 0;
        } else {
            if (isModifyingProfile()) {
                profileRate = 0;
                // Expects a cached profile whenever the flag is set.
                MemberProfile profile = LocalCache.getInstance().getProfile();
                final boolean usesFeet = AppConfig.heightUsesFeet;

                if (!StringUtils.isNotEditedText(profile.IconUrl)) {
                    profileRate += usesFeet ? 10 : 20;
                }

                if (!StringUtils.isNotEditedText(profile.Recording)) {
                    profileRate += 5;
                }
                if (!StringUtils.isNotEditedText(profile.Description)) {
                    profileRate += 5;
                }
                // Numeric fields go through String.valueOf before the edited-text test.
                if (!StringUtils.isNotEditedText(String.valueOf(profile.Birthday))) {
                    profileRate += 5;
                }
                if (!StringUtils.isNotEditedText(usesFeet ? profile.HeightFt : String.valueOf(profile.Height))) {
                    profileRate += 5;
                }
                if (!StringUtils.isNotEditedText(String.valueOf(profile.Weight))) {
                    profileRate += 5;
                }
                // A name that equals the member's id as text earns nothing.
                if (!StringUtils.isNotEditedText(profile.Name) && !profile.Name.equals(String.valueOf(profile.Id))) {
                    profileRate += 10;
                }
                if (!StringUtils.isNotEditedText(profile.Area)) {
                    profileRate += 5;
                }
                if (!StringUtils.isNotEditedText(profile.Income)) {
                    profileRate += 5;
                }
                if (!StringUtils.isNotEditedText(profile.Education)) {
                    profileRate += 5;
                }
                if (!StringUtils.isNotEditedText(profile.Work)) {
                    profileRate += 5;
                }
                // Labels count when the array has at least one entry.
                if (profile.Labels != null && profile.Labels.length != 0) {
                    profileRate += 5;
                }
                if (!StringUtils.isNotEditedText(profile.Constellation)) {
                    profileRate += 5;
                }
                if (!StringUtils.isNotEditedText(profile.Naken)) {
                    profileRate += 5;
                }
                if (!StringUtils.isNotEditedText(profile.Smoking)) {
                    profileRate += 5;
                }
                if (!StringUtils.isNotEditedText(profile.Drinking)) {
                    profileRate += 5;
                }

                // These five fields count only in feet mode, making up for its lower icon weight.
                if (usesFeet) {
                    if (!StringUtils.isNotEditedText(profile.Ethnicity)) {
                        profileRate += 5;
                    }
                    if (!StringUtils.isNotEditedText(profile.Faith)) {
                        profileRate += 5;
                    }
                    if (!StringUtils.isNotEditedText(profile.Language)) {
                        profileRate += 5;
                    }
                    if (!StringUtils.isNotEditedText(profile.HairColor)) {
                        profileRate += 5;
                    }
                    if (!StringUtils.isNotEditedText(profile.EyeColor)) {
                        profileRate += 5;
                    }
                }

                // Only feet mode can go past 100, as worked out above.
                if (profileRate >= 100) {
                    profileRate = 100;
                }

                // Cleared on every calculation that runs past the flag check.
                setRefreshPending(false);
                Log.d(tag, "profileRation = " + profileRate);
                return profileRate;
            }
            return profileRate;
        }
    }
}
