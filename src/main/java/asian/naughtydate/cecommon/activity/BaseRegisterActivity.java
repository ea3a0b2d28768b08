/*
 * Registration base. register sends the chosen gender and age to the server. On success it wipes
 * any previous account's cached data, object cache directory, shared preferences and databases,
 * then stores the new id, password, profile and area list. Afterwards it reloads messages, starts
 * fetching reply alert settings and passes the server result to the subclass through
 * onRegisterSuccess.
 */
package asian.naughtydate.cecommon.activity;

import android.util.Log;

import asian.naughtydate.cecommon.AppConfig;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.data.ReplyAlertInfo;
import asian.naughtydate.cecommon.message.FileCache;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.utils.DataCleaner;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public abstract class BaseRegisterActivity extends BaseActivity {

    protected static final String TAG = BaseRegisterActivity.class.getSimpleName();

    protected void register(CoreEnums.Gender gender, int age){

        UserRequests.registerUser(gender, age, 0.0F, 0.0F, new ResponseCallback<RegisterResult>() {

            @Override
            public void onSuccess(RegisterResult serverModel) {


                Log.d(TAG, "register success \uff1a" + serverModel);

                LocalCache.getInstance().clearUserData();
                DataCleaner.cleanAll(BaseRegisterActivity.this, FileCache.getObjectCacheDir());
                DataCleaner.cleanSharedPrefs(BaseRegisterActivity.this);
                DataCleaner.cleanDatabases(BaseRegisterActivity.this);
                // Reset runs after every wipe and before the setters below, so the cache ends up
                // holding only the new account's values.
                LocalCache.getInstance().reset();

                LocalCache.getInstance().setUserId(Long.valueOf(serverModel.id));
                LocalCache.getInstance().setPassword(serverModel.password);
                LocalCache.getInstance().setProfile(serverModel.Member);
                LocalCache.getInstance().setAreaInfo(serverModel.Area);

                // AppConfig is given the new id only after the cache already holds it.
                AppConfig.onRegister(serverModel.id);
                LocalCache.getInstance().setLogout(false);
                LocalCache.getInstance().setModifyProfile(false);

                MessageManager.getInstance().reload();

                // loadReplyAlert only starts a request, so onRegisterSuccess runs without waiting;
                // the alert info may not be cached yet when the subclass gets control.
                loadReplyAlert();
                onRegisterSuccess(serverModel);
            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {
                Log.d(TAG, StringUtils.getExceptionMessage(e));
                showToastResId(AppResources.StringRes.requestFailed);
            }
        }, this);
    }

    /**
     * Fetches the reply alert settings and caches them. A failure is only logged, so any earlier
     * cached value stays in place. Unlike register, it passes null instead of the activity as the
     * last argument.
     */
    public void loadReplyAlert(){
        MessageRequests.getReplyAlertInfo(new ResponseCallback<ReplyAlertInfo>() {
            @Override
            public void onSuccess(ReplyAlertInfo result) {

                LocalCache.getInstance().setReplyAlertInfo(result);

            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {
                Log.d(TAG, "load reply msg alert info is fail" + e.getMessage());
            }
        }, null);
    }

    /**
     * Subclass hook, called once the new account is fully cached, with the server's registration
     * result.
     */
    protected abstract void onRegisterSuccess(RegisterResult serverModel);
}
