package com.torvenia.mobiletv.ui.demand.column;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

/**
 * Forwards a pull gesture to loadVideos. getCurrentMode tells which edge was pulled, and that
 * decides between a full reload and the next page.
 */
class DemandColumnGridFragment$1
  implements PullToRefreshBase.OnRefreshListener<GridView>
{
  final DemandColumnGridFragment fragment;
  
  DemandColumnGridFragment$1(DemandColumnGridFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onRefresh(PullToRefreshBase<GridView> refreshView)
  {
    this.fragment.loadVideos(refreshView.getCurrentMode());
  }
}
