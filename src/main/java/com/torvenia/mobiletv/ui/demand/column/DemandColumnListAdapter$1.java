package com.torvenia.mobiletv.ui.demand.column;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The placeholder is shown while loading, after a failure, or when no bitmap arrives. Setting it
 * at start keeps a recycled row from showing the old image. Cancelling changes nothing.
 */
class DemandColumnListAdapter$1
  implements ImageLoadingListener
{
  final DemandColumnListAdapter adapter;
  
  DemandColumnListAdapter$1(DemandColumnListAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  @Override
  public void onLoadingCancelled(String imageUri, View view) {}
  
  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
  {
    if (loadedImage == null) {
      ((ImageView)view).setImageResource(2130837626);
    }
  }
  
  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason failReason)
  {
    ((ImageView)view).setImageResource(2130837626);
  }
  
  @Override
  public void onLoadingStarted(String imageUri, View view)
  {
    ((ImageView)view).setImageResource(2130837626);
  }
}
