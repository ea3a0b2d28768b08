/*
 * Pages through one user's posts, private photos and extra photo URLs in a single ViewPager and
 * drives the like, heart-move, delete and report controls for the page shown. Callers fill the
 * static pending fields before starting it, and prepareData takes them over and flattens them into
 * photoUrls, so pages below posts.size() are posts and later pages are photos. Each page selection
 * goes through showPhoto, which reshapes the title and bottom bar. On one's own photos the right
 * icon deletes; for other users the title bar opens a report/blacklist dialog whose clicks and
 * dismissal arrive through the DialogPlus listeners this class implements.
 */
package asian.naughtydate.cecommon.ui.activity.photo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.R;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.AudioPlayerView;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.data.DataItem;
import asian.naughtydate.cecommon.data.PhotoInfo;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.BodyShowApi;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.utils.BlockUtils;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.DateUtils;
import asian.naughtydate.cecommon.utils.DialogFactory;
import asian.naughtydate.cecommon.utils.MediaUtils;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * View photos of an user.
 */
public class ViewPhotosActivity2 extends BaseActivity
		implements ViewPager.OnPageChangeListener,
		OnDismissListener,
		OnClickListener
	{
	private TitleBarView titleBar;
	private ViewPager viewPager;
	private TextView contentText;

	private ImageView leftIcon;
	private TextView leftText;
	private ImageView rightIcon;
	private TextView rightText;

	private View recordingArea;
	private AudioPlayerView audioPlayer;
	private TextView durationText;

	private PhotoPagerAdapter adapter;
	/**
	 * These source lists are filled from the pending fields and trimmed by deletes, and
	 * prepareData rebuilds photoUrls and photoIconUrls from them.
	 */
	private List<BodyShow> posts = new ArrayList<>();
	private List<PhotoInfo> photoItems = new ArrayList<>();
	private List<String> extraPhotoUrls = new ArrayList<>();
	/**
	 * Holds one URL per pager page, in the order posts, photoItems, extraPhotoUrls. photoIconUrls
	 * holds only post icons, so its indices match the first posts.size() pages.
	 */
	private List<String> photoUrls = new ArrayList<>();
	private List<String> photoIconUrls = new ArrayList<>();
	private boolean isSelf;
	/**
	 * Stays -1 when the intent has no UserId extra.
	 */
	private long userId = -1;
	private boolean pendingReport = false;

	/**
	 * Hand-over slots that the caller writes before starting this activity. prepareData copies and
	 * clears them, so each set of pending items feeds only one launch.
	 */
	public static List<BodyShow> pendingPosts;
	public static List<PhotoInfo> pendingPhotos;
	public static List<String> pendingUrls;
	public static int pendingIndex = 0;

	private int startIndex;

	/**
	 * Loaded on first use and shared by both icons.
	 */
	private Animation animation;

	private int unlikeIconRes = R.drawable.qbpkzqdkyfne;
	private int likeIconRes = R.drawable.kjyaaamwlbnw;
	private int loveIconRes = R.drawable.crxcnlbanuxg;
	private int heartMovedIconRes = R.drawable.rcpcapghgnwm;
	private int ownerIconRes = R.drawable.wdvxkobvlvvr;
	private int unlikedTextColor = R.color.white;
	private int likedTextColor = R.color.white;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ce_activity_view_photos2);

		// isSelf is decided once here and steers setupTitleBar, showPhoto and setupActions.
		userId = getIntent().getLongExtra("UserId", -1);
		Log.d("ViewPhotosActivity2", "id = " + userId);
		isSelf = userId == CurrentUser.getUserId();

		titleBar = (TitleBarView) findView(R.id.ce_activity_view_photos_title_bar);
		viewPager = (ViewPager) findView(R.id.ce_activity_view_photos_view_pager);
		contentText = (TextView) findView(R.id.ce_activity_view_photos_content_text_view);

		leftIcon = (ImageView) findView(R.id.ce_activity_view_photos_bottom_left_icon_view);
		leftText = (TextView) findView(R.id.ce_activity_view_photos_bottom_left_text_view);
		rightIcon = (ImageView) findView(R.id.ce_activity_view_photos_bottom_right_icon_view);
		rightText = (TextView) findView(R.id.ce_activity_view_photos_bottom_right_text_view);

		recordingArea = findView(R.id.ce_activity_view_photos_recording_area);
		audioPlayer = (AudioPlayerView) findView(R.id.ce_activity_view_photos_audio_player_view);
		durationText = (TextView) findView(R.id.ce_activity_view_photos_item_recording_duration_view);

		// The order matters: setupTitleBar needs isSelf, and setupPager needs photoUrls from
		// prepareData because the adapter reads that list.
		setupTitleBar();
		prepareData();
		setupPager();
		setupActions();
	}

	private void animateIcon(final int type) {
		if (animation == null) {
			animation = AnimationUtils.loadAnimation(this, R.anim.utbipogkwisl);
		}

		// The listener is replaced on every call, so only the latest call's type decides what
		// happens when the shared animation ends. Type 1 marks the left icon liked, type 2 swaps
		// the right icon to heart-moved, and any other type animates nothing.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				switch (type) {
					case 1:
						showLiked();
						break;
					case 2:
						rightIcon.setImageResource(heartMovedIconRes);
						break;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		switch (type) {
			case 1:
				leftIcon.startAnimation(animation);
				break;
			case 2:
				rightIcon.startAnimation(animation);
				break;
		}
	}

	/**
	 * Configure the titleBar.
	 */
	private void setupTitleBar() {
		titleBar.initLeftButton();
		titleBar.initRightButton();

		// -100 here and -200 below are defaults meaning the extra was absent, and in that case the
		// title bar keeps its own color and icon.
		int textColorRes = getIntent().getIntExtra("TitleColor", -100);
		if (textColorRes != -100) {
			titleBar.setCenterTextColorRes(textColorRes);
		}

		int rightIconRes = getIntent().getIntExtra("RightIcon", -200);
		if (rightIconRes != -200) {
			titleBar.setRightIcon(rightIconRes);
		}

		// Own photos have no right icon.
		if (isSelf) {
			titleBar.setShowRightIcon(false);
		} else {
			titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogFactory.showCustomDialog(ViewPhotosActivity2.this, ViewPhotosActivity2.this, ViewPhotosActivity2.this);
				}
			});
		}
	}

	protected void onAudioProgress(long userId) {
	}

	/**
	 * Configure content of the page.
	 *
	 * @param i Index of selected page.
	 */
	private void showPhoto(final int i) {
		// For example, with 2 posts and 3 photos, pages 0 and 1 are posts and pages 2 to 4 take
		// this branch.
		if (i >= posts.size()) {
			// This is an ordinary photo.
			hideContent();

			titleBar.setCenterTitleText(getString(R.string.avgzodswyzql));

			// hideContent has just hidden the right icon, so it is shown again to keep the delete
			// action available on one's own photos.
			if (isSelf) {
				rightIcon.setImageResource(ownerIconRes);
				rightText.setText("");
				rightIcon.setVisibility(View.VISIBLE);
				rightText.setVisibility(View.VISIBLE);
			}

			hideRecording();

		} else {
			showContent();
			final BodyShow post = posts.get(i);

			contentText.setVisibility(View.VISIBLE);

			titleBar.setCenterTitleText(DateUtils.formatDateOnly(post.PublishTime));
			contentText.setText(post.Content);
			// The like handler in setupActions reads the current post back from this tag.
			leftIcon.setTag(post);

			if (isSelf) {
				showLiked();
				leftText.setText(String.valueOf(post.LoveCount));
				rightIcon.setImageResource(ownerIconRes);
				rightText.setText("");

			} else {
				// While the post is marked loved in the local cache, the shown count is the stored
				// count plus one, the same figure the like click displays.
				if (LocalCache.getInstance().isLoved(post.BodyShowId)) {
					showLiked();
					leftText.setText(String.valueOf(post.LoveCount + 1));
				} else {
					showUnliked();
					leftText.setText(String.valueOf(post.LoveCount));
				}

				// Version G shows its own label and icon on the right. Other versions show whether
				// a heart move has already been sent to this user.
				if (isVersionG()) {
					rightText.setText(R.string.vhpxpscxpgab);
					rightIcon.setImageResource(R.drawable.ouknqjzzaxat);

				} else {
					if (MessageManager.getInstance().isHeartMoved(userId)) {
						rightIcon.setImageResource(heartMovedIconRes);
					} else {
						rightIcon.setImageResource(loveIconRes);
					}
				}
			}

			String recordingUrl = posts.get(i).RecordingUrl;
			if (!StringUtils.isEmpty(recordingUrl)) {
				// A recording, show it on the panel.
				// The download may end after the user has moved to another page, so its result
				// only applies while this post's page is still the one shown.
				ServerClient.downloadObject(recordingUrl, new ResponseCallback<String>() {
					@Override
					public void onFailure(Request request, Response response, Exception exp) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (posts.indexOf(post) == viewPager.getCurrentItem()) {
									hideRecording();
								}
							}
						});
					}

					@Override
					public void onSuccess(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (posts.indexOf(post) != viewPager.getCurrentItem()) {
									return;
								}
								long duration = MediaUtils.getDuration(ViewPhotosActivity2.this, result);
								// The duration is treated as milliseconds and must exceed one
								// second. For example, 4500 becomes "4'" because the division is
								// on longs, while 1000 or less hides the panel.
								if (duration > 1000) {
									durationText.setText(String.valueOf(duration / 1000 + "'"));
									recordingArea.setVisibility(View.VISIBLE);
								} else {
									// Invalid recording file.
									hideRecording();
								}
							}
						});
					}
				}, null);

				// The player is pointed at the remote URL straight away, whatever the download
				// that sizes the duration label returns.
				audioPlayer.setAudioPath(recordingUrl);
				audioPlayer.setPlayAnimation(true);
				audioPlayer.setAudioAnimBackgroundRes(R.drawable.wsmkpgqumlbj);
			} else {
				hideRecording();
			}
		}
	}

	/**
	 * Takes over the pending items and builds the list of photo URLs: posts first, then photos, then extra URLs.
	 */
	private void prepareData() {
		// Only the derived lists are cleared, while posts, photoItems and extraPhotoUrls keep
		// their entries. A rerun after a delete therefore rebuilds from what remains, and the
		// pending fields, already null, add nothing.
		photoUrls.clear();
		photoIconUrls.clear();

		if (pendingPosts != null) {
			posts.addAll(pendingPosts);
			pendingPosts = null;
		}

		if (pendingPhotos != null) {
			photoItems.addAll(pendingPhotos);
			pendingPhotos = null;
		}

		if (pendingUrls != null) {
			extraPhotoUrls.addAll(pendingUrls);
			pendingUrls = null;
		}

		// pendingIndex is reset so a later launch starts at page 0 unless the caller sets it
		// again. On a rerun startIndex becomes 0, and only setupPager reads it.
		startIndex = pendingIndex;
		pendingIndex = 0;

		for (DataItem post : posts) {
			photoUrls.add(post.PhotoUrl);
			photoIconUrls.add(post.PhotoUrlIcon);
		}

		for (PhotoInfo photoItem : photoItems) {
			photoUrls.add(photoItem.PhotoUrl);
		}

		photoUrls.addAll(extraPhotoUrls);
	}

	/**
	 * Deletes a photo.
	 *
	 * @param index Index of the photo in the pager.
	 */
	private void deletePhotoItem(final int index) {
		// Subtracting the number of post pages from the pager index gives the photo's index. For
		// example, with 2 posts, page 3 maps to photoItems[1].
		final PhotoInfo photo = photoItems.get(index - posts.size());

		// A failed request changes nothing on screen.
		UserRequests.deletePrivatePhoto(photo.PhotoId, new ResponseCallback<ServerClient.EmptyResult>() {
			@Override
			public void onFailure(Request request, Response response, Exception exp) {
			}

			@Override
			public void onSuccess(ServerClient.EmptyResult result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								photoItems.remove(photo);
								prepareData();
								// Reattaching the adapter makes the pager re-read the smaller
								// count. setCurrentItem clamps an index past the end to the last
								// page, so deleting the last of 3 pages (index 2) lands on index
								// 1.
								viewPager.setAdapter(adapter);

								// With no pages left the screen closes.
								if (photoUrls.isEmpty()) {
									finish();
								} else {
									viewPager.setCurrentItem(index);
									// The reset pager fires no page-selected event for page 0.
									if (viewPager.getCurrentItem() == 0) {
										showPhoto(0);
									}
								}
							}
						});
					}
				});
			}
		}, this);
	}

	private void setupPager() {
		viewPager.addOnPageChangeListener(this);

		adapter = new PhotoPagerAdapter(this);
		viewPager.setAdapter(adapter);

		// A fresh pager already sits on page 0, so setCurrentItem(0) would not fire
		// onPageSelected, and page 0 is drawn here instead.
		if (startIndex == 0) {
			showPhoto(0);
		}

		// This will trigger showPhoto;
		viewPager.setCurrentItem(startIndex);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		showPhoto(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Deletes a post.
	 *
	 * @param index Index of the deleting post.
	 */
	private void deletePost(final int index) {
		final BodyShow post = posts.get(index);
		// Works like deletePhotoItem: nothing happens on failure, and on success the post is
		// removed and the pages are rebuilt on the UI thread.
		BodyShowApi.deleteBodyShow(post.BodyShowId, new ResponseCallback<ServerClient.EmptyResult>() {
			@Override
			public void onFailure(Request request, Response response, Exception exp) {
			}

			@Override
			public void onSuccess(ServerClient.EmptyResult result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						posts.remove(post);
						prepareData();
						viewPager.setAdapter(adapter);

						if (photoUrls.isEmpty()) {
							finish();
						} else {
							viewPager.setCurrentItem(index);
							// The reset pager fires no page-selected event for page 0.
							if (viewPager.getCurrentItem() == 0) {
								showPhoto(0);
							}
						}
					}
				});
			}
		}, this);
	}

	private void setupActions() {
		if (isSelf) {
			// Likes are not offered on one's own posts.
			leftIcon.setClickable(false);

			rightIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Confirm to delete the photo.
					new MaterialDialog.Builder(ViewPhotosActivity2.this)
							.positiveText(R.string.dgweazzozpmk)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
									// The page showing when the delete is confirmed decides
									// between a post and a photo. Any exception thrown while
									// starting the request is only logged.
									int index = viewPager.getCurrentItem();
									try {
										if (index < posts.size()) {
											deletePost(index);
										} else {
											deletePhotoItem(index);
										}
									} catch (Exception e) {
										Log.e("ViewPhotosActivity2", "delete photo has an exception");
									}
								}
							})
							.negativeText(R.string.tahbtgrmtvbf).title(R.string.rqdasslnlnwv)
							.content(R.string.fhwecewdtoif).show();
				}
			});

		} else {
			leftIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final BodyShow post = (BodyShow) leftIcon.getTag();
					if (post == null) { // Safe check.
						return;
					}

					// Unliking only clears the local mark and restores the stored count. Liking
					// sends the request without waiting for a reply and updates the screen at
					// once.
					if (LocalCache.getInstance().isLoved(post.BodyShowId)) {
						showUnliked();
						leftText.setText(String.valueOf(post.LoveCount));
						LocalCache.getInstance().removeLoved(post.BodyShowId);
					} else {
						BodyShowApi.loveBodyShow(post.BodyShowId, null, null);
						showLiked();
						leftText.setText(String.valueOf(post.LoveCount + 1));
						LocalCache.getInstance().addLoved(post.BodyShowId);

						animateIcon(1);
					}
				}
			});

			if (isVersionG()) {
				rightIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// onAudioProgress is empty here, and subclasses may override it to act on
						// the viewed user.
						onAudioProgress(userId);
					}
				});

			} else {
				// The heart-move state is read only once, here. After a move the click disables
				// the icon, so at most one request is sent per visit.
				if (MessageManager.getInstance().isHeartMoved(userId)) {
					rightIcon.setClickable(false);

				} else {
					rightIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserRequests.heartMove(userId, null, null);
							MessageManager.getInstance().addHeartMoved(userId);

							animateIcon(2);

							rightIcon.setClickable(false);
							rightIcon.setImageResource(heartMovedIconRes);
						}
					});
				}
			}
		}
	}

	/**
	 * Show "unlike".
	 */
	private void showUnliked() {
		leftIcon.setImageResource(unlikeIconRes);
		leftText.setTextColor(getResources().getColor(unlikedTextColor));
	}

	/**
	 * Show "like".
	 */
	private void showLiked() {
		leftIcon.setImageResource(likeIconRes);
		leftText.setTextColor(getResources().getColor(likedTextColor));
	}

	private void hideRecording() {
		recordingArea.setVisibility(View.INVISIBLE);
	}

	private void hideContent() {
		contentText.setVisibility(View.INVISIBLE);
		leftText.setVisibility(View.INVISIBLE);
		leftIcon.setVisibility(View.INVISIBLE);
		rightIcon.setVisibility(View.INVISIBLE);
		rightText.setVisibility(View.INVISIBLE);
	}

	private void showContent() {
		contentText.setVisibility(View.VISIBLE);
		leftText.setVisibility(View.VISIBLE);
		leftIcon.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		private Context context;

		public PhotoPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The URL string is the page key returned to the pager, and the view is tagged with it
			// so isViewFromObject and destroyItem can match views by equals.
			View view = View.inflate(context, R.layout.tcdqbzctmzqc, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.ce_activity_view_photos_item_image_view);

			ImageLoader.getInstance().displayImage(photoUrls.get(position), imageView, ImageOptions.defaultOptions);

			view.setTag(photoUrls.get(position));

			// Post pages are the only ones with icon URLs, and they pass the icon to
			// ImageOptions.withIcon; other pages use the default options.
			if (position < photoIconUrls.size()) {
				ImageLoader.getInstance().displayImage(photoUrls.get(position), imageView, ImageOptions.withIcon(photoIconUrls.get(position)));
			} else {
				ImageLoader.getInstance().displayImage(photoUrls.get(position), imageView, ImageOptions.defaultOptions);
			}

			container.addView(view);
			return photoUrls.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Finds the page view by its URL tag, because the object handed back is the key
			// string, not the view.
			container.removeView(container.findViewWithTag(object));
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((view.getTag()).equals(object));
		}

		@Override
		public int getCount() {
			return photoUrls.size();
		}
	}

	private boolean isVersionG() {
		// Reads the app version from DatingApplication on every call.
		return DatingApplication.getInstance().getAppVersion() == CoreEnums.AppVersion.Version_G;
	}

	@Override
	public void onDismiss(com.orhanobut.dialogplus.DialogPlus dialog) {
		// A report chosen in the dialog waits until here, so the report dialog opens only after
		// the first dialog is gone.
		if (pendingReport) {
			DialogFactory.showPlusDialog(this, userId);
			pendingReport = false;
		}
	}

	@Override
	public void onClick(com.orhanobut.dialogplus.DialogPlus dialog, View dialogView) {
		if (dialogView.getId() == R.id.ce_dialog_report_and_blacklist_report) {
			pendingReport = true;
			dialog.dismiss();

		} else if (dialogView.getId() == R.id.ce_dialog_report_and_blacklist_blacklist) {
			// Without a known user the block call is skipped, but the result is still set and the
			// activity still finishes.
			if (userId != -1) {
				MessageManager.getInstance().blockUserById(userId);
			}

			// Returns result code -16870 with the intent built by BlockUtils to the caller before
			// closing.
			setResult(-16870, BlockUtils.createBlockIntent(userId));
			finish();
			pendingReport = false;

		} else if (dialogView.getId() == R.id.ce_dialog_report_and_blacklist_cancel) {
			// Cancel clears any pending report before the dialog closes.
			pendingReport = false;
			dialog.dismiss();
		}
	}
}
