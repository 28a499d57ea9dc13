package com.torvenia.mobiletv.ui.home.page;

import android.os.AsyncTask;

import com.torvenia.mobiletv.util.FunctionUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * Deletes the given records in the background, then removes the selected entries from the shown
 * list and reports success.
 */
class HistoryActivity$HistoryFragment$2 extends AsyncTask<Void, Void, Void>
{
	final HistoryActivity$HistoryFragment fragment;
	private final List toDelete;

	HistoryActivity$HistoryFragment$2(HistoryActivity$HistoryFragment fragment, List toDelete)
	{
		this.fragment = fragment;
		this.toDelete = toDelete;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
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
		// The delete button passes selectedHistory itself as toDelete, so the selection is cleared
		// only after these removals.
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
