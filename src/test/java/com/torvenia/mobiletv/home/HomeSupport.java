package com.torvenia.mobiletv.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.TestUtil;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.my.MyFragment;

import backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Small shared steps of the home area's tests. */
final class HomeSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next activity the app started, waiting for async work; null if none within 5 s. */
	static Intent nextStarted() throws InterruptedException {
		TestUtil.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	static void clearStarted() {
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
	}

	static Bundle bundle(Intent intent) {
		return intent.getBundleExtra("bundle");
	}

	/** The main screen with its "my" tab chosen, as the user opens it. */
	static MainActivity openMyTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.main_tab_my)).setChecked(true);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The list fragment the "my" tab shows in its list area. */
	static Fragment myList(MainActivity main) {
		ShadowLooper.idleMainLooper();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyFragment) {
				return f.getChildFragmentManager().findFragmentById(R.id.my_list);
			}
		}
		return null;
	}

	/** The rows of a pull-to-refresh list or grid, without its loading header and footer. */
	static ListAdapter rows(View ptr) {
		ListAdapter a = (ListAdapter) ((AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) ptr).getRefreshableView()).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The view of data row k of a pull-to-refresh list (after its header views), waiting until it is laid out. */
	static View rowView(View ptr, int k) throws InterruptedException {
		final ListView list = (ListView) ((PullToRefreshAdapterViewBase<?>) ptr).getRefreshableView();
		TestUtil.waitFor(() -> list.getChildCount() > k + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		return list.getChildAt(k + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Ends a pull gesture the way the view's touch handling does: refreshing state, then the listener. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(View view, PullToRefreshBase.Mode mode) {
		ReflectionHelpers.setField(view, "mCurrentMode", mode);
		ReflectionHelpers.callInstanceMethod(PullToRefreshBase.class, view, "setState",
				ClassParameter.from(PullToRefreshBase.State.class, PullToRefreshBase.State.REFRESHING),
				ClassParameter.from(boolean[].class, new boolean[] { true }));
		((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(view, "mOnRefreshListener")).onRefresh((PullToRefreshBase) view);
	}

	/** Runs the action and returns the text of the next toast it leads to (waiting for async work). */
	static String toastAfter(Runnable action) throws InterruptedException {
		final int before = ShadowToast.shownToastCount();
		action.run();
		assertTrue("a toast is shown", TestUtil.waitFor(() -> ShadowToast.shownToastCount() > before));
		return ShadowToast.getTextOfLatestToast();
	}

	/** How many requests with this flag the backend stand-in has seen. */
	static int requests(String flag) {
		int n = 0;
		for (String line : Backend.log()) {
			if (line.contains("\"flag\":\"" + flag + "\"")) {
				n++;
			}
		}
		return n;
	}

	/** The last request with this flag. */
	static String lastRequest(String flag) {
		String last = null;
		for (String line : Backend.log()) {
			if (line.contains("\"flag\":\"" + flag + "\"")) {
				last = line;
			}
		}
		return last;
	}
}
