/*
 * Decodes a picture from a URL on a new thread, scaled down by the sample size given at
 * construction, and hands it to the main thread to set on a view.
 */
package com.elrolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads pictures off the UI thread and sets them on ImageViews.
 */
public class ImageLoader
{
	/**
	 * Bound to the main looper so posted work runs on the UI thread, where views may be touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BitmapFactory.Options options = new BitmapFactory.Options();

	// sampleSize 1 decodes at full size, 2 at half the width and height, and so on.
	public ImageLoader(Context context, int sampleSize)
	{
		options.inSampleSize = sampleSize;
	}

	// A failed download leaves the view as it was.
	public void DisplayImage(final String url, final ImageView view, final boolean show)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				final Bitmap bm;
				try
				{
					InputStream is = new URL(url).openStream();
					try
					{
						bm = BitmapFactory.decodeStream(is, null, options);
					}
					finally
					{
						is.close();
					}
				}
				catch (Exception e)
				{
					return;
				}
				// decodeStream returns null for data it cannot decode; the view is left alone then
				// too.
				if(bm == null)
				{
					return;
				}
				handler.post(new Runnable()
				{
					public void run()
					{
						view.setImageBitmap(bm);
						// show only ever makes the view visible; with false the visibility is
						// untouched.
						if(show)
						{
							view.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}).start();
	}
}
