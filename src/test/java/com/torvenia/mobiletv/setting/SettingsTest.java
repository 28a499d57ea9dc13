/*
 * Drives the settings, feedback and about screens under Robolectric against the in-process
 * Backend, checking what each control writes to preferences, shows in views or toasts, and sends
 * over HTTP. openSettings builds a fresh SettingActivity and returns its detail_content view only
 * after the version label has been filled from the server's answer. The update test swaps the
 * AsyncTask executor for a PausedExecutorService, so queued downloads run only when
 * runInBackground hands them to a worker thread. Backend's request log lives in memory for the
 * whole JVM, so the feedback test searches it for a matching entry rather than expecting a fixed
 * position.
 */
package com.torvenia.mobiletv.setting;

import static com.torvenia.mobiletv.TestUtil.*;
import static com.torvenia.mobiletv.setting.SettingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.setting.AboutUsActivity;
import com.torvenia.mobiletv.ui.setting.FeedbackActivity;
import com.torvenia.mobiletv.ui.setting.SettingActivity;
import com.torvenia.mobiletv.util.MyService;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs before the first test so every HTTP call the screens make gets an answer; Backend.start
	 * returns at once when its server is already running in this sandbox.
	 */
	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/** Opens the settings screen as the My tab does and waits for its version check. */
	private static View openSettings() throws InterruptedException {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		final TextView version = (TextView) settings.findViewById(R.id.txt_version);
		// The label is filled only after the version check's answer arrives on another thread, so
		// reading the screen any earlier would see an unfinished page.
		assertTrue(waitFor(() -> version.getText().length() > 0));
		return settings.findViewById(R.id.detail_content);
	}

	@Test
	public void wifiOnlyAndPushTogglesAreKeptInPreferences() throws Exception {
		View screen = openSettings();
		ToggleButton wifi = (ToggleButton) screen.findViewById(R.id.toggle_wifi);
		ToggleButton push = (ToggleButton) screen.findViewById(R.id.toggle_message);
		// Defaults with nothing stored: Wi-Fi-only off, push on, and logout hidden because no user
		// is saved.
		assertFalse(wifi.isChecked());
		assertTrue(push.isChecked());
		assertEquals(View.GONE, screen.findViewById(R.id.txt_logout).getVisibility());

		wifi.performClick();
		push.performClick();
		// Each get is passed the opposite of the expected value as its default, so a click that
		// never wrote its key fails these checks.
		assertEquals(true, SharedPreferencesUtil.get(app(), "setting_wifi", false));
		assertEquals(false, SharedPreferencesUtil.get(app(), "setting_message", true));
		assertTrue(JPushInterface.isPushStopped(app()));

		// A second, separate screen must show both saved states, which proves they are read back
		// from preferences rather than held by the first activity.
		View again = openSettings();
		assertTrue(((ToggleButton) again.findViewById(R.id.toggle_wifi)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.toggle_message)).isChecked());
		((ToggleButton) again.findViewById(R.id.toggle_message)).performClick();
		assertFalse(JPushInterface.isPushStopped(app()));
	}

	@Test
	public void cacheSizeIsShownAndClearingEmptiesTheImageCache() throws Exception {
		// The app starting on a device with an SD card it may write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The loader is rebuilt after storage is mounted and the permission granted, as on a fresh
		// start, so the disk cache directory read next is the one the screen measures and clears.
		ImageLoader.getInstance().destroy();
		((MyApplication) app()).initImageLoader(app());
		File cacheDir = ImageLoader.getInstance().getDiskCache().getDirectory();
		try (FileOutputStream out = new FileOutputStream(new File(cacheDir, "poster"))) {
			// 1024 × 1024 = 1048576 bytes, which the screen shows as 1.0M; the size after
			// clearing, 0 bytes, shows as 0.0M.
			out.write(new byte[1024 * 1024]);
		}

		View screen = openSettings();
		final TextView size = (TextView) screen.findViewById(R.id.txt_cache_size);
		assertEquals("缓存大小1.0M", size.getText().toString());
		assertEquals("清除干净噶（づ￣3￣）づ╭❤～!!", toastAfter(() -> screen.findViewById(R.id.layout_clear_cache).performClick()));
		assertEquals("缓存大小0.0M", size.getText().toString());
		// The cache directory itself remains (listFiles is not null) but holds no files.
		assertEquals(0, cacheDir.listFiles().length);
	}

	@Test
	public void newerServerVersionIsDownloadedAndHandedToTheInstallerEvenAfterACancel() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View screen = openSettings();
		// The version check Backend answers reports 1.0.1, so the label offers an update.
		assertEquals("1.0.1新版可更新", ((TextView) screen.findViewById(R.id.txt_version)).getText().toString());

		screen.findViewById(R.id.layout_check_version).performClick();
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1. 新增节目预约提醒\n2. 修复已知问题", shadowOf(update).getMessage().toString());
		// The executor must be swapped before the positive button starts the download; otherwise
		// the task would run before the cancel could be pressed.
		PausedExecutorService downloads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		press(DialogInterface.BUTTON_POSITIVE);
		// press acts on the newest dialog, which after accepting is the one opened by the
		// download, so the negative button here cancels the queued task.
		press(DialogInterface.BUTTON_NEGATIVE);
		runInBackground(downloads);
		// nextInstall drains the started-service queue and skips any intent without filePath, so
		// null means no installer request was made.
		assertNull("a cancelled download installs nothing", nextInstall());

		screen.findViewById(R.id.layout_check_version).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		runInBackground(downloads);
		final Intent[] install = new Intent[1];
		// nextInstall removes what it reads, so the first request found is kept in install[0];
		// polling again would find the queue empty and lose it.
		assertTrue(waitFor(() -> install[0] != null || (install[0] = nextInstall()) != null));
		assertEquals(MyService.class.getName(), install[0].getComponent().getClassName());
		File apk = new File(install[0].getStringExtra("filePath"));
		assertEquals("mobiletv-1.0.1.apk", apk.getName());
		// The exact length catches a partly written file.
		assertEquals(24576, apk.length());

		// Starting MyService with the same intent turns the file path into an ACTION_VIEW intent
		// with the package-archive type, which is what the checks below read.
		Robolectric.buildService(MyService.class, install[0]).create().startCommand(0, 1);
		Intent installer = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getPath(), installer.getData().getPath());
	}

	/** Runs the queued downloads off the main thread, which must stay free for the dialogs they dismiss. */
	private static void runInBackground(PausedExecutorService tasks) throws InterruptedException {
		final Thread worker = new Thread(tasks::runAll);
		worker.start();
		// The test fails here if the worker has not finished within waitFor's limit.
		assertTrue(waitFor(() -> !worker.isAlive()));
	}

	@Test
	public void feedbackShowsTheDeviceWarnsWhenEmptyAndSendsTheText() throws Exception {
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		String model = ((TextView) feedback.findViewById(R.id.feedback_model_text)).getText().toString();
		assertEquals("手机型号：" + Build.MODEL, model);
		assertEquals("系统版本：Android " + Build.VERSION.RELEASE,
				((TextView) feedback.findViewById(R.id.feedback_system_text)).getText().toString());
		// Only the label's prefix is checked, since the network type it reports depends on the
		// environment.
		assertTrue(((TextView) feedback.findViewById(R.id.feedback_network_text)).getText().toString().startsWith("网络类型："));

		final View submit = feedback.findViewById(R.id.feedback_submit);
		assertEquals("请填写反馈意见", toastAfter(submit::performClick));
		((EditText) feedback.findViewById(R.id.feedback_input)).setText("直播很流畅，\"赞\"！");
		assertEquals("谢谢你的宝贵意见", toastAfter(submit::performClick));
		// Log entries are the path, a space, then the body, so "/userproblem " matches that call;
		// the inner quotes must appear escaped as \" in the JSON, and the model must equal the
		// label text shown.
		assertTrue(Backend.log().stream().anyMatch(l -> l.contains("/userproblem ")
				&& l.contains("\"content\":\"直播很流畅，\\\"赞\\\"！\"") && l.contains("\"model\":\"" + model + "\"")));
	}

	@Test
	public void aboutPageShows() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("关于", about.getTitleText().getText().toString());
		// The about text is the third child of the first child of the fragment view placed in
		// base_panel.
		ViewGroup page = (ViewGroup) about.getSupportFragmentManager().findFragmentById(R.id.base_panel).getView();
		assertTrue(page.isShown());
		assertEquals(about.getString(R.string.about_text), ((TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(2)).getText().toString());
	}

	@Test
	public void logoutIsOfferedWhenLoggedInAndClearsTheStoredUser() throws Exception {
		// A stored uid and uname are what make logout visible on the screen built next.
		SharedPreferencesUtil.put(app(), "uid", "10001");
		SharedPreferencesUtil.put(app(), "uname", "演示用户");
		View screen = openSettings();
		final TextView logout = (TextView) screen.findViewById(R.id.txt_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());

		logout.performClick();
		assertEquals("确认注销登录？", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("注销成功", toastAfter(() -> press(DialogInterface.BUTTON_POSITIVE)));
		// Both keys now hold empty strings; if they had been removed, get would return the default
		// "x" instead.
		assertEquals("", SharedPreferencesUtil.get(app(), "uid", "x"));
		assertEquals("", SharedPreferencesUtil.get(app(), "uname", "x"));
		// The open screen hides logout at once, without being reopened.
		assertEquals(View.GONE, logout.getVisibility());
	}
}
