package asian.naughtydate.cecommon.message;

import android.content.Context;
import android.util.Log;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.utils.StringUtils;

import java.io.File;
import java.util.Random;

public class FileCache {
	private static final String TAG = FileCache.class.getSimpleName();

	/**
	 * Each of : / ! @ . becomes an underscore, so "a/b.jpg" maps to "a_b_jpg". Inputs that differ
	 * only in these characters share one cache file.
	 */
	public static String toSafeFileName(String path) {
		return path.replace(":", "_").replace("/", "_").replace("!", "_")
				.replace("@", "_").replace(".", "_");
	}
	
	public static String newRandomPath() {
		// Called so the obj directory exists. The returned path is relative and is not checked for
		// collisions.
		getObjectCacheDir();
		
		return "obj/" + (new Random()).nextLong();
	}
	
	public static String getObjectCacheDir() {
		Context ctx = DatingApplication.getAppContext();
		String localPath = ctx.getCacheDir() + File.separator + "obj";
		try {
			File cacheDir = new File(localPath);
			if (!cacheDir.exists()) {
				Log.i(TAG, "try to make cache dir:" + localPath);
				cacheDir.mkdir();
			}
		} catch (Exception e) {
			Log.e(TAG, "Fail to make cache dir "
					+ StringUtils.getStackTraceText(e));
		}
		return localPath;
	}

	public static String getCachedFilePath(String path) {
		String localPath;
		if (path.startsWith("file://")) {
			localPath = path.replace("file://", "");
		} else {
			localPath = getObjectCacheDir() + File.separator
					+ toSafeFileName(path);
		}
		return localPath;
	}
	
	/**
	 * An empty path reports not cached without touching the file system.
	 */
	public static boolean isCached(String path) {
		if (StringUtils.isEmpty(path)) {
			return false;
		}
		String localPath = getCachedFilePath(path);
		File file = new File(localPath);
		return file.exists();
	}
}
