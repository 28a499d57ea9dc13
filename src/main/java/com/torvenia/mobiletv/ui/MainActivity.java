/*
 * Hosts five tab screens in one content container and switches between them from a radio-button
 * tab bar. Each tab change opens one fragment transaction that hides every tab fragment created so
 * far, then shows the checked one or creates it and adds it under a fixed tag. The activity also
 * creates one shared HTTP client and one database helper on first request through public getters,
 * and releases both when it is destroyed. The back key exits only when pressed twice within two
 * seconds.
 */
package com.torvenia.mobiletv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.DatabaseHelper;
import com.torvenia.mobiletv.ui.demand.DemandFragmentNew;
import com.torvenia.mobiletv.ui.home.HomeFragment;
import com.torvenia.mobiletv.ui.interactive.DiscoverFragment;
import com.torvenia.mobiletv.ui.live.LiveFragment;
import com.torvenia.mobiletv.ui.my.MyFragmentNew;
import com.loopj.android.http.AsyncHttpClient;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {

	private RadioGroup tabGroup;
	private RadioButton homeRadio, liveRadio;
	private HomeFragment homeFragment;
	private LiveFragment liveFragment;
	private DemandFragmentNew demandFragment;
	private DiscoverFragment discoverFragment;
	private MyFragmentNew myFragment;
	private AsyncHttpClient httpClient;
	private DatabaseHelper databaseHelper;
	FragmentManager fragmentManager;
	/**
	 * Request timeout given to the shared HTTP client: 10 × 1000 = 10000 ms.
	 */
	private final int timeoutMillis = 10 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The extra defaults to 0 when absent; only the value 1 opens the live tab first, and any
		// other value opens the home tab.
		int intentCheckIndex = getIntent().getIntExtra("type", 0);
		fragmentManager = getSupportFragmentManager();
		// Tabs the system restored (after a rotation or a process restart) are taken back by their
		// tags, so they are hidden and shown like the others and not added a second time.
		homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
		liveFragment = (LiveFragment) fragmentManager.findFragmentByTag("live");
		demandFragment = (DemandFragmentNew) fragmentManager.findFragmentByTag("demand");
		discoverFragment = (DiscoverFragment) fragmentManager.findFragmentByTag("discover");
		myFragment = (MyFragmentNew) fragmentManager.findFragmentByTag("my");
		tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		homeRadio = (RadioButton) findViewById(R.id.main_tab_home);
		liveRadio = (RadioButton) findViewById(R.id.main_tab_live);
		// The listener is registered before either radio button is checked, so the setChecked call
		// below already runs the first transaction; checking first would leave the container empty
		// at launch.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// Hiding before showing keeps exactly one tab fragment visible in the same
				// transaction.
				hideFragments(transaction);
				showFragment(checkedId, transaction);
				transaction.commit();
			}
		});
		if (intentCheckIndex == 1) {// 直接显示直播标签
			liveRadio.setChecked(true);
		} else {
			homeRadio.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Built on the first call and reused after that, so every caller shares one client and its 10
	 * s timeout.
	 */
	public AsyncHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
			httpClient.setTimeout(timeoutMillis);
		}
		return httpClient;
	}

	/**
	 * ORMLite counts getHelper calls and expects one releaseHelper for each; the null check keeps
	 * this activity at a single acquisition, which onDestroy releases once.
	 */
	public DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpClient != null) {
			// Cancels the requests tied to this context; the true flag also interrupts requests
			// that are already running.
			httpClient.cancelRequests(this, true);
		}
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			// Cleared so a later getter call would acquire a fresh helper and not hand back a
			// released one.
			databaseHelper = null;
		}
	}

	/**
	 * 显示制定的fragment，如果没有则创建
	 * 
	 * @param checkedId
	 *            指定fragment标签ID
	 * @param transaction
	 *            事务对象
	 */
	final void showFragment(int checkedId, FragmentTransaction transaction) {
		// An id that matches no case adds nothing, so that transaction only hides.
		switch (checkedId) {
		case R.id.main_tab_home:
			if (homeFragment == null) {
				homeFragment = HomeFragment.newInstance();
				// The tag matches the findFragmentByTag lookup in onCreate, so a restored fragment
				// is found again.
				transaction.add(R.id.main_layout_content, homeFragment, "home");
			} else {
				transaction.show(homeFragment);
			}
			break;
		case R.id.main_tab_live:
			if (liveFragment == null) {
				liveFragment = LiveFragment.newInstance();
				transaction.add(R.id.main_layout_content, liveFragment, "live");
			} else {
				transaction.show(liveFragment);
			}
			break;
		case R.id.main_tab_demand:
			if (demandFragment == null) {
				demandFragment = DemandFragmentNew.newInstance();
				transaction.add(R.id.main_layout_content, demandFragment, "demand");
			} else {
				transaction.show(demandFragment);
			}
			break;
		case R.id.main_tab_discover:
			if (discoverFragment == null) {
				discoverFragment = DiscoverFragment.newInstance();
				transaction.add(R.id.main_layout_content, discoverFragment, "discover");
			} else {
				transaction.show(discoverFragment);
			}
			break;
		case R.id.main_tab_my:
			if (myFragment == null) {
				myFragment = MyFragmentNew.newInstance();
				transaction.add(R.id.main_layout_content, myFragment, "my");
			} else {
				// The "my" tab refreshes each time it is shown again; its first display is a plain
				// add without refresh.
				myFragment.onRefresh();
				transaction.show(myFragment);
			}
			break;
		}
	}

	/**
	 * 隐藏所有fragment
	 * 
	 * @param transaction
	 *            事务对象
	 */
	final void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (liveFragment != null) {
			transaction.hide(liveFragment);
		}
		if (demandFragment != null) {
			transaction.hide(demandFragment);
		}

		if (discoverFragment != null) {
			transaction.hide(discoverFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, so the default key handling does not run and back
		// presses reach only exitApp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
		}
		return false;
	}

	/**
	 * Static, so the pending state is shared by all instances; it is set on the first back press
	 * and cleared by a timer.
	 */
	static Boolean exitPending = false;

	/**
	 * 退出应用
	 */
	private void exitApp() {
		// Example: a press at t=0 shows the toast and sets the flag; a second press at t=1.5 s
		// finishes and kills the process, while a press at t=2.5 s finds the flag cleared and
		// shows the toast again.
		if (!exitPending) {
			exitPending = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// The reset runs on the timer's own thread 2000 ms later and opens a new two-second
			// window.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}
}
