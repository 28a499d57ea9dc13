package com.torvenia.mobiletv.ui.home.page;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.dao.VideoHistoryDao;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists viewing history with an edit mode for selecting and deleting entries. selectedHistory
 * follows the adapter's checks and drives the delete count.
 */
public class HistoryActivity$HistoryFragment extends BaseFragment
		implements View.OnClickListener {
	HistoryAdapter adapter;
	PullToRefreshListView refreshListView;
	List<VideoHistoryDao> allHistory = new ArrayList();
	List<VideoHistoryDao> selectedHistory = new ArrayList();
	ProgressDialog progressDialog;
	Dao<VideoHistoryDao, Integer> historyDao;
	private LinearLayout footerView;
	private LinearLayout emptyView;
	private LinearLayout editBar;
	private ListView listView;
	private TextView selectAllButton;
	private TextView deleteButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If getting the dao fails, historyDao stays null.
			this.historyDao = this.databaseHelper.getVideoHistoryDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2130903049, null);
		this.footerView = ((LinearLayout) inflater.inflate(
				2130903178, null));
		initViews(view);
		bindListeners();
		return view;
	}

	private void initViews(View view) {
		this.refreshListView = ((PullToRefreshListView) view.findViewById(2131099700));

		this.emptyView = ((LinearLayout) view.findViewById(2131099701));
		// The empty view stands in for the list while the adapter has no items.
		this.refreshListView.setEmptyView(this.emptyView);
		this.refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		this.listView = ((ListView) this.refreshListView.getRefreshableView());
		this.adapter = new HistoryAdapter(getActivity(), this.imageLoader);
		// The footer is added before setAdapter, which older ListView versions require.
		this.listView.addFooterView(this.footerView);
		this.listView.setAdapter(this.adapter);
		this.editBar = ((LinearLayout) view.findViewById(2131099702));
		this.selectAllButton = ((TextView) view.findViewById(2131099703));
		this.deleteButton = ((TextView) view.findViewById(2131099704));
		// The delete button shows the selected count, starting at 0.
		this.deleteButton.setText(FunctionUtil.formatString(this.activity, 2131492951, Integer.valueOf(0)));
	}

	private void bindListeners() {
		this.selectAllButton.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		// A pull either way reloads the history.
		this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadHistory();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadHistory();
	}

	private void loadHistory() {
		this.progressDialog = ProgressDialog.show(this.activity, null, "正在加载",
				true, true);
		new HistoryActivity$HistoryFragment$1(this)
				.execute(new Void[0]);
	}

	public void updateSelection(List<VideoHistoryDao> historyList) {
		// Keeps the given list as the selection itself, not a copy, so later clears act on it.
		this.selectedHistory = historyList;
		this.deleteButton.setText(FunctionUtil.formatString(getActivity(), 2131492951, Integer.valueOf(historyList.size())));

		// Equal sizes show the deselect-all label. With both lists empty, 0 equals 0, so it reads
		// deselect-all too.
		if (this.selectedHistory.size() == this.allHistory.size())
			this.selectAllButton.setText("取消全选");
		else
			this.selectAllButton.setText("全选");
	}

	public void setEditMode(boolean enable) {
		if (enable)
			this.editBar.setVisibility(View.VISIBLE);
		else
			this.editBar.setVisibility(View.GONE);
		this.adapter.setEditMode(enable);
	}

	private void deleteItems(List<VideoHistoryDao> toDelete) {
		new HistoryActivity$HistoryFragment$2(this, toDelete).execute(new Void[0]);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case 2131099703:
			String currentText = this.selectAllButton.getText().toString();

			// The label text is the state. Deselect-all clears every check, select-all checks
			// every item, and any other text does nothing.
			if (currentText.equals("取消全选")) {
				this.adapter.clearChecked();
				this.adapter.notifyDataSetChanged();
				this.selectedHistory.clear();
				updateSelection(this.selectedHistory);
				break;
			}

			if (!currentText.equals("全选"))
				break;

			this.adapter.selectAll();
			this.adapter.notifyDataSetChanged();
			this.selectedHistory.clear();
			// selectedHistory is refilled in place because the delete task may hold this same
			// list.
			this.selectedHistory.addAll(this.allHistory);
			updateSelection(this.selectedHistory);
			break;
		case 2131099704:
			// Deletion needs at least one selected entry, and the selection list itself goes to
			// the delete task.
			if ((this.selectedHistory == null) || (this.selectedHistory.isEmpty()))
				FunctionUtil.showMessage(this.activity, "请选中删除的记录");
			else
				deleteItems(this.selectedHistory);
			break;
		default:
		}
	}
}
