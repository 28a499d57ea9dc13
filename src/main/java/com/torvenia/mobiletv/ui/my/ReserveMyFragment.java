/*
 * Shows the user's reserved live programmes, read through an ORMLite DAO, in a pull-to-refresh
 * list. Each refresh runs on a background thread: it deletes stored orders whose programme time
 * has already been reached today, re-reads the table and swaps the result into `orders`, which the
 * adapter reads on the UI thread. The DAO is fetched in `onCreate`, the views and the static
 * `refreshHandler` are built in `onCreateView`, and the first load runs in `onActivityCreated`.
 * Long-pressing a row asks for confirmation and deletes that order; tapping a row opens the
 * channel's programme guide.
 */
package com.torvenia.mobiletv.ui.my;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.VideoOrderDao;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.live.epg.LiveEpgActivity;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.TimeUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的预约
 * 
 */
public class ReserveMyFragment extends BaseFragment {

	View rootView;
	/**
	 * Kept so the adapter can inflate rows outside `onCreateView`.
	 */
	LayoutInflater inflater;
	/**
	 * 用于通知刷新预约列表的Handler
	 */
	public static Handler refreshHandler;

	/**
	 * 下拉刷新列表
	 */
	PullToRefreshListView pullToRefreshView;
	/**
	 * 空提示View
	 */
	LinearLayout emptyView;

	/**
	 * ListView
	 */
	private ListView listView;

	/**
	 * 适配器
	 */
	MyAdapter adapter;

	/**
	 * 列表底部View
	 */
	private LinearLayout footerView;

	/**
	 * 数据库dao
	 */
	Dao<VideoOrderDao, Integer> videoOrderDao;

	/**
	 * 所有预约节目
	 */
	List<VideoOrderDao> orders = new ArrayList<VideoOrderDao>();

