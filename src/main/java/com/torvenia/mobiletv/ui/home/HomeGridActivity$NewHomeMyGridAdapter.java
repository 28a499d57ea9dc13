package com.torvenia.mobiletv.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.home.HomeMoreList;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds HomeMoreList items to grid cells; tapping a cell opens DemandPlayActivity with that item's
 * cid and title.
 */
public class HomeGridActivity$NewHomeMyGridAdapter extends BaseAdapter {
	Context context;
	WindowManager windowManager;
	int itemWidth;
	int itemHeight;
	private ImageLoader imageLoader;

	private List<HomeMoreList> items = new ArrayList<HomeMoreList>();

	public HomeGridActivity$NewHomeMyGridAdapter(Context context, ImageLoader imageLoader) {

		this.context = context;
		this.imageLoader = imageLoader;
	}

	/**
	 * The given list is kept by reference, not copied.
	 */
	public void setItems(List<HomeMoreList> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		HomeGridActivity$NewHomeMyGridAdapter$ViewHolder holder;
		if (convertView == null) {
			// 创建一个View
			convertView = LayoutInflater.from(this.context).inflate(R.layout.new_home_item, null);
			// 创建一个ViewHolder
			holder = new HomeGridActivity$NewHomeMyGridAdapter$ViewHolder(this, convertView);
			// 将ViewHolder存储在View中（即将控件的引用添加到View中）
			convertView.setTag(holder);
		} else {// 否则直接从View中获取ViewHolder
			holder = (HomeGridActivity$NewHomeMyGridAdapter$ViewHolder) convertView.getTag();
		}
		// The cell image size comes from the screen: width / 3 by height * 11 / 50. A 1080x1920
		// screen gives 360 x 422, since 21120 / 50 is 422 in integer math.
		windowManager = (WindowManager) convertView.getContext().getSystemService(Context.WINDOW_SERVICE);
		itemWidth = windowManager.getDefaultDisplay().getWidth();
		itemHeight = windowManager.getDefaultDisplay().getHeight();
		int itemW = itemWidth / 3;
		int itemH = itemHeight * 11 / 50;
		final HomeMoreList list = this.items.get(arg0);

		// 对ViewHolder中的控件进行赋值
		holder.title.setText(list.getTitle());
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.picture.getLayoutParams();
		layoutParams.height = itemH;
		layoutParams.width = itemW;
		holder.picture.setLayoutParams(layoutParams);

		// The placeholder shows while loading, on failure, and when a finished load yields no
		// bitmap.
		imageLoader.displayImage(list.getPicture(), holder.picture,
				new ImageLoadingListener() {
					public void onLoadingCancelled(String arg0, View arg1) {
					}

					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						ImageView img = ((ImageView) arg1);
						if (arg2 == null) {
							img.setImageResource(R.drawable.default_img);
						}
					}

					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						((ImageView) arg1)
								.setImageResource(R.drawable.default_img);
					}

					public void onLoadingStarted(String arg0, View arg1) {
						((ImageView) arg1)
								.setImageResource(R.drawable.default_img);

					}

				});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, DemandPlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("videoTitle", list.getTitle());
				bundle.putString("videoId", list.getCid());
				bundle.putInt("videoType", 2);
				bundle.putInt("videoSubType", -1);
				// This flag lets the start work from any Context, not only an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
				
				// The context must be an Activity. When it is a DemandPlayActivity, that activity
				// is also told to play the item directly.
				Activity act = (Activity) context;
				String actName = act.getClass().getName();
				if(actName.equals(DemandPlayActivity.class.getName())){
					((DemandPlayActivity) act).playVideo(list.getCid(),list.getTitle());
				}
			}
		});
		return convertView;
	}
}
