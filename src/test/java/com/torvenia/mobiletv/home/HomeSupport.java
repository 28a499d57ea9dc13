package com.torvenia.mobiletv.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.TestUtil;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.my.MyFragmentNew;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Small shared steps of the home area's tests. */
final class HomeSupport {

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
			if (f instanceof MyFragmentNew) {
				return f.getChildFragmentManager().findFragmentById(R.id.my_list);
			}
		}
		return null;
	}

	/** The rows of a pull-to-refresh list or grid, without its loading header and footer. */
	static ListAdapter rows(View ptr) {
		return TestUtil.rows((AbsListView) ((PullToRefreshAdapterViewBase<?>) ptr).getRefreshableView());
	}

	/** The view of data row k of a pull-to-refresh list (after its header views), waiting until it is laid out. */
	static View rowView(View ptr, int k) throws InterruptedException {
		final ListView list = (ListView) ((PullToRefreshAdapterViewBase<?>) ptr).getRefreshableView();
		TestUtil.waitFor(() -> list.getChildCount() > k + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		return list.getChildAt(k + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}
}
