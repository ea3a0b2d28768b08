/*
 * Message list screen built on the visitor list base class. It supplies a VipNavigator as the list
 * adapter and keeps a reference to it, so the list can be reloaded when a result with request code
 * 1 comes back.
 */
package asian.naughtydate.co.activity;

import android.content.Intent;

import asian.naughtydate.cecommon.adapter.VisitorHmAdapter;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.ui.activity.heartmove.VisitorHmActivity;
import asian.naughtydate.co.adapter.VipNavigator;

public class MessageListActivity extends VisitorHmActivity
{
    private VisitorHmAdapter messageAdapter;

    @Override
    protected VisitorHmAdapter createAdapter(CoreEnums.MessageBehaviorType behavior)
    {
        // Kept in a field as well as returned, because onActivityResult needs it to call reload.
        messageAdapter = new VipNavigator(this, behavior);
        return messageAdapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 reloads the list whatever the result code. createAdapter must have run
        // first, or messageAdapter is null.
        if (requestCode == 1)
        {
            messageAdapter.reload();
        }
    }
}
