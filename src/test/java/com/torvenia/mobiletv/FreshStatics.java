package com.torvenia.mobiletv;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvenia.mobiletv.ui.my.CollectMyFragment;
import com.torvenia.mobiletv.ui.my.ReserveMyFragment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric runs every test in one process and keeps the libraries' and screens' statics: each
 * test starts with them as a fresh process has them (image loads, database helper and list
 * handlers of an earlier test are forgotten).
 */
public class FreshStatics implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		// The image loader stays set up (an answer of an earlier test may still reach it before
		// the app starts); its loads and caches are dropped.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().stop();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
		}
		OpenHelperManager.setHelper(null);
		ReserveMyFragment.refreshHandler = null;
		CollectMyFragment.handler = null;
	}
}
