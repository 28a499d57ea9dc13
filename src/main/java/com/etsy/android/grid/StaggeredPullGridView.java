/*
 * Wraps a StaggeredGridView in the pull-to-refresh framework. It supplies the grid and tells the
 * framework when the grid sits at its top or bottom edge. Every constructor installs one shared
 * no-op refresh listener after the base constructor runs. On API 9 and later the grid is an inner
 * subclass that forwards overscroll to OverscrollHelper, so pulling past either end also reaches
 * the pull-to-refresh view.
 */
package com.etsy.android.grid;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.R;

public class StaggeredPullGridView extends PullToRefreshBase<StaggeredGridView> {
    
    /**
     * Default refresh listener; does nothing.
     */
    private static final OnRefreshListener<StaggeredGridView> refreshListener= new OnRefreshListener<StaggeredGridView>() {
        @Override
        public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        }
    };

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        // Goes through createGridView so a subclass can swap in another grid.
        return createGridView(context, attrs);
    }

    public StaggeredPullGridView(Context context) {
        super(context);
        setOnRefreshListener(refreshListener);
    }

    public StaggeredPullGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(refreshListener);
    }

    public StaggeredPullGridView(Context context, Mode mode) {
        super(context, mode);
        setOnRefreshListener(refreshListener);
    }

    public StaggeredPullGridView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        setOnRefreshListener(refreshListener);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Fixed to vertical, so pulls only happen at the top and bottom.
        return Orientation.VERTICAL;
    }

    protected StaggeredGridView createGridView(Context context, AttributeSet attrs) {
        final StaggeredGridView gridView;
        // View.overScrollBy exists from Gingerbread (API 9), so only there can the subclass hook
        // overscroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            gridView = new InternalStaggeredGridViewSDK9(this, context, attrs);
        } else {
            gridView = new StaggeredGridView(context, attrs);
        }
        gridView.setId(R.id.my_sgv);
        return gridView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Child 0 is the first laid-out view, not adapter item 0; it is null when the grid has no
        // children.
        View child = getRefreshableView().getChildAt(0);

        boolean isOnTop = false;
        // Ready only when item 0 is in view and its top has not moved above the grid's top. A top
        // of 0 counts and -5 does not; with no child, the result stays false.
        if (getRefreshableView().getFirstVisiblePosition() != 0) {
            isOnTop = false;
        } else if (null != child) {
            float itemTop = child.getTop();
            isOnTop = itemTop >= 0;
        }

        return isOnTop;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // With no children this is -1, getChildAt gives null and the result stays false.
        // getAdapter() is dereferenced below, so an adapter must be set before this is queried.
        int lastItemPosition = getRefreshableView().getChildCount() - 1;
        View child = getRefreshableView().getChildAt(lastItemPosition);

        boolean isOnBottom = false;
        // The grid is not at the bottom while first visible position plus child count is below
        // getAdapter().getCount() - 1. For example, first 10, 5 children and count 20 gives 15 < 19, which
        // means false.
        if (getRefreshableView().getFirstVisiblePosition() + getRefreshableView().getChildCount() < getRefreshableView().getAdapter().getCount() - 1) {
            isOnBottom = false;
        } else if (null != child) {
            // Otherwise the last laid-out child must end at or above the grid's height, e.g. a
            // bottom of 800 in an 800-high grid is ready.
            float itemBottom = child.getBottom();
            isOnBottom = itemBottom <= getRefreshableView().getHeight();
        }

        return isOnBottom;
    }

    @Override
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        super.onPtrRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPtrSaveInstanceState(Bundle saveState) {
        super.onPtrSaveInstanceState(saveState);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class InternalStaggeredGridViewSDK9 extends StaggeredGridView {

        final StaggeredPullGridView pullToRefreshView;

        public InternalStaggeredGridViewSDK9(StaggeredPullGridView pullToRefreshView, Context context, AttributeSet attrs) {
            super(context, attrs);
            this.pullToRefreshView = pullToRefreshView;
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // The grid's own overscroll runs first and its result is returned unchanged; the
            // helper only receives the deltas and the computed height.
            boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverscrollHelper.overScrollBy(pullToRefreshView, deltaX, scrollX, deltaY, computeOverscrollHeight(), isTouchEvent);
            return returnValue;
        }

        private int computeOverscrollHeight() {
            if (getChildCount() > 0) {
                // Measures how far the first child is taller than the padded viewport, never below
                // 0. For example, a 900 child in an 800 view with padding 20 and 30 gives 900 -
                // 750 = 150.
                return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
            }
            return 0;
        }

		protected void fillGap(boolean down) {
			throw new AbstractMethodError();
		}

		protected int findMotionRow(int y) {
			throw new AbstractMethodError();
		}

		protected void setSelectionInt(int position) {
			throw new AbstractMethodError();
		}
    }

}
