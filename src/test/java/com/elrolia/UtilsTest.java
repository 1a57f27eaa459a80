/*
 * Unit checks of Utils' helpers against a plain Activity after Fixtures.reset: hashing, sample
 * size, dialog builders, the rate-limited toast, package and task checks, and the storage checks,
 * with ErrorReporter's free-space figure.
 */
package com.elrolia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Activity a;

	@Before
	public void setUp() throws Exception
	{
		Fixtures.reset();
		a = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void md5IsTheHexDigest()
	{
		// The digest is written as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
	}

	@Test
	public void sampleSizeFitsBothLimits() throws Exception
	{
		String f = Fixtures.picture(tmp.newFile("p.png"), 300, 200).getPath();
		// A 300 by 200 picture with 100 by 100 limits: 300/100 = 3 and 200/100 = 2, and the
		// larger, 3, is needed so both sides fit (100 by about 66); at its own size the answer is
		// 1.
		assertEquals(3, Utils.computeSampleSize(f, 100, 100));
		assertEquals(1, Utils.computeSampleSize(f, 300, 200));
	}

	@Test
	public void dialogsCarryTheirTextAndButtons()
	{
		// Both a text string and a resource id are given; the string is what shows.
		AlertDialog d = (AlertDialog) Utils.getGhostDialog(a, R.string.app_name, "own text", R.string.noMemory, R.drawable.icon, null, null, Utils.getCancelBtn(), R.string.notRemember);
		d.show();
		assertEquals("own text", ((TextView) d.findViewById(R.id.textDialog)).getText().toString());
		assertEquals(a.getString(R.string.notRemember), d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// With the listeners passed here, the positive button reads yes and the negative has no
		// text.
		assertEquals(a.getString(R.string.yes), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(0, d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().length());

		ProgressDialog p = Utils.getProgressDialog(a, null, R.string.save_to, false, true, 7);
		assertEquals(7, p.getMax());
		assertFalse(shadowOf(p).isCancelable());
		// Building the progress dialog also sets keep-screen-on on the activity window.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void toastShowsItsTextAndNoOtherForTwoSeconds() throws Exception
	{
		Utils.showCustomToast(a, null, R.string.noExternal, Toast.LENGTH_LONG);
		Utils.showCustomToast(a, "second", 0, Toast.LENGTH_LONG);
		// The second toast falls within the first's window and is dropped.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedCustomToast(a.getString(R.string.noExternal), R.id.toastText));
		// 2.5 seconds passes the two-second window, so the third shows.
		Thread.sleep(2500);
		Utils.showCustomToast(a, "third", 0, Toast.LENGTH_LONG);
		assertTrue(ShadowToast.showedCustomToast("third", R.id.toastText));
	}

	@Test
	public void packageAndTaskChecks()
	{
		assertTrue(Utils.doesPackageExist(a, a.getPackageName()));
		assertFalse(Utils.doesPackageExist(a, "com.not.installed"));

		ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName("com.other", "com.other.Main");
		shadowOf(am).setTasks(Collections.singletonList(task));
		// isRunning looks at a task's base activity: another package's gives false, this package's
		// MainActivity gives true.
		assertFalse(Utils.isRunning(a));
		task.baseActivity = new ComponentName(a.getPackageName(), MainActivity.class.getName());
		assertTrue(Utils.isRunning(a));
	}

	@Test
	public void storageAndWebViewChecks()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only a writable mount counts; read-only does not.
		assertTrue(Utils.IsMediaWritable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(Utils.IsMediaWritable());

		File data = Environment.getDataDirectory();
		// Zero free blocks mark the WebView as probably corrupt; 500 free blocks do not, and
		// ErrorReporter reports 500 times the shadow's block size in bytes.
		ShadowStatFs.registerStats(data, 100, 100, 0);
		assertTrue(Utils.isWebViewProbablyCorrupt(a));
		ShadowStatFs.registerStats(data, 1000, 1000, 500);
		assertEquals(500L * ShadowStatFs.BLOCK_SIZE, ErrorReporter.getInstance().getAvailableInternalMemorySize());
		assertFalse(Utils.isWebViewProbablyCorrupt(a));
	}
}
