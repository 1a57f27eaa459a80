/*
 * Checks Utils.GetFromServer and ErrorReporter against a local HTTP server that records each
 * decoded request body and answers "reply to" plus the request path. GetFromServer should post a
 * form and hand the reply, or null on failure, to its callback on the main thread; the error
 * report should carry the collected device details and a signature.
 */
package com.elrolia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerTest
{
	private final Context c = RuntimeEnvironment.getApplication();
	private final List<String> bodies = new ArrayList<String>();
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception
	{
		Fixtures.reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The whole body is URL-decoded, so separators inside names and values look like the
			// real ones; the checks compare against this decoded text.
			bodies.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
			byte[] reply = ("reply to " + ex.getRequestURI().getPath()).getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	@Test
	public void getFromServerPostsTheFormAndHandsTheReplyOnTheMainThread()
	{
		final List<String> replies = new ArrayList<String>();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// A space, an ampersand and a non-ASCII letter exercise the form encoding.
		nvps.add(new BasicNameValuePair("a b", "c&d é"));
		MyRunnable r = s -> {
			assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
			replies.add(s);
		};
		new Utils().new GetFromServer(nvps, r).execute(base + "/ad");
		// Nothing listens on port 1, so this call fails and its callback gets null.
		new Utils().new GetFromServer(nvps, r).execute("http://127.0.0.1:1/ad");
		// Idling the main looper delivers both replies, in the order asked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[reply to /ad, null]", replies.toString());
		assertEquals("[a b=c&d é]", bodies.toString());
	}

	@Test
	public void errorReportCarriesTheDeviceDetailsToTheGivenAddress()
	{
		// A known ANDROID_ID and SIM country let the fields and body be checked exactly.
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("es");
		ErrorReporter er = ErrorReporter.getInstance();
		er.Init(c, base + "/error");
		er.sendToServer(new IllegalStateException("boom"), "FB.test");
		assertEquals("a1b2", er.androidId);
		assertEquals("es", er.tCountry);
		assertEquals(Locale.getDefault().toString(), er.sLocale);
		assertEquals(Build.VERSION.RELEASE, er.AndroidVersion);
		assertEquals("1.0", er.VersionName);
		assertEquals(Build.MODEL, er.PhoneModel);
		// The signature is the MD5 of "FB" and the six details joined with "|".
		String sign = Utils.md5("FB|a1b2|es|" + er.sLocale + "|" + er.AndroidVersion + "|1.0|" + er.PhoneModel);
		String body = bodies.get(0);
		assertTrue(body, body.startsWith("app=FB&id=a1b2&ctry=es&loc=" + er.sLocale));
		assertTrue(body, body.contains("&sign=" + sign + "&where=FB.test&error=java.lang.IllegalStateException: boom"));

		// With no server, and at the fixed addresses that no run reaches, nothing throws.
		er.Init(c, "http://127.0.0.1:1/error");
		er.sendToServer(new Exception(), "FB.none");
		Utils.sendAction(c, Utils.ACTION_ADS, "com.other");
		// Only the first report reached the server.
		assertEquals(1, bodies.size());
	}
}
