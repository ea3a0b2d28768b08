/*
 * Shows the user's own body show list through a DefaultNavigator adapter. The title bar gets a
 * right-hand icon, and tapping that area opens ProfileNoTitleBarActivity for a result with request
 * code 1.
 */
package asian.naughtydate.co.activity;

import android.content.Context;
import android.content.Intent;

import asian.naughtydate.cecommon.adapter.BodyShowAdapter;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.ui.activity.profile.BodyShowListActivity;
import asian.naughtydate.co.R;
import asian.naughtydate.co.adapter.DefaultNavigator;

public class MyProfileActivity extends BodyShowListActivity
{
    @Override
    protected BodyShowAdapter createAdapter(Context context)
    {
        return new DefaultNavigator(context);
    }

    @Override
    protected void configureTitleBar(TitleBarView titleBar)
    {
        // Only the right icon is set here.
        titleBar.setRightIcon(R.drawable.ekpkwnyhtejt);
    }

    @Override
    protected void onRightAreaClick()
    {
        Intent intent = new Intent(this, ProfileNoTitleBarActivity.class);
        // Request code 1 identifies this edit screen's reply when it comes back through
        // onActivityResult.
        startActivityForResult(intent, 1);
    }
}
