/*
 * Keeps emoji bitmaps in memory by name. loadImages starts one async load per emoji through
 * Universal Image Loader, and each finished load is stored in a ConcurrentHashMap keyed by the
 * emoji's Name, which getBitmap and isEmpty then read. The single instance is created lazily on
 * the first getInstance call.
 */
package asian.naughtydate.cecommon.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.data.EmojiItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {
	private static ImageCache instance;

	private static String prefix = "vkjfgzjyrpob";

	private static int offset = 54;

	private static String folderName = "futgirlczljv";

	private static int sizeCounter = 74;
	private ImageCache() {
	}

	private ImageHolder holder = this.new ImageHolder();

	public static void bumpCounters() {
		sizeCounter += 19;
		if (sizeCounter % 35 == 0) {
			offset--;
			Log.i("zepitjwshxri", folderName + "htxqojmnzbej");
		}
	}

	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Entries from earlier calls stay in the map; only the list reference is replaced. A load that
	 * fails never adds an entry.
	 */
	public void loadImages(List<EmojiItem> emojiList) {
		holder.images = emojiList;

		bumpCounters();

		for (final EmojiItem emoji : emojiList) {
			ImageLoader.getInstance().loadImage(emoji.Url, ImageOptions.options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder.bitmapCache.put(emoji.Name, loadedImage);
				}
			});
		}
	}

	public boolean isEmpty() {
		// Stays true until the first load completes, even while loads are still running.
		return holder.bitmapCache.size() == 0;
	}

	/**
	 * Null until the image of that emoji name (e.g. "[smile]") has loaded.
	 */
	public Bitmap getBitmap(String name) {
		return holder.bitmapCache.get(name);
	}

	public class ImageHolder {
		public List<EmojiItem> images;
		public Map<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();
	}
}
