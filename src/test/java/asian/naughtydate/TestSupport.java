package asian.naughtydate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowSystemClock;

import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.LoginResult;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.ChatMessageManager;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import stubserver.StubServer;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/** Test helpers: one stub server per test JVM on port 80 (the client sends no port), and waiting for replies. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /**
     * Starts the stub server once (its state lives as long as the test JVM) and sets the clock to that of a
     * device that has been up for a while (Robolectric starts it at 100 ms, which the double-tap check reads).
     * All tests share one Robolectric configuration, so one sandbox holds this server.
     */
    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start(80);
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        finishEarlierReplies();
        return server;
    }

    /**
     * Replies that an earlier test started may still be under way; they must not land in this test. Waits until
     * the app's HTTP client is idle, then runs what they posted to the main looper (it belongs to screens of a
     * finished test, so what it throws is dropped).
     */
    private static void finishEarlierReplies() {
        awaitReplies();
        for (int i = 0; i < 20; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            } catch (RuntimeException stale) {
                // thrown by a finished test's screen
            }
        }
    }

    /** The app's HTTP client, to which a test may add an interceptor that watches or fails the app's requests. */
    public static OkHttpClient client() {
        try {
            Field field = ServerClient.class.getDeclaredField("httpClient");
            field.setAccessible(true);
            return (OkHttpClient) field.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app's HTTP client is idle (every reply handled on okhttp's threads), without running the main looper. */
    public static void awaitReplies() {
        try {
            long end = System.currentTimeMillis() + 10000;
            while (client().getDispatcher().getRunningCallCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new account on the stub server (the session cookie then belongs to it). */
    public static RegisterResult register(CoreEnums.Gender gender, int age) throws Exception {
        Result<RegisterResult> reg = new Result<>();
        UserRequests.registerUser(gender, age, 0, 0, reg, null);
        assertNotNull("register failed", reg.await().value);
        return reg.value;
    }

    /**
     * Logs the account in as the app keeps it after a login: the session cookie, the saved account, and the
     * message stores opened on that account's database (as the main screen does when it is created).
     */
    public static LoginResult logIn(RegisterResult account) throws Exception {
        Result<LoginResult> login = new Result<>();
        UserRequests.login(account.id, account.password, login, null);
        assertNotNull("login failed", login.await().value);
        LocalCache.getInstance().setUserId(account.id);
        LocalCache.getInstance().setPassword(account.password);
        LocalCache.getInstance().setProfile(login.value.Member);
        LocalCache.getInstance().setAreaInfo(login.value.Area);
        LocalCache.getInstance().setLogout(false);
        MessageManager.getInstance().reload();
        ChatMessageManager.getInstance().reload();
        return login.value;
    }

    /** Runs the main looper until the condition holds (okhttp answers on its own threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.call());
    }

    /** A callback that keeps what came back. */
    public static class Result<T> implements ResponseCallback<T> {
        public volatile T value;
        public volatile Exception error;
        public volatile boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(Request request, Response response, Exception e) {
            error = e;
            done = true;
        }

        public Result<T> await() throws Exception {
            TestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }
}
