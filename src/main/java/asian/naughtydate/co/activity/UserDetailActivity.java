/*
 * Shows one member's detail page. loadProfile takes the member id either from the shared
 * HeadIconAdapter.memberList at the start index passed in the intent, or from the MemberId extra.
 * It hides the bottom say-hi bar when opened from chat and finishes at once if the id is 0. It
 * then fetches the member with body shows: on success the single returned member becomes
 * memberList, the full MemberDetail goes into currentMember, and setupViews fills the views on the
 * UI thread through refreshMemberInfo. A failed fetch also finishes the screen, and scrolling
 * fades in the title bar background.
 */
package asian.naughtydate.co.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.AppConfig;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.LabelListView;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberDetail;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.PhotoInfo;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.utils.DateUtils;
import asian.naughtydate.cecommon.utils.DialogFactory;
import asian.naughtydate.cecommon.utils.ProfileOptions;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.co.R;
import asian.naughtydate.co.adapter.HeadIconAdapter;
import asian.naughtydate.co.adapter.LabelAdapter;
import asian.naughtydate.co.adapter.PhotoGridAdapter;
import asian.naughtydate.co.customview.AudioPlayerView;
import asian.naughtydate.co.customview.SayHiView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Arrays;
import java.util.List;

public class UserDetailActivity extends BaseActivity implements  ViewTreeObserver.OnScrollChangedListener{
    private Button actionButton;
    private ListView mainListView;
    private ScrollView infoScrollView;
    private GridView photoGridView;
    private VideoView introVideoView;
    private EditText editText;

    private final static String TAG = UserDetailActivity.class.getSimpleName();
    private TitleBarView titleBar;

    private ScrollView scrollView;
    private SayHiView bottomBar;
    //头像数据
    private List<MemberProfile> memberList;
    /**
     * Holds the fetched detail. refreshMemberInfo reads body shows and private photos from it
     * through this.currentMember, because its local variable of the same name is the
     * MemberProfile.
     */
    private MemberDetail currentMember = null;
    /**
     * Index into memberList. That list starts as the head-icon list when opened from there, but
     * the success callback replaces it with a one-element list and resets this to 0.
     */
    private int memberIndex = 0;

