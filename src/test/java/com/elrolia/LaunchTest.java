/*
 * Checks a plain first launch of MainActivity: instructions laid out and shown, picture controls
 * hidden, the AdMob banner by default, the server posts made, and one repeating TimeAlarm alarm
 * that a second launch does not duplicate.
 */
package com.elrolia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launchShowsInstructionsAndBanner() throws Exception
	{
		Fixtures.reset();
		List<Runnable> posts = new ArrayList<Runnable>();
		// Tasks are only collected, so their count is the number of posts and no reply ever
		// arrives.
		ShadowPausedAsyncTask.overrideExecutor(posts::add);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layIns).getVisibility());
		// A positive height shows the instructions were laid out, not just set visible.
		assertTrue(a.findViewById(R.id.layIns).getHeight() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.layToHide).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layBtns).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnFace).getVisibility());
		LinearLayout ad = (LinearLayout) a.findViewById(R.id.admob_layout);
		assertTrue(ad.getChildAt(0) instanceof AdView);

		// The first-start action and the house ad request; later starts only ask for the ad.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("downloaded", false));
		assertEquals(2, posts.size());

		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(Utils.ALARM_INTERVAL, alarm.getIntervalMs());
		assertEquals(TimeAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// A second launch adds only the house ad post.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(3, posts.size());
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		// The very same alarm object shows the first one was neither replaced nor rescheduled.
		assertSame(alarm, shadowOf(am).peekNextScheduledAlarm());
	}
}
