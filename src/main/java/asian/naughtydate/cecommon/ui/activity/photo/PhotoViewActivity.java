/*
 * Shows a full-screen pager over three sources: posts (data items), the user's photos, and extra
 * image paths. The lists arrive through static fields set by createIntent, not through the intent.
 * loadPendingData copies and clears those fields and builds photoUrls in a fixed order: items,
 * then photos, then paths. So a page index below items.size() is a post, the next photos.size()
 * pages are photos, and the rest are paths. The "userId" extra decides whether this is the current
 * user's own profile. If so, the bottom action deletes the shown photo; otherwise it sends a
 * say-hi, and posts can be loved, reported or blacklisted. Leaving through back or the title's
 * left area returns the current page as "resultIndex" with result code 18.
 */
package asian.naughtydate.cecommon.ui.activity.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.AppResources.AnimRes;
import asian.naughtydate.cecommon.AppResources.DrawableRes;
import asian.naughtydate.cecommon.AppResources.IdRes;
import asian.naughtydate.cecommon.AppResources.StringRes;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.AudioPlayerView;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.DataItem;
import asian.naughtydate.cecommon.data.PhotoInfo;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.BodyShowApi;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.DateUtils;
import asian.naughtydate.cecommon.utils.DialogFactory;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity
        extends
            BaseActivity
        implements
            ViewPager.OnPageChangeListener,
            OnClickListener,
            OnDismissListener {

    /**
     * These static fields are shared by every instance. createIntent sets them, and
     * loadPendingData reads them once and nulls them. If createIntent is called twice before the
     * screen starts, only the later lists survive.
     */
    public static List<? extends DataItem> pendingItems;
    public static List<PhotoInfo> pendingPhotos;
    public static List<String> pendingPaths;
    public static int pendingIndex = 0;

    /**
     * None of the lists travel in the returned intent. The intent must be started before another
     * createIntent call replaces the static values.
     */
    public static Intent createIntent(
            Context context,
            final List<? extends DataItem> items,
            final List<PhotoInfo> photos,
            final List<String> paths,
            final int index) {
        pendingItems = items;
        pendingPhotos = photos;
        pendingPaths = paths;
        pendingIndex = index;
        return new Intent(context, PhotoViewActivity.class);
    }

    private static final String TAG = PhotoViewActivity.class.getSimpleName();
    private TitleBarView titleBar;
    private TextView bodyShowText;
    private TextView sayHiText;
    private ViewPager viewPager;
    private ImageView bodyShowLoveIcon;
    private ImageView sayHiIcon;
    private TextView loveCountText;
    private List<DataItem> items = new ArrayList<DataItem>();
    private List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    private List<String> paths = new ArrayList<String>();
    private List<String> photoUrls = new ArrayList<String>();
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Replaced in onCreate by the "userId" extra, or by -1 when the extra is missing.
     */
    private long userId = 0;
    private int startIndex;
    private boolean isOwnProfile;
    /**
     * The love icons may be swapped by applyVersionStyle through setLoveIcons.
     */
    private int loveIconNormal = DrawableRes.ic_love_normal;
    private int loveIconActive = DrawableRes.ic_love_checked;
    private int sayHiIconNormal = DrawableRes.ic_say_hi_normal;
    private int sayHiIconActive = DrawableRes.ic_say_hi_checked;
    private Animation iconAnimation;
    public GridView gridFirst;
    public GridView gridSecond;
    /**
     * Set when the report button is tapped. onDismiss(dialog) then opens the plus dialog once and clears
     * the flag.
     */
    private boolean reportPending = false;
    private CalendarView calendarView;
    private CheckBox checkBox;
    private ScrollView scrollView;

    private void setSayHiVisible(boolean isVisible) {
        // INVISIBLE rather than GONE, so the layout keeps the space of these views.
        if (isVisible) {
            sayHiIcon.setVisibility(View.VISIBLE);
            sayHiText.setVisibility(View.VISIBLE);
        } else {
            sayHiIcon.setVisibility(View.INVISIBLE);
            sayHiText.setVisibility(View.INVISIBLE);
        }
    }

    private void setBodyShowVisible(boolean isVisible) {
        if (isVisible) {
            bodyShowText.setVisibility(View.VISIBLE);
            bodyShowLoveIcon.setVisibility(View.VISIBLE);
            loveCountText.setVisibility(View.VISIBLE);
        } else {
            bodyShowText.setVisibility(View.INVISIBLE);
            bodyShowLoveIcon.setVisibility(View.INVISIBLE);
            loveCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An index at or past items.size() is a photo or path page. Such a page shows no post info and
     * hides the report icon. It shows the delete action on one's own profile and hides say-hi on
     * anyone else's. An item page that is a BodyShow shows its publish date as the title, plus its
     * love count and content; any other item hides the count and the text. For example, with 2
     * items and 3 photos, index 2 is the first photo.
     */
    private void updatePageInfo(int index) {

        if (index >= items.size()) {
            setBodyShowVisible(false);

            if (isOwnProfile) {
                setSayHiVisible(true);
                sayHiIcon.setImageResource(DrawableRes.ic_delete_photo);
                sayHiText.setText(StringRes.delete_photo);
                sayHiIcon.setTag(DrawableRes.ic_delete_photo);
            } else {
                setSayHiVisible(false);
                sayHiIcon.setImageResource(sayHiIconNormal);
                sayHiText.setText(StringRes.say_hi);
                sayHiIcon.setTag(sayHiIconNormal);
            }
            titleBar.setCenterTitleText(getString(StringRes.photos_title));
            titleBar.setShowRightIcon(false);
        } else {
            final DataItem item = items.get(index);
            bodyShowText.setVisibility(View.VISIBLE);
            if (item instanceof BodyShow) {
                final BodyShow bodyShow = (BodyShow)item;
                setBodyShowVisible(true);

                if (isOwnProfile) {
                    setSayHiVisible(false);
                } else {
                    // The report icon is shown here only on other people's posts; on one's own
                    // profile it stays hidden.
                    titleBar.setShowRightIcon(true);
                    setSayHiVisible(true);
                }

                titleBar.setCenterTitleText(DateUtils.formatDateOnly(bodyShow.PublishTime));
                int loveCount = bodyShow.LoveCount;
                loveCountText.setText(String.valueOf(loveCount));
                bodyShowText.setText(bodyShow.Content);
            } else {
                loveCountText.setVisibility(View.INVISIBLE);
                bodyShowText.setVisibility(View.INVISIBLE);
            }

            // The loved state is checked by BodyShowId for every item page, including items that
            // are not BodyShow posts.
            if (LocalCache.getInstance().isLoved(item.BodyShowId)) {
                bodyShowLoveIcon.setImageResource(loveIconActive);
            } else {
                bodyShowLoveIcon.setImageResource(loveIconNormal);
            }
        }
    }

    /**
     * kind 1 animates the love icon and kind 2 the say-hi icon; any other value starts nothing.
     * One Animation object is reused, so each call replaces its listener. The active image is set
     * when the animation ends.
     */
    private void playIconAnimation(final int kind) {
        if (iconAnimation == null) {
            iconAnimation = AnimationUtils.loadAnimation(this, AnimRes.icon_click);
        }

        iconAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (kind){
                    case 1:
                        bodyShowLoveIcon.setImageResource(loveIconActive);
                        break;
                    case 2:
                        sayHiIcon.setImageResource(sayHiIconActive);
                        break;
                }

            }
        });

        switch (kind){
            case 1:
                bodyShowLoveIcon.startAnimation(iconAnimation);
                break;
            case 2:
                sayHiIcon.startAnimation(iconAnimation);
                break;
        }

    }

    /**
     * Runs once from onCreate, after the pager has moved to its start page. On one's own profile
     * it hides the report UI and turns off love taps. Otherwise the report icon follows the
     * current page, and the report dialog and love toggle are wired up.
     */
    private void bindActions() {
        if (isOwnProfile) {
            // Hide report UI
            titleBar.setRightTitleText("");
            titleBar.setShowRightIcon(false);
            bodyShowLoveIcon.setClickable(false);
        } else {
            // Pages past the items have no post to report.
            if (viewPager.getCurrentItem() >= items.size()) {
                titleBar.setShowRightIcon(false);
            } else {
                titleBar.setShowRightIcon(true);
            }

            titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This activity serves as both the click and the dismiss listener. Taps reach
                    // onClick(dialog, view), and closing reaches onDismiss.
                    DialogFactory.showCustomDialog(PhotoViewActivity.this, PhotoViewActivity.this,
                            PhotoViewActivity.this);
                }
            });

            bodyShowLoveIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleLove();
                }
            });
        }

        bindBottomActions();
        applyVersionStyle();

        refreshGrid();
    }

    private void bindBottomActions() {
        // The title bar's left area returns the same result as the system back button.
        titleBar.getLeftAreaView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResultIndex();
                finish();
            }
        });

        sayHiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOwnProfile) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(PhotoViewActivity.this);
                    builder.setMessage(StringRes.delete_photo_confirm);
                    builder.setPositiveButton(StringRes.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteCurrentPhoto();
                                }
                            });

                    // Cancel has no listener, so it only closes the dialog.
                    builder.setNegativeButton(StringRes.cancel, null);
                    builder.show();
                } else {
                    // Say-hi works once per screen: it greets the shown post's owner (else the
                    // viewed member) once, and the icon switches to active and stops accepting clicks.
                    int current = viewPager.getCurrentItem();
                    // For example, if items hold posts by users 7 and 9 and page 1 is shown,
                    // ownerId is 9. On a photo or path page, ownerId is the viewed userId.
                    final long ownerId = current < items.size() && items.get(current) instanceof BodyShow
                            ? ((BodyShow) items.get(current)).UserId : userId;
                    // An id enters this set only when the server reports success. A failed
                    // greeting is therefore not recorded, and a later screen will send it again.
                    if (!LocalCache.getInstance().containsLoved(ownerId)) {
                        UserRequests.sayHi(ownerId, new ResponseCallback<ServerClient.EmptyResult>() {
                            @Override
                            public void onSuccess(ServerClient.EmptyResult result) {
                                LocalCache.getInstance().addToLovedSet(ownerId);
                            }

                            @Override
                            public void onFailure(Request request, Response response, Exception e) {
                            }
                        }, null);
                    }
                    sayHiIcon.setImageResource(sayHiIconActive);
                    playIconAnimation(2);
                    sayHiIcon.setClickable(false);
                }
            }
        });
    }

    /**
     * Appends to items, photos and paths without clearing them. Because the static fields are null
     * after the first call, a later call adds nothing to those lists. It only rebuilds photoUrls
     * from their current contents, which the caller must clear first. The order of the three loops
     * fixes the page-index layout.
     */
    private void loadPendingData() {
        if (pendingItems != null) {
            items.addAll(pendingItems);
            pendingItems = null;
        }

        if (pendingPhotos != null) {
            photos.addAll(pendingPhotos);
            pendingPhotos = null;
        }

        if (pendingPaths != null) {
            paths.addAll(pendingPaths);
            pendingPaths = null;
        }

        // startIndex is read before pendingIndex is reset to 0 below.
        startIndex = pendingIndex;

        showScrollHover();

        pendingIndex = 0;
        for (DataItem item : items) {
            photoUrls.add(item.PhotoUrl);
        }

        for (PhotoInfo photo : photos) {
            photoUrls.add(photo.PhotoUrl);
        }

        photoUrls.addAll(paths);
    }

    /**
     * Acts only on BodyShow pages. If the post is not yet loved, it marks it loved, shows count +
     * 1, sends the love request and animates. If it is loved, it unmarks it and lowers the count
     * locally, with no server call. For example, a count of 4 shows 5 after one tap and 4 after
     * the next.
     */
    private void toggleLove() {
        int currentItem = viewPager.getCurrentItem();

        focusCalendar();
        if (currentItem < items.size()) {
            final DataItem item = items.get(currentItem);
            if (item instanceof BodyShow) {
                final BodyShow bodyShow = (BodyShow)item;
                if (!LocalCache.getInstance().isLoved(item.BodyShowId)) {
                    // Set loved icon & love count
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bodyShowLoveIcon.setImageResource(loveIconActive);
                            bodyShow.LoveCount = bodyShow.LoveCount + 1;
                            loveCountText.setText(String.valueOf(bodyShow.LoveCount));
                        }
                    });

                    LocalCache.getInstance().addLoved(bodyShow.BodyShowId);
                    BodyShowApi.loveBodyShow(bodyShow.BodyShowId, null, null);
                    playIconAnimation(1);
                } else {
                    LocalCache.getInstance().removeLoved(bodyShow.BodyShowId);
                    bodyShow.LoveCount--;

                    loveCountText.setText(String.valueOf(bodyShow.LoveCount));
                    bodyShowLoveIcon.setImageResource(loveIconNormal);
                }
            }
        }
    }

    private void deleteCurrentPhoto() {
        final int position = viewPager.getCurrentItem();
        showScrollHover();
        // Pages after the items show the photos, so the photo index is offset by the item count
        final int photoIndex = position - items.size();
        // For example, with 2 items and 3 photos, position 3 gives photoIndex 1, the second photo.
        // Item pages and path pages fail this check, and nothing is deleted.
        if (position >= items.size() && photoIndex < photos.size()) {
            final PhotoInfo photo = photos.get(photoIndex);
            UserRequests.deletePrivatePhoto(photo.PhotoId,
                    new ResponseCallback<ServerClient.EmptyResult>() {

                        @Override
                        public void onFailure(Request request, Response response,
                                Exception exception) {
                            showToastResId(StringRes.requestFailed);
                        }

                        @Override
                        public void onSuccess(ServerClient.EmptyResult result) {
                            // List and pager changes are posted to the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DatingApplication.getInstance().setProfileChanged(true);
                                    photos.remove(photo);
                                    // After removing the photo, photoUrls is cleared and rebuilt
                                    // by loadPendingData. Setting the adapter again makes the
                                    // pager recreate its pages.
                                    photoUrls.clear();
                                    loadPendingData();
                                    viewPager.setAdapter(pagerAdapter);
                                    if (photoUrls.isEmpty()) {
                                        setSayHiVisible(false);
                                    } else {
                                        // ViewPager clamps the index to the new page count, so
                                        // deleting the last page shows the one before it.
                                        viewPager.setCurrentItem(position);
                                    }
                                }
                            });

                        }

                    }, this);

        }
    }

    private void blacklistCurrentUser() {
        final int currentItem = viewPager.getCurrentItem();

        refreshGrid();
        // A user is blocked only from a BodyShow page, and the one blocked is that post's owner.
        if (currentItem < items.size()) {
            final DataItem item = items.get(currentItem);
            if (item instanceof BodyShow) {
                final BodyShow bodyShow = (BodyShow)item;

                MessageManager.getInstance().blockUserById(bodyShow.UserId);
            }
        }
    }

    private void setResultIndex() {
        Intent data = new Intent();
        showScrollHover();
        data.putExtra("resultIndex", viewPager.getCurrentItem());
        // Result code 18 carries the page being viewed.
        setResult(18, data);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // After start-up, page details are refreshed only here.
        updatePageInfo(position);
    }

    /**
     * Icons already on screen keep their old image until updatePageInfo or a tap sets them again.
     */
    public void setLoveIcons(int normal, int active) {
        loveIconNormal = normal;
        focusCalendar();
        loveIconActive = active;
        refreshGrid();
    }

    @Override
    public void onDismiss(com.orhanobut.dialogplus.DialogPlus dialog) {
        if (reportPending) {
            // Reads the current page as a BodyShow to pass its owner's id to the plus dialog.
            DialogFactory.showPlusDialog(this, ((BodyShow) items.get(viewPager.getCurrentItem())).UserId);
            reportPending = false;
        }
    }

    @Override
    public void onClick(com.orhanobut.dialogplus.DialogPlus dialog, View view) {
        // Report only sets the flag and calls dismiss() on the dialog, so the plus dialog opens later
        // from onDismiss(dialog). Blacklist blocks the user and leaves at once.
        if (view.getId() == AppResources.IdRes.ce_dialog_report_and_blacklist_report) {
            reportPending = true;
            dialog.dismiss();
        } else if (view.getId() == AppResources.IdRes.ce_dialog_report_and_blacklist_blacklist) {
            blacklistCurrentUser();
            Intent data = new Intent();

            // The blacklist result also uses code 18, with an added "blacklist" flag.
            data.putExtra("resultIndex", viewPager.getCurrentItem());
            data.putExtra("blacklist", true);

            setResult(18, data);
            finish();
            reportPending = false;
        } else if (view.getId() == AppResources.IdRes.ce_dialog_report_and_blacklist_cancel) {
            reportPending = false;
            dialog.dismiss();
        }
    }

    /**
     * Each page is keyed by its URL string. instantiateItem tags the view with the URL and returns
     * it, isViewFromObject compares the tag with that key, and destroyItem finds the view to
     * remove by the same tag.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private Context context;
        private CoreEnums.Gender gender;

        public PhotoPagerAdapter(Context context, CoreEnums.Gender gender) {
            this.context = context;
            this.gender = gender;
        }

        @Override
        public int getCount() {
            // The page count follows photoUrls, so loadPendingData must fill it before the adapter
            // is set.
            return photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view.getTag().equals(object));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pagerItem = View.inflate(context, AppResources.LayoutRes.f_activity_view_photos_item, null);
            ImageView imageView =
                    (ImageView)pagerItem.findViewById(IdRes.f_activity_view_photos_image_imageview);

            View recordingArea = pagerItem.findViewById(IdRes.f_activity_view_photos_recording_area);
            TextView recordingTextView =
                    (TextView)pagerItem.findViewById(IdRes.f_activity_view_photos_image_recording_text_view);
            AudioPlayerView audioPlayer =
                    (AudioPlayerView)pagerItem.findViewById(IdRes.f_activity_view_photos_image_audio_player);

            ImageLoader.getInstance().displayImage(photoUrls.get(position), imageView,
                    ImageOptions.displayOptions);
            pagerItem.setTag(photoUrls.get(position));

            // The recording area is hidden on photo and path pages, and on items without a
            // RecordingUrl; otherwise it keeps its layout visibility.
            if (position < items.size()) {
                if (StringUtils.isEmpty(items.get(position).RecordingUrl)) {
                    recordingArea.setVisibility(View.INVISIBLE);
                }
            } else {
                recordingArea.setVisibility(View.INVISIBLE);
            }

            container.addView(pagerItem);

            return photoUrls.get(position);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object obj) {
            view.removeView(view.findViewWithTag(obj));
        }

        @Override
        public void finishUpdate(ViewGroup container) {

        }

    }

    public void refreshGrid(){
        // Does nothing when the gridFirst lookup found no view.
        if(gridFirst != null){
            gridSecond.showContextMenu();
        }
    }

    public void focusCalendar(){
        if(calendarView != null){
            calendarView.requestFocus();
            gridSecond.animate();
        }
    }

    /**
     * Does nothing when the scroll view was not found in the layout.
     */
    public void showScrollHover(){
        if(scrollView != null){
            scrollView.onHoverChanged(true);
        }
    }

    protected void applyVersionStyle() {
        // Only Version_C swaps the love icons; every other version keeps the defaults.
        switch (DatingApplication.getInstance().getAppVersion()) {
            case Version_C:
                setLoveIcons(DrawableRes.ic_love_normal_version_c, DrawableRes.ic_love_checked_version_c);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResultIndex();
        showScrollHover();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.f_activity_view_photos);

        // These views are looked up by resource name and are null when the name is not found; the
        // helper methods check for that.
        calendarView = (CalendarView)findViewById(getResources().getIdentifier("nctyqgbttpxm", null, getPackageName()));
        gridFirst = (GridView)findViewById(getResources().getIdentifier("jizzbhvtmmmt", null, getPackageName()));
        checkBox = (CheckBox)findViewById(getResources().getIdentifier("reaaobmnmcxp", null, getPackageName()));
        gridSecond = (GridView)findViewById(getResources().getIdentifier("syolypccgsmm", null, getPackageName()));
        scrollView = (ScrollView)findViewById(getResources().getIdentifier("vlvokorvelec", null, getPackageName()));

        userId = getIntent().getLongExtra("userId", -1);
        // With the -1 default, a missing extra is treated as someone else's profile.
        isOwnProfile = (userId == CurrentUser.getUserId());

        titleBar =
                (TitleBarView)findView(AppResources.IdRes.f_activity_view_photo_title_bar_view);
        bodyShowText = (TextView)findView(AppResources.IdRes.f_activity_view_photos_bodyshow_text);
        viewPager = (ViewPager)findView(AppResources.IdRes.f_activity_view_photos_view_pager);
        loveCountText = (TextView)findView(AppResources.IdRes.f_activity_view_photos_love_count);
        bodyShowLoveIcon =
                (ImageView)findView(AppResources.IdRes.f_activity_view_photos_bodyshow_love_icon);
        sayHiIcon =
                (ImageView)findView(AppResources.IdRes.f_activity_view_photos_say_hi_icon);
        sayHiText =
                (TextView)findView(AppResources.IdRes.f_activity_view_say_hi_text);

        pagerAdapter = new PhotoPagerAdapter(this, CoreEnums.Gender.Female);

        // The listener is added before the adapter and current item are set, so moving to the
        // start page reaches onPageSelected. loadPendingData must run before setAdapter so that
        // getCount sees the URLs.
        viewPager.addOnPageChangeListener(this);
        loadPendingData();
        viewPager.setAdapter(pagerAdapter);

        // setCurrentItem(0) on a pager already at 0 does not call onPageSelected, so page 0 is
        // filled in by hand. Any other start index triggers onPageSelected.
        if (startIndex == 0) {
            updatePageInfo(0);
        }

        viewPager.setCurrentItem(startIndex);

        // bindActions reads getCurrentItem, so it must run after the start page is set.
        bindActions();

    }
}
