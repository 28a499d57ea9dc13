package com.torvenia.mobiletv.ui.interactive.movie;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.adapter.MyBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

class MovieFilmActivity$NewMovieFilmAdapter extends MyBaseAdapter {
	final MovieFilmActivity activity;

	public MovieFilmActivity$NewMovieFilmAdapter(MovieFilmActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();
	WindowManager windowManager;
	int screenHeight;
	int screenWidth;

	@Override
	public int getCount() {
		// A null list counts as empty.
		return activity.movies == null ? 0 : activity.movies.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Screen size is read only when a new row is inflated. Recycled rows reuse the values from
		// the last inflation.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_news, null);
			windowManager = (WindowManager) convertView.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			screenHeight = windowManager.getDefaultDisplay().getHeight();
			screenWidth = windowManager.getDefaultDisplay().getWidth();
		}
		ImageView img = (ImageView) findCachedView(convertView, R.id.img);
		// The image's parent in adapter_news must be a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) img.getLayoutParams();
		// Half the screen wide at a 29:21 ratio. For a width of 1080 this gives 540 by 540*21/29 =
		// 391. Multiplying before dividing keeps precision, since 540/29*21 would give 378.
		rp.height = (screenWidth / 2) * 21 / 29;
		rp.width = screenWidth / 2;
		img.setLayoutParams(rp);
		TextView tv = (TextView) findCachedView(convertView, R.id.tv);
		tv.getBackground().setAlpha(180);
		// The caption text is the title and the image address is pic.
		String title = activity.movies.get(position).title;
		String imgurl = activity.movies.get(position).pic;

		tv.setText(title);
		imageLoader.displayImage(imgurl, img,
				new MovieFilmActivity$NewMovieFilmAdapter$1(this));
		return convertView;
	}
}
