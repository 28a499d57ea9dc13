/*
 * Checks the reservation reminder from start to finish. The application must have started
 * ReserveService at launch. A reservation is stored in the database for five minutes from now, a
 * new service instance is created, and its checker thread is woken early. The test then expects
 * exactly one notification naming the programme, which opens the guide for the reserved channel,
 * and the reservation removed from the table. The database helper is released and the service
 * destroyed at the end.
 */
package com.torvenia.mobiletv.live;

import static com.torvenia.mobiletv.TestUtil.app;
import static com.torvenia.mobiletv.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torvenia.mobiletv.dao.DatabaseHelper;
import com.torvenia.mobiletv.dao.VideoOrderDao;
import com.torvenia.mobiletv.ui.live.epg.LiveEpgActivity;
import com.torvenia.mobiletv.ui.service.ReserveService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ReserveReminderTest {

	@Test
	public void reserveServiceStartedByTheAppRemindsFiveMinutesBeforeAReservedProgramme() throws Exception {
		boolean started = false;
		// Drains every service start recorded on the application and notes whether any of them
		// targets ReserveService.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			started |= ReserveService.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue("the app starts ReserveService", started);

		// The reservation time keeps only HH:mm. Near the end of a minute, now plus five could
		// roll over before the service compares, for example 12:00:57 gives 12:05 but a check at
		// 12:01:02 sees 12:06. Waiting six seconds moves the test into the next minute.
		if (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
			Thread.sleep(6000);
		}
		Calendar inFive = Calendar.getInstance();
		inFive.add(Calendar.MINUTE, 5);
		DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
		helper.getVideoOrderDao().create(new VideoOrderDao("c201-1400", new SimpleDateFormat("HH:mm").format(inFive.getTime()),
				"综艺大观", "c201", "江南卫视", "http://prog.tv.example/images/logo/c201.png"));
		// A service instance built here runs its own checker; waitFor retries until that thread
		// exists and has been interrupted out of its wait.
		ServiceController<ReserveService> service = Robolectric.buildService(ReserveService.class).create();
		assertTrue(waitFor(ReserveReminderTest::wakeChecker));

		final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> shadowOf(manager).size() == 1));
		// The reminder is expected under notification id 1, with the programme name formatted into
		// a string resource and a fixed small icon resource.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals(String.format(app().getString(2131493031), "综艺大观"), shadowOf(notification).getContentText().toString());
		assertEquals(2130837638, notification.getSmallIcon().getResId());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LiveEpgActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("c201", open.getBundleExtra("epgBundle").getString("channelId"));
		// Once the reminder is posted, the reservation is removed from the table.
		assertTrue(helper.getVideoOrderDao().queryForAll().isEmpty());

		OpenHelperManager.releaseHelper();
		service.destroy();
		// Interrupting again after destroy makes a checker still waiting leave its wait at once.
		wakeChecker();
	}

	/** Cuts the checker thread's minute-long wait short, as the service's own comment allows. */
	private static boolean wakeChecker() {
		// The checker thread is recognised by having a ReserveService$OrderChecker frame on its
		// stack; each such thread is interrupted, and the result says whether one was found.
		boolean found = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().endsWith("ReserveService$OrderChecker")) {
					t.interrupt();
					found = true;
					break;
				}
			}
		}
		return found;
	}
}
