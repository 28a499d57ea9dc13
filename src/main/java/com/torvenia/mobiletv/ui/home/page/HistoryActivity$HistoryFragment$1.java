package com.torvenia.mobiletv.ui.home.page;

import android.os.AsyncTask;

import com.torvenia.mobiletv.dao.VideoHistoryDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads all history off the main thread, reversed from query order. A failed query shows an empty
 * list.
 */
class HistoryActivity$HistoryFragment$1 extends AsyncTask<Void, Void, List<VideoHistoryDao>>
{
	final HistoryActivity$HistoryFragment fragment;

	HistoryActivity$HistoryFragment$1(HistoryActivity$HistoryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected List<VideoHistoryDao> doInBackground(Void... params)
	{
		List<VideoHistoryDao> list;
		try
		{
			list = this.fragment.historyDao.queryForAll();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			list = null;
		}
		if ((list != null) && (list.size() > 0))
			Collections.reverse(list);
		return list;
	}

	@Override
	protected void onPostExecute(List<VideoHistoryDao> result)
	{
		super.onPostExecute(result);
		// The refresh indicator is completed only while the progress dialog is still set.
		if (this.fragment.progressDialog != null)
		{
			this.fragment.refreshListView.onRefreshComplete();
			this.fragment.progressDialog.dismiss();
			this.fragment.progressDialog = null;
		}
		// A null or empty result becomes a new empty list, so allHistory is never null here.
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
