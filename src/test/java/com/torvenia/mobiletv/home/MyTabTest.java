/*
 * Drives the main screen's "my" tab under Robolectric against a local backend that is started once
 * per class. Each test opens the tab through openMyTab, finds views by id and answers the
 * activities the screen starts for a result, in the order the screen asks for them: login, then
 * camera, crop and gallery. Login state is kept in shared preferences under "uid", "uname" and
 * "headpic", and the tests write these directly before the tab opens or before a result is
 * delivered. History rows are seeded through the ORMLite helper, which is released as soon as
 * seeding is done.
 */
package com.torvenia.mobiletv.home;

import static com.torvenia.mobiletv.TestUtil.nextStarted;
import static com.torvenia.mobiletv.home.HomeSupport.myList;
import static com.torvenia.mobiletv.home.HomeSupport.openMyTab;
import static com.torvenia.mobiletv.home.HomeSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.TestUtil;
import com.torvenia.mobiletv.dao.DatabaseHelper;
import com.torvenia.mobiletv.dao.VideoHistoryDao;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.live.auth.OnlineBookActivity;
import com.torvenia.mobiletv.ui.my.CollectMyFragment;
import com.torvenia.mobiletv.ui.home.page.HistoryActivity.HistoryFragment;
import com.torvenia.mobiletv.ui.my.MyFragmentNew;
import com.torvenia.mobiletv.ui.my.ReserveMyFragment;
import com.torvenia.mobiletv.ui.setting.SettingActivity;
import com.torvenia.mobiletv.ui.setting.login.LoginActivity;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The "my" tab: login offer, name and avatar, its history/reserve/collect lists, intro, settings, avatar change. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/**
	 * Reads the label under the avatar, which shows either the logged-out prompt or the stored
	 * user name.
	 */
	private static String name(MainActivity main) {
		return ((TextView) main.findViewById(R.id.my_username)).getText().toString();
	}

	@Test
	public void loggedOutOffersLoginAndShowsTheLoggedInName() throws Exception {
		// Empties the history table and writes one entry, so the history list can be checked for
		// exactly one row.
		Dao<VideoHistoryDao, Integer> history = OpenHelperManager.getHelper(TestUtil.app(), DatabaseHelper.class).getVideoHistoryDao();
		history.delete(history.queryForAll());
		history.create(new VideoHistoryDao("v10101", "", "晨间新闻 第1期", "", "10:00", "晨间新闻", 0));
		OpenHelperManager.releaseHelper();

		MainActivity main = openMyTab();
		// With no uid stored, the label shows the logged-out prompt.
		assertEquals("点击登录", name(main));
		// the history tab comes first, with the viewing history
		assertTrue(myList(main) instanceof HistoryFragment);
		// The list fills only after the tab opens, so the test waits for the count instead of
		// reading it once.
		assertTrue(TestUtil.waitFor(() -> rows(main.findViewById(R.id.history_list)).getCount() == 1));

		TestUtil.clearStarted();
		// While logged out, a tap on the avatar starts the login screen for a result rather than
		// offering an avatar change.
		main.findViewById(R.id.my_avatar).performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The user is stored before the OK result is delivered, so the label read afterwards finds
		// the name the login screen would have saved.
		SharedPreferencesUtil.put(main, "uid", "10002");
		SharedPreferencesUtil.put(main, "uname", "看客");
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals("看客", name(main));
	}

	@Test
	public void tabsIntroAndSettingsOpenTheirScreens() throws Exception {
		MainActivity main = openMyTab();
		main.findViewById(R.id.my_reserve).performClick();
		assertTrue(myList(main) instanceof ReserveMyFragment);
		main.findViewById(R.id.my_collect).performClick();
		assertTrue(myList(main) instanceof CollectMyFragment);
		main.findViewById(R.id.my_history).performClick();
		assertTrue(myList(main) instanceof HistoryFragment);

		// Drops earlier started intents so that the next ones read belong to these taps.
		TestUtil.clearStarted();
		// The intro tile's bitmap is sampled at (16, 16), and that pixel must differ from the
		// background colour resource.
		Bitmap intro = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.my_intro)).getDrawable()).getBitmap();
		assertNotEquals("the intro entry stands out from the header", main.getColor(R.color.background), intro.getPixel(16, 16));
		// The same intro view opens a different screen on each of two taps: first a page carrying
		// the intro URL, then the online booking activity.
		main.findViewById(R.id.my_intro).performClick();
		assertEquals("http://prog.example/intro.html", nextStarted().getStringExtra("url"));
		main.findViewById(R.id.my_intro).performClick();
		assertEquals(OnlineBookActivity.class.getName(), nextStarted().getComponent().getClassName());
		main.findViewById(R.id.my_setting).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loggedInAvatarChangeUploadsAndShowsTheNewAvatar() throws Exception {
		SharedPreferencesUtil.put(TestUtil.app(), "uid", "10001");
		SharedPreferencesUtil.put(TestUtil.app(), "uname", "演示用户");
		// Storage is reported as mounted before the tab opens, so the screen sees it that way from
		// the start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = openMyTab();
		assertEquals("演示用户", name(main));

		// the camera writes the photo where the screen asked; the crop keeps it there
		File photo = new File((String) ReflectionHelpers.getStaticField(MyFragmentNew.class, "tempImagePath"));
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TestUtil.clearStarted();
		main.findViewById(R.id.my_avatar).performClick();
		// Item 0 of the avatar dialog is the camera and item 1 is the gallery, as the intent
		// actions checked next show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// An OK camera result leads straight to a crop request, and an OK crop result starts the
		// upload.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// The stored avatar URL contains the uid, here 10001, so this check also shows the upload
		// was made for this user.
		assertTrue("new avatar stored", TestUtil.waitFor(() -> "http://api.example/Transfer/headpic/10001/temp.jpg"
				.equals(SharedPreferencesUtil.get(main, "headpic", ""))));
		// The backend log must hold the upload request carrying this uid.
		assertTrue(Backend.log().stream().anyMatch(l -> l.contains("TransferAvatar.aspx") && l.contains("uid=10001")));
		ImageView avatar = (ImageView) main.findViewById(R.id.my_avatar);
		assertTrue("new avatar shown", TestUtil.waitFor(() -> TestUtil.showsPicture(avatar, "/Transfer/headpic/10001/temp.jpg")));

		// a gallery pick that hands its picture back, and writes no file, sends that picture
		photo.delete();
		main.findViewById(R.id.my_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Counts the uploads so far, because the gallery result must add exactly one.
		int sent = TestUtil.count("TransferAvatar.aspx");
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		assertTrue(TestUtil.waitFor(() -> TestUtil.count("TransferAvatar.aspx") == sent + 1));
		// The bitmap handed back is itself written to the temp path.
		assertTrue(photo.exists());
	}
}
