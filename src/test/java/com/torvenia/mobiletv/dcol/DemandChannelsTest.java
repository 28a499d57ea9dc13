/*
 * Robolectric tests that drive the on-demand screens against the local Backend stub and check
 * which activity each tap starts and which bundle extras it carries. demandTab opens the tab from
 * MainActivity, and tapCell clicks a grid cell and takes the intent it started. allChannels builds
 * the channel list and returns it once its rows are in. The two failure tests replace a Backend
 * route and put back the default routes in a finally block. Data arrives asynchronously, so every
 * check on loaded content polls through waitFor instead of reading views at once.
 */
package com.torvenia.mobiletv.dcol;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.demand.column.DemandAllColumnActivity;
import com.torvenia.mobiletv.ui.demand.column.DemandColumnActivity;
import com.torvenia.mobiletv.ui.demand.column.DemandJSAllChannelActivity;
import com.torvenia.mobiletv.ui.demand.column.DemandVedioColumnActivity;
import com.torvenia.mobiletv.ui.home.page.HistoryActivity;
import com.torvenia.mobiletv.ui.home.page.SearchNewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3: the on-demand tab's category grid, all channels, all columns of one channel. */
@RunWith(RobolectricTestRunner.class)
public class DemandChannelsTest {

	/**
	 * The stub is started once for the whole class, and every test reads its default answers, such
	 * as the nine category cells and three channels asserted below.
	 */
	@BeforeClass
	public static void server() {
		Backend.start();
	}

	/** Opens the on-demand tab from the app's start screen; returns its category grid. */
	static GridView demandTab(MainActivity main) throws Exception {
		((RadioButton) main.findViewById(R.id.main_tab_demand)).setChecked(true);
		// The grid alone is not enough: the filter-type and filter-sort maps come from separate
		// requests, and the test reads filter data right after this returns.
		assertTrue(waitFor(() -> main.findViewById(R.id.demand_gridview_new) != null
				&& MyApplication.demandFilterType != null && MyApplication.demandFilterSort != null));
		return (GridView) main.findViewById(R.id.demand_gridview_new);
	}

	/**
	 * Builds a fresh cell with no convertView, so the adapter attaches its own click listener.
	 * Each call consumes one recorded start; it returns null if the click started nothing.
	 */
	static Intent tapCell(GridView grid, int position) {
		grid.getAdapter().getView(position, null, grid).performClick();
		return shadowOf((Activity) grid.getContext()).getNextStartedActivity();
	}

