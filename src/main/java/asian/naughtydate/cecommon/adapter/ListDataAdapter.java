/*
 * Generic BaseAdapter base that keeps rows in an ArrayList, adds them through updateItems and
 * leaves getView to subclasses.
 */
package asian.naughtydate.cecommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListDataAdapter<E> extends BaseAdapter {
	protected ArrayList<E> items = new ArrayList<E>();
	protected LayoutInflater inflater;

	public ListDataAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The items argument must not be null, since ArrayList.addAll throws on null. Nothing here
	 * notifies the list, so the caller does that after updating.
	 */
	public void updateItems(List<E> items, boolean clearOld) {
		if (clearOld) {
			this.items.clear();
		}
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		// The null check covers a subclass replacing the protected list with null; the list then
		// shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public E getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
