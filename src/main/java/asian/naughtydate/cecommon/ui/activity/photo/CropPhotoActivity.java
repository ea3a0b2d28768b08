/*
 * Lets the user page through local image files passed in the starting intent and crop the one on
 * screen to a square. onCreate loads the "image_paths" list and the "image_index" start page into
 * a ViewPager. The title bar's right area starts a crop of the current page's file, and
 * onActivityResult returns the cropped file's path to the caller under "crop_image_path" with
 * RESULT_OK. applyMinHeight, showHiddenMenu and refreshView adjust optional views, and each does
 * nothing when its guarding field is null.
 */
package asian.naughtydate.cecommon.ui.activity.photo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.R;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CropPhotoActivity extends BaseActivity {

	private TitleBarView titleBar;
	private ViewPager imagePager;
	private SelectedPhotoPagerAdapter pagerAdapter;
	public ImageButton confirmButton;
	public ScrollView scrollContainer;
	public ListView imageList;
	private TextView hintText;
	private ImageButton cancelButton;
	private CheckBox fitCheckBox;
	private ScrollView previewScroll;

	/**
	 * Must run after pagerAdapter and imagePager are set, because the listener reads both on every
	 * click.
	 */
	private void bindRightButton() {
		titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCrop(new File(pagerAdapter.getPath(imagePager.getCurrentItem())));
			}
		});
	}

	private void startCrop(File imageFileToCrop) {
		// Every crop writes to the same file in the app cache, so a later crop replaces the
		// earlier output.
		Uri croppedUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
		applyMinHeight();
		Uri originalUri = Uri.fromFile(imageFileToCrop);
		Crop crop = Crop.of(originalUri, croppedUri);
		applyMinHeight();
		// asSquare fixes a 1:1 aspect ratio, and start launches the crop screen for a result with
		// Crop.REQUEST_CROP, which onActivityResult then handles.
		crop.asSquare().start(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		showHiddenMenu();
		Log.d(TAG, String.format("RequestCode:%d ResultCode:%d", requestCode, resultCode));
		showHiddenMenu();
		// Only the crop request is handled here. A result code other than RESULT_OK or
		// Crop.RESULT_ERROR, such as a cancel, leaves this screen open with no feedback.
		if (requestCode == Crop.REQUEST_CROP) {
			if (resultCode == RESULT_OK) {
				Uri incomeUri = Crop.getOutput(result);
				Log.d(TAG, "Croped Image Uri:" + incomeUri.getPath());
				// Crop.getOutput reads the output Uri back from the result intent, and the caller
				// receives that Uri's file path.
				finishWithPath(incomeUri.getPath());
			} else if (resultCode == Crop.RESULT_ERROR) {
				// The library's error message is shown in a toast and the activity stays open.
				Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mwtaoikmkfte);
		confirmButton = (ImageButton) findViewById(getResources().getIdentifier("meockhdswamc", null, getPackageName()));
		scrollContainer = (ScrollView) findViewById(getResources().getIdentifier("zuagpykpaefd", null, getPackageName()));
		imageList = (ListView) findViewById(getResources().getIdentifier("xugrntrudgzn", null, getPackageName()));
		hintText = (TextView) findViewById(getResources().getIdentifier("uogeiyjmmwwd", null, getPackageName()));
		cancelButton = (ImageButton) findViewById(getResources().getIdentifier("fiummtrctjmf", null, getPackageName()));
		fitCheckBox = (CheckBox) findViewById(getResources().getIdentifier("lofdjadpszie", null, getPackageName()));
		previewScroll = (ScrollView) findViewById(getResources().getIdentifier("zabjkxmwbnau", null, getPackageName()));
		Intent intent = getIntent();
		// This list is null when the caller sent none, and the pager adapter then reports zero
		// pages. The start index defaults to 0.
		ArrayList<String> imagePaths = intent.getStringArrayListExtra("image_paths");
		int curIndex = intent.getIntExtra("image_index", 0);

		titleBar = (TitleBarView) findView(R.id.ce_activity_view_photo_selected_title_bar);
		imagePager = (ViewPager) findView(R.id.ce_activity_view_photo_selected_view_pager);
		pagerAdapter = new SelectedPhotoPagerAdapter(this, imagePaths);
		imagePager.setAdapter(pagerAdapter);

		// The page is set after the adapter is attached so the pager can move to the requested
		// start index.
		imagePager.setCurrentItem(curIndex);
		pagerAdapter.notifyDataSetChanged();
		bindRightButton();
	}

	/**
	 * The result is set before finish so the caller's onActivityResult receives the path.
	 */
	protected void finishWithPath(String path) {
		Intent result = new Intent();
		showHiddenMenu();
		result.putExtra("crop_image_path", path);
		applyMinHeight();
		setResult(RESULT_OK, result);
		refreshView();
		finish();
		applyMinHeight();
	}

	public void applyMinHeight() {
		if (fitCheckBox != null) {
			previewScroll.setMinimumHeight(55);
		}
	}

	public void showHiddenMenu() {
		if (previewScroll != null) {
			scrollContainer.showContextMenu();
			fitCheckBox.setLeft(35);
			hintText.performLongClick();
		}
	}

	public void refreshView() {
		if (previewScroll != null) {
			cancelButton.invalidate();
			scrollContainer.onHoverChanged(true);
			cancelButton.setAlpha(0.91f);
		}
	}

	/**
	 * Each page is a view inflated for one path. instantiateItem returns that view itself as the
	 * page object, so isViewFromObject compares by identity and destroyItem removes it directly.
	 */
	public static class SelectedPhotoPagerAdapter extends PagerAdapter {

		private Context context;
		private List<String> paths = new ArrayList<>();

		public SelectedPhotoPagerAdapter(Context context, List<String> strings) {
			this.context = context;
			// Replaces the default empty list, so paths may be null. getCount guards that case,
			// while getPath expects a valid index.
			this.paths = strings;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(context, R.layout.cxsqsqxuhcox, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.ce_inflater_image_view_item);

			String imagePath = paths.get(position);
			ImageLoader.getInstance().displayImage("file://" + imagePath, imageView, ImageOptions.localFileOptions);

			container.addView(view);
			return view;
		}

		public String getPath(int index) {
			return paths.get(index);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return paths == null ? 0 : paths.size();
		}
	}
}
