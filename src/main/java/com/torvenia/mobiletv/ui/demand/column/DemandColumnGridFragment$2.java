package com.torvenia.mobiletv.ui.demand.column;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Handles the column query response for one request and remembers the mode that request was sent
 * with.
 */
class DemandColumnGridFragment$2
  extends AsyncHttpResponseHandler
{
  final DemandColumnGridFragment fragment;
  private final PullToRefreshBase.Mode mode;
  
  DemandColumnGridFragment$2(DemandColumnGridFragment fragment, PullToRefreshBase.Mode mode)
  {
    this.fragment = fragment;
    this.mode = mode;
  }
  
  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
  {
    // The indicator stops before parsing, so it ends whatever the body contains.
    this.fragment.hideLoading();
    String str = new String(responseBody);
    GsonParser<DemandColumnVideoData.DemandColumnVideoReq> parser = new GsonParser<DemandColumnVideoData.DemandColumnVideoReq>(
        DemandColumnVideoData.DemandColumnVideoReq.class);
    DemandColumnVideoData.DemandColumnVideoReq data = (DemandColumnVideoData.DemandColumnVideoReq) parser.parse(str);
    // Success means the "200" code inside the JSON body, not the HTTP status. Any other code shows
    // the server's errmsg.
    if ("200".equals(data.getCode())) {
      if (data.getData() != null) {
        // A pull-from-start response already covers every loaded page, so it replaces the list. A
        // pull-from-end page is appended.
        if (PullToRefreshBase.Mode.PULL_FROM_START == this.mode) {
          this.fragment.videos = data.getData();
        } else if (PullToRefreshBase.Mode.PULL_FROM_END == this.mode) {
          this.fragment.parentFragment.viewMode++;
          this.fragment.videos.addAll(data.getData());
        }
        this.fragment.adapter.notifyDataSetChanged();
      }
      // This runs even when data is null, so the parent always holds this fragment's current list.
      this.fragment.parentFragment.setVideoList(this.fragment.videos);
    } else {
      String message = data.getErrmsg();
      FunctionUtil.showMessage(this.fragment.activity, message);
    }
  }
  
  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
  {
    this.fragment.hideLoading();
    FunctionUtil.showMessage(this.fragment.activity, this.fragment.activity.getResources().getString(2131492982));
  }
}
