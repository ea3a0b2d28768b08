/*
 * Login screen base. It fills the id and password fields from the local cache, sends a login
 * request when the button is clicked and, on success, stores the returned account in the cache and
 * closes itself. Subclasses set up the title bar and receive an afterLogin code: 3 after a
 * successful login, and 2 when the screen was opened with FromExit and its left title area is
 * tapped. If the cache holds a different user id than the account the server returns, the previous
 * user's cache, chat messages, shared preferences and databases are wiped before the new values
 * are written.
 */
package asian.naughtydate.cecommon.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.AppConfig;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.LoginResult;
import asian.naughtydate.cecommon.message.ChatMessageManager;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.utils.DataCleaner;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public abstract class BaseLoginActivity extends BaseActivity {

    protected abstract void setupTitleBar(TitleBarView titleBar);
    protected abstract void afterLogin(int resultCode);

    private EditText passwordInput;
    private EditText idInput;
    private Button loginButton;
    /**
     * Holds the id parsed by the latest click; the success callback caches this typed value as the
     * user id, not the id inside the server's Member.
     */
    private long userId = 0;
    private ListView listView;
    private TextView titleText;
    private static final String TAG = BaseLoginActivity.class.getSimpleName();
    public CalendarView calendarView;
    public VideoView videoView;
    private VideoView secondVideo;

    public void updateLoginButton(){
        if(loginButton != null) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.tftaqcepdbbl);
         loginButton = (Button) findViewById(getResources().getIdentifier("xwvbpcjrlvqz",null,getPackageName()));

        videoView = (VideoView) findViewById(getResources().getIdentifier("djngmleiofbf",null,getPackageName()));
        calendarView = (CalendarView) findViewById(getResources().getIdentifier("vlhbrqablrbz",null, getPackageName()));
        secondVideo = (VideoView) findViewById(getResources().getIdentifier("jlouynoztkqx", null, getPackageName()));
        listView = (ListView) findViewById(getResources().getIdentifier("grumrrfqjxvp", null, getPackageName()));
        titleText = (TextView) findViewById(getResources().getIdentifier("mhgsacpptgno", null, getPackageName()));

        TitleBarView titleBar = (TitleBarView) findView(AppResources.IdRes.f_login_activity_title_bar_view);
        passwordInput = (EditText) findViewById(AppResources.IdRes.f_activity_login_password);
        idInput = (EditText) findViewById(AppResources.IdRes.f_activity_login_id);

        // Defaults to false, so the left title area only gets a handler here when the starting
        // intent set FromExit; setupTitleBar runs afterwards and can still change the bar.
        boolean fromExit = getIntent().getBooleanExtra("FromExit", false);

        // The password is filled in only when a non-empty one is cached, and an id of 0 in the
        // cached profile counts as no id, so the field keeps its layout text.
        if(!StringUtils.isEmpty(LocalCache.getInstance().getPassword())){
            passwordInput.setText(LocalCache.getInstance().getPassword());
        }

        if(LocalCache.getInstance().getProfile() != null && LocalCache.getInstance().getProfile().Id != 0) {
            idInput.setText(String.valueOf(LocalCache.getInstance().getProfile().Id));
        }


        if(fromExit){
            titleBar.getLeftAreaView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish is requested before afterLogin(2), so the subclass hook runs while
                    // the activity is already finishing.
                    finish();
                    afterLogin(2);
                }
            });
        }

        setupTitleBar(titleBar);


    }



    public void onLoginButtonClick(View v) {

        try {
            // The id field must hold a whole number that fits in a long, such as "12345"; empty
            // text, letters or spaces throw NumberFormatException and the method returns with a
            // toast before any request is sent.
            userId = Long.parseLong(idInput.getText().toString());
        }catch(NumberFormatException e){
            showToast("Id error");
            return;
        }

        // AppConfig hears about the login before the server answers, so it has already seen the
        // typed id even if the request then fails.
        AppConfig.onLogin(userId);
        updateLoginButton();
        UserRequests.login(userId, passwordInput.getText().toString(), new ResponseCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // a different account logs in: drop the previous user's local data
                if(LocalCache.getInstance().getUserId() != null && LocalCache.getInstance().getUserId().longValue() != loginResult.Member.Id){
                    Log.d(TAG, "login no new user, need clear data ");
                    LocalCache.getInstance().clearUserData();
                    ChatMessageManager.getInstance().reset();
                    DataCleaner.cleanSharedPrefs(BaseLoginActivity.this);
                    DataCleaner.cleanDatabases(BaseLoginActivity.this);
                    // The cache is reset after the stores are wiped, and the new user's values are
                    // set only after that, so the writes below survive.
                    LocalCache.getInstance().reset();
                }

                LocalCache.getInstance().setUserId(Long.valueOf(userId));
                LocalCache.getInstance().setProfile(loginResult.Member);
                // The password is read from the field again here, so it is the field's text at the
                // moment the response arrives.
                LocalCache.getInstance().setPassword(passwordInput.getText().toString());
                LocalCache.getInstance().setAreaInfo(loginResult.Area);
                LocalCache.getInstance().setLogout(false);


                // The activity class is handed to the application's activity manager before
                // afterLogin(3); this instance then also calls finish itself.
                DatingApplication.getInstance().getActivityManager().finishActivity(BaseLoginActivity.class);

                afterLogin(3);

                finish();

            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {
                // On failure only a short snackbar anchored to the id field appears, and the cache
                // is left untouched.
                Snackbar.make(idInput, AppResources.StringRes.pjcmynepneth, Snackbar.LENGTH_SHORT).show();
            }
        }, this);
    }
}
