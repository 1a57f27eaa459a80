// Stand-in for AdMob's banner view (the ad SDK is not served here): an empty view that shows
// nothing and reaches no network.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
	public AdView(Activity activity, String adUnitId)
	{
		// The ad unit id is dropped here, whereas AdMob's view keeps it to request ads.
		super(activity);
	}

	public void loadAd()
	{
	}

	// Takes no room, like a banner that has no ad to show.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(0, 0);
	}

	public void destroy()
	{
	}
}
