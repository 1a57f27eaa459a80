/*
 * Helpers the tests share: reset puts Utils back as on a first start and makes AsyncTask work run
 * inline, picture writes a solid PNG of a given size, and waitFor polls for work done on other
 * threads.
 */
package com.elrolia;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: Utils as on a first start, server posts run inline, pictures, waiting. */
final class Fixtures
{
	static void reset() throws Exception
	{
		// Set to null by reflection so nothing from an earlier test in the same JVM carries over.
		for(String name : new String[] {"mountFiles", "storagePath", "myExtStoragePath"})
		{
			Field f = Utils.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field toast = Utils.class.getDeclaredField("currentToast");
		toast.setAccessible(true);
		toast.set(null, false);
		Utils.hasExternal = false;
		Utils.hasInternal = true;
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	static File picture(File f, int w, int h) throws Exception
	{
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3B5998);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// At most 500 tries of 20 ms, about 10 seconds; a timeout returns quietly, so callers
		// assert afterwards.
		for(int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
