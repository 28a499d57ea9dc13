/*
 * Fragment showing the on-demand channel list in a pull-to-refresh ListView backed by
 * DemandAdapter. Loading starts in onActivityCreated and again on each pull; both paths show a
 * progress dialog and POST a fixed JSON query to the column endpoint. The reply is parsed with
 * GsonParser into DemandColumnInfoReq, and its data list is handed to the adapter. Success and
 * failure both call hideProgress, and failure also shows a network-error toast.
 */
package com.torvenia.mobiletv.ui.demand;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.demand.DemandColumnInfoData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class DemandFragment extends BaseFragment {

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private ProgressDialog progressDialog;
	
	DemandAdapter adapter;
	
	List<DemandColumnInfoData> columnList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.demand_layout, null);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.demand_refresh_listview);
		listView = refreshListView.getRefreshableView();
		// The adapter is set here, before onActivityCreated sends the first request, so the first
		// response finds it in place.
		adapter = new DemandAdapter(activity, imageLoader);
		listView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                showProgress();
                requestColumns();
            }
        });
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showProgress();
		requestColumns();
	}
	
	final void requestColumns() {
		StringEntity entity = null;
		try {
	        // If this constructor throws, entity stays null and no request is sent.
	        entity = new StringEntity("{\"flag\":\"querycolumninfo\",\"clientflag\":\"0\"}");
        } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
        }
		if (entity != null) {
		    httpClient.post(activity, "http://prog.tv.example/lexiang/new/api/column", entity, "application/json", new AsyncHttpResponseHandler() {
		        
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	                hideProgress();
	                // The bytes are decoded with the platform default charset.
	                String jsonData = new String(responseBody);
                    GsonParser<DemandColumnInfoData.DemandColumnInfoReq> parser = new GsonParser<DemandColumnInfoData.DemandColumnInfoReq>(DemandColumnInfoData.DemandColumnInfoReq.class);
                    DemandColumnInfoData.DemandColumnInfoReq data = parser.parse(jsonData);
                    columnList = data.getData();
                    adapter.setData(columnList);
	            }
	            
	            @Override
	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
	                    Throwable error) {
	                hideProgress();
                    FunctionUtil.showToast(activity, activity.getResources().getString(R.string.network_error));
	            }
	        });
		}
	}
	
	final void showProgress() {
		// The dialog is kept in the field so that hideProgress can dismiss it later.
		progressDialog = ProgressDialog.show(activity, null, getResources().getString(R.string.loading));
	}

	final void hideProgress() {
		// This ends the pull-to-refresh animation on every reply, including the first load, which
		// was not started by a pull.
		refreshListView.onRefreshComplete();
		// The null check and reset make a second hideProgress call leave the dialog alone.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
