package com.torvenia.mobiletv.live;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.TestUtil;

/** Small shared steps of the live area's tests. */
final class LiveTestSupport {

	/** The list of a pull-to-refresh list view, without its loading header and footer. */
	static ListAdapter rows(View root, int listId) {
		return TestUtil.rows(listView(root, listId));
	}

	static ListView listView(View root, int listId) {
		return ((PullToRefreshListView) root.findViewById(listId)).getRefreshableView();
	}

	/** A finger pulling the list down from its top and letting go, as a user asks for a reload. */
	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 1000; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	/** The fragment a FragmentPagerAdapter keeps for a page. */
	static Fragment page(Fragment parent, int pagerId, int position) {
		return parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}

	static Fragment inContainer(FragmentActivity activity, int containerId) {
		return activity.getSupportFragmentManager().findFragmentById(containerId);
	}
}
