package com.torvenia.mobiletv.ui.demand.column;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Response handler for one list request, bound to the mode that request was sent with.
 */
class DemandColumnListFragment$2
  extends AsyncHttpResponseHandler
{
  final DemandColumnListFragment fragment;
  private final PullToRefreshBase.Mode mode;
  
  DemandColumnListFragment$2(DemandColumnListFragment fragment, PullToRefreshBase.Mode mode)
  {
    this.fragment = fragment;
    this.mode = mode;
  }
  
  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
  {
    this.fragment.hideLoading();
    String str = new String(responseBody);
    GsonParser<DemandColumnVideoData.DemandColumnVideoReq> parser = new GsonParser<DemandColumnVideoData.DemandColumnVideoReq>(
        DemandColumnVideoData.DemandColumnVideoReq.class);
    DemandColumnVideoData.DemandColumnVideoReq data = (DemandColumnVideoData.DemandColumnVideoReq) parser.parse(str);
    // "200" here is the code field in the JSON body, not the HTTP status. Other codes show the
    // server's errmsg.
    if ("200".equals(data.getCode())) {
      if (data.getData() != null) {
        // A pull-from-start response covers every loaded page, so it replaces the list. A
        // pull-from-end response appends one page.
        if (PullToRefreshBase.Mode.PULL_FROM_START == this.mode) {
          this.fragment.videos = data.getData();
        } else if (PullToRefreshBase.Mode.PULL_FROM_END == this.mode) {
          this.fragment.parentFragment.viewMode++;
          this.fragment.videos.addAll(data.getData());
        }
        // setVideos also notifies the adapter, which an in-place addAll alone would not do.
        this.fragment.adapter.setVideos(this.fragment.videos);
      }
      // Updated even when data is null, so the parent keeps this fragment's current list.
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