	/**
	 * Takes no arguments; the fragment reads everything from the database.
	 */
	public static ReserveMyFragment newInstance() {
		ReserveMyFragment fragment = new ReserveMyFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// If this throws, `videoOrderDao` stays null and later queries fail when it is used.
			videoOrderDao = databaseHelper.getVideoOrderDao();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_live_hot, null);
		// The footer is inflated here because `initViews` adds it to the list.
		footerView = (LinearLayout) inflater.inflate(R.layout.list_footer, null);
		initViews(rootView);
		setupItemLongClick();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshOrders();
	}

	private void initViews(View rootView2) {
		pullToRefreshView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_to_refresh);
		emptyView = (LinearLayout) rootView.findViewById(R.id.empty_layout);
		pullToRefreshView.setEmptyView(emptyView);
		listView = pullToRefreshView.getRefreshableView();
		// Added before `setAdapter`, which older Android versions require for footers.
		listView.addFooterView(footerView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		pullToRefreshView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshOrders();
					}
				});

		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					refreshOrders();
					break;
				case 2:
					try {
						videoOrderDao = databaseHelper.getVideoOrderDao();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					if (orders != null && pullToRefreshView != null
							&& emptyView != null) {
						// The list is emptied at once, so the old rows disappear while the reload
						// runs.
						orders = new ArrayList<VideoOrderDao>();
						adapter.notifyDataSetChanged();
						refreshOrders();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 设置长点击取消预约
	 */
	private void setupItemLongClick() {
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// Only an order's row can be cancelled, not the list's loading header or its footer.
				if (position < 1 || position > orders.size()) {
					return false;
				}
				FunctionUtil.showConfirmDialog(getActivity(), "确定要取消预约吗？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// List positions count the header row, so position 1 maps to
								// `orders` index 0.
								deleteOrder(position - 1);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FunctionUtil.showToast(getActivity(), "不取消预约");
							}
						});
				// Consumed, so the row's click does not also open the channel.
				return true;
			}
		});
	}

	/**
	 * The database delete runs on a worker thread, while the in-memory removal and adapter
	 * notification happen in `onPostExecute` on the UI thread. This keeps `orders` and the adapter
	 * in step. The caught SQLException does not stop `onPostExecute`, so the row is removed from
	 * the list either way.
	 */
	private void deleteOrder(final int position) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					videoOrderDao.delete(orders.get(position));
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				orders.remove(position);
				adapter.notifyDataSetChanged();
				FunctionUtil.showToast(getActivity(), "删除成功");
			};

		}.execute();
	}

	/**
	 * 加载所有预约直播节目,会把已经播出的节目删除，不展示
	 */
	final void refreshOrders() {
		new AsyncTask<Void, Void, List<VideoOrderDao>>() {
			@Override
			protected List<VideoOrderDao> doInBackground(Void... params) {
				List<VideoOrderDao> videoOrders = null;
				try {
					// If this query fails, `videoOrders` stays null, `filterPastOrders` returns an
					// empty list and nothing is deleted.
					videoOrders = videoOrderDao.queryForAll();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				List<VideoOrderDao> filterOrders = filterPastOrders(videoOrders);
				if (filterOrders != null && !filterOrders.isEmpty()) {
					try {
						videoOrderDao.delete(filterOrders);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				try {
					// This is queried again so the result leaves out the rows just deleted rather
					// than filtering the earlier list in memory.
					videoOrders = videoOrderDao.queryForAll();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return videoOrders;
			}

			@Override
			protected void onPostExecute(List<VideoOrderDao> result) {
				super.onPostExecute(result);
				pullToRefreshView.onRefreshComplete();
				// The refresh indicator is stopped in every case; any result replaces orders, so
				// the list empties when the last order is purged.
				if (result != null) {
					// A null result, from a failed query, keeps the previous list on screen.
					orders = result;
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * 筛选出已经播出的直播节目
	 */
	@SuppressLint("SimpleDateFormat")
	private List<VideoOrderDao> filterPastOrders(
			List<VideoOrderDao> videoOrders) {
		List<VideoOrderDao> filterOrders = new ArrayList<VideoOrderDao>();
		if (videoOrders != null && !videoOrders.isEmpty()) {
			// Only the clock time is compared, so every order is treated as being for today.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			String nowTime = format.format(new Date());
			for (int i = 0; i < videoOrders.size(); i++) {
				VideoOrderDao videoOrderDao = videoOrders.get(i);
				// This is a plain string comparison of "HH:mm" values, so it orders correctly only
				// if `getEpgTime` uses the same zero-padded form. With now at "14:05", "13:30" and
				// "14:05" are both collected as past, while "14:10" is kept.
				if (nowTime.compareTo(videoOrderDao.getEpgTime()) >= 0) {
					filterOrders.add(videoOrderDao);
				}
			}
		}
		return filterOrders;
	}

	/**
	 * 适配器
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions and change when an order is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view gets a holder stored in its tag, and a reused view
			// reads it back, which avoids repeated `findViewById` calls.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_hot, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final VideoOrderDao dao = orders.get(position);
			// The date shown is always today's date, matching the time-only filtering above.
			holder.timeText.setText(TimeUtil.getTodayDate() + " " + dao.getEpgTime());
			holder.channelNameText.setText(dao.getChannelName());
			holder.titleText.setText(dao.getEpgTitle());
			// The placeholder is shown while loading, on failure and when no bitmap is returned.
			// This also replaces any image left on a recycled row.
			imageLoader.displayImage(dao.getChannelImg(), holder.thumbnail,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							((ImageView) view)
									.setImageResource(R.drawable.mock_news_small);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							((ImageView) view)
									.setImageResource(R.drawable.mock_news_small);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage == null) {
								((ImageView) view)
										.setImageResource(R.drawable.mock_news_small);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

			// The click listener set below would otherwise be the only handler, and the list's
			// long-click listener still needs to fire on this row.
			convertView.setLongClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String channelId = dao.getChannelId();
					String channelName = dao.getChannelName();
					String channelLogo = dao.getChannelImg();
					// `LiveEpgActivity` reads these three values from the bundle stored under
					// "epgBundle", so the key names must match its reads.
					Intent mIntent = new Intent(activity, LiveEpgActivity.class);
					// 通过Intent传递一组数据,用Bundle存放
					Bundle mBundle = new Bundle();
					mBundle.putString("channelId", channelId);
					mBundle.putString("channelname", channelName);
					mBundle.putString("channelImg", channelLogo);
					mIntent.putExtra("epgBundle", mBundle);
					activity.startActivity(mIntent);
				}
			});
			return convertView;
		}

		/**
		 * 适配器里的Holder
		 */
		class ViewHolder {
			/**
			 * The row layout `list_item_hot` must contain these four ids.
			 */
			ViewHolder(View view) {
				thumbnail = (ImageView) view.findViewById(R.id.hot_thumbnail);
				timeText = (TextView) view.findViewById(R.id.time);
				channelNameText = (TextView) view
						.findViewById(R.id.channel_name);
				titleText = (TextView) view.findViewById(R.id.title);
			}

			ImageView thumbnail;
			TextView timeText;
			TextView channelNameText;
			TextView titleText;
		}
	}
}
