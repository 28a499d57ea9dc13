/*
 * Shows the channels of one category in a pull-to-refresh list. The category comes from
 * newInstance and is read back from the arguments in onCreate; onActivityCreated starts the first
 * load when the category id is non-null, and each pull reloads the same id. loadChannels shows a
 * progress dialog and posts a JSON query with the http client inherited from BaseFragment. On
 * success it parses the reply into ChannelReq and hands the list to the adapter, and both success
 * and failure end through hideLoading.
 */
package com.torvenia.mobiletv.ui.live;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.live.ChannelClassifyData;
import com.torvenia.mobiletv.http.live.ChannelData;
import com.torvenia.mobiletv.http.live.ChannelData.ChannelReq;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public final class LiveChildFragment extends BaseFragment {

	/**
	 * The category is also kept in the arguments, so a fragment the system recreates has it.
	 */
	public static LiveChildFragment newInstance(ChannelClassifyData classifyData)
	{
		LiveChildFragment fragment = new LiveChildFragment();

		fragment.setClassifyData(classifyData);
		Bundle args = new Bundle();
		args.putSerializable("classifyData", classifyData);
		fragment.setArguments(args);
		return fragment;
	}

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private ProgressDialog progressDialog;
	LiveChildAdapter adapter;
	List<ChannelData> channels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs for both new and recreated fragments, so from here on classifyData comes from
		// the arguments.
		setClassifyData((ChannelClassifyData) getArguments().getSerializable("classifyData"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_child, null);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		listView = refreshListView.getRefreshableView();

		// The adapter shares this fragment's image loader and http client.
		adapter = new LiveChildAdapter(getActivity(), imageLoader, httpClient);
		listView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Unlike the first load, a pull is not guarded against a null category id.
				loadChannels(classifyData.getClassifyid());
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String classifyId = classifyData.getClassifyid();
		// With a null id no request is sent and the list stays empty.
		if (classifyId != null) {
			loadChannels(classifyId);
		}
	}

	private void loadChannels(String classifyId)
	{
		// The last two arguments make the dialog indeterminate and cancelable, so the user can
		// dismiss it while the request still runs.
		progressDialog = ProgressDialog.show(activity, null, getResources().getString(R.string.loading), true, true);

		// For id "5" this gives {"flag":"querychannel","classifyid":"5"}; the id is inserted
		// as-is, without escaping.
		String jsonTxt = String.format("{\"flag\":\"querychannel\",\"classifyid\":\"%1$s\"}", classifyId);
		StringEntity entity = null;
		try {
			// If construction throws, entity stays null and no request is sent.
			entity = new StringEntity(jsonTxt);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (entity != null) {
			String channelUrl = "http://prog.tv.example/app/new/api/channel";
			httpClient.post(activity, channelUrl, entity, "application/json",
					new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					hideLoading();

					// Decoded with the platform default charset.
					String jsonTxt = new String(responseBody);
					GsonParser<ChannelReq> parser = new GsonParser<ChannelReq>(ChannelReq.class);
					ChannelReq req = parser.parse(jsonTxt);

					// The parsed list goes straight to the adapter, which calls size on it.
					channels = req.getData();
					adapter.setChannels(channels);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					hideLoading();
					FunctionUtil.showMessage(activity, activity.getResources().getString(R.string.channel_load_failed));
				}
			});
		}
	}

	final void hideLoading()
	{
		// Also called after the first load, when no pull took place.
		refreshListView.onRefreshComplete();
		// The field is cleared after dismissal, so a second call does nothing to the dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Set in newInstance and again in onCreate, then read by onActivityCreated and the refresh
	 * listener.
	 */
	ChannelClassifyData classifyData;
	private void setClassifyData(ChannelClassifyData classifyData)
	{
		this.classifyData = classifyData;
	}
}
