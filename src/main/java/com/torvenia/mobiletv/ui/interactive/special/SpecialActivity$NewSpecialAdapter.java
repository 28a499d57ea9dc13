package com.torvenia.mobiletv.ui.interactive.special;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.adapter.MyBaseAdapter;

class SpecialActivity$NewSpecialAdapter extends MyBaseAdapter {
	final SpecialActivity activity;

	public SpecialActivity$NewSpecialAdapter(SpecialActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return activity.specials == null ? 0 : activity.specials.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_vod_special, null);
			// Screen size is stored on the activity and read again only when a new row is
			// inflated. Recycled rows use the stored values.
			activity.windowManager = (WindowManager) convertView.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			activity.screenWidth = activity.windowManager.getDefaultDisplay()
					.getWidth();
			activity.screenHeight = activity.windowManager.getDefaultDisplay()
					.getHeight();
		}
		// Half the screen wide at a 29:21 ratio. For a width of 1080 this gives 540 by 540*21/29 =
		// 391 in integer math.
		int imgWidth = activity.screenWidth / 2;
		int imgHeight = imgWidth * 21 / 29;
		ImageView img = (ImageView) findCachedView(convertView, R.id.vod_specail_img);
		// The image's parent in adapter_vod_special must be a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) img
				.getLayoutParams();
		rp.height = imgHeight;
		rp.width = imgWidth;
		img.setLayoutParams(rp);
		TextView tv = (TextView) findCachedView(convertView, R.id.vod_specail_title);
		// The image address is pic and the caption text is the title.
		String imgurl = activity.specials.get(position).pic;
		String title = activity.specials.get(position).title;
		tv.getBackground().setAlpha(180);
		tv.setText(title);
		activity.imageLoader.displayImage(imgurl, img,
				new SpecialActivity$NewSpecialAdapter$1(this));
		return convertView;
	}
}
