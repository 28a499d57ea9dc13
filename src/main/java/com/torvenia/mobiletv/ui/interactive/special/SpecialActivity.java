package com.torvenia.mobiletv.ui.interactive.special;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.MyBaseActivity;
import com.torvenia.mobiletv.ui.interactive.BizUtil;
import com.torvenia.mobiletv.ui.interactive.model.MovieBean;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.framework.utils.Utils;

public class SpecialActivity extends MyBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView backButton;
	private TextView titleView;
	SpecialActivity$NewSpecialAdapter adapter;
	private ProgressDialog loadingDialog;
	private GridView gridView;
	List<MovieBean> specials = new ArrayList<MovieBean>();
	int pageIndex = 1;
	BizUtil bizUtil = new BizUtil();
	private PullToRefreshGridView pullRefreshGrid;
	WindowManager windowManager;
	int screenHeight;
	int screenWidth;
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so it is already in place for anything
		// that base call does with the views.
		this.setContentView(R.layout.activity_special_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		// Clicks on the grid itself reach onClick but fall to the default branch and do nothing.
		pullRefreshGrid.setOnClickListener(this);
		pullRefreshGrid.setOnItemClickListener(this);
		pullRefreshGrid.setOnRefreshListener(new SpecialActivity$1(this));
	}

	@Override
	protected void initListeners() {
		// A null mode never equals modeFromEnd, so the first load asks for page one and replaces
		// the list.
		loadSpecials(null);
	}

	/**
	 * Requests one page of 10 specials. pageIndex changes only in the success handler, so after a
	 * failed pull from the end the same page is asked for again: with pageIndex 2 it keeps
	 * requesting page 3.
	 */
	void loadSpecials(String mode) {
		loadingDialog = ProgressDialog.show(SpecialActivity.this, null,
				getResources().getString(R.string.loading_info), true, true);
		AsyncHttpClientUtil util = new AsyncHttpClientUtil(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("flag", "getSpecials");
		map.put("pagesize", "10");
		// pulling from the end loads the next page, any other load starts at page one
		int nextPage = 1;
		if (modeFromEnd.equals(mode)) {
			nextPage = pageIndex + 1;
		}

		map.put("pageindex", nextPage + "");
		util.post("http://prog.example/app/new/api/video", map,
				new SpecialActivity$2(this, nextPage, mode));
	}

	@Override
	protected void initViews() {
		pullRefreshGrid = (PullToRefreshGridView) findView(R.id.story_list_list);
		pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshGrid.getRefreshableView().setVerticalSpacing(
				Utils.dipToPx(SpecialActivity.this, 8));
		titleView = (TextView) findView(R.id.header_title_tag);
		// This id must equal the case value in onClick, or tapping the back button no longer
		// closes the screen.
		backButton = (ImageView) findView(2131099867);
		gridView = pullRefreshGrid.getRefreshableView();
		adapter = new SpecialActivity$NewSpecialAdapter(this, this);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131099867:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped item's id is sent to the detail screen under the key "id".
		String itemId = specials.get(position).id;
		Intent intent = new Intent(this, SpecialDetailActivity.class);
		intent.putExtra("id", itemId);
		startActivity(intent);
	}

	/**
	 * The field is cleared after dismissing, so a repeated call ends the pull indicator without
	 * dismissing the dialog a second time.
	 */
	final void hideLoading() {
		pullRefreshGrid.onRefreshComplete();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
