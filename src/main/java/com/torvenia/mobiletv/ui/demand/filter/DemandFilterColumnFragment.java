/*
 * Shows one tab of on-demand videos in a pull-to-refresh grid and fetches its items page by page
 * from a JSON POST service. newInstance puts the video type and filter type into the arguments,
 * onCreate reads them back and seeds filterParams, onCreateView builds the grid and the filter
 * view, and onActivityCreated starts the first load and wires both pull gestures to loadData.
 * loadData gets its body from buildRequestBody, posts it, and on reply updates videoList and page
 * before handing the list to the adapter. finishLoading ends the pull indicator and closes the
 * dialog. A change in the filter view replaces filterParams, resets page and reloads from the
 * start.
 */
package com.torvenia.mobiletv.ui.demand.filter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.http.demand.DemandFilterData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.demand.column.COLUMN_TYPE;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.ui.demand.view.DemandMultFilterView;
import com.torvenia.mobiletv.ui.demand.view.DemandMultFilterView.IMulFilterChangeCallBack;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class DemandFilterColumnFragment extends BaseFragment {

	/**
	 * Wraps gridView; pulls from either end reach loadData through the listener set in
	 * onActivityCreated, carrying the mode of the pulled end.
	 */
	PullToRefreshGridView refreshGrid;
	private GridView gridView;
	DemandColumnAdapter columnAdapter;
	/**
	 * Items the adapter shows; a refresh swaps in a new list, while a load from the end appends to
	 * this one.
	 */
	List<DemandColumnVideoData> videoList = new ArrayList<DemandColumnVideoData>();
	/**
	 * Count of pages loaded so far, starting at 1; loadData multiplies it by 12 for a refresh and
	 * adds 1 to it to ask for the next page.
	 */
	public int page = 1;
	private ProgressDialog progressDialog;
	/**
	 * Current filter choices under the keys type, year and region; buildRequestBody reads all
	 * three for a FILTERED tab, so any map stored here must hold them.
	 */
	Map<String, String> filterParams = null;
	/**
	 * One of the FILTER_TYPE values; it picks the shape of the request body and whether the filter
	 * view is shown.
	 */
	private int filterType;
	private int vedioType;
	private DemandMultFilterView filterView;

	public DemandFilterColumnFragment() {
	}

	/**
	 * Stores both types in the argument bundle that onCreate reads back, so the fragment should be
	 * made here rather than through the bare constructor.
	 */
	public static DemandFilterColumnFragment newInstance(int vedioType,
			int filterType) {
		DemandFilterColumnFragment fragment = new DemandFilterColumnFragment();
		Bundle args = new Bundle();
		args.putInt("filtertype", filterType);
		args.putInt("vediotype", vedioType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments returns null for a fragment built without newInstance, and the next line
		// would then throw.
		Bundle args = getArguments();
		filterType = args.getInt("filtertype");
		vedioType = args.getInt("vediotype");
		// Each key starts at the same default value, which buildRequestBody sends as an empty
		// string.
		filterParams = new HashMap<String, String>();
		filterParams.put("type", "全部");
		filterParams.put("year", "全部");
		filterParams.put("region", "全部");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.demand_filter_column_page, null);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load takes the refresh path; with page still at 1 it asks for index 1, size
		// 12.
		loadData(Mode.PULL_FROM_START);
		refreshGrid
				.setOnRefreshListener(new OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// With Mode.BOTH set, getCurrentMode reports which end was pulled, so this
						// one call serves both a refresh and a load of the next page.
						loadData(refreshView.getCurrentMode());
					}
				});
	}

	private void initViews(View view) {
		filterView = (DemandMultFilterView) view
				.findViewById(R.id.demand_filter_column_filter_view);
		// Only TV, MOVIE, VARIETY and ANIMATION pick filter data; for any other type the holder
		// stays null, so the filter view gets neither data nor a change callback.
		DemandFilterData filterDataHolder = null;
		if (vedioType == VEDIO_TYPE.TV) {
			filterDataHolder = MyApplication.demandFilterType;
		} else if (vedioType == VEDIO_TYPE.MOVIE) {
			filterDataHolder = MyApplication.demandFilterArea;
		} else if (vedioType == VEDIO_TYPE.VARIETY) {
			filterDataHolder = MyApplication.demandFilterYear;
		} else if (vedioType == VEDIO_TYPE.ANIMATION) {
			filterDataHolder = MyApplication.demandFilterSort;
		}
		if (filterDataHolder != null) {
			filterView.setFilterData(filterDataHolder.getFilterData());
			filterView.setFilterChangeCallBack(new IMulFilterChangeCallBack() {
				@Override
				public void onFilterChanged(Map<String, String> selectedMap) {
					// The map is replaced, not merged, so the selection map must carry every key
					// that buildRequestBody reads.
					filterParams = selectedMap;
					// Resetting page before the reload makes the refresh ask for one page only:
					// after three pages, a change sends index 1, size 12 rather than size 36.
					page = 1;
					loadData(Mode.PULL_FROM_START);
				}
			});
		}
		refreshGrid = (PullToRefreshGridView) view
				.findViewById(R.id.demand_filter_column_gridview);
		// BOTH allows a pull from the top to refresh and a pull from the bottom to load more; the
		// three labels below are set on the bottom loading layout only.
		refreshGrid.setMode(Mode.BOTH);
		refreshGrid.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		refreshGrid.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		refreshGrid.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载");
		gridView = refreshGrid.getRefreshableView();
		// These four types get a two-column grid and every other type three columns; the column
		// constant passed to the adapter follows the same split.
		if (vedioType == VEDIO_TYPE.DOCUMENTARY || vedioType == VEDIO_TYPE.MUSIC
				|| vedioType == VEDIO_TYPE.SPORT || vedioType == VEDIO_TYPE.ENTERTAINMENT) {
			gridView.setNumColumns(2);
			columnAdapter = new DemandColumnAdapter(getActivity(), imageLoader,
					COLUMN_TYPE.TWO_COLUMNS, -1, vedioType);
			// Only the FILTERED tab turns the filter view visible here; the other tabs keep
			// whatever visibility the layout gives it.
			if (filterType == FILTER_TYPE.FILTERED) {
				filterView.setVisibility(View.VISIBLE);
			}
		} else {
			gridView.setNumColumns(3);
			columnAdapter = new DemandColumnAdapter(getActivity(), imageLoader,
					COLUMN_TYPE.THREE_COLUMNS, -1, vedioType);
			if (filterType == FILTER_TYPE.FILTERED) {
				filterView.setVisibility(View.VISIBLE);
			}
		}
		gridView.setAdapter(columnAdapter);
	}

	public void hideFilter() {
		filterView.setVisibility(View.GONE);
	}

	public void showFilter() {
		filterView.setVisibility(View.VISIBLE);
	}

	/**
	 * True only for VISIBLE; GONE and INVISIBLE both count as hidden.
	 */
	public boolean isFilterVisible() {
		return !(filterView.getVisibility() == View.GONE || filterView
				.getVisibility() == View.INVISIBLE);
	}

	/**
	 * Every call opens a new progress dialog, and finishLoading closes it on both success and
	 * failure. From the start, index 1 is sent with size 12 * page, so every loaded page comes
	 * back together; with page 3 the request is index 1, size 36. From the end, page + 1 is
	 * sent as the index with size 12, and page is raised only when that page comes back.
	 */
	private void loadData(final Mode mode) {
		progressDialog = ProgressDialog.show(activity, null, getResources()
				.getString(R.string.jyqi_loading), true, true);
		// These defaults stand for any mode other than the two handled below, giving index 1 and
		// size 12.
		String currentPageSize = "12";
		String currentPageIndex = "1";
		if (Mode.PULL_FROM_START == mode) {
			currentPageIndex = "1";
			// now we refresh, we record the index until end of the data
			currentPageSize = String.valueOf(Integer.parseInt(currentPageSize)
					* page);
		} else if (Mode.PULL_FROM_END == mode) {
			// With page at 2 this sends index 3 and keeps size 12.
			currentPageIndex = String.valueOf(page + 1);
		}
		StringEntity se = null;
		try {
			String params = buildRequestBody(vedioType, filterType,
					currentPageIndex, currentPageSize);
			// If the entity cannot be built, se stays null and the post below is skipped.
			se = new StringEntity(params, "utf-8");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
		if (se != null) {
			httpClient.post(activity, "http://prog.video.example/new/api/newvideo", se,
					"application/json", new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							finishLoading();
							// Decodes the body with the platform default charset.
							String response = new String(responseBody);
							GsonParser<DemandColumnVideoData.DemandColumnVideoReq> parser = new GsonParser<DemandColumnVideoData.DemandColumnVideoReq>(
									DemandColumnVideoData.DemandColumnVideoReq.class);
							DemandColumnVideoData.DemandColumnVideoReq videoReq = parser
									.parse(response);
							// Only a code equal to HttpUrls.RETURN_CODE counts as success; any
							// other code shows the server's errmsg as a toast and leaves videoList
							// and page unchanged.
							if (HttpUrls.RETURN_CODE.equals(videoReq.getCode())) {
								List<DemandColumnVideoData> nlist = videoReq
										.getData();
								// A refresh replaces the whole list, with an empty one when no data
								// came, and scrolls back to the top. A load from the end appends
								// only when data came back.
								if (Mode.PULL_FROM_START == mode) {
									videoList = nlist == null ? new ArrayList<DemandColumnVideoData>() : nlist;
									if (nlist == null) {
										videoReq.getErrmsg();
										FunctionUtil
												.showToast(activity,
														activity.getResources()
																.getString(
																		R.string.demand_column_nodata));
									}
									refreshGrid.scrollTo(0, 0);
								} else if (Mode.PULL_FROM_END == mode) {
									if (nlist == null) {
										videoReq.getErrmsg();
										FunctionUtil
												.showToast(activity,
														activity.getResources()
																.getString(
																		R.string.demand_column_nodata2));
									} else {
										page++;
										videoList.addAll(nlist);
									}
								}
								// The adapter always receives the current list.
								columnAdapter.setData(videoList);
							} else {
								String msg = videoReq.getErrmsg();
								FunctionUtil.showToast(activity, msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A network or HTTP failure leaves videoList and page as they were and
							// only shows an error toast.
							finishLoading();
							FunctionUtil
									.showToast(activity,
											activity.getResources()
													.getString(
															R.string.demand_filter_error));
						}
					});
		}
	}

	/**
	 * Clearing the reference after dismissing means a later call skips the dialog, while the pull
	 * indicator is reset on every call.
	 */
	final void finishLoading() {
		refreshGrid.onRefreshComplete();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Builds the JSON body as text: the video type picks the flag name, and the filterType field
	 * picks the shape, where SORTED adds a fixed order value, FILTERED adds type, region, year and
	 * an empty keyword, and any other value sends only flag, pageindex and pagesize. For TV,
	 * PLAIN, index 1 and size 12 the result is
	 * {"flag":"getTVList","pageindex":"1","pagesize":"12"}.
	 */
	public String buildRequestBody(int vedioType, int filterType,
			String currentPageIndex, String currentPageSize) {
		String ret = "";
		String baseFormat = "{\"flag\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\"}";
		// Positions 4 to 6 take the filter choices; a choice still at its default value is sent as
		// an empty string, and keyword is always empty.
		String baseFormat2 = "{\"flag\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\",\"type\":\"%4$s\",\"region\":\"%5$s\",\"year\":\"%6$s\",\"keyword\":\"%7$s\"}";
		if (vedioType == VEDIO_TYPE.TV) {
			if (this.filterType == FILTER_TYPE.SORTED) {
				ret = String.format(
						"{\"flag\":\"getTVList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}",
						currentPageIndex, currentPageSize, "2");
			} else if (this.filterType == FILTER_TYPE.PLAIN) {
				ret = String.format(baseFormat, "getTVList", currentPageIndex,
						currentPageSize);
			} else {
				// Each get(...).equals(...) call needs filterParams to hold that key, or it throws
				// before any body is built.
				ret = String.format(baseFormat2, "getTVList",
						currentPageIndex, currentPageSize, filterParams.get(
								"type").equals("全部") ? "" : filterParams
								.get("type"), filterParams.get("region")
								.equals("全部") ? "" : filterParams.get("region"),
						filterParams.get("year").equals("全部") ? "" : filterParams
								.get("year"), "");

			}
		} else if (vedioType == VEDIO_TYPE.MOVIE) {
			if (this.filterType == FILTER_TYPE.SORTED) {
				ret = String.format(
						"{\"flag\":\"getMovieList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}",
						currentPageIndex, currentPageSize, "2");
			} else if (this.filterType == FILTER_TYPE.PLAIN) {
				ret = String.format(baseFormat, "getMovieList",
						currentPageIndex, currentPageSize);
			} else {
				ret = String.format(baseFormat2, "getMovieList",
						currentPageIndex, currentPageSize, filterParams.get(
								"type").equals("全部") ? "" : filterParams
								.get("type"), filterParams.get("region")
								.equals("全部") ? "" : filterParams.get("region"),
						filterParams.get("year").equals("全部") ? "" : filterParams
								.get("year"), "");
			}
		} else if (vedioType == VEDIO_TYPE.VARIETY) {
			if (this.filterType == FILTER_TYPE.SORTED) {
				ret = String.format(
						"{\"flag\":\"getVarietyList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}",
						currentPageIndex, currentPageSize, "2");
			} else if (this.filterType == FILTER_TYPE.PLAIN) {
				ret = String.format(baseFormat, "getVarietyList",
						currentPageIndex, currentPageSize);
			} else {
				ret = String.format(baseFormat2, "getVarietyList",
						currentPageIndex, currentPageSize, filterParams.get(
								"type").equals("全部") ? "" : filterParams
								.get("type"), filterParams.get("region")
								.equals("全部") ? "" : filterParams.get("region"),
						filterParams.get("year").equals("全部") ? "" : filterParams
								.get("year"), "");
			}
		} else if (vedioType == VEDIO_TYPE.ANIMATION) {
			if (this.filterType == FILTER_TYPE.SORTED) {
				ret = String.format(
						"{\"flag\":\"getAnimationList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}",
						currentPageIndex, currentPageSize, "2");
			} else if (this.filterType == FILTER_TYPE.PLAIN) {
				ret = String.format(baseFormat, "getAnimationList",
						currentPageIndex, currentPageSize);
			} else {
				ret = String.format(baseFormat2, "getAnimationList",
						currentPageIndex, currentPageSize, filterParams.get(
								"type").equals("全部") ? "" : filterParams
								.get("type"), filterParams.get("region")
								.equals("全部") ? "" : filterParams.get("region"),
						filterParams.get("year").equals("全部") ? "" : filterParams
								.get("year"), "");
			}
		} else if (vedioType == VEDIO_TYPE.DOCUMENTARY) {
			// DOCUMENTARY, MUSIC, SPORT and ENTERTAINMENT have no filtered shape: every filter
			// type other than SORTED gets the plain body.
			if (this.filterType == FILTER_TYPE.SORTED) {
				ret = String.format(
						"{\"flag\":\"getDocumentaryList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}",
						currentPageIndex, currentPageSize, "2");
			} else {
				ret = String.format(baseFormat, "getDocumentaryList",
						currentPageIndex, currentPageSize);
			}
		} else if (vedioType == VEDIO_TYPE.MUSIC) {
			if (this.filterType == FILTER_TYPE.SORTED) {
				ret = String.format(
						"{\"flag\":\"getMusicList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}",
						currentPageIndex, currentPageSize, "2");
			} else {
				ret = String.format(baseFormat, "getMusicList",
						currentPageIndex, currentPageSize);
			}
		} else if (vedioType == VEDIO_TYPE.SPORT) {
			if (this.filterType == FILTER_TYPE.SORTED) {
				ret = String.format(
						"{\"flag\":\"getSportList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}",
						currentPageIndex, currentPageSize, "2");
			} else {
				ret = String.format(baseFormat, "getSportList",
						currentPageIndex, currentPageSize);
			}
		} else if (vedioType == VEDIO_TYPE.ENTERTAINMENT) {
			if (this.filterType == FILTER_TYPE.SORTED) {
				ret = String.format(
						"{\"flag\":\"getEntertainmentList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}",
						currentPageIndex, currentPageSize, "2");
			} else {
				ret = String.format(baseFormat, "getEntertainmentList",
						currentPageIndex, currentPageSize);
			}
		}
		// Stays an empty string when vedioType matches none of the eight branches, and loadData
		// still posts it.
		return ret;
	}
}
