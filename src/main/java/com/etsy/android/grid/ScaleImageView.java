/*
 * Scales an ImageView to its bitmap's aspect ratio. One axis is sized from the layout spec and the
 * other is derived from it. setImageBitmap records the bitmap's pixel size, which onMeasure later
 * reads. A drawable or resource set by other means leaves the recorded size unchanged. An optional
 * ImageChangeListener is told whether the image became empty after a bitmap or drawable is set.
 */
package com.etsy.android.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ScaleImageView extends ImageView {

    private Bitmap bitmap;
    /**
     * Recomputed on every measure pass; true when width is the constrained axis.
     */
    private boolean fitWidth = false;
    private int imageWidth;
    private int imageHeight;
    /**
     * Null unless assigned; each notifying setter checks for null first.
     */
    private ImageChangeListener imageChangeListener;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultScaleType();
    }
    
    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultScaleType();
    }

    private void setDefaultScaleType() {
        // CENTER_INSIDE holds until a width-fit measure switches the view to CENTER_CROP.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // The bitmap's size is what onMeasure scales to.
        imageWidth = bm == null ? 0 : bm.getWidth();
        imageHeight = bm == null ? 0 : bm.getHeight();
        super.setImageBitmap(bitmap);
        if (imageChangeListener != null) {
            // Reports empty when bm is null, so clearing the bitmap also signals the listener.
            imageChangeListener.onEmptyStateChanged(bitmap == null);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (imageChangeListener != null) {
            imageChangeListener.onEmptyStateChanged(drawable == null);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Unlike the other setters, this one neither updates the recorded size nor notifies the
        // listener.
        super.setImageResource(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int finalWidth;
        int finalHeight;

        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // One of the axis needs to be set to match parent or a fixed value,
        // we're not supporting wrap_content.
        if (specModeWidth == MeasureSpec.EXACTLY || specModeWidth == MeasureSpec.AT_MOST) {
            fitWidth = true;
        } else if (specModeHeight == MeasureSpec.EXACTLY || specModeHeight == MeasureSpec.AT_MOST) {
            fitWidth = false;
        } else {
            throw new IllegalStateException("width or height needs to be set to match_parent or a specific dimension");
        }

        // Zero width means no bitmap size was recorded, so plain ImageView measuring is used
        // instead of a ratio.
        if (imageWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (fitWidth) {
            finalWidth = specSizeWidth;
            // Example: a 400x300 bitmap with an exact width of 200 gives 300*200/400 = 150;
            // integer division truncates.
            finalHeight = imageHeight * finalWidth / imageWidth;
            // if too large, change to fit height instead
            if (specSizeHeight > 0 && finalHeight > specSizeHeight) {
                finalHeight = specSizeHeight;
                finalWidth = imageWidth * finalHeight / imageHeight;
            }
            // once the size of the final image is known, snap it to it
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            finalHeight = specSizeHeight;
            int paddingTop = 0;
            int paddingBottom = 0;
            // reduce the size of the final image, when it's contained by some relative view from image
            if (getParent() != null && getParent().getParent() != null) {
                paddingTop += ((RelativeLayout) getParent().getParent()).getPaddingTop();
                paddingBottom += ((RelativeLayout) getParent().getParent()).getPaddingBottom();
            }
            finalHeight = finalHeight - (paddingTop + paddingBottom);
            finalWidth = imageWidth * specSizeHeight / imageHeight;
        }
        setMeasuredDimension(finalWidth, finalHeight);
    }

    public interface ImageChangeListener {

        void onEmptyStateChanged(boolean empty);
    }
}
