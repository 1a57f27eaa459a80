// Stand-in for InMobi's banner view (the ad SDK is not served here): an empty view that shows
// nothing and reaches no network.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.view.View;

public class IMAdView extends View
{
	public IMAdView(Activity activity, String appId)
	{
		// The app id is dropped here, whereas InMobi's view keeps it to request ads.
		super(activity);
	}

	public void loadNewAd()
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
