/*
 * Keeps the single application object and the state the screens share. onCreate stores the
 * instance, installs a default CookieManager, the crash handler and the image loader, and
 * registers an ActivityTracker that records open activities and the resumed one. The static
 * getters read the stored instance, so they depend on onCreate having run. onMainPageCreated
 * reloads the two message stores, then starts a main-thread loop that fetches received messages
 * every 15 seconds and adds them to ChatMessageManager and MessageManager. Several setters write
 * one shared profileDirty flag.
 */
package asian.naughtydate.cecommon;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.message.ChatMessageManager;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.utils.CrashHandler;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: the app-wide context, the open activities and the state flags the screens
 * share.
 */
public class DatingApplication extends Application {

    private static final String TAG = DatingApplication.class.getSimpleName();
    /**
     * Milliseconds between message fetches: 15000 ms, so the loop runs every 15 seconds.
     */
    private static final long MESSAGE_FETCH_PERIOD = 15000;

    /**
     * Set in onCreate; getAppContext and getCurrentContext dereference it, so they throw
     * NullPointerException if called before then.
     */
    private static DatingApplication instance;

    private final ActivityTracker activityManager = new ActivityTracker();
    private CoreEnums.AppVersion appVersion;
    private CoreEnums.PayWay payWay;
    private boolean profileDirty;
    private boolean recordPermissionGranted;
    private boolean inBackground;
    private boolean mainPageShown;
    private int currentTab;
    /**
     * Tied to the main looper, so messageFetch always runs on the main thread.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself after every run, so once posted it repeats until removeCallbacks; an early
     * return in fetchMessages does not end the loop.
     */
    private final Runnable messageFetch = new Runnable() {
        @Override
        public void run() {
            fetchMessages();
            messageHandler.postDelayed(this, MESSAGE_FETCH_PERIOD);
        }
    };

    /**
     * Knows the open activities (in the order they were created) and the one in front.
     */
    public static class ActivityTracker implements ActivityLifecycleCallbacks {

        /**
         * Creation order is kept because activities are appended on create and removed on destroy.
         */
        private final List<Activity> activities = new ArrayList<Activity>();
        private Activity current;

        /** Finishes every open activity that is an instance of the class. */
        public void finishActivity(Class<?> activityClass) {
            // Iterates over a copy, so a removal from activities during the loop cannot throw
            // ConcurrentModificationException.
            for (Activity activity : new ArrayList<Activity>(activities)) {
                if (activityClass.isInstance(activity)) {
                    activity.finish();
                }
            }
        }

        public void finishAll() {
            for (Activity activity : new ArrayList<Activity>(activities)) {
                activity.finish();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only a resume sets current; a pause leaves it, so a paused but not yet destroyed
            // activity still counts as in front.
            current = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            // Cleared only when the destroyed activity is the one in front; destroying one behind
            // it leaves current unchanged.
            if (current == activity) {
                current = null;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // OkHttp falls back to the default cookie handler, which keeps the server's session cookie.
        CookieHandler.setDefault(new CookieManager());
        CrashHandler.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Registered in Application.onCreate, which runs before any activity of the process is
        // created, so the tracker sees every activity.
        registerActivityLifecycleCallbacks(activityManager);
    }

    public static DatingApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    /** The activity in front, or the application context when none is. */
    public static Context getCurrentContext() {
        // May be an activity that is paused but not destroyed, since only onActivityResumed and
        // onActivityDestroyed change current.
        Activity current = instance.activityManager.current;
        return current != null ? current : getAppContext();
    }

    public ActivityTracker getActivityManager() {
        return activityManager;
    }

    public void exitApp() {
        // Only finishes activities; the message loop on messageHandler is not removed here.
        activityManager.finishAll();
    }

    public CoreEnums.AppVersion getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(CoreEnums.AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    public CoreEnums.PayWay getPayWay() {
        return payWay;
    }

    public void setPayWay(CoreEnums.PayWay payWay) {
        this.payWay = payWay;
    }

    /** True when the own profile changed on the server and the cached one must be reloaded. */
    public boolean isProfileDirty() {
        // setProfileChanged, setBodyShowChanged and setNeedRefresh all write this one flag, so
        // clearing it through any of them clears it for all.
        return profileDirty;
    }

    public void setProfileDirty(boolean dirty) {
        profileDirty = dirty;
    }

    public void setProfileChanged(boolean changed) {
        setProfileDirty(changed);
    }

    public void setBodyShowChanged(boolean changed) {
        setProfileDirty(changed);
    }

    public void setNeedRefresh(boolean needRefresh) {
        setProfileDirty(needRefresh);
    }

    public boolean isRecordPermissionGranted() {
        // True if the stored flag is set or the system reports RECORD_AUDIO granted to this
        // process; a stored false never hides a granted permission.
        return recordPermissionGranted || checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(),
                Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public void setRecordPermissionGranted(boolean granted) {
        recordPermissionGranted = granted;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void setMainPageShown(boolean shown) {
        mainPageShown = shown;
    }

    public void setCurrentTab(int tab) {
        currentTab = tab;
    }

    /**
     * The message stores keep one database per user, so they are loaded for the user now logged in;
     * then message delivery starts and repeats.
     */
    public void onMainPageCreated() {
        Log.d(TAG, "main page created");
        // Both stores are reloaded before the first fetch is posted, so fetched messages go into
        // the stores of the user now logged in.
        MessageManager.getInstance().reload();
        ChatMessageManager.getInstance().reload();
        // Removing any pending run first means a second call restarts the loop instead of running
        // two loops at once.
        messageHandler.removeCallbacks(messageFetch);
        // post rather than postDelayed, so the first fetch runs at once and later ones every 15
        // seconds.
        messageHandler.post(messageFetch);
    }

    /** Fetches the messages received after the newest one stored and hands them to both stores. */
    public void fetchMessages() {
        // Skips the request while logged out or before a profile is cached; the loop still
        // reschedules, so fetching resumes on a later tick.
        if (LocalCache.getInstance().isLogout() || LocalCache.getInstance().getProfile() == null) {
            return;
        }
        // Only MessageManager's newest id picks the starting point: if it holds up to id 120, the
        // request asks for messages after 120 and both stores receive the result.
        MessageRequests.getReceivedMessages(MessageManager.getInstance().getMaxMessageId(), new ResponseCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> messages) {
                // An empty result adds nothing to either store.
                if (!messages.isEmpty()) {
                    ChatMessageManager.getInstance().addMessages(messages);
                    MessageManager.getInstance().addMessages(messages);
                }
            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {
                // A failure is only logged; the next tick asks again from the same newest id.
                Log.d(TAG, "fetch messages fail: " + e);
            }
        }, null);
    }

    public void onChatStarted() {
        Log.d(TAG, "chat started");
    }

    public void onChatFinished() {
        Log.d(TAG, "chat finished");
    }
}
