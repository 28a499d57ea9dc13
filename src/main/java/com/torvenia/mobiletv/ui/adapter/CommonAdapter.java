/*
 * Generic list adapter: subclasses fill the protected items list and implement bindViewHolder. For
 * each row, getView gets a CommonViewHolder from CommonViewHolder.get, passing the context, the
 * recycled view, the parent, the layout id and the position. It then binds the item at that
 * position and returns the holder's view.
 */
package com.torvenia.mobiletv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter{

	protected List<T> items = new ArrayList<T>();
	
	protected LayoutInflater inflater;
	
	protected final int layoutId;
	
	public Context context;
	
	public CommonAdapter(Context context,int layoutId){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an item's id changes when earlier items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommonViewHolder viewHolder = getViewHolder(position,convertView,parent);
		bindViewHolder(viewHolder,getItem(position));
		return viewHolder.getConvertView();
	}
	
	 private CommonViewHolder getViewHolder(int position, View convertView,
	            ViewGroup parent) {
	        return CommonViewHolder.get(context,convertView, parent, layoutId, position);
	    }
	 
	 public abstract void bindViewHolder(CommonViewHolder helper,T item);

}
