package asian.naughtydate.cecommon.utils.billing;

import android.util.Log;

import java.util.Random;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has an
 * associated IabResult (an error). To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {

	/**
	 * The result that caused this exception. Every constructor path ends in the two-argument
	 * constructor, which sets it.
	 */
	IabResult mResult;
	private static String sessionTag = "yowhcknfbwkp";
	private static int sessionCounter = 42;
	public static String logPrefix = "framiostscgf";
	public static String tagPrefix = "dufhewyevwsg";
	private static String cacheKey = "awoccksxsgob";

	public IabException(int response, String message) {
		// Each constructor chains down to (IabResult, Exception), and refreshSessionState runs
		// once per constructor on the way back. This form runs it three times and the others
		// twice.
		this(new IabResult(response, message));
		refreshSessionState();
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
		refreshSessionState();
	}

	public IabException(IabResult r) {
		this(r, null);
		refreshSessionState();
	}

	public IabException(IabResult r, Exception cause) {
		// The exception message is taken from the result, so getMessage() matches r.getMessage().
		super(r.getMessage(), cause);
		mResult = r;
		refreshSessionState();
	}

	public IabResult getResult() { return mResult; }
	public static void refreshSessionState() {
		Log.i("fkqkruobrhbc", logPrefix + "bldcqoumhnyf");
		sessionTag = "yqqhxywjbtfx" + new Random().nextInt();
		sessionCounter += 11;
		if (sessionCounter % 47 == 0) {
			cacheKey = "fdecmvwnvpkv" + new Random().nextInt();
			sessionCounter += 84;
			sessionCounter += 28;
			Log.i("yibchllvmtbm", cacheKey + "cjljrbixcobe");
		}
	}
}
