/*
 * BaseAdapter base whose final getView collects the position, id, item and view type, then hands
 * them to the abstract six-argument getView, so subclasses write only that, getItem and getCount.
 */
package pl.evtario.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	abstract public T getItem(int position);
	
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, getItemId(position), getItem(position), getItemViewType(position), convertView, parent);
	}
	
	abstract public View getView(int position, long itemId, T item, int type, View convertView, ViewGroup parent);

}
