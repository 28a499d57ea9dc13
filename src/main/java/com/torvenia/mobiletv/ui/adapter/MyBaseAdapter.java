/*
 * Base adapter that keeps a context and LayoutInflater for subclasses and reports no rows by
 * default. Its helper caches child views in a SparseArray stored as the row's tag, so repeated
 * lookups on the same row skip findViewById.
 */
package com.torvenia.mobiletv.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MyBaseAdapter extends BaseAdapter{
	public Context context;
	 protected LayoutInflater inflater;
	public  MyBaseAdapter (Context context){
		 
			this.context = context;
			 inflater = LayoutInflater.from(context);

	 }
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	// Looks up a child view of the row, caching it in a SparseArray kept in the row's tag.
	public <T extends View> T findCachedView(View row, int id) {
	    @SuppressWarnings("unchecked")
	    SparseArray<View> cache = (SparseArray<View>) row.getTag();
	    // The row's tag is reserved for this cache: a row whose tag holds any other object makes
	    // the cast above throw ClassCastException.
	    if (cache == null) {
	        cache = new SparseArray<View>();
	        row.setTag(cache);
	    }
	    View v = cache.get(id);
	    if (v == null) {
	        v = row.findViewById(id);
	        // A missing id caches null, so each later call for that id repeats the findViewById
	        // lookup.
	        cache.put(id, v);
	    }
	    return (T) v;
	}

}
