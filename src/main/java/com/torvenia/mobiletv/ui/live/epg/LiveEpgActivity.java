/*
 * Shows a channel's programme guide by date: the activity hosts one fragment built from the
 * caller's "epgBundle" extra, and both the back button and the back key open MainActivity with
 * type 1 and finish. The fragment shows a loading dialog and runs ApplicationDataTask. In that
 * task's execute callback it builds one date row per entry of TimeUtil.getRecentDates, selects the
 * row matching today and queries that date. Each query posts JSON to the guide service, loads all
 * saved video orders on a background task, and hands both lists to LiveEpgAdapter. Tapping a date
 * or pulling to refresh reruns the query for the selected date, and static fields expose the last
 * today list and its current index.
 */
package com.torvenia.mobiletv.ui.live.epg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.VideoOrderDao;
import com.torvenia.mobiletv.http.ApplicationDataTask;
import com.torvenia.mobiletv.http.ApplicationDataTask.DoPostExecute;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.live.EpgData;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.live.util.LiveUtil;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.TimeUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class LiveEpgActivity extends BaseActivity {
	
	/**
	 * Written by showEpgList: true when the entry at the found index carries today's date, false
	 * otherwise; it starts true before any list loads.
	 */
	public static boolean isTodayEpg = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must supply an "epgBundle" extra holding channelname, channelId, nowepgtime
		// and channelImg; without it bundle is null and the title call throws.
		Bundle bundle = getIntent().getBundleExtra("epgBundle");
		LiveProFragment proFragment = new LiveProFragment();
		proFragment.setArguments(bundle);
		initTitleBar(bundle.getString("channelname"));
		getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToMain();
			}
		});
		// The fragment replaces whatever fragment already sits in the m3u8_player_fragment
		// container.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.m3u8_player_fragment, proFragment);
		transaction.commit();
	}

	@Override
	protected int getStubIndex() {
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToMain();
		}
		// Returning false leaves every key event unconsumed, including back after returnToMain has
		// already started MainActivity and finished this screen.
		return false;
	}

	// 返回主界面并关闭当前页面
	final void returnToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
		finish();
	}

	public static class LiveProFragment extends BaseFragment implements DoPostExecute{
		
		private LiveEpgAdapter adapter;
		private PullToRefreshListView listView;
		private String channelId, nowEpgTime, channelImg;
		private TextView emptyView;
		/**
		 * Shared by all instances and set only when a loaded list is today's, together with
		 * selectedEpgIndex.
		 */
		public static List<EpgData> epgList;
		public static int selectedEpgIndex;
		private ProgressDialog loadingDialog;
		public static String lastSelectedDate = null;
		View todayView;
		ScrollView scrollView;
		LinearLayout epgContainer;
		Handler handler = new Handler();
		/**
		 * Posted after the date rows are added, so it runs after populateDateViews returns and
		 * asks the scroll view to bring todayView into view.
		 */
		Runnable focusRunnable = new Runnable() {
			public void run() {
				scrollView.requestChildFocus(epgContainer, todayView);
			}
		};
		/**
		 * Stays null if getVideoOrderDao throws, and the adapter and queryVideoOrders then receive
		 * null.
		 */
		Dao<VideoOrderDao, Integer> videoOrderDao;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bundle = getArguments();
			channelId = bundle.getString("channelId");
			nowEpgTime = bundle.getString("nowepgtime");
			channelImg = bundle.getString("channelImg");
			// A date picked for another channel does not carry over.
			lastSelectedDate = null;
			try {
				videoOrderDao = databaseHelper.getVideoOrderDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.live_epg_layout, null);
			initViews(view);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The dialog can be cancelled, and dismissLoading closes it when the first query
			// response arrives.
			loadingDialog = ProgressDialog.show(activity, "", "正在加载数据", true, true);
			startDataTask();
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void startDataTask() {
			ApplicationDataTask applicationDataTask = new ApplicationDataTask(activity, this);
			// executeOnExecutor exists only from Honeycomb on, so API 12 and below use plain
			// execute and newer versions run on the shared thread pool.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				applicationDataTask.execute();
			} else {
				applicationDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		@Override
		public void execute() {
			populateDateViews();
		}

		private void initViews(View view) {

			scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
			epgContainer = (LinearLayout) view.findViewById(R.id.epg_container);

			listView = (PullToRefreshListView) view.findViewById(R.id.live_episode_list);
			adapter = new LiveEpgAdapter(activity, videoOrderDao);
			listView.setAdapter(adapter);
			emptyView = (TextView) view.findViewById(R.id.live_epg_empty_view);
			listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull reloads the currently selected date; selectedDate is null until
					// populateDateViews sets it.
					queryEpg(selectedDate);
				}
			});
		}
		
		/**
		 * Holds the yearDate string of the chosen row, which is the date sent by queryEpg.
		 */
		String selectedDate;
		
		private void populateDateViews() {
			List<Map<String, String>> dateList = buildDateList();
		
			final int size = dateList.size();
			ViewHandle oldViewHandle = null;
			for (int i = 0; i < size; i++) {
				final ViewHandle viewHandle = new ViewHandle();
				final Map<String, String> data = dateList.get(i);
				View dateView = LayoutInflater.from(getActivity()).inflate(R.layout.live_epg_date_view, null);
				// The last row becomes todayView, the row focusRunnable scrolls to, whether or not
				// it is today's entry.
				if (i == size - 1) {
					todayView = dateView;
				}
				viewHandle.weekView = (TextView) dateView.findViewById(R.id.live_epg_day_week);
				viewHandle.dateView = (TextView) dateView.findViewById(R.id.live_epg_day_date);
				viewHandle.weekView.setText(data.get("week"));
				String yearDate = data.get("yearDate");
				// The yearDate is kept as the tag of dateView, and click handlers read it back as
				// the query date.
				viewHandle.dateView.setTag(yearDate);
				viewHandle.dateView.setText(data.get("date"));
				viewHandle.position = i;

				dateView.setTag(viewHandle);
				//默认选择“今天”
				if ("0".equals(data.get("isToday"))) {
					// Only a row flagged "0" is selected; if none matches, oldViewHandle stays
					// null and highlightSelected at the end sends no query.
					selectedDate = yearDate;
					dateView.setBackgroundColor(Color.BLACK);
					viewHandle.weekView.setTextColor(Color.RED);
					viewHandle.dateView.setTextColor(Color.RED);
					oldViewHandle = viewHandle;
				}
				dateView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHandle handle = (ViewHandle)v.getTag();
						selectedDate = handle.dateView.getTag().toString();
						// The tapped row is marked first, then highlightSelected restyles the
						// others and queries, and lastSelectedDate is written last.
						setItemSelected(true, v, handle);
						highlightSelected(handle);
						lastSelectedDate = selectedDate;
					}
				});
				epgContainer.addView(dateView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			handler.post(focusRunnable);
			highlightSelected(oldViewHandle);
		}

		private void highlightSelected(ViewHandle handle) {
			// A null handle, meaning no row for today, skips both the restyling and the query.
			if (handle != null) {
				int count = epgContainer.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = epgContainer.getChildAt(i);
					// Every child of epgContainer must carry a ViewHandle tag, or h is null here.
					ViewHandle h = (ViewHandle) view.getTag();
					if (h.position != handle.position) {
						// Row 7 gets the normal background but keeps red text: after a tap on row
						// 2, row 2 shows white on black, row 7 red on bg_color, and the rest black
						// on bg_color.
						if(7 == i) {
							view.setBackgroundColor(getResources().getColor(R.color.bg_color));
							h.weekView.setTextColor(Color.RED);
							h.dateView.setTextColor(Color.RED);
						} else {
							setItemSelected(false, view, h);
						}
					}
				}
				//在日期被点击后重新去查询节目
				queryEpg(selectedDate);
			}
		}

		private void queryEpg(String selectedDate) {
			String url = "http://prog.tv.example/new/api/channel";
			StringEntity entity = null;
			try {
				// channelId and selectedDate go into the JSON text exactly as they are, and
				// selectedDate is a yearDate string from buildDateList.
				String json = String.format("{\"flag\":\"queryepg\",\"channelid\":\"%1$s\",\"epgdata\":\"%2$s\"}", channelId, selectedDate);
				entity = new StringEntity(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// When the entity cannot be built nothing is posted, so the loading dialog and any
			// refresh indicator stay up.
			if (entity != null) {
				httpClient.post(activity, url, entity, "application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// This also ends a pull-to-refresh, and it runs before parsing so the
						// indicators close even when the server reports an error.
						dismissLoading();
						String response = new String(responseBody);
						EpgData.EpgReq epgReq = new GsonParser<EpgData.EpgReq>(EpgData.EpgReq.class).parse(response);
						// With any code other than HttpUrls.RETURN_CODE the server's errmsg is
						// shown and the list keeps its previous content.
						if (HttpUrls.RETURN_CODE.equals(epgReq.getCode())) {
							List<EpgData> epgList = epgReq.getData();
							// The title is set from the first entry, which needs the host activity
							// to be a LiveEpgActivity for the cast.
							if (epgList != null && !epgList.isEmpty()) {
								((LiveEpgActivity)activity).getTitleText().setText(epgList.get(0).getChannelname());
							}
							// Called even for a null or empty list, so showEpgList can switch to
							// the empty view.
							queryVideoOrders(epgList);
						} else {
							String errmsg = epgReq.getErrmsg();
							FunctionUtil.showToast(activity, errmsg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						dismissLoading();
						// Every failure, whatever its status code, shows the same timeout message.
						FunctionUtil.showToast(activity, getResources().getString(R.string.request_timeout));
					}
				});
			}
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void queryVideoOrders(final List<EpgData> epgList) {
			// The orders are read from the database off the main thread, and onPostExecute then
			// fills the list on the main thread.
			AsyncTask<Void, Void, List<VideoOrderDao>> asyncTask = new AsyncTask<Void, Void, List<VideoOrderDao>>() {

				@Override
				protected List<VideoOrderDao> doInBackground(Void... params) {
					List<VideoOrderDao> orderList;
					try {
						orderList = videoOrderDao.queryForAll();
					} catch (SQLException e) {
						e.printStackTrace();
						// A database error gives an empty order list, so the guide is still shown.
						orderList = new ArrayList<VideoOrderDao>();
					}
					return orderList;
				}

				@Override
				protected void onPostExecute(List<VideoOrderDao> orderList) {
					showEpgList(epgList, orderList);
				}
			};
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				asyncTask.execute();
			} else {
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		private void showEpgList(List<EpgData> epgList, List<VideoOrderDao> orderList) {
			if (epgList != null && !epgList.isEmpty()) {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The date check below reads the entry at this index, so findEpgIndex must return
				// an index inside the list.
				int epgListIndex = LiveUtil.findEpgIndex(nowEpgTime, epgList);
				adapter.setEpgData(epgList, epgListIndex, channelImg);
				adapter.setOrderList(orderList);
				adapter.notifyDataSetChanged();
				// The list counts as today's when that entry's epgdata equals the current date
				// formatted as yyyy-MM-dd.
				if(LiveUtil.formatNow("yyyy-MM-dd").equals(epgList.get(epgListIndex).getEpgdata())) {
					isTodayEpg = true;
					// These static fields hold the last today list loaded, so the player's live
					// label reloads this channel's list.
					LiveProFragment.epgList = epgList;
					selectedEpgIndex = epgListIndex;
					listView.getRefreshableView().setSelected(true);
					listView.getRefreshableView().setSelection(epgListIndex);
				} else {
					isTodayEpg = false;
					listView.getRefreshableView().setSelected(true);
					// For any other day the list scrolls to its first programme.
					listView.getRefreshableView().setSelection(0);
				}
			} else {
				// A null or empty result hides the list and shows the empty text.
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		
		final void dismissLoading() {
			listView.onRefreshComplete();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				// Nulling the dialog makes later calls only end the refresh.
				loadingDialog = null;
			}
		}

		private void setItemSelected(boolean isSelected, View convertView, ViewHandle viewHandle) {
			// A selected row shows white text on black, an unselected one black text on bg_color.
			convertView.setBackgroundColor(isSelected ? Color.BLACK : getResources().getColor(R.color.bg_color));
			viewHandle.weekView.setTextColor(isSelected ? Color.WHITE : Color.BLACK);
			viewHandle.dateView.setTextColor(isSelected ? Color.WHITE : Color.BLACK);
		}
		
		/**
		 * Tag of each date row, holding its two labels and its index in epgContainer, which
		 * highlightSelected compares.
		 */
		private class ViewHandle {
			TextView weekView;
			TextView dateView;
			int position;
		}
		
		/**
		 * 生成日期集合
		 */
		@SuppressLint("SimpleDateFormat")
		private List<Map<String, String>> buildDateList() {
			Date date = new Date();
			// Today's date is formatted as MM月dd日, the same form as the first token of each recent
			// date, so the two can be compared as strings.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
			// 获取当前系统时间
			String today = simpleDateFormat.format(date);
			List<Map<String, String>> dateList = new ArrayList<Map<String, String>>();
			List<String> recentDates = TimeUtil.getRecentDates();
			for (int i = 0; i < recentDates.size(); i++) {
				String time = recentDates.get(i);
				// Each entry needs at least three space-separated tokens (display date, weekday
				// and the yearDate used for queries); with fewer, the split throws
				// ArrayIndexOutOfBoundsException.
				String dateTime = time.split(" ")[0];
				String week = time.split(" ")[1];
				String yearDate = time.split(" ")[2];
				Map<String, String> map = new HashMap<String, String>();
				map.put("date", dateTime);
				map.put("week", week);
				map.put("yearDate", yearDate);
				if (today.equals(dateTime)) {
					// isToday is "0" for today and "1" for every other date.
					map.put("isToday", "0");
				} else {
					map.put("isToday", "1");
				}
				dateList.add(map);
			}
			return dateList;
		}
	}
}
