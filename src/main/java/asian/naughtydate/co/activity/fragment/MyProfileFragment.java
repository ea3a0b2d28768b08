/*
 * Shows the signed-in member's own profile screen: head icon, name, id, VIP badge, profile
 * completion percentage, and two horizontal strips of body-show and private photos.
 * onActivityCreated looks up the views and attaches one AlbumGridAdapter to each strip. It then
 * fills everything from the profile held in LocalCache through refreshProfile and binds click
 * listeners that open the related screens with request codes. onActivityResult uses those codes to
 * update only what the opened screen could have changed, and reloadMemberIfNeeded refetches the
 * whole profile when the application-wide dirty flag is set. The photo strips are filled
 * asynchronously by server callbacks that switch back to the UI thread before touching the
 * adapters.
 */
package asian.naughtydate.co.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.StackView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.data.DataItem;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.PhotoInfo;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.BodyShowApi;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import com.makeramen.roundedimageview.RoundedImageView;
import asian.naughtydate.cecommon.ui.activity.photo.HeadPhotoUploadActivity;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.cecommon.utils.VipResourceUtil;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.EditProfileActivity;
import asian.naughtydate.co.activity.MyProfileActivity;
import asian.naughtydate.co.activity.ProfileSettingActivity;
import asian.naughtydate.co.activity.TitleBarActivity;
import asian.naughtydate.co.activity.VipActivity;
import asian.naughtydate.co.adapter.AlbumGridAdapter;
import asian.naughtydate.co.intercept.ProfileInterceptManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class MyProfileFragment extends BaseFragment implements ProfileInterceptManager.ProfileRateListener {

    private static final String TAG = MyProfileFragment.class.getSimpleName();

    private RoundedImageView headIcon;
    private TextView userNameText;
    private View buyVipView;
    private View bodyShowsLine;
    private View privatePhotoLine;
    private View editProfileView;
    private View settingLine;
    private ImageView vipIcon;
    private HListView bodyShowList;
    private HListView privatePhotoList;
    /**
     * Each strip owns its own adapter. The network callbacks replace its URL list and notify it,
     * so both adapters must exist before refreshProfile runs.
     */
    private AlbumGridAdapter bodyShowAdapter;
    private AlbumGridAdapter privatePhotoAdapter;
    /**
     * Shows the profile completion text. It is rewritten from
     * ProfileInterceptManager.calculateProfileRate on every profile refresh, head icon update,
     * successful edit and rate change.
     */
    private TextView rationText;

    /**
     * Maps each item to its PhotoUrlIcon, keeping the input order and producing one URL per item.
     * An empty input yields an empty list and a null input throws. It is called on the UI thread
     * from the body-show callback.
     */
    private List<String> toPhotoUrls(List<? extends DataItem> input) {
        List<String> photos = new ArrayList<>();
        showCalendar();
        for (final DataItem item : input) {
            photos.add(item.PhotoUrlIcon);
        }
        return photos;
    }

    /**
     * Wires every clickable part of the screen to the activity it opens. The request codes tie
     * each launch to a branch of onActivityResult: 1 is head photo upload, 2 body shows, 3 private
     * photos and 4 profile edit. The VIP and settings screens are started without a result.
     * Tapping a strip row or any item in it opens the same screen with the same code, so the item
     * position is not passed on.
     */
    private void bindClickListeners() {
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HeadPhotoUploadActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        buyVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VipActivity.class);
                startActivity(intent);
            }
        });
        bodyShowsLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        privatePhotoLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TitleBarActivity.class);
                startActivityForResult(intent, 3);
            }
        });
        editProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                startActivityForResult(intent, 4);
            }
        });
        settingLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileSettingActivity.class);
                startActivity(intent);
            }
        });
        bodyShowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        privatePhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TitleBarActivity.class);
                startActivityForResult(intent, 3);
            }
        });
    }

    /**
     * Redraws the header and both strips from the cached profile, so LocalCache must already hold
     * a profile; a null one throws here. Text fields come straight from the profile. The strip
     * contents are fetched again from the server and arrive later through the adapters.
     */
    private void refreshProfile() {
        MemberProfile profile = LocalCache.getInstance().getProfile();
        invalidateVideos();
        ImageLoader.getInstance().displayImage(profile.IconUrl, headIcon, ImageOptions.defaultHeadOptions);
        userNameText.setText(profile.Name);
        // The numeric id is turned into a string before formatting, so the format resource is
        // applied to text; for example, id 12345 is passed as "12345".
        findTextView(R.id.f_fragment_my_profile_id_text).setText(String.format(getString(R.string.my_profile_id_format), String.valueOf(profile.Id)));
        resetViews();
        // VIP members get a level-specific icon from VipResourceUtil. Others get INVISIBLE rather
        // than GONE, so the badge keeps its space and the layout does not shift.
        if (profile.isVip()) {
            vipIcon.setImageResource(VipResourceUtil.getVipIcon(profile.VipLevel));
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.INVISIBLE);
        }
        Log.d(TAG, "photoCount = " + profile.BodyShowCount);
        // The count shown comes from the cached profile, not from the list that loadBodyShows
        // returns. The number and the strip can therefore differ until the profile is refetched.
        findTextView(R.id.f_fragment_my_profile_bodyshows_count_text).setText(String.format(getString(R.string.body_shows_count_format), profile.BodyShowCount));
        loadBodyShows();
        animateHeader();
        Log.d(TAG, "privatePhotoCount = " + profile.PrivatePhotosCount);
        invalidateVideos();
        findTextView(R.id.f_fragment_my_profile_private_photo_count_text).
                setText(String.format(getString(R.string.private_photos_count_format), profile.PrivatePhotosCount));
        loadPrivatePhotos();
        resetViews();
        // The percent sign is appended after formatting, so the format resource only wraps the
        // number; a rate of 80 becomes the formatted text followed by "%".
        String profileRation = String.format(getString(R.string.profile_ration_format), ProfileInterceptManager.getInstance().calculateProfileRate()) + "%";
        invalidateVideos();
        rationText.setText(profileRation);
        showTitle();
    }

    /**
     * Requests page 1 of the current user's body shows, using the user id from LocalCache. On
     * success the result is converted to icon URLs and pushed into the adapter on the UI thread,
     * because the callback may run on another thread. On failure nothing changes and the strip
     * keeps whatever it showed before.
     */
    private void loadBodyShows() {
        BodyShowApi.getBodyShowList(LocalCache.getInstance().getUserId(), 1, new ResponseCallback<List<BodyShow>>() {
            @Override
            public void onSuccess(final List<BodyShow> list) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bodyShowAdapter.setPhotoUrls(toPhotoUrls(list));
                        bodyShowAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Request request, Response response, Exception cause) {
            }
        }, null);
    }

    /**
     * Follows the same pattern as loadBodyShows for private photos, but takes the user id from
     * CurrentUser and the URLs from PhotoInfo.getUrlsList. A failure leaves the strip as it was.
     */
    private void loadPrivatePhotos() {
        UserRequests.getPrivatePhotos(CurrentUser.getUserId(), 1, new ResponseCallback<List<PhotoInfo>>() {
            @Override
            public void onSuccess(final List<PhotoInfo> list) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        privatePhotoAdapter.setPhotoUrls(PhotoInfo.getUrlsList(list));
                        privatePhotoAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Request request, Response response, Exception cause) {
            }
        }, null);
        animateVideo();
    }

    /**
     * Refetches the full member profile only when the application marks it dirty. The flag is
     * cleared before the request starts, so another return to this screen does not fire a second
     * fetch while the first is pending. On success the new profile is stored in LocalCache before
     * refreshProfile runs, because refreshProfile reads it from there.
     */
    private void reloadMemberIfNeeded() {
        if (DatingApplication.getInstance().isProfileDirty()) {
            DatingApplication.getInstance().setProfileDirty(false);
            UserRequests.getProfiles(new ResponseCallback<MemberProfile>() {
                @Override
                public void onSuccess(MemberProfile profile) {
                    LocalCache.getInstance().setProfile(profile);
                    Log.d(TAG, "Member BodyShowSummary.size:" + profile.BodyShowSummary);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshProfile();
                            bodyShowAdapter.notifyDataSetChanged();
                            privatePhotoAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onFailure(Request request, Response response, Exception cause) {
                    Log.e(TAG, StringUtils.getStackTraceText(cause));
                    // mark the profile as stale again so the next return retries
                    DatingApplication.getInstance().setProfileDirty(true);
                }
            }, null);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

        }
    }

    /**
     * Registers this fragment with ProfileInterceptManager once the view is ready, so rate changes
     * come back through onProfileRateChanged.
     */
    @Override
    public void onViewReady() {
        ProfileInterceptManager.getInstance().start(getActivity(), this);
        resetViews();
    }

    /**
     * Handles the return from head photo upload. It reloads the icon URL from the cached profile,
     * using placeholder options for the current user's gender, and recomputes the completion text,
     * since a new head photo can change the rate. It relies on LocalCache already holding the
     * updated IconUrl.
     */
    private void updateHeadIcon() {
        MemberProfile profile = LocalCache.getInstance().getProfile();
        showCalendar();
        String iconUrl = profile.IconUrl;
        applyLayout();
        Log.d(TAG, "upload head icon result, image path: " + iconUrl);
        ImageLoader.getInstance().displayImage(iconUrl, headIcon, ImageOptions.forGender(CurrentUser.getGender()));
        showTitle();
        String profileRation = String.format(getString(R.string.profile_ration_format), ProfileInterceptManager.getInstance().calculateProfileRate()) + "%";
        animateHeader();
        rationText.setText(profileRation);
        invalidateVideos();
    }

    /**
     * The order matters: views are found and both adapters attached before refreshProfile, whose
     * callbacks write into the adapters. Click listeners are bound only after that first fill.
     * setListener points the manager at this fragment, the same object passed to start in
     * onViewReady.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        invalidateVideos();
        headIcon = findView(R.id.f_fragment_my_profile_head_icon);
        applyLayout();
        userNameText = findTextView(R.id.f_fragment_my_profile_user_name);
        applyLayout();
        buyVipView = findView(R.id.f_fragment_profile_buy_vip);
        showCalendar();
        bodyShowsLine = findView(R.id.f_fragment_my_profile_bodyshows_line);
        privatePhotoLine = findView(R.id.f_fragment_my_profile_private_photo_line);
        applyLayout();
        editProfileView = findView(R.id.f_fragment_edit_profile);
        animateVideo();
        settingLine = findView(R.id.f_fragment_my_profile_setting_line);
        vipIcon = findImageView(R.id.f_fragment_my_profile_vip_icon);
        applyLayout();
        bodyShowList = findView(R.id.f_fragment_my_profile_bodyshows_list);
        resetViews();
        privatePhotoList = findView(R.id.f_fragment_my_profile_private_photo_list);
        privatePhotoAdapter = new AlbumGridAdapter(getActivity());
        animateVideo();
        bodyShowAdapter = new AlbumGridAdapter(getActivity());
        animateHeader();
        bodyShowList.setAdapter(bodyShowAdapter);
        invalidateVideos();
        privatePhotoList.setAdapter(privatePhotoAdapter);
        animateVideo();
        rationText = findTextView(R.id.f_fragment_my_profile_profile_ration);
        resetViews();
        // load data
        refreshProfile();
        invalidateVideos();
        bindClickListeners();
        animateVideo();
        ProfileInterceptManager.getInstance().setListener(this);
    }

    /**
     * May be called off the UI thread, so the text update is posted to it. The rate argument is
     * only logged; the displayed value is recalculated from the manager.
     */
    @Override
    public void onProfileRateChanged(int rate) {
        Log.d(TAG, "profileRation: " + rate);
        applyLayout();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String profileRation = String.format(getString(R.string.profile_ration_format), ProfileInterceptManager.getInstance().calculateProfileRate()) + "%";
                rationText.setText(profileRation);
            }
        });
    }

    /**
     * Inflates without a parent, so the root layout params are not resolved against a container.
     * The remaining views are found by resource name at runtime, and each helper below does
     * nothing when its guard field is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_profile, null);
        titleText = rootView.findViewById(getResources().getIdentifier("ahhetxokgrbg", null, getContext().getPackageName()));
        clickVideo = rootView.findViewById(getResources().getIdentifier("ayebtoyactig", null, getContext().getPackageName()));
        stackView = rootView.findViewById(getResources().getIdentifier("tohlowsobtmk", null, getContext().getPackageName()));
        mainVideo = rootView.findViewById(getResources().getIdentifier("pekkmebpeler", null, getContext().getPackageName()));
        thirdVideo = rootView.findViewById(getResources().getIdentifier("wjalzayypvon", null, getContext().getPackageName()));
        actionButton = rootView.findViewById(getResources().getIdentifier("sdonbrggbelw", null, getContext().getPackageName()));
        calendarView = rootView.findViewById(getResources().getIdentifier("lucgsvmzepnt", null, getContext().getPackageName()));
        return rootView;
    }

    /**
     * Dispatches on the request codes set in bindClickListeners. Codes 1 and 31 refresh the head
     * icon whatever the result. Codes 2 and 3 go through the dirty-flag check, so no request is
     * made unless the profile was marked dirty. Code 4 updates only the name and rate, and only on
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                updateHeadIcon();
                break;
            case 2:
                reloadMemberIfNeeded();
                break;
            case 3:
                reloadMemberIfNeeded();
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    MemberProfile profile = LocalCache.getInstance().getProfile();
                    userNameText.setText(profile.Name);
                    String profileRation = String.format(getString(R.string.profile_ration_format), ProfileInterceptManager.getInstance().calculateProfileRate()) + "%";
                    rationText.setText(profileRation);
                }
                break;
            case 31:
                updateHeadIcon();
                break;
        }
    }

    private VideoView clickVideo;

    private VideoView thirdVideo;

    public VideoView mainVideo;

    public TextView titleText;

    public Button actionButton;

    public StackView stackView;

    /**
     * Shows titleText only when stackView was found.
     */
    public void showTitle() {
        if (stackView != null) {
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when calendarView is null. Otherwise it toggles the hover state on and off,
     * makes the view visible and sets its alpha to 0.93.
     */
    public void showCalendar() {
        if (calendarView != null) {
            calendarView.onHoverChanged(true);
            calendarView.onHoverChanged(false);
            calendarView.setVisibility(View.VISIBLE);
            calendarView.setAlpha(.93f);
        }
    }

    /**
     * Runs only when stackView is present, then adjusts the position, activation, colour and hover
     * state of thirdVideo, titleText and actionButton.
     */
    public void applyLayout() {
        if (stackView != null) {
            thirdVideo.setLeft(29);
            thirdVideo.setActivated(true);
            titleText.setBackgroundColor(0x09);
            actionButton.onHoverChanged(false);
        }
    }

    public CalendarView calendarView;

    /**
     * Guarded by stackView; fetches mainVideo's animator and turns off long clicks on it.
     */
    public void animateVideo() {
        if (stackView != null) {
            mainVideo.animate();
            mainVideo.setLongClickable(false);
        }
    }

    /**
     * Guarded by titleText; fetches actionButton's animator.
     */
    public void animateHeader() {
        if (titleText != null) {
            actionButton.animate();
        }
    }

    /**
     * Guarded by stackView; invalidates mainVideo and sets fixed height, colour and long-click
     * values on clickVideo and actionButton.
     */
    public void invalidateVideos() {
        if (stackView != null) {
            mainVideo.invalidate();
            clickVideo.setMinimumHeight(0x0d);
            actionButton.setBackgroundColor(0x39);
            clickVideo.setLongClickable(false);
        }
    }

    /**
     * Guarded by stackView; changes alpha and activation, fires a click on clickVideo and sets
     * calendarView's hover state.
     */
    public void resetViews() {
        if (stackView != null)
        {
            titleText.setAlpha(.62f);
            clickVideo.performClick();
            actionButton.setActivated(true);
            calendarView.onHoverChanged(true);
        }
    }
}
