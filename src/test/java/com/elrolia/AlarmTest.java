/*
 * Drives TimeAlarm and HouseLoader.sendNotification with server tasks captured instead of run, so
 * each request can be counted and its reply supplied by hand through run. Notifications are read
 * back from the shadow NotificationManager.
 */
package com.elrolia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest
{
	private static final String RECORD = "3|en|img|Text|NTitle|NDes|com.notif|r|5";
	private final Context c = RuntimeEnvironment.getApplication();
	private final List<Runnable> asked = new ArrayList<Runnable>();
	private NotificationManager nm;

	@Before
	public void setUp()
	{
		// Captured tasks never run, so asked.size() counts requests.
		ShadowPausedAsyncTask.overrideExecutor(asked::add);
		nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ShadowNotification latest()
	{
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// The last notification posted, of either kind.
		return shadowOf(all.get(all.size() - 1));
	}

	@Test
	public void alarmAsksForNotificationsThenUpdatesWhenDue()
	{
		TimeAlarm alarm = new TimeAlarm();
		// The first alarm only stamps both times and asks for nothing.
		alarm.onReceive(c, new Intent(c, TimeAlarm.class));
		assertTrue(MyPreferences.getLastNotif(c) > 0);
		assertTrue(MyPreferences.getUpdateChecked(c) > 0);
		assertEquals(0, asked.size());

		long start = System.currentTimeMillis();
		// 481 minutes back is old enough for the next alarm to ask for a notification record.
		MyPreferences.setLastNotif(c, start - 481 * 60000L);
		alarm.onReceive(c, new Intent(c, TimeAlarm.class));
		assertEquals(1, asked.size());
		// The reply is handed in directly, as the captured task would have delivered it.
		alarm.run(RECORD);
		assertEquals("NTitle", latest().getContentTitle());
		assertEquals("NDes", latest().getContentText());
		// The first notification's tap opens the record's market page.
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("market://details?id=com.notif", tap.getDataString());
		assertTrue(MyPreferences.getLastNotif(c) >= start);
		assertEquals(1, MyPreferences.getCantNotif(c));

		// Right after a notification the next alarm asks for nothing.
		alarm.onReceive(c, new Intent(c, TimeAlarm.class));
		assertEquals(1, asked.size());

		// 25 hours back makes the update check due; its notice uses the app's own texts, not the
		// record's, and it is counted too.
		MyPreferences.setUpdateChecked(c, start - 25 * 3600000L);
		alarm.onReceive(c, new Intent(c, TimeAlarm.class));
		assertEquals(2, asked.size());
		alarm.run(RECORD);
		assertEquals(c.getString(R.string.app_name), latest().getContentTitle());
		assertEquals(c.getString(R.string.txt_actualice_ahora), latest().getContentText());
		assertTrue(MyPreferences.getUpdateChecked(c) >= start);
		assertEquals(2, MyPreferences.getCantNotif(c));
	}

	@Test
	public void noReplyOrARejectedRecordPostsNothing()
	{
		HouseLoader hl = new HouseLoader(c);
		// Null leaves lastNotif at 0, since the early return comes before the stamp.
		hl.sendNotification(null, false);
		assertEquals(0, MyPreferences.getLastNotif(c));
		// A truncated record is stamped but posts nothing and leaves the count at 0.
		hl.sendNotification("3|en|img", false);
		assertTrue(MyPreferences.getLastNotif(c) > 0);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(0, MyPreferences.getCantNotif(c));
	}
}
