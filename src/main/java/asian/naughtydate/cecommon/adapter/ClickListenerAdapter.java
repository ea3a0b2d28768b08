/*
 * Abstract base for list adapters that also act as their own click listener; it adds only a log
 * tag.
 */
package asian.naughtydate.cecommon.adapter;

import android.view.View;
import android.widget.BaseAdapter;

public abstract class ClickListenerAdapter extends BaseAdapter implements View.OnClickListener {
	private static final String TAG = ClickListenerAdapter.class.getSimpleName();
}
