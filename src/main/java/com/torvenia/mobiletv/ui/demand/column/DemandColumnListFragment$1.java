package com.torvenia.mobiletv.ui.demand.column;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

/**
 * Passes the pulled edge to loadVideos: the start edge reloads, and the end edge fetches the next
 * page.
 */
class DemandColumnListFragment$1
  implements PullToRefreshBase.OnRefreshListener<ListView>
{
  final DemandColumnListFragment fragment;
  
  DemandColumnListFragment$1(DemandColumnListFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onRefresh(PullToRefreshBase<ListView> refreshView)
  {
    this.fragment.loadVideos(refreshView.getCurrentMode());
  }
}
