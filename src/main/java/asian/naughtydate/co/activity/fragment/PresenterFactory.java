/*
 * A MessageListFragment whose list adapter is a MessageNavigator built from the context passed to
 * createAdapter.
 */
package asian.naughtydate.co.activity.fragment;

import android.content.Context;

import asian.naughtydate.cecommon.adapter.MessageListAdapter;
import asian.naughtydate.cecommon.ui.message.MessageListFragment;
import asian.naughtydate.co.adapter.MessageNavigator;

public class PresenterFactory extends MessageListFragment {

    @Override
    protected MessageListAdapter createAdapter(Context context) {
        return new MessageNavigator(context);
    }
}
