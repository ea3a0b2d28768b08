/*
 * Lets the logged-in user change the password. onCreate shows the cached user id and current
 * password and wires the confirm button to submitNewPassword. That method checks the new password
 * locally (at least 6 characters and equal to the confirmation). Only then does it send the cached
 * current password and the new one through UserRequests.modifyPassword. On an accepted reply the
 * cache takes the new password and the screen closes; a result of 1 shows the server message in a
 * dialog instead.
 */
package asian.naughtydate.cecommon.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.ApiResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * 修改密码页
 */
public class ModifyPasswordActivity extends BaseActivity {

	private static final String TAG = ModifyPasswordActivity.class.getSimpleName();

	private EditText newPasswordInput;

	private EditText confirmPasswordInput;

	private TextView errorTipText;

	public ScrollView formScroll;

	public GridView keyboardGrid;

	public CheckBox showPasswordCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.fazeiotkxhhl);
		showPasswordCheck = (CheckBox) findViewById(getResources().getIdentifier(
				"bqrauzjemmvm", null, getPackageName()));
		formScroll = (ScrollView) findViewById(getResources().getIdentifier(
				"bkedkgakfnxb", null, getPackageName()));
		keyboardGrid = (GridView) findViewById(getResources().getIdentifier(
				"xgjivrenefok", null, getPackageName()));
		TextView userIdText = (TextView) findView(AppResources.IdRes.f_activity_modify_password_user_id);
		TextView currentPasswordText = (TextView) findView(AppResources.IdRes.f_activity_modify_password_current_password);
		newPasswordInput = (EditText) findView(AppResources.IdRes.modify_act_input_new_pwd);
		confirmPasswordInput = (EditText) findView(AppResources.IdRes.modify_act_confirm_new_pwd);
		// The error tip starts with whatever visibility the layout gives it and is shown only by a
		// failed local check below.
		errorTipText = (TextView) findViewById(AppResources.IdRes.modify_act_pwd_error_tip);
		userIdText.setText(String.valueOf(LocalCache.getInstance().getUserId()));
		currentPasswordText.setText(LocalCache.getInstance().getPassword());
		findView(AppResources.IdRes.modify_act_pwd_config_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitNewPassword();
			}
		});
		// Subclass hook, called once all views and the confirm listener are in place.
		setupExtras();

	}

	/**
	 * Empty by default; subclasses override it to add views or behaviour after onCreate has bound
	 * the form.
	 */
	protected void setupExtras() {

	}

	/**
	 * Checks run in a fixed order: length first, then equality. Example: "abc12" fails the length
	 * check (5 < 6) and shows the length tip without being compared. "abc123" with confirmation
	 * "abc124" passes the length check and shows the mismatch tip. Only equal inputs of 6 or more
	 * characters reach the server.
	 */
	private void submitNewPassword() {
		// The current password comes from the cache, not from a field on this screen.
		String currentPassword = LocalCache.getInstance().getPassword();
		// Declared final so the success callback can store exactly the value that was sent.
		final String newPassword = newPasswordInput.getText().toString();
		refreshForm();
		String confirmPassword = confirmPasswordInput.getText().toString();
		adjustLayout();
		if (newPassword.length() < 6) {
			errorTipText.setText(AppResources.StringRes.lhckvbvyevjy);
			errorTipText.setVisibility(View.VISIBLE);
		} else {
			if (!newPassword.equals(confirmPassword)) {
				errorTipText.setText(AppResources.StringRes.zpjhwfurcxda);
				errorTipText.setVisibility(View.VISIBLE);
			} else {
				UserRequests.modifyPassword(currentPassword, newPassword,
						new ResponseCallback<ApiResult>() {

							@Override
							public void onSuccess(ApiResult data) {
								// result 1 means the server rejected the change
								if (data.result == 1) {
									showDialog(data.msg, null, null);
								} else {
									// The cache is updated only after the server accepts the
									// change, so a later change sends this value as the current
									// password.
									LocalCache.getInstance()
											.setPassword(newPassword);
									showToastResId(AppResources.StringRes.iedykowtlhdy);
									finish();
								}
							}

							@Override
							public void onFailure(Request request, Response response,
									Exception error) {
							}
						}, this);
			refreshForm();
			}
		}
	}

	/**
	 * Sets keyboardGrid to 41% opacity and moves formScroll's left edge to 54 pixels, but only
	 * when showPasswordCheck is set.
	 */
	public void adjustLayout() {
		if (showPasswordCheck != null) {
			keyboardGrid.setAlpha(0.41F);
			formScroll.setLeft(54);
		}
	}

	/**
	 * Long-clicks formScroll and showPasswordCheck, shows formScroll and raises showPasswordCheck
	 * in z-order; skipped while formScroll is null.
	 */
	public void refreshForm() {
		if (formScroll != null) {
			formScroll.performLongClick();
			showPasswordCheck.performLongClick();
			formScroll.setVisibility(View.VISIBLE);
			showPasswordCheck.bringToFront();
		}
	}

}
