/*
 * Builds the settings screen shared by concrete setting activities. onCreate inflates the layout,
 * looks up views, wires the modify-password, about, exit-login and block-list entries, and then
 * hands the title bar to the subclass. Subclasses supply the about and modify-password
 * destinations, the title-bar setup and the activity to restart into after logout. Confirming the
 * exit dialog marks the cache as logged out, restarts the app into that target activity in a fresh
 * task and finishes this screen. The helpers resetFocus, animateHeader, prepareView and
 * updateState each run only when one chosen field is non-null.
 */
package asian.naughtydate.cecommon.ui.activity.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.StackView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.ui.activity.BlacklistActivity;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.message.LocalCache;

/**
 * 设置页面基类
 */
public abstract class BaseSettingActivity extends BaseActivity {

    private TextView versionText;

    private TextView nameText;

    private ListView menuList;

    public StackView settingList;

    public CheckBox autoCheckBox;

    public TextView titleText;

    public ImageButton backButton;

    public CheckBox switchCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(AppResources.LayoutRes.olhgcvhdhaxa);

        // Views are looked up by resource name through getIdentifier. A name with no match gives
        // id 0 and findViewById then returns null, so these fields may be null and the helper
        // methods check a field before using them.
        titleText = (TextView) findViewById(getResources().getIdentifier(
                "bqvttcpkitfy", null, getPackageName()));
        versionText = (TextView) findViewById(getResources().getIdentifier(
                "ybzvjqscxcxt", null, getPackageName()));
        nameText = (TextView) findViewById(getResources().getIdentifier(
                "umonrfwrmbvw", null, getPackageName()));
        autoCheckBox = (CheckBox) findViewById(getResources().getIdentifier(
                "fbejgbwbdyyf", null, getPackageName()));
        settingList = (StackView) findViewById(getResources().getIdentifier(
                "tinpglflmhav", null, getPackageName()));
        menuList = (ListView) findViewById(getResources().getIdentifier(
                "jaexnjwiavoz", null, getPackageName()));
        switchCheckBox = (CheckBox) findViewById(getResources().getIdentifier(
                "tnyofuunqczp", null, getPackageName()));
        backButton = (ImageButton) findViewById(getResources().getIdentifier(
                "rejdrwnfsnpb", null, getPackageName()));
        // findView is the BaseActivity lookup helper; the title bar is kept as a local only so it
        // can be passed to setupTitleBar at the end.
        TitleBarView titleBar = (TitleBarView) findView(AppResources.IdRes.f_activity_setting_title_bar);
        findView(AppResources.IdRes.f_activity_setting_modify_password).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openModifyPassword();
                    }
                });
        findView(AppResources.IdRes.f_activity_setting_about).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openAbout();
                    }
                });
        findView(AppResources.IdRes.f_activity_setting_exit_login).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showExitDialog();
                    }
                });
        // The block-line entry opens BlacklistActivity through openBlacklist.
        findView(AppResources.IdRes.f_activity_setting_block_line).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openBlacklist();
                    }
                });

        // Runs after every listener is attached, so the subclass configures the title bar of a
        // fully wired screen.
        setupTitleBar(titleBar);
    }

    /**
     * Opens the about screen; each subclass chooses the destination.
     */
    protected abstract void openAbout();

    protected abstract void openModifyPassword();

    /**
     * Lets the subclass set the title text, colours or buttons on the bar found in this layout.
     */
    protected abstract void setupTitleBar(TitleBarView titleBar);

    /**
     * Gives settingList focus and clears titleText's activated state.
     */
    public void resetFocus() {
        if (menuList != null) {
            settingList.requestFocus();
            titleText.setActivated(false);
        }
    }


    /**
     * Inflates a custom layout for the logout confirmation and sets the hint text. The button
     * listeners are attached only after show(), because both must dismiss the AlertDialog instance
     * that show() returns.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        prepareView();
        View dialogView = View.inflate(this,
                AppResources.LayoutRes.papzgkjnqghu, null);
        resetFocus();
        TextView hintContent = (TextView) dialogView
                .findViewById(AppResources.IdRes.dialog_exit_hint_content);

        animateHeader();
        hintContent.setText(AppResources.StringRes.rvzassczbqlb);
        resetFocus();
        builder.setView(dialogView);
        animateHeader();
        builder.create();
        updateState();
        // show() builds and displays the dialog; the final local lets the anonymous listeners
        // below reach it.
        final AlertDialog dialog = builder.show();
        animateHeader();
        dialogView.findViewById(AppResources.IdRes.dialog_exit_cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialogView.findViewById(AppResources.IdRes.dialog_exit_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The logout flag is stored before restartApp, so it is already set when
                        // the target activity starts.
                        LocalCache.getInstance().setLogout(true);
                        restartApp();
                    }
                });
    }

    /**
     * Starts BlacklistActivity on top of this screen, which stays on the back stack.
     */
    private void openBlacklist() {
        Intent intent = new Intent(this, BlacklistActivity.class);
        updateState();
        startActivity(intent);
        animateHeader();
    }

    /**
     * Activity launched after logout, with the FromExit extra set to true.
     */
    protected abstract Class<?> getTargetActivity();

    /**
     * Starts the target activity with FromExit=true. FLAG_ACTIVITY_NEW_TASK together with
     * FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so the target becomes the only activity
     * in it, and finish() also closes this screen.
     */
    private void restartApp() {
        Intent mStartActivity = new Intent(this, getTargetActivity());
        prepareView();
        mStartActivity.putExtra("FromExit", true);
        updateState();
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateState();
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        updateState();
        startActivity(mStartActivity);
        prepareView();
        finish();
        resetFocus();
    }

    /**
     * Makes switchCheckBox visible and fetches titleText's ViewPropertyAnimator; does nothing
     * while settingList is null.
     */
    public void animateHeader() {
        if (settingList != null) {
            titleText.animate();
            switchCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens switchCheckBox's context menu and sets backButton's minimum height to 57 pixels, but
     * only when autoCheckBox is set.
     */
    public void prepareView() {
        if (autoCheckBox != null) {
            switchCheckBox.showContextMenu();
            backButton.setMinimumHeight(57);
        }
    }

    /**
     * Sets titleText's hovered state to true, deactivates settingList and activates menuList.
     */
    public void updateState() {
        if (titleText != null) {
            titleText.onHoverChanged(true);
            settingList.setActivated(false);
            menuList.setActivated(true);
        }
    }
}
