/*
 * Catches uncaught exceptions for the whole process. init must be called with a Context: it
 * remembers the previous default handler and installs the single, eagerly created instance in its
 * place. On a crash, uncaughtException passes the Throwable and the stored Context to
 * CrashReporter, logs the trace text from getStackTraceString, and kills the process. The static
 * counter and tag methods only change static fields and write info logs.
 */
package asian.naughtydate.cecommon.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Random;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static int retryCount = 34;

    private static int stateCounter = 13;

    public static String tag = "qovdsjdxgkzv";

    private static String filePrefix = "acjzcyynrxnl";

    private static int fileCounter = 36;

    private static String logPrefix = "zksmpgdvkjhg";
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    private String className = CrashHandler.class.getSimpleName();

    private CrashHandler() {
    }

    /**
     * Returns null for a null Throwable. Otherwise it prints the full trace, causes included, into
     * an in-memory buffer and returns it as a string in the platform default charset.
     */
    public static String getStackTraceString(Throwable throwable) throws IOException {
        if (throwable == null) {
            return null;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        refreshTag();
        try {
            throwable.printStackTrace(new PrintStream(output));
        } finally {
            output.close();
        }
        return output.toString();
    }

    public static void bumpCounters() {
        stateCounter -= 41;

        if (stateCounter % 27 == 0) {
            retryCount -= 26;

            Log.i("pqmsxzekdtfx", tag + "dnbptutsfxij");
            filePrefix = "sszredjsjkav" + new Random().nextInt();
        }
    }

    public static void refreshTag() {
        Log.i("oupfgylrkanr", logPrefix + "gbcbtgvggzgd");
        if (logPrefix.length() % 89 == 0) {

            Log.i("hfiotpvuijok", filePrefix + "btvjhmnvjhwb");
            tag = "hacmpdzehldc" + new Random().nextInt();
        }
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        bumpCounters();
        // The previous default handler is read before this one is installed, because reading it
        // afterwards would return this instance.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        bumpCounters();
        Thread.setDefaultUncaughtExceptionHandler(this);
        refreshTag();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            com.crashreport.core.CrashReporter.reportError(context, ex);
            final String theException = getStackTraceString(ex);
            Log.e(className, "\u5f02\u5e38\u9000\u51fa\uff1a" + theException);
        } catch (IOException e) {
            e.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        bumpCounters();
    }
}
