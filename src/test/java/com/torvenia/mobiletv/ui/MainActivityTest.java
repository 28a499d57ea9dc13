/*
 * Checks MainActivity's tab switching, start tab, back-key exit and MyApplication's start-up under
 * Robolectric, with Backend answering the HTTP calls. shown idles the main looper so pending
 * fragment transactions are applied, then returns the one added, non-hidden fragment and fails if
 * a second one is visible. Tabs are switched by checking their RadioButtons, and fragment
 * instances are compared to show that a tab is hidden and shown again rather than built anew.
 */
package com.torvenia.mobiletv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.TestUtil;
import com.torvenia.mobiletv.ui.home.HomeFragment;
import com.torvenia.mobiletv.ui.live.LiveFragment;
import com.torvenia.mobiletv.ui.my.MyFragmentNew;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import java.security.Permission;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	private static MainActivity start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static Fragment shown(MainActivity activity) {
		// Fragment commits run later on the main looper; without idling, the fragment list would
		// still reflect the previous tab.
		ShadowLooper.idleMainLooper();
		Fragment visible = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded() && !f.isHidden()) {
				assertEquals("one tab shown at a time", null, visible);
				visible = f;
			}
		}
		return visible;
	}

	@Test
	public void startsOnHomeWithTheTabBar() {
		MainActivity activity = start(null);
		assertTrue(((RadioButton) activity.findViewById(R.id.main_tab_home)).isChecked());
		assertNotNull(activity.findViewById(R.id.main_tab_my));
		assertTrue(shown(activity) instanceof HomeFragment);
	}

	@Test
	public void tabsAreCreatedOnceThenHiddenAndShown() throws Exception {
		MainActivity activity = start(null);
		// The home instance is kept so it can later be compared with assertSame.
		Fragment home = shown(activity);
		((RadioButton) activity.findViewById(R.id.main_tab_live)).setChecked(true);
		assertTrue(shown(activity) instanceof LiveFragment);
		((RadioButton) activity.findViewById(R.id.main_tab_my)).setChecked(true);
		Fragment my = shown(activity);
		assertTrue(my instanceof MyFragmentNew);
		((RadioButton) activity.findViewById(R.id.main_tab_home)).setChecked(true);
		assertSame(home, shown(activity));
		// choosing My again refreshes it: a user stored meanwhile is shown
		SharedPreferencesUtil.put(activity, "uid", "7");
		SharedPreferencesUtil.put(activity, "uname", "小明");
		((RadioButton) activity.findViewById(R.id.main_tab_my)).setChecked(true);
		assertSame(my, shown(activity));
		assertEquals("小明", ((TextView) activity.findViewById(R.id.my_username)).getText().toString());
		// Three fragments, home, live and my, one each: no tab was added twice.
		assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void aRecreatedScreenTakesBackItsTabsAndShowsOnlyTheChosenOne() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		((RadioButton) screen.get().findViewById(R.id.main_tab_my)).setChecked(true);
		// The switch to My must be applied before recreate, so that the saved state records it.
		shown(screen.get());
		MainActivity again = screen.recreate().get();
		assertTrue(shown(again) instanceof MyFragmentNew);
		// Two fragments, home and my, the only tabs opened before recreation: they are restored
		// from saved state, and no second home is added.
		assertEquals(2, again.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void typeOneOpensTheLiveTab() {
		// A type extra of 1 makes the activity start on the live tab.
		MainActivity activity = start(new Intent(TestUtil.app(), MainActivity.class).putExtra("type", 1));
		assertTrue(((RadioButton) activity.findViewById(R.id.main_tab_live)).isChecked());
		assertTrue(shown(activity) instanceof LiveFragment);
	}

	@Test
	@SuppressWarnings("removal")
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity activity = start(null);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first back press only warns and leaves the activity open.
		assertFalse(activity.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// System.exit now throws a SecurityException, so the exit is caught instead of ending the
		// test JVM; checkPermission allows everything else, including putting the old manager back
		// in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// isFinishing is true although exit threw, so the activity finished itself before calling
		// System.exit.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void applicationSetsUpScreenImagesAndPushAlias() throws Exception {
		MyApplication app = (MyApplication) TestUtil.app();
		assertTrue(MyApplication.screenWidth > 0 && MyApplication.screenHeight > 0);
		assertTrue(ImageLoader.getInstance().isInited());
		// a start with a stored user posts that user as the push alias
		SharedPreferencesUtil.put(app, "uid", "42");
		// Running onCreate again with uid 42 stored makes it post the alias; the log is searched
		// for an addalias entry carrying "42" as a quoted JSON string.
		app.onCreate();
		assertTrue(TestUtil.waitFor(() -> Backend.log().stream().anyMatch(l -> l.contains("addalias") && l.contains("\"42\""))));
	}
}
