package com.torvenia.mobiletv.interactive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.TestUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Small shared steps of the interactive area's tests. */
final class Support {

	/** The next activity the app started, waiting for async work; null if none within 5 s. */
	static Intent nextStarted() throws InterruptedException {
		TestUtil.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void clearStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The list's own adapter, without the header/footer wrapper. */
	static ListAdapter rows(AbsListView list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The end of a drag pulled far enough from that edge: the finger lifts and the refresh listener runs. */
	static void pull(PullToRefreshBase<?> ptr, PullToRefreshBase.Mode edge) {
		ptr.onRefreshComplete();
		ReflectionHelpers.setField(ptr, "mCurrentMode", edge);
		ReflectionHelpers.setField(ptr, "mIsBeingDragged", true);
		ReflectionHelpers.setField(ptr, "mState", PullToRefreshBase.State.RELEASE_TO_REFRESH);
		ptr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
