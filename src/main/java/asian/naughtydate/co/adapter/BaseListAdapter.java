/*
 * Base adapter that keeps its rows in one ArrayList, maps each position straight to a list index,
 * and leaves getView to subclasses, which get a LayoutInflater built from the constructor's
 * context.
 */
package asian.naughtydate.co.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<E> extends BaseAdapter {

	protected LayoutInflater inflater;
	protected ArrayList<E> items = new ArrayList<E>();

	public BaseListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Does not call notifyDataSetChanged; callers must.
	 */
	public void updateItems(List<E> additions, boolean clearAll) {
		if (clearAll) {
			items.clear();
		}
		items.addAll(additions);
	}

	@Override
	public int getCount() {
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
