package com.torvenia.mobiletv.ui.demand.column;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Keeps the placeholder visible. It is set at start so a recycled cell never shows the previous
 * item's picture, and restored on failure or a null bitmap. Cancellation leaves the view as it is.
 */
class DemandColumnGridFragment$MyAdapter$1
  implements ImageLoadingListener
{
  final DemandColumnGridFragment$MyAdapter adapter;
  
  DemandColumnGridFragment$MyAdapter$1(DemandColumnGridFragment$MyAdapter adapter)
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
