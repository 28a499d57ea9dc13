package com.torvenia.mobiletv.dcol;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Ends a pull gesture on a pull-to-refresh view the way its touch handling does: refreshing state, then the listener. */
final class Pull {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(PullToRefreshBase view, PullToRefreshBase.Mode mode) {
		ReflectionHelpers.setField(view, "mCurrentMode", mode);
		ReflectionHelpers.callInstanceMethod(PullToRefreshBase.class, view, "setState",
				ClassParameter.from(PullToRefreshBase.State.class, PullToRefreshBase.State.REFRESHING),
				ClassParameter.from(boolean[].class, new boolean[] { true }));
		((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(view, "mOnRefreshListener")).onRefresh(view);
	}
}
