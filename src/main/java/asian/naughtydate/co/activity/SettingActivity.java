package asian.naughtydate.co.activity;

import asian.naughtydate.cecommon.ui.activity.setting.ModifyPasswordActivity;

/**
 * Setting activity
 */
public class SettingActivity extends ModifyPasswordActivity {}