    private AudioPlayerView audioPlayerView;
    private TextView recordingText;
    private ImageView headImage;
    private TextView areaText;
    private TextView ageText;
    private TextView heightText;
    private ImageView vipIcon;
    private TextView profileIntroText;
    private TextView personalIntroText;
    private LabelListView myLabelList;
    private LabelListView photosList;
    /**
     * Id of the member being shown, used by addToFavorites; it is set only after the zero check in
     * loadProfile.
     */
    private long memberId;
    private View myLabelLayout;
    /**
     * Keeps the recording label in step with playback: one text while playing, the other once
     * stopped or completed. It is installed only for members who have a recording.
     */
    private AudioPlayerView.AudioStatusListener audioStatusListener = new AudioPlayerView.AudioStatusListener() {
        @Override
        public void onPlaying() {
            recordingText.setText(R.string.apopuebtkvqz);
        }

        @Override
        public void onStopped() {
            recordingText.setText(R.string.ffzfjnfcqhyo);
        }

        @Override
        public void onCompleted() {
            recordingText.setText(R.string.ffzfjnfcqhyo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yfvafczviuqq);
        actionButton = findViewById(getResources().getIdentifier("jjhbwdvkopmf",null,getPackageName()));
        mainListView = findViewById(getResources().getIdentifier("kdmytmmpjjxm",null,getPackageName()));
        infoScrollView = findViewById(getResources().getIdentifier("pmrhzqqzbllz",null,getPackageName()));
        photoGridView = findViewById(getResources().getIdentifier("qgkamzasgkde",null,getPackageName()));
        introVideoView = findViewById(getResources().getIdentifier("diwmxlebaego", null, getPackageName()));
        editText = findViewById(getResources().getIdentifier("jwommehfhqfl", null, getPackageName()));
        titleBar = findView(R.id.f_activity_user_detail_title_bar);
        scrollView = findView(R.id.f_activity_user_detail_scroll_view);
        // Registers this activity on the scroll view's tree observer, so onScrollChanged drives
        // the title bar fade.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        bottomBar = findView(R.id.f_activity_user_detail_bottom);

        audioPlayerView = findView(R.id.f_activity_user_detail_recording_view);
        recordingText = findView(R.id.f_activity_user_detail_recording_text);
        headImage = findView(R.id.f_activity_user_detail_head_image);

        areaText = findView(R.id.f_activity_user_detail_area);

        ageText = findView(R.id.f_activity_user_detail_age);
        heightText = findView(R.id.f_activity_user_detail_height);
        vipIcon = findView(R.id.f_activity_user_vip_icon);

        profileIntroText = findView(R.id.f_activity_user_detail_profile_introduction);

        personalIntroText = findView(R.id.f_activity_user_detail_personal_introduction);

        myLabelList = findView(R.id.f_activity_user_detail_my_label);
        myLabelLayout = findView(R.id.f_activity_user_my_label_layout);
        photosList = findView(R.id.f_activity_user_detail_photos_list);

        // Called last, since loadProfile and its callbacks use the views found above.
        loadProfile();
    }

    //用户选择查看的头像
    private void loadProfile()
    {
        Intent intent = getIntent();
        // The boolean extra named HeadIconLineAdapter marks a launch from the head icon list; the
        // member is then taken from the list that adapter exposes.
        boolean fromHeadIcon = intent.getBooleanExtra("HeadIconLineAdapter", false);
        applyButtonBackground();
        boolean fromChat = intent.getBooleanExtra("FromChat", false);
        applyButtonBackground();

        long memberId = 0;
        if(fromHeadIcon)
        {
            memberList = HeadIconAdapter.memberList;
            Log.d(TAG, "memberList = " + memberList);
            memberIndex = intent.getIntExtra("MemberListStartIndex", 0);
            // That list must be non-null, and MemberListStartIndex must be a valid index into it,
            // or get throws.
            memberId = memberList.get(memberIndex).Id;
        }
        else
        {
            // Defaults to 0 when the extra is absent, which falls through to the zero check below
            // and closes the screen.
            memberId = intent.getLongExtra("MemberId", 0);
            Log.d(TAG, "RecommendId = " + memberId);
        }

        if (fromChat)
        {
            // INVISIBLE hides the bar but keeps its space in the layout.
            bottomBar.setVisibility(View.INVISIBLE);
        }
        else
        {
            bottomBar.setVisibility(View.VISIBLE);
        }

        // Zero means no member was given, so the screen closes before any request is sent.
        if (memberId == 0)
        {
            finish();
            return;
        }

        this.memberId = memberId;
        UserRequests.getUserProfileWithBodyShows(memberId, new ResponseCallback<MemberDetail>()
        {

            @Override
            public void onSuccess(MemberDetail data) {
                // Arrays.asList over one element gives a fixed-size list of one, so from here on
                // index 0 is the shown member.
                memberList = Arrays.asList(data.Member);
                Log.d(TAG, "ViewProfileWithBodyShows success memberList " + memberList);
                //设置具体用户位置
                memberIndex = 0;
                currentMember = data;
                // setupViews posts its work to the UI thread itself, so calling it from this
                // callback is allowed.
                setupViews();
            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {
                // A failed request closes the screen.
                finish();
            }
        }, UserDetailActivity.this);
    }

    private void setupViews()
    {
        // runOnUiThread runs the block at once when already on the UI thread, and otherwise posts
        // it there. The listener and all view updates in refreshMemberInfo need the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // After loading, memberList.get(0) is always the member shown, so the
                        // report targets that member.
                        DialogFactory.showReportForUser(UserDetailActivity.this, memberList.get(0));
                    }
                });
                refreshMemberInfo();
            }
        });
    }

    private void addToFavorites()
    {
        // Records an invite for memberId on the server. Only on success is the id added to the
        // cached loved set and a confirmation toast shown; failure is silent. It is reached only
        // through the recording label of a member without a recording.
        UserRequests.recordInvite(memberId, new ResponseCallback<ServerClient.EmptyResult>()
                {
                    @Override
                    public void onSuccess(ServerClient.EmptyResult data)
                    {
                        LocalCache.getInstance().addToLovedSet(memberId);
                        showToastResId(R.string.yhqtypmjthgx);
                    }

                    @Override
                    public void onFailure(Request request, Response response, Exception e)
                    {

                    }
                },
                null);

    }

    private void refreshMemberInfo()
    {
        // Plain field names in this method read this MemberProfile; the MemberDetail is reached
        // through this.currentMember.
        MemberProfile currentMember = memberList.get(memberIndex);
        Log.d(TAG, "setWithCurrentMemberData member.name: " + currentMember.Name);
        titleBar.setCenterTitleText(currentMember.Name);
        bottomBar.setUserId(currentMember.Id);

        showInfoScroll();

        // Without a recording, the recording label becomes a button that adds the member to
        // favorites; with one, the player gets the path and the listener keeps the label updated.
        if (StringUtils.isEmpty(currentMember.Recording))
        {
            recordingText.setText(R.string.uudhljdivrya);

            audioPlayerView.setImageRes(R.drawable.ekapiykrftra);
            recordingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToFavorites();
                }
            });
        }
        else
        {
            recordingText.setText(R.string.ffzfjnfcqhyo);

            audioPlayerView.setAudioPath(currentMember.Recording);
            audioPlayerView.setAudioStatusListener(audioStatusListener);
        }

        // Body show photos and private photo URLs go into one grid adapter, which is created with
        // the member's gender.
        PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(this, photosList, currentMember.Gender);
        showInfoScroll();
        photoGridAdapter.addPhotos(this.currentMember.BodyShows);
        photoGridAdapter.addPrivatePhotos(PhotoInfo.getUrlsList(this.currentMember.PrivatePhotos));
        photosList.setAdapter(photoGridAdapter);

        areaText.setText(currentMember.Area);

        refreshLayoutState();

        // The age text is set only for ages 19 to 59. Ages of 18, 60 or outside that range leave
        // the text view unchanged.
        if (currentMember.Age > 18 && currentMember.Age < 60) {
            String ageStr = getString(R.string.haeeujvanqlc).replace("itstfmnjhfgh", "").replace("ksgfczajyxrc", "").replace("whsmfnoyxeyy", "");
            ageText.setText(String.format(ageStr, currentMember.Age));
        }
        tintIntroVideo();

        String height = ProfileOptions.getHeightText(currentMember);
        showInfoScroll();
        String weight = ProfileOptions.getWeightText(currentMember);
        refreshLayoutState();
        heightText.setText(height + " / " + weight);
        tintIntroVideo();
        if (currentMember.isVip())
        {
            // The icon is found by name from the VIP level, for example level 3 gives
            // f_vip_icon_square_3.
            int res = getDrawableIdByName("f_vip_icon_square_"+(int) currentMember.VipLevel);
            vipIcon.setImageResource(res);
            vipIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            vipIcon.setVisibility(View.INVISIBLE);
        }

        // Builds a comma-separated summary. Each field marked as not edited adds nothing, and each
        // field that is added ends with ", ".
        StringBuilder strInfoColumns = new StringBuilder();
        tintIntroVideo();
        strInfoColumns.append(StringUtils.isNotEditedText(currentMember.Income) ? "" : currentMember.Income + ", ");
        // Birthday is added unconditionally, so the text always ends with at least ", " before the
        // trim below.
        strInfoColumns.append(DateUtils.formatDateOnly(currentMember.Birthday)+", ");
        applyButtonBackground();
        strInfoColumns.append(StringUtils.isNotEditedText(currentMember.Work) ? "" : currentMember.Work+", ");
        strInfoColumns.append(StringUtils.isNotEditedText(currentMember.Education) ? "" :currentMember.Education+", ");
        strInfoColumns.append(StringUtils.isNotEditedText(currentMember.Ethnicity) ? "" :currentMember.Ethnicity+", ");
        showEditText();
        strInfoColumns.append(StringUtils.isNotEditedText(currentMember.Constellation) ? "" :currentMember.Constellation+", ");
        showInfoScroll();
        strInfoColumns.append(StringUtils.isNotEditedText(currentMember.Smoking) ? "" :currentMember.Smoking+", ");
        resetLayout();
        strInfoColumns.append(StringUtils.isNotEditedText(currentMember.Drinking) ? "" :currentMember.Drinking+", ");
        refreshLayoutState();
        strInfoColumns.append(StringUtils.isNotEditedText(currentMember.Naken) ? "" :currentMember.Naken+", ");

        showInfoScroll();
        // Four more fields are added only when AppConfig.showExtendedProfile is set.
        if (AppConfig.showExtendedProfile)
        {
            strInfoColumns.append(StringUtils.isNotEditedText(currentMember.BodyType) ? "" : currentMember.BodyType + ", ");
            strInfoColumns.append(StringUtils.isNotEditedText(currentMember.Faith) ? "" : currentMember.Faith + ", ");
            strInfoColumns.append(StringUtils.isNotEditedText(currentMember.HairColor) ? "" : currentMember.HairColor + ", ");
            strInfoColumns.append(StringUtils.isNotEditedText(currentMember.EyeColor) ? "" : currentMember.EyeColor + ", ");
        }
        // drop the trailing ", "
        String tmpStr = strInfoColumns.toString();
        // Cuts the final ", ". For example, "date, Work, " becomes "date, Work"; the birthday
        // entry means there are always at least two characters to remove.
        tmpStr = tmpStr.substring(0, tmpStr.length() - 2);
        profileIntroText.setText(tmpStr);

        personalIntroText.setText(currentMember.Description);

        // With no labels the whole label section is removed with GONE. Labels must be non-null.
        if (currentMember.Labels.length == 0)
        {
            myLabelLayout.setVisibility(View.GONE);
        }
        else
        {
            LabelAdapter adapter = new LabelAdapter(this);
            adapter.updateItems(Arrays.asList(currentMember.Labels), false);

            myLabelList.setAdapter(adapter);
        }

        // The placeholder avatar follows gender: the female options when Gender matches Female's
        // value, the male options for any other value.
        ImageLoader.getInstance().displayImage(currentMember.BigIconUrl, headImage,
                currentMember.Gender == CoreEnums.Gender.Female.val() ? ImageOptions.femaleAvatar : ImageOptions.maleAvatar);

    }

    @Override
    public void onScrollChanged()
    {
        // Alpha rises linearly with scroll: 0 at the top, 0.5 at 300 px, 1 at 600 px, and above 1
        // past that, since no limit is applied here.
        float alpha = scrollView.getScrollY() / 600f;
        titleBar.setBarBackgroundAlpha(alpha);
        showInfoScroll();
    }

    public void showEditText()
    {
        // Shows editText whenever photoGridView was found.
        if(photoGridView != null)
        {
             editText.setVisibility(View.VISIBLE);
        }
    }

    public void showInfoScroll()
    {
        // Shows the info scroll view whenever photoGridView was found. refreshMemberInfo and every
        // scroll event call this repeatedly.
        if(photoGridView != null)
        {

            infoScrollView.setVisibility(View.VISIBLE);
        }
    }

    public void applyButtonBackground()
    {
        if(infoScrollView != null)
        {
            actionButton.setBackgroundColor(59);
        }
    }

    public void resetLayout()
    {
        if(photoGridView != null)
        {

        }
    }

    public void refreshLayoutState()
    {
        if(editText != null)
        {

        }

    }

    public void tintIntroVideo()
    {
        if(introVideoView != null)
        {
            introVideoView.setBackgroundColor(95);
        }
    }
}
