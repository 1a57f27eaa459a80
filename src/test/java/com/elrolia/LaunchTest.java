package com.elrolia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launchShowsInstructionsAndBanner()
	{
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layIns).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layToHide).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layBtns).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnFace).getVisibility());
		LinearLayout ad = (LinearLayout) a.findViewById(R.id.admob_layout);
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}
}
