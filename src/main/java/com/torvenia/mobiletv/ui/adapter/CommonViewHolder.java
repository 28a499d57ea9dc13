package com.torvenia.mobiletv.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Row holder kept in the row view's tag: inflates the row once and caches the views looked up.
 */
public class CommonViewHolder {

	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
			int position) {
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId);
		}
		return (CommonViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	/** Loads the image at url into the view, showing the placeholder meanwhile and on failure. */
	public void setImage(int viewId, String url, ImageLoader loader, int placeholderResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholderResId)
				.showImageForEmptyUri(placeholderResId).showImageOnFail(placeholderResId).cacheInMemory(true)
				.cacheOnDisk(true).build();
		loader.displayImage(url, (ImageView) getView(viewId), options);
	}
}
