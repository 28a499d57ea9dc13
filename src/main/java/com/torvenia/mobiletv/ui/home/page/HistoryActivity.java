/*
 * Lists the locally stored video history and lets the user select and delete entries. The activity
 * adds an edit button to its title bar that toggles the fragment's edit bar and the adapter's edit
 * mode, and it forwards selection lists to the fragment through setHistoryList. HistoryFragment
 * loads all rows off the main thread with LoadHistoryTask on start and on every pull, keeps them
 * in allHistory, and tracks the chosen rows in selectedHistory. The select-all button uses its own
 * label as its state. DeleteHistoryTask deletes the selection from the database before the rows
 * are removed from the shown list.
 */
package com.torvenia.mobiletv.ui.home.page;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.VideoHistoryDao;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryActivity extends BaseActivity {

	/**
	 * Reached by setHistoryList and by the title-bar edit listener.
	 */
	HistoryFragment fragment;

	@Override
	protected int getStubIndex() {
		return 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitleBar("历史");

		fragment = new HistoryFragment();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fl_container, fragment);
		ft.commit();
	}

	@Override
	protected void initTitleBar(String title) {
		super.initTitleBar(title);

		TextView editButton = (TextView) findViewById(R.id.btn_title_edit);
		editButton.setVisibility(View.VISIBLE);
		editButton.setText("编辑");
		// The listener reads the activity's fragment field only when clicked, so it does not
		// matter that this runs before onCreate creates the fragment.
		editButton.setOnClickListener(new EditClickListener(this, editButton));
	}

	public void setHistoryList(List<VideoHistoryDao> history) {
		// The fragment keeps this list itself, not a copy.
		fragment.updateSelection(history);
	}

	public static class HistoryFragment extends BaseFragment
			implements View.OnClickListener {
		HistoryAdapter adapter;
		PullToRefreshListView refreshListView;
		/**
		 * Both lists start empty so the size checks work before the first load finishes.
		 */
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
				// The DAO is fetched once here and shared by the load and delete tasks.
				this.historyDao = this.databaseHelper.getVideoHistoryDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.history_fragment, null);
			this.footerView = ((LinearLayout) inflater.inflate(
					R.layout.list_footer, null));
			initViews(view);
			bindListeners();
			return view;
		}

		private void initViews(View view) {
			this.refreshListView = ((PullToRefreshListView) view.findViewById(R.id.history_list));

			this.emptyView = ((LinearLayout) view.findViewById(R.id.history_empty));
			this.refreshListView.setEmptyView(this.emptyView);
			// Mode BOTH lets a pull at either end trigger the same reload.
			this.refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			this.listView = ((ListView) this.refreshListView.getRefreshableView());
			this.adapter = new HistoryAdapter(getActivity(), this.imageLoader);
			// The footer is added before setAdapter, which older ListView versions require.
			this.listView.addFooterView(this.footerView);
			this.listView.setAdapter(this.adapter);
			this.editBar = ((LinearLayout) view.findViewById(R.id.history_edit_bar));
			this.selectAllButton = ((TextView) view.findViewById(R.id.history_select_all));
			this.deleteButton = ((TextView) view.findViewById(R.id.history_delete));
			// The delete button starts with a count of 0.
			this.deleteButton.setText(FunctionUtil.formatString(this.activity, R.string.history_delete_count, Integer.valueOf(0)));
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
			new LoadHistoryTask(this)
					.execute();
		}

		public void updateSelection(List<VideoHistoryDao> historyList) {
			// The given list replaces the selection, so later clear() calls on selectedHistory
			// also empty the caller's list.
			this.selectedHistory = historyList;
			this.deleteButton.setText(FunctionUtil.formatString(getActivity(), R.string.history_delete_count, Integer.valueOf(historyList.size())));

			// The cancel label shows only when the two sizes match. With an empty history both
			// sizes are 0, so that label shows even though nothing is chosen.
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
			new DeleteHistoryTask(this, toDelete).execute();
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.history_select_all:
				// The button's current label holds the select-all state: the cancel label clears
				// all checks, the select label checks every row, and any other text does nothing.
				String currentText = this.selectAllButton.getText().toString();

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
				// The selection is refilled in place with every loaded row, so its size then
				// equals the size of allHistory.
				this.selectedHistory.addAll(this.allHistory);
				updateSelection(this.selectedHistory);
				break;
			case R.id.history_delete:
				// A null or empty selection only shows a prompt; nothing is deleted.
				if ((this.selectedHistory == null) || (this.selectedHistory.isEmpty()))
					FunctionUtil.showMessage(this.activity, "请选中删除的记录");
				else
					deleteItems(this.selectedHistory);
				break;
			default:
			}
		}

		static class LoadHistoryTask extends AsyncTask<Void, Void, List<VideoHistoryDao>>
		{
			final HistoryFragment fragment;

			LoadHistoryTask(HistoryFragment fragment)
			{
				this.fragment = fragment;
			}

			@Override
			protected List<VideoHistoryDao> doInBackground(Void... params)
			{
				List<VideoHistoryDao> list;
				try
				{
					// Runs on a background thread. A query failure returns null, which
					// onPostExecute treats like an empty result.
					list = this.fragment.historyDao.queryForAll();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					list = null;
				}
				// Rows are shown in the reverse of the order the query returns them.
				if ((list != null) && (list.size() > 0))
					Collections.reverse(list);
				return list;
			}

			@Override
			protected void onPostExecute(List<VideoHistoryDao> result)
			{
				super.onPostExecute(result);
				// The pull animation is ended only while a dialog is still held in the field.
				if (this.fragment.progressDialog != null)
				{
					this.fragment.refreshListView.onRefreshComplete();
					this.fragment.progressDialog.dismiss();
					this.fragment.progressDialog = null;
				}
				// A null or empty result installs a fresh empty list, so the adapter never holds
				// null.
				if ((result == null) || (result.isEmpty()))
				{
					this.fragment.allHistory = new ArrayList();
					this.fragment.adapter.setItems(this.fragment.allHistory);
					return;
				}
				this.fragment.allHistory = result;
				this.fragment.adapter.setItems(this.fragment.allHistory);
			}
		}

		static class DeleteHistoryTask extends AsyncTask<Void, Void, Void>
		{
			final HistoryFragment fragment;
			private final List toDelete;

			DeleteHistoryTask(HistoryFragment fragment, List toDelete)
			{
				this.fragment = fragment;
				this.toDelete = toDelete;
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					// The whole selection is deleted in one DAO call off the main thread.
					this.fragment.historyDao.delete(this.toDelete);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// toDelete is the selectedHistory list itself, so the same rows are removed from
				// allHistory by equality. The selection is then cleared and the delete counter
				// reset to 0.
				for (int i = 0; i < this.fragment.selectedHistory.size(); i++)
				{
					this.fragment.allHistory.remove(this.fragment.selectedHistory.get(i));
				}
				this.fragment.adapter.setItems(this.fragment.allHistory);
				this.fragment.selectedHistory.clear();
				this.fragment.updateSelection(this.fragment.selectedHistory);
				FunctionUtil.showMessage(this.fragment.getActivity(), "删除成功");
			}
		}
	}

	static class EditClickListener implements View.OnClickListener {
		final HistoryActivity activity;
		private final TextView editButton;

		EditClickListener(HistoryActivity activity, TextView editButton) {
			this.activity = activity;
			this.editButton = editButton;
		}

		@Override
		public void onClick(View view) {
			// The button's text holds its state: if it shows the edit string, edit mode turns on
			// and the text switches to the cancel string; otherwise edit mode turns off.
			String editText = FunctionUtil.getString(this.activity.getBaseContext(), R.string.history_edit);
			String cancelText = FunctionUtil.getString(this.activity.getBaseContext(), R.string.history_cancel);
			if (editText.equals(this.editButton.getText().toString())) {
				this.editButton.setText(cancelText);
				this.activity.fragment.setEditMode(true);
			} else {
				this.editButton.setText(editText);
				this.activity.fragment.setEditMode(false);
			}
		}
	}
}
