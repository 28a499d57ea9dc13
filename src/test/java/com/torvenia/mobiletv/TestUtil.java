package com.torvenia.mobiletv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;

import io.vov.vitamio.widget.VideoView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Small steps shared by the areas' tests. */
public final class TestUtil {

	/** Lets the main looper run until the condition holds (or 5 s pass); returns the condition. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next activity the app started, waiting for async work; null if none within 5 s. */
	public static Intent nextStarted() throws InterruptedException {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	public static void clearStarted() {
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
	}

	/** The list's own adapter, without the header/footer wrapper (a pull-to-refresh list's loading header and footer). */
	public static ListAdapter rows(AbsListView list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Ends a pull gesture on a pull-to-refresh view the way its touch handling does: refreshing state, then the listener. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pull(View view, PullToRefreshBase.Mode mode) {
		ReflectionHelpers.setField(view, "mCurrentMode", mode);
		ReflectionHelpers.callInstanceMethod(PullToRefreshBase.class, view, "setState",
				ClassParameter.from(PullToRefreshBase.State.class, PullToRefreshBase.State.REFRESHING),
				ClassParameter.from(boolean[].class, new boolean[] { true }));
		((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(view, "mOnRefreshListener")).onRefresh((PullToRefreshBase) view);
	}

	/** Runs the action and returns the text of the next toast it leads to (waiting for async work). */
	public static String toastAfter(Runnable action) throws InterruptedException {
		final int before = ShadowToast.shownToastCount();
		action.run();
		assertTrue("a toast is shown", waitFor(() -> ShadowToast.shownToastCount() > before));
		return ShadowToast.getTextOfLatestToast();
	}

	/** How many requests with this flag the backend stand-in has seen. */
	public static int requests(String flag) {
		int n = 0;
		for (String line : Backend.log()) {
			if (line.contains("\"flag\":\"" + flag + "\"")) {
				n++;
			}
		}
		return n;
	}

	/** The address the play screen has handed its player; null before it does. */
	public static String playing(Activity play) {
		Uri uri = ReflectionHelpers.getField((VideoView) play.findViewById(R.id.vitamio_videoview), "uri");
		return uri == null ? null : uri.toString();
	}

	/** The address the play screen opened by this intent hands its player once its detail request is answered; null if none within 5 s. */
	public static String played(Intent play) throws InterruptedException {
		Activity a = Robolectric.buildActivity(DemandPlayActivity.class, play).setup().get();
		waitFor(() -> playing(a) != null);
		return playing(a);
	}

	/** Whether the view shows the one-colour picture the backend stand-in serves for this path (a 16-bit decode rounds the colour). */
	public static boolean showsPicture(ImageView view, String path) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
		int shown = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0), sent = path.hashCode();
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((shown >> shift & 0xFF) - (sent >> shift & 0xFF)) > 8) return false;
		return true;
	}

	/**
	 * Runs the step, waits without running the main looper until the backend stand-in has answered
	 * the request with this text that the step sends, closes the screen, and only then lets the
	 * answer reach the main thread. Returns the toast shown last.
	 */
	public static String toastAfterLeaving(ActivityController<?> screen, String text, Runnable step) throws InterruptedException {
		final int before = count(text);
		step.run();
		for (int i = 0; i < 100 && count(text) == before; i++) Thread.sleep(50);
		Thread.sleep(500);
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	/** How many requests the backend stand-in has seen with this text. */
	public static int count(String text) {
		return (int) Backend.log().stream().filter(l -> l.contains(text)).count();
	}

	/** Puts back the backend stand-in's own answers of one area (its class in package backend), after a test changed one. */
	public static void restoreRoutes(String api) throws Exception {
		java.lang.reflect.Method register = Class.forName("backend." + api).getDeclaredMethod("register");
		register.setAccessible(true);
		register.invoke(null);
	}

	/** The last request with this flag. */
	public static String lastRequest(String flag) {
		String last = null;
		for (String line : Backend.log()) {
			if (line.contains("\"flag\":\"" + flag + "\"")) {
				last = line;
			}
		}
		return last;
	}
}
