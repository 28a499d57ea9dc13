/*
 * A started service that launches the system installer for an APK file and then ends itself; it
 * offers no binding, and each start is handled on its own.
 */
package com.torvenia.mobiletv.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;

/** Opens the package installer for the downloaded APK in the "filePath" extra, then stops. */
public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String filePath = intent == null ? null : intent.getStringExtra("filePath");
		if (filePath != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
			// A service has no task of its own, so starting an activity from it needs NEW_TASK.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
