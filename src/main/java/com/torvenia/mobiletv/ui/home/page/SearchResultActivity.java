/*
 * Shows a fixed set of videos passed in the launching intent as either a list or a grid, switched
 * by a title-bar check box. The activity copies the intent's extras into static fields, and the
 * fragment's adapters read the video list from there when its views are built, so onCreate must
 * store them before committing the fragment. The check box reaches the fragment through a static
 * Handler that the fragment installs in onCreateView: message 1 shows the grid and 0 shows the
 * list. Pulling is disabled on both views, so the shown data stays as passed in.
 */
package com.torvenia.mobiletv.ui.home.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.adapter.ColumnGridAdapter;
import com.torvenia.mobiletv.ui.adapter.ColumnListAdapter;

import java.util.ArrayList;

public class SearchResultActivity extends BaseActivity {

	/**
	 * Static so the fragment can read them without arguments; each onCreate overwrites them.
	 */
	static ArrayList<DemandColumnVideoData> dataList;
	static String columnId;
	static String columnName;

	private DemandColumnFragment columnFragment;

	@Override
	protected int getStubIndex() {
		return 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		columnFragment = new DemandColumnFragment();
		Intent intent = getIntent();
		columnId = intent.getStringExtra("columnId");
		columnName = intent.getStringExtra("columnName");
		// The cast is unchecked, and the value is null when the "data" extra is absent.
		dataList = (ArrayList<DemandColumnVideoData>)intent.getSerializableExtra("data");

		initTitleBar(columnName);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content, columnFragment);
		ft.commit();

	}

	@Override
	protected void initTitleBar(String title) {
		super.initTitleBar(title);

		CheckBox switchCheckBox = (CheckBox)findViewById(R.id.switch_check_box);
		ImageView searchImage = (ImageView)findViewById(R.id.search_btn_img_id);
		TextView title1 = (TextView)findViewById(R.id.title_text);
		// This replaces whatever title the base class set from columnName.
		title1.setText("搜索结果");
		/* 显示标题栏的勾选框，隐藏搜索按钮 */
		switchCheckBox.setVisibility(View.VISIBLE);
		searchImage.setVisibility(View.GONE);
		switchCheckBox.setOnCheckedChangeListener(new CheckedListener(this));
	}
	
	static class CheckedListener implements CompoundButton.OnCheckedChangeListener {

		final SearchResultActivity activity;
		CheckedListener(SearchResultActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// The handler is assigned only in the fragment's onCreateView, so this relies on
				// the fragment's view having been created.
				DemandColumnFragment.handler.sendEmptyMessage(1);
			} else {
				DemandColumnFragment.handler.sendEmptyMessage(0);
			}
		}

	}

	public static class DemandColumnFragment extends BaseFragment {

		public static Handler handler;
		private PullToRefreshListView listView;
		private PullToRefreshGridView gridView;
		private ColumnListAdapter listAdapter;
		private ColumnGridAdapter gridAdapter;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View columnView = inflater.inflate(R.layout.mb_column_list_activity, null);
			initViews(columnView);
			// Each view creation replaces the static handler, so messages go to the most recently
			// created fragment.
			handler = new UpdateHandler(this);
			return columnView;
		}

		static class UpdateHandler extends Handler {

			final DemandColumnFragment fragment;
			UpdateHandler(DemandColumnFragment fragment) {
				this.fragment = fragment;
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						fragment.setListVisible(false);
						break;
					case 0:
						fragment.setListVisible(true);
						break;
				}
				super.handleMessage(msg);
			}
		};

		private void initViews(View view) {
			listView = (PullToRefreshListView)findView(view, R.id.column_list_view);
			gridView = (PullToRefreshGridView)findView(view, R.id.column_gridView);

			// 关闭下拉刷新和加载更多功能
			listView.setMode(Mode.DISABLED);
			gridView.setMode(Mode.DISABLED);

			listAdapter = new ColumnListAdapter(getActivity());
			// Both adapters share the same list reference, so switching views shows the same
			// videos.
			listAdapter.videos = SearchResultActivity.dataList;
			listView.setAdapter(listAdapter);

			gridAdapter = new ColumnGridAdapter(getActivity());
			gridAdapter.videos = SearchResultActivity.dataList;
			gridView.setAdapter(gridAdapter);
			// The screen starts with the list visible and the grid hidden.
			setListVisible(true);
		}

		private void setListVisible(boolean isVisible) {
			listView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			gridView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
		}
	}
}
