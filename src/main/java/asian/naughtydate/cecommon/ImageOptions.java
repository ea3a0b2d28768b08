package asian.naughtydate.cecommon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.utils.ProfileOptions;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * Display options of the image loader. Remote images are cached in memory and on disk; heads and
 * photos of a known gender show that gender's placeholder while loading, when empty or on failure;
 * heads of no given gender (headIconOptions and its aliases) show the default one.
 */
public class ImageOptions {

    public static final DisplayImageOptions options = cached().build();
    public static final DisplayImageOptions displayOptions = options;
    public static final DisplayImageOptions defaultOptions = options;
    public static final DisplayImageOptions emojiOptions = options;
    public static final DisplayImageOptions albumImageOptions = options;
    public static final DisplayImageOptions bodyShowOptions = options;
    public static final DisplayImageOptions photo = options;
    public static final DisplayImageOptions headIconOptions = forGender(null);
    public static final DisplayImageOptions avatarOptions = headIconOptions;
    public static final DisplayImageOptions headIcon = headIconOptions;
    public static final DisplayImageOptions iconOptions = headIconOptions;
    public static final DisplayImageOptions defaultHeadOptions = headIconOptions;

    // file:// images are already on the device, so they are not copied into the disk cache.
    public static final DisplayImageOptions localFileOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build();

    public static final DisplayImageOptions femaleAvatar = forGender(CoreEnums.Gender.Female);
    public static final DisplayImageOptions maleAvatar = forGender(CoreEnums.Gender.Male);
    public static final DisplayImageOptions femaleImageOptions = femaleAvatar;
    public static final DisplayImageOptions maleImageOptions = maleAvatar;

    private static DisplayImageOptions.Builder cached() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY);
    }

    public static DisplayImageOptions forGender(CoreEnums.Gender gender) {
        int placeholder = ProfileOptions.getGenderResId(gender);
        return cached().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder).build();
    }

    /**
     * While the big image loads, the small icon already loaded for the same picture is shown, from
     * the memory cache or else the disk cache. Without an icon URL or a cached icon nothing is shown
     * meanwhile.
     */
    public static DisplayImageOptions withIcon(String iconUrl) {
        DisplayImageOptions.Builder builder = cached();
        if (TextUtils.isEmpty(iconUrl)) {
            return builder.build();
        }
        ImageLoader loader = ImageLoader.getInstance();
        Bitmap icon = null;
        List<Bitmap> inMemory = MemoryCacheUtils.findCachedBitmapsForImageUri(iconUrl, loader.getMemoryCache());
        if (!inMemory.isEmpty()) {
            icon = inMemory.get(0);
        } else {
            File onDisk = DiskCacheUtils.findInCache(iconUrl, loader.getDiskCache());
            if (onDisk != null) {
                icon = BitmapFactory.decodeFile(onDisk.getAbsolutePath());
            }
        }
        if (icon != null) {
            builder.showImageOnLoading(new BitmapDrawable(DatingApplication.getAppContext().getResources(), icon));
        }
        return builder.build();
    }
}
