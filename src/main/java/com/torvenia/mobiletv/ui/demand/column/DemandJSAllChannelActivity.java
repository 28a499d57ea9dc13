/*
 * Shows the list of on-demand columns in a pull-to-refresh list, filled from a JSON POST to the
 * column service. The activity reads a "bundle" extra from its intent and uses its "modelname" for
 * the title bar. It passes the bundle to the fragment as arguments and puts the fragment in
 * container R.id.one. The fragment loads when its host activity is created and again on every
 * pull. Each load shows a progress dialog first, and both response callbacks call hideLoading,
 * which ends the pull animation and dismisses that dialog.
 */
package com.torvenia.mobiletv.ui.demand.column;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.demand.DemandColumnInfoData;
import com.torvenia.mobiletv.http.demand.DemandColumnInfoData.DemandColumnInfoReq;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.demand.DemandAdapter;
import com.torvenia.mobiletv.ui.home.page.HistoryActivity;
import com.torvenia.mobiletv.ui.home.page.SearchNewActivity;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class DemandJSAllChannelActivity extends BaseActivity {
	private ImageView historyButton;
	private ImageView searchButton;
	
	/**
	 * Static nested class with a public no-argument constructor, so the fragment manager can
	 * recreate it without an enclosing activity instance.
	 */
	public static class DemandJSAllChannelFragment extends BaseFragment {
		private PullToRefreshListView pullRefreshList;
		private ListView listView;
		DemandAdapter adapter;
		/**
		 * Replaced by the parsed list on each successful load; left unchanged when a load fails or
		 * the reply does not parse.
		 */
		List<DemandColumnInfoData> columns;
		/**
		 * Holds the dialog opened by the latest showLoading call, or null once hideLoading has
		 * dismissed it.
		 */
		private ProgressDialog loadingDialog;
		
		public DemandJSAllChannelFragment() {
			super();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.activity_demand_jschannel, null);
			pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.demand_jschannel_pullrefreshlist);
			
			listView = pullRefreshList.getRefreshableView();
			// The adapter gets its rows only later, from the success callback of loadColumns.
			adapter = new DemandAdapter(activity, imageLoader);
			listView.setAdapter(adapter);
			// A pull runs the same load as the first display; the pull indicator keeps spinning
			// until hideLoading calls onRefreshComplete.
			pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView> () {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					showLoading();
					loadColumns();
				}

			});
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The first load waits until the host activity exists, because both the dialog and the
			// request use activity.
			showLoading();
			loadColumns();
		}
		
		/**
		 * Posts a fixed JSON body, parses the reply into DemandColumnInfoReq and hands its data
		 * list to the adapter; an unparsable reply or a failed request only shows a toast, with no
		 * retry.
		 */
		final void loadColumns() {
			StringEntity entity = null;
        	try {
				entity = new StringEntity("{\"flag\":\"querycolumninfo\",\"clientflag\":\"0\"}");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// StringEntity declares UnsupportedEncodingException; if it is thrown, entity stays
			// null, no request is sent and nothing here calls hideLoading.
			if (entity != null) {
				httpClient.post(activity, "http://prog.tvapp.example/service/new/api/column", entity, 
						"application/json", new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								// Called before parsing, so the dialog and the pull indicator end
								// even when the reply cannot be parsed.
								hideLoading();
								// Decodes the reply with the platform default charset.
								String response = new String(responseBody);
						    	DemandColumnInfoReq req = new GsonParser<DemandColumnInfoReq>(DemandColumnInfoReq.class).parse(response);
						    	if (req == null) {
						    		// An answer that does not parse is a failed load.
						    		FunctionUtil.showToast(activity, activity.getResources().getString(R.string.getdata_fail));
						    		return;
						    	}
						    	columns = req.getData();
								adapter.setData(columns);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// AsyncHttpResponseHandler routes both network errors and non-2xx
								// status codes here.
								hideLoading();
								// 提示获取数据失败
								FunctionUtil.showToast(activity, activity.getResources().getString(R.string.getdata_fail));
							}

						});
			}
		}

		final void showLoading() {
			loadingDialog = ProgressDialog.show(activity, null, getResources().getString(R.string.getdata_ing));
		}
		
		final void hideLoading() {
			// Called after every load, including the first one from onActivityCreated, when no
			// pull is in progress.
			pullRefreshList.onRefreshComplete();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
		
	}

	@Override
	protected int getStubIndex() {
		return 3;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent inIntent = getIntent();
		// The intent must carry a "bundle" extra with "modelname"; without it, bundle is null and
		// the getString call below throws NullPointerException.
		Bundle bundle = inIntent.getBundleExtra("bundle");
		DemandJSAllChannelFragment jschannel = new DemandJSAllChannelFragment();
		jschannel.setArguments(bundle);
		initTitleBar(bundle.getString("modelname"));
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Replaces any fragment already in R.id.one, so the container holds only this list.
		transaction.replace(R.id.one, jschannel);
		transaction.commit();
	}
	
	@Override
	protected void initTitleBar(String title) {
		super.initTitleBar(title);
		// The view with id setting is wired to HistoryActivity, and the view with id search to
		// SearchNewActivity.
		historyButton = (ImageView) findViewById(R.id.setting);
		searchButton = (ImageView) findViewById(R.id.search);
		historyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DemandJSAllChannelActivity.this, HistoryActivity.class);
				startActivity(intent);
			}

		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DemandJSAllChannelActivity.this, SearchNewActivity.class);
				startActivity(intent);

			}

		});
	}
	
}
