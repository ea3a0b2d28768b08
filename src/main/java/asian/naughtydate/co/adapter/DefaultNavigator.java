/*
 * Makes the shared BodyShowAdapter available in this package, only passing the context on to it.
 */
package asian.naughtydate.co.adapter;

import android.content.Context;

import asian.naughtydate.cecommon.adapter.BodyShowAdapter;

public class DefaultNavigator extends BodyShowAdapter {

    public DefaultNavigator(Context context) {
        super(context);
    }

}
