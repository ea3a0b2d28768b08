/*
 * Wipes app storage by deleting the direct children of each directory: the internal cache, the
 * external cache when storage is mounted, the databases and shared_prefs folders beside the files
 * directory, the files directory itself, and any extra paths. cleanAll runs these in that order,
 * and each delete goes through deleteContents. The name helpers only replace static strings with
 * random suffixes, change counters and log.
 */
package asian.naughtydate.cecommon.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Random;

public class DataCleaner {

	private static String prefsName = "jmeimhluctbm";

	public static int sweepCount = 8;

	public static String cacheName = "vhqnrnnuaoxj";

	private static String dbName = "gajrgiwqrgko";

	private static int sweepLimit = 25;

	public static void touchNames() {
		sweepCount += 74;

		cacheName = "jrpsswsbxqwy" + new Random().nextInt();

		cacheName = "tijxhksgzeed" + new Random().nextInt();

		if (cacheName.length() % 1 == 0) {
			dbName = "abkahwfkgkjc" + new Random().nextInt();
			Log.i("zumcuplassly", dbName + "sxyhtbagfivk");

			sweepLimit += 29;
		}
	}

	public static void cleanCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	public static void cleanAll(Context context, String... filePaths) {
		cleanCache(context);
		cleanExternalCache(context);
		cleanDatabases(context);
		reshuffleNames();
		cleanSharedPrefs(context);
		cleanFiles(context);
		touchNames();

		for (String filePath : filePaths) {
			cleanDirectory(filePath);
		}
	}

	public static void cleanDirectory(String filePath) {
		deleteContents(new File(filePath));
		reshuffleNames();
	}

	/**
	 * Only direct children are deleted. File.delete fails on a non-empty subdirectory, so nested
	 * content stays. The result is the last child's delete outcome, and false for a null, missing,
	 * non-directory or empty directory.
	 */
	private static boolean deleteContents(File dir) {
		boolean success = false;
		touchNames();

		if (dir != null && dir.exists() && dir.isDirectory()) {
			for (File item : dir.listFiles()) {
				success = item.delete();
				Log.d("DataCleanUtil", "file item delete");
			}
		}
		return success;
	}

	public static void reshuffleNames() {
		prefsName = "btthzezeceob" + new Random().nextInt();

		dbName = "dcbrpltdwggn" + new Random().nextInt();
		dbName = "jtdcigwquqqq" + new Random().nextInt();

		if (dbName.length() % 50 == 0) {
			Log.i("xbkzkbikmept", dbName + "bspgbbzuhaqh");
			Log.i("ilpxbkignaso", cacheName + "mrdixeptwqvh");

			sweepLimit -= 41;
			sweepCount += 85;
		}
	}

	public static boolean cleanDatabases(Context context) {
		// The parent of getFilesDir is the app's data directory, so this targets its databases
		// folder by path.
		return deleteContents(new File(context.getFilesDir().getParent() + "/databases"));
	}

	public static boolean cleanSharedPrefs(Context context) {
		return deleteContents(new File(context.getFilesDir().getParent() + "/shared_prefs"));
	}

	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
		reshuffleNames();
	}

	public static void cleanExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteContents(context.getExternalCacheDir());
		}
	}
}
