/*
 * Starts the app through an automatic login screen. onCreate shows the fixed auto-login layout,
 * looks up three views by resource name, sets a translucent status bar on KitKat and later, and
 * calls autoLogin. autoLogin logs in with the user id and password cached in LocalCache unless
 * either is missing or the user logged out. It routes the outcome to subclass hooks: onNotLoggedIn
 * without credentials, onLoadFailed on a failed request or empty result, and showBatchHiAlert
 * after the profile and area are cached.
 */
package asian.naughtydate.cecommon.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppConfig;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.LoginResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public abstract class BaseMemberActivity extends BaseActivity {
    public static final String TAG = BaseMemberActivity.class.getSimpleName();

    private TextView nameText;

    private EditText inputText;
    public CheckBox checkBox;

    /**
     * Records the subclass's app version first, so it is set on every path. Login needs a non-null
     * user id, a non-null password and no logout flag; otherwise no request is made and
     * onNotLoggedIn runs.
     */
    private void autoLogin() {
        DatingApplication.getInstance().setAppVersion(getAppVersion());
        refreshView();
        if (LocalCache.getInstance().getUserId() != null && LocalCache.getInstance().getPassword() != null && !LocalCache.getInstance().isLogout()) {

            //保存用户id
            AppConfig.saveUserId(LocalCache.getInstance().getUserId());
            UserRequests.login(LocalCache.getInstance().getUserId(),
                    LocalCache.getInstance().getPassword(),
                    new ResponseCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    // A response without a Member counts as a failed load, so profile and area are
                    // never cached from a partial result.
                    if (result == null || result.Member == null) {
                        onLoadFailed();
                        return;
                    }

                    //用户信息
                    LocalCache.getInstance().setProfile(result.Member);
                    //区域信息
                    LocalCache.getInstance().setAreaInfo(result.Area);
                    //显示是否可以发送群发信
                    showBatchHiAlert(result.Member.ShowBatchHiAlert);
                }

                @Override
                public void onFailure(Request request, Response response, Exception ex) {
                    onLoadFailed();
                }
            }, null);
        } else {
            onNotLoggedIn();
        }
    }

    /**
     * Receives the member's ShowBatchHiAlert flag after a successful login has cached the profile
     * and area.
     */
    protected abstract void showBatchHiAlert(boolean showBatchHiAlert);

    // Touches the optional views when the layout provides them
    public void refreshView() {
        if (nameText != null){
            checkBox.performClick();
            checkBox.onHoverChanged(false);
            inputText.showContextMenu();
        }
    }

    protected abstract void onNotLoggedIn();

    protected abstract void onLoadFailed();

    public abstract CoreEnums.AppVersion getAppVersion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(AppResources.LayoutRes.activity_auto_login);

        this.nameText = ((TextView) this.findViewById(this.getResources().getIdentifier("tukkvgljodun", null, this.getPackageName())));
        this.inputText = ((EditText) this.findViewById(this.getResources().getIdentifier("icwvxcfwevzl", null, this.getPackageName())));
        this.checkBox = ((CheckBox) this.findViewById(this.getResources().getIdentifier("qdnesohvzgdl", null, this.getPackageName())));

        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Runs last, so the views above are looked up before any login callback reaches the
        // subclass hooks.
        autoLogin();
    }
}