	@Test
	public void demandTabOpensAllChannelsOrTheCategoryBrowser() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = demandTab(main);
		// The count is the adapter's full cell list as served by the stub.
		assertEquals(9, grid.getAdapter().getCount());
		// the four filter-tag sets are fetched into the application, each for its own category
		assertTrue(MyApplication.demandFilterArea.get("type").contains("科幻"));
		assertTrue(MyApplication.demandFilterType.get("region").contains("韩国"));
		// Cell 0 goes to the all-channels screen, while cell 2 goes to the column browser with its
		// name and video type 2 in the "bundle" extra.
		Intent first = tapCell(grid, 0);
		assertEquals(DemandJSAllChannelActivity.class.getName(), first.getComponent().getClassName());
		Intent movie = tapCell(grid, 2);
		assertEquals(DemandVedioColumnActivity.class.getName(), movie.getComponent().getClassName());
		Bundle bundle = movie.getBundleExtra("bundle");
		assertEquals("电影", bundle.getString("modelname"));
		assertEquals(2, bundle.getInt("vediotype"));
		TextView label = (TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.demand_item_title);
		// The label colour of that cell is compared as one ARGB int.
		assertEquals(0xFFE15D69, label.getCurrentTextColor());
	}

	@Test
	public void filterTagsFailingAfterTheScreenIsGoneOnlyShowTheirMessage() throws Exception {
		// The controller is kept rather than the activity, so the helper can take the screen down
		// while requests are still pending.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// All four category tag routes throw, so whichever tag request is still open when the
		// screen leaves fails.
		for (String cate : new String[] { "TV", "Movie", "Variety", "Animation" }) {
			Backend.on("newvideo", "get" + cate + "SearchTag", r -> {
				throw new IllegalStateException("busy");
			});
		}
		try {
			// The action opens the tab and flushes the pending fragment transaction so the tag
			// requests actually go out. The only visible effect allowed afterwards is the
			// network_error toast.
			assertEquals(app().getString(R.string.network_error), toastAfterLeaving(main, "SearchTag", () -> {
				((RadioButton) main.get().findViewById(R.id.main_tab_demand)).setChecked(true);
				main.get().getSupportFragmentManager().executePendingTransactions();
			}));
		} finally {
			// Runs even if the assertion fails, so the failing tag routes don't leak into later
			// tests that share the stub.
			restoreRoutes("DemandApi");
		}
	}

	@Test
	public void channelsAnswerThatDoesNotParseIsAFailedLoad() throws Exception {
		// The route answers with an HTML body instead of the expected data, and the screen must
		// report that as getdata_fail.
		Backend.on("column", "querycolumninfo", r -> "<html>busy</html>");
		try {
			// An empty bundle is enough here, because only the channel request matters.
			Robolectric.buildActivity(DemandJSAllChannelActivity.class, new Intent().putExtra("bundle", new Bundle())).setup();
			assertTrue(waitFor(() -> app().getString(R.string.getdata_fail).equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			restoreRoutes("DemandApi");
		}
	}

	/**
	 * The bundle mimics what the category grid sends (name plus vediotype 0). The method returns
	 * only after the list shows the stub's three channels, so callers can read rows straight away.
	 */
	static DemandJSAllChannelActivity allChannels() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("modelname", "示例电视台");
		bundle.putInt("vediotype", 0);
		Intent intent = new Intent().putExtra("bundle", bundle);
		DemandJSAllChannelActivity activity = Robolectric.buildActivity(DemandJSAllChannelActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.demand_jschannel_pullrefreshlist)).getRefreshableView();
		assertTrue(waitFor(() -> rows(list).getCount() == 3));
		return activity;
	}

	@Test
	public void allChannelsListEachChannelWithItsFirstColumns() throws Exception {
		DemandJSAllChannelActivity activity = allChannels();
		PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.demand_jschannel_pullrefreshlist);
		ListView list = refresh.getRefreshableView();
		// Row 0 is built without a convertView. It shows the channel name and the labels of its
		// first columns.
		View row = rows(list).getView(0, null, list);
		assertEquals("综合频道", ((TextView) row.findViewById(R.id.demand_item_label)).getText().toString());
		assertEquals("城市生活", ((TextView) row.findViewById(R.id.demand_item_column3_label)).getText().toString());

		// Tapping the second column slot opens that column by id and name.
		row.findViewById(R.id.column2_layout).performClick();
		Intent column = shadowOf(activity).getNextStartedActivity();
		assertEquals(DemandColumnActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("c102", column.getBundleExtra("bundle").getString("columnId"));
		assertEquals("今日关注", column.getBundleExtra("bundle").getString("columnName"));

		// "More" hands over the channel's whole column list, four entries, not just the ones shown
		// in the row.
		row.findViewById(R.id.demand_item_more_btn).performClick();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(DemandAllColumnActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(4, more.getBundleExtra("bundle").getParcelableArrayList("columnList").size());

		// pull-down loads the channels again
		int before = requests("querycolumninfo");
		pull(refresh, PullToRefreshBase.Mode.PULL_FROM_START);
		// The wait also requires the refresh to end, so a load that never finishes would leave the
		// header spinning and fail here.
		assertTrue(waitFor(() -> requests("querycolumninfo") == before + 1 && !refresh.isRefreshing()));

		// The two title-bar buttons open history and search.
		activity.findViewById(R.id.setting).performClick();
		assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.search).performClick();
		assertEquals(SearchNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void allColumnsOfAChannelOpenTheTappedColumn() throws Exception {
		DemandJSAllChannelActivity channels = allChannels();
		ListView list = ((PullToRefreshListView) channels.findViewById(R.id.demand_jschannel_pullrefreshlist)).getRefreshableView();
		// The intent the "more" button starts is reused as the launch intent below, so the column
		// screen gets exactly the parcelled list.
		rows(list).getView(0, null, list).findViewById(R.id.demand_item_more_btn).performClick();
		Intent more = shadowOf(channels).getNextStartedActivity();

		DemandAllColumnActivity activity = Robolectric.buildActivity(DemandAllColumnActivity.class, more).setup().get();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.column_gridview)).getRefreshableView();
		assertEquals(4, grid.getAdapter().getCount());
		// Index 3 is the last of the four columns. Its tap must pass that column's own id.
		View cell = grid.getAdapter().getView(3, null, grid);
		assertEquals("健康讲堂", ((TextView) cell.findViewById(R.id.column_item_title)).getText().toString());
		cell.performClick();
		Intent column = shadowOf(activity).getNextStartedActivity();
		assertEquals(DemandColumnActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("c104", column.getBundleExtra("bundle").getString("columnId"));
	}
}
