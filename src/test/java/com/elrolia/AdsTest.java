/*
 * Runs MainActivity under Robolectric to check the review prompt's schedule and buttons, the
 * banner network choice and the house ad paths: the built-in ad, a kept picture or dialog record,
 * a server reply and a failed picture download. A local HTTP server hands out a 40-pixel-wide PNG,
 * so a downloaded picture can be told apart from the built-in drawable.
 */
package com.elrolia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.inmobi.androidsdk.IMAdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String pictureUrl;

	@Before
	public void setUp() throws Exception
	{
		// Each test begins as a first start, with server tasks run inline.
		Fixtures.reset();
		final byte[] png = Files.readAllBytes(Fixtures.picture(tmp.newFile("ad.png"), 40, 30).toPath());
		// Port 0 lets the system pick a free port; the real one is read back for the picture
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ad.png", ex -> {
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		server.start();
		pictureUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png";
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private static MainActivity start()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static boolean reviewed()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("reviewed", false);
	}

	private static void click(int button)
	{
		// Idling afterwards runs whatever the button's handler posted before the test looks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String marketOf(MainActivity a)
	{
		// Taking the next started activity consumes it, so each call sees a later start or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getDataString();
	}

	private static boolean showsDownloadedPicture(ImageView v)
	{
		// Only the downloaded PNG is 40 pixels wide, so this tells it from the built-in picture.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 40;
	}

	@Test
	public void reviewPromptComesOnStarts3And4ThenEveryFourth()
	{
		StringBuilder shown = new StringBuilder();
		// Each pass builds a new activity, one more start; the prompt is expected on starts 3 and
		// 4, then every fourth, and its neutral button only past start 20, which here means start
		// 24.
		for(int n = 1; n <= 24; n++)
		{
			ShadowAlertDialog.reset();
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if(d != null)
			{
				shown.append(n).append(' ');
				assertEquals(n > 20, d.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
				c.destroy();
				assertFalse(d.isShowing());
			}
		}
		assertEquals("3 4 8 12 16 20 24 ", shown.toString());
		// The neutral button of the last prompt sets reviewed, after which a new start opens no
		// market page.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(reviewed());
		assertNull(marketOf(start()));
	}

	@Test
	public void reviewYesOpensTheMarketAndNoChangesNothing()
	{
		start();
		start();
		start();
		// Start 3 brings the first prompt; the negative button leaves reviewed false, so start 4
		// prompts again.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(reviewed());
		MainActivity a = start();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(reviewed());
		assertEquals("market://details?id=com.elrolia", marketOf(a));
		// Once reviewed, starts 5 to 8 show no prompt, not even at 8.
		ShadowAlertDialog.reset();
		start();
		start();
		start();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void bannerComesFromTheChosenNetwork()
	{
		LinearLayout lay = start().findViewById(R.id.admob_layout);
		assertTrue(lay.getChildAt(0) instanceof AdView);
		MyPreferences.setAdPref(RuntimeEnvironment.getApplication(), "inmobi");
		lay = start().findViewById(R.id.admob_layout);
		assertTrue(lay.getChildAt(0) instanceof IMAdView);
	}

	private static void assertBuiltInAd(MainActivity a)
	{
		assertEquals(a.getString(R.string.protect), ((TextView) a.findViewById(R.id.txtAd)).getText().toString());
		ImageView img = a.findViewById(R.id.imgAd);
		// The built-in ad's image is the drawable resource, and tapping it opens the default
		// package's market page.
		assertEquals(R.drawable.mini, shadowOf(img.getDrawable()).getCreatedFromResId());
		img.performClick();
		assertEquals("market://details?id=" + Utils.DEFAULT_AD_PACKAGE, marketOf(a));
	}

	@Test
	public void builtInHouseAdOpensTheDefaultPackage()
	{
		// No server reply arrives, so what shows is getHouseAd's own ad, not run's fallback.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		assertBuiltInAd(start());
	}

	@Test
	public void keptPictureAdLoadsItsPicture() throws Exception
	{
		// A kept picture record is shown at start without any server reply, and its picture comes
		// from the local server.
		MyPreferences.setHouseStr(RuntimeEnvironment.getApplication(), "1|en|" + pictureUrl + "|Kept|T|D|com.kept|r|5");
		final ImageView img = start().findViewById(R.id.imgAd);
		// Downloads happen on a plain thread, so the test polls while idling the main looper.
		Fixtures.waitFor(() -> showsDownloadedPicture(img));
		assertTrue(showsDownloadedPicture(img));
		assertEquals(View.VISIBLE, img.getVisibility());
	}

	@Test
	public void keptDialogAdShowsUnlessTheReviewPromptDid()
	{
		// This kept record brings up a dialog on start instead of the inline ad.
		MyPreferences.setHouseStr(RuntimeEnvironment.getApplication(), "2|en|" + pictureUrl + "|Text|Title|Des|com.dialog|r|5");
		MainActivity a = start();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", ((TextView) d.findViewById(R.id.txtProTitle)).getText().toString());
		assertEquals("Des", ((TextView) d.findViewById(R.id.txtProDes)).getText().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.dialog", marketOf(a));

		// Start 2 shows the house dialog again; start 3 is a review start, where the prompt, with
		// its textDialog view, is the only new dialog.
		start();
		int shown = ShadowAlertDialog.getShownDialogs().size();
		start();
		assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textDialog));
	}

	@Test
	public void serverRecordIsShownAndKeptElseTheFallback() throws Exception
	{
		MainActivity a = start();
		String record = "1|en|" + pictureUrl + "|Server text|T|D|com.server|r|5";
		// The reply is fed straight to run, with the activity as the context that is a MyRunnable.
		new HouseLoader(a).run(record);
		assertEquals(record, MyPreferences.getHouseStr(a));
		TextView txt = a.findViewById(R.id.txtAd);
		final ImageView img = a.findViewById(R.id.imgAd);
		assertEquals("Server text", txt.getText().toString());
		Fixtures.waitFor(() -> showsDownloadedPicture(img));
		assertTrue(showsDownloadedPicture(img));
		img.performClick();
		assertEquals("market://details?id=com.server", marketOf(a));

		// Neither a missing reply nor a record MyAd rejects replaces the stored one, yet the
		// activity still switches to the built-in ad.
		for(String bad : new String[] {null, "1|en|x|y"})
		{
			new HouseLoader(a).run(bad);
			assertEquals(record, MyPreferences.getHouseStr(a));
			assertBuiltInAd(a);
		}
	}

	@Test
	public void failedDownloadLeavesTheViewAsItWas() throws Exception
	{
		ImageView v = new ImageView(RuntimeEnvironment.getApplication());
		v.setVisibility(View.GONE);
		// Nothing listens on port 1 of the loopback address, so the connection fails.
		new ImageLoader(RuntimeEnvironment.getApplication(), 1).DisplayImage("http://127.0.0.1:1/ad.png", v, true);
		// The download thread is not joined; the sleep gives it time to fail before the main
		// looper is idled.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(v.getDrawable());
		assertEquals(View.GONE, v.getVisibility());
	}
}
