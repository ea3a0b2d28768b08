/*
 * Shows one member as a pager card with a profile photo or a four-photo grid, a VIP badge, basic
 * details, a head icon and a like button. newInstance packs the member as JSON and the list
 * fragment as the target, and onCreate unpacks both before onCreateView picks a layout by photo
 * count and binds it. Tapping the card opens the member's detail screen. Tapping like sends a
 * heart-move request, records the member in MessageManager, switches the button to its liked look
 * and asks the list fragment to recount its hearts.
 */
package asian.naughtydate.co.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.base.BaseFragment;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import com.makeramen.roundedimageview.RoundedImageView;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.cecommon.utils.VipResourceUtil;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.UserDetailActivity;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class HeartMoveItemFragment extends BaseFragment {
    private static final String TAG = HeartMoveItemFragment.class.getSimpleName();
    private MemberProfile member;
    private View rootView;
    private TextView likeButton;
    /**
     * Shared by every instance to turn a MemberProfile into the argument string and back; each
     * constructor call assigns it again.
     */
    private static Gson gson;
    public VideoView videoView;
    public CheckBox checkBox;
    public GridView gridView;

    private CalendarView calendarView;
    private CalendarView calendarPanel;
    private ScrollView scrollView;

    private TextView titleView;
    private ScrollView detailScroll;

    private TextView followLabel;
    /**
     * Set in onCreate from the target fragment; the like callback uses it to update the list's
     * heart count.
     */
    private HeartMoveListFragment parentFragment;
    private DisplayImageOptions photoOptions = ImageOptions.photo;

    public HeartMoveItemFragment(){
        gson = new Gson();
    }


    /**
     * The member travels as JSON in the arguments, so it survives when the fragment is re-created.
     * The list fragment is kept as the target fragment, which the fragment manager restores too.
     */
    public static HeartMoveItemFragment newInstance(MemberProfile member, HeartMoveListFragment listFragment) {
        // Creating the fragment comes first because the constructor is what assigns the static
        // gson that toJson uses below.
        HeartMoveItemFragment f = new HeartMoveItemFragment();
        Bundle args = new Bundle();
        args.putString("member", gson.toJson(member));
        f.setArguments(args);
        f.setTargetFragment(listFragment, 0);
        return f;
    }

    /**
     * Only ever switches the button to its liked look. When MessageManager has no heart-move for
     * member.Id, the button keeps the background and text the layout gave it. The like callback in
     * bindProfile applies this same drawable and string.
     */
    private void refreshLikeButton(MemberProfile member) {
        if (MessageManager.getInstance().isHeartMoved(member.Id)){
            likeButton.setBackgroundResource(R.drawable.iuihbnywdsyf);
            likeButton.setText(R.string.siyleklpbkof);
        }
    }

    /**
     * Used when the member has fewer than four body photos. Only the first photo's full PhotoUrl
     * goes into the single picture view, and the empty-list check leaves that view blank when
     * there is no photo at all.
     */
    private void bindSinglePhoto(View view) {
        RoundedImageView photo = view.findViewById(R.id.f_love_fragment_picture_single);
        refreshCalendarView();
        if (member.BodyShowSummary != null && !member.BodyShowSummary.isEmpty()) {
            ImageLoader.getInstance().displayImage(member.BodyShowSummary.get(0).PhotoUrl, photo, photoOptions);
        }
        bindProfile(view);
        focusVideo();
    }

    public void refreshCalendarPanel() {
        if (calendarPanel != null) {
        }
    }

    public void refreshDetailScroll() {
        if (detailScroll != null) {
        }
    }

    /**
     * Used when the member has four or more body photos. The four views are found by ids whose
     * names end in 1 to 4, and view i+1 gets the PhotoUrlIcon of entry i. With six photos, entries
     * 4 and 5 are not shown. The caller's size check guarantees that indices 0 to 3 exist.
     */
    private void bindPhotoGrid(View view) {
        for (int i = 0; i < 4; i++) {
            int resId = findIdByName("f_love_fragment_picture_" + (i + 1));
            RoundedImageView photo = view.findViewById(resId);
            ImageLoader.getInstance().displayImage(member.BodyShowSummary.get(i).PhotoUrlIcon, photo, photoOptions);
        }
        bindProfile(view);
        refreshFollowLabel();
    }

    public void refreshFollowLabel() {
        if (scrollView != null) {
            followLabel.setBackgroundColor(64);
        }
    }
    public void refreshVip() {
        if (followLabel != null) {
            checkBox.onHoverChanged(false);
            detailScroll.setActivated(true);
            videoView.performClick();
            scrollView.bringToFront();
        }
    }

    public void focusVideo() {
        if (titleView != null) {
            videoView.requestFocus();
            videoView.setAlpha(0.88F);
            titleView.requestFocus();
            scrollView.setActivated(true);
        }
    }

    public void refreshCalendarView() {
        if (checkBox != null) {
        }
    }
    public void refreshGrid() {
        if (gridView != null) {
            videoView.bringToFront();
            checkBox.showContextMenu();
        }
    }

    /**
     * Fills the parts that both layouts share and wires the card and like-button listeners.
     * rootView and likeButton must already be set, and onCreateView does that before it calls
     * either bind method.
     */
    public void bindProfile(View view) {
        TextView usernameView = view.findViewById(R.id.f_love_fragment_profile_username);
        refreshDetailScroll();
        ImageView vipIcon = view.findViewById(R.id.f_love_fragment_vip_symbol);
        refreshVip();
        final byte vip = member.VipLevel;
        refreshFollowLabel();
        // INVISIBLE rather than GONE, so the icon's space in the layout stays reserved for members
        // who are not VIP.
        if (CoreEnums.VipLevel.isVip(vip)) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.setImageResource(VipResourceUtil.getVipIcon(vip));
        } else {
            vipIcon.setVisibility(View.INVISIBLE);
        }

        TextView basicInfoView = view.findViewById(R.id.f_love_fragment_profile_basic_info);
        refreshGrid();
        StringBuilder builder = new StringBuilder();
        refreshCalendarPanel();
        // The details line is the formatted age, an optional constellation, then height and weight
        // joined by a slash, each number followed by its unit resource with three literal
        // substrings removed. For Age 25, no edited constellation, Height 170 and Weight 55, it
        // reads as the age text, a space, 170 and a unit, a slash, then 55 and a unit.
        builder.append(String.format(getString(R.string.vssnzvrrqjhu), member.Age)).append(" ");
        refreshVip();
        // Appended only when StringUtils treats the value as edited text, so an unset
        // constellation adds nothing, not even the trailing space.
        if (!StringUtils.isNotEditedText(member.Constellation)){
            builder.append(member.Constellation).append(" ");
        }
        builder.append(member.Height)
                .append(getResources().getString(R.string.mxkmvzqimucg)
                        .replace("czfqztlmwuuw", "")
                        .replace("rahcisedbbkl", "")
                        .replace("yjloxyvybitx", ""))
                .append("/")
                .append(member.Weight)
                .append(getResources().getString(R.string.oqqshdbcqmxi)
                        .replace("bltjuwtqnhlc", "")
                        .replace("aoyoytbbeleo", "")
                        .replace("bridmzwjspeo", ""));
        refreshFollowLabel();
        basicInfoView.setText(builder.toString());
		refreshVip();
        RoundedImageView head = view.findViewById(R.id.f_love_fragment_head_icon);
        refreshDetailScroll();
        ImageLoader.getInstance().displayImage(member.IconUrl, head, ImageOptions.headIcon);
        refreshFollowLabel();
        usernameView.setText(member.Name);
        refreshVip();
        // A tap anywhere on the card opens UserDetailActivity and passes member.Id under the
        // MemberId extra.
        rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                Log.d(TAG, " member.Id: " + member.Id);
                Intent localIntent = new Intent(getBaseActivity(), UserDetailActivity.class);
                localIntent.putExtra("MemberId", HeartMoveItemFragment.this.member.Id);
                HeartMoveItemFragment.this.startActivity(localIntent);
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                UserRequests.heartMove(member.Id, new ResponseCallback<ServerClient.EmptyResult>()
                {
                    public void onSuccess(ServerClient.EmptyResult empty)
                    {
                        // Clickable is cleared once the server accepts the like, so this card
                        // cannot send a second request for the same member.
                        likeButton.setClickable(false);
                        // Records the member in the same manager that refreshLikeButton asks by Id
                        // when a card is built again, and whose heart-move sessions the list's
                        // counter shows.
                        MessageManager.getInstance().heartMoveUser(member);
                        // The button and counter updates are posted with runOnUiThread, so they
                        // run on the main thread whichever thread delivers the callback.
                        getBaseActivity().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                HeartMoveItemFragment.this.likeButton.setBackgroundResource(R.drawable.iuihbnywdsyf);
                                HeartMoveItemFragment.this.likeButton.setText(R.string.siyleklpbkof);
                                // parentFragment is the target fragment that newInstance sets.
                                parentFragment.refreshHeartCount();
                            }
                        });
                    }
                    // A failure changes nothing, so the button stays clickable and the user can
                    // try again.
                    public void onFailure(Request request, Response response, Exception exception) {
                    }
                }, getBaseActivity());
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater paramLayoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // fewer than four body photos use the single-picture layout
        if (member.BodyShowSummary.size() < 4) {
            view = paramLayoutInflater.inflate(R.layout.kjlbfwdcionj, container, false);
            this.scrollView = view.findViewById(getResources().getIdentifier("orlexcmmdhxi", null, getContext().getPackageName()));
            this.titleView = view.findViewById(getResources().getIdentifier("wjvnbgvoncrp", null, getContext().getPackageName()));
            this.calendarView = view.findViewById(getResources().getIdentifier("mlzsqnjgjylx", null, getContext().getPackageName()));
            this.videoView = view.findViewById(getResources().getIdentifier("bhrpcexycfgw", null, getContext().getPackageName()));
            this.checkBox = view.findViewById(getResources().getIdentifier("qwbggafvqwnj", null, getContext().getPackageName()));
            this.gridView = view.findViewById(getResources().getIdentifier("gitsocigxsai", null, getContext().getPackageName()));
            this.detailScroll = view.findViewById(getResources().getIdentifier("qwiocnkifutx", null, getContext().getPackageName()));
            this.followLabel = view.findViewById(getResources().getIdentifier("itghbsexyder", null, getContext().getPackageName()));
            this.calendarPanel = view.findViewById(getResources().getIdentifier("ezsnjupktyaa", null, getContext().getPackageName()));


            rootView = view;
            likeButton = view.findViewById(R.id.heart_move_frg_love_btn);
            refreshLikeButton(member);
            bindSinglePhoto(view);
        } else {
            // Four or more photos use the grid layout. The views looked up by name in the other
            // branch stay null here, so each refresh method that checks one of them first does
            // nothing.
            view = paramLayoutInflater.inflate(R.layout.ohollfvrrsgj, container, false);
            rootView = view;
            likeButton = view.findViewById(R.id.heart_move_frg_love_btn);
            refreshLikeButton(member);
            bindPhotoGrid(view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the JSON that newInstance stored. The fragment has to be made through
        // newInstance, and onCreateView depends on member being set here before it runs.
        member = gson.fromJson(getArguments().getString("member"), MemberProfile.class);
        // The cast means the target fragment must be a HeartMoveListFragment.
        parentFragment = (HeartMoveListFragment) getTargetFragment();
    }
}
