/*
 * Static helpers the screens call directly: short toasts, a two-button confirm dialog, resource
 * lookups, dp-to-pixel conversion, request signatures, phone-number and storage checks, a
 * recursive folder size and a main-process check. No state is shared; each method works only on
 * its arguments and on system services got from the Context, so calls can come in any order.
 */
package com.torvenia.mobiletv.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.widget.Toast;

import com.torvenia.mobiletv.util.md5.MD5;
import com.torvenia.mobiletv.view.CustomPopoverView;

import java.io.File;
import java.util.List;

/**
 * Small helpers shared by the screens: messages, dialogs, sizes, checks and signatures.
 */
public class FunctionUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * Either listener may be null; that button then only closes the dialog.
	 */
	public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener onOk,
			DialogInterface.OnClickListener onCancel) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", onOk)
				.setNegativeButton("取消", onCancel).show();
	}

	public static int getDimension(Context context, int dimenId) {
		return context.getResources().getDimensionPixelSize(dimenId);
	}

	/**
	 * Adding 0.5 before the cast rounds to nearest instead of truncating: 9 dp at density 1.5 is
	 * 13.5, plus 0.5 gives 14 px.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static CustomPopoverView createPopoverView(Activity activity) {
		return new CustomPopoverView(activity);
	}

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String formatString(Context context, int resId, Object... args) {
		return context.getString(resId, args);
	}

	/** Signature of the SMS-code request: MD5 hex of the joined fields. */
	public static String encrypt(String text) {
		// MD5.md5 hashes the UTF-8 bytes into 32 upper-case hex digits and returns null if hashing
		// fails, so callers get null rather than an exception.
		return MD5.md5(text);
	}

	/** The same signature as encrypt, for the phone check's request. */
	public static String sign(String text) {
		return encrypt(text);
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNumber(String number) {
		// matches needs the whole string to fit, so 12345678901 passes while a number with another
		// first digit, or with 12 digits, fails.
		return number != null && number.matches("1\\d{10}");
	}

	public static boolean isMobileNumber(String number) {
		return isPhoneNumber(number);
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Size of all files under the folder, in MB; 0 if it does not exist. */
	public static float getFolderSize(File folder) {
		// sizeOf counts bytes; dividing by 1048576 gives MB, so 3145728 bytes become 3.0.
		return sizeOf(folder) / (1024f * 1024f);
	}

	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file or a missing or unreadable path; a file then
		// counts its length and anything else counts 0.
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	/** Push is set up only in the app's main process. */
	public static boolean shouldInitPush(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Only the entry with this process's pid decides: the main process is named after
				// the package, so a process with a suffix such as ":push" gets false.
				if (info.pid == Process.myPid()) {
					return context.getPackageName().equals(info.processName);
				}
			}
		}
		// A null list, or one without this pid, still allows setup.
		return true;
	}
}
