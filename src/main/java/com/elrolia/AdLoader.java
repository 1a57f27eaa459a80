/*
 * Builds the banner view for the ad network stored in preferences: an InMobi view when the stored
 * choice is exactly "inmobi", otherwise, for any other or missing value, an AdMob view, already
 * asked to load its ad.
 */
package com.elrolia;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdView;
import com.inmobi.androidsdk.IMAdView;

/**
 * Makes the ad banner of the network that MyPreferences.getAdPref names.
 */
public class AdLoader
{
	public static final String AD_DEFAULT = "admob";

	private Activity activity;

	public AdLoader(Activity act)
	{
		activity = act;
	}

	public View getAdView()
	{
		if("inmobi".equals(MyPreferences.getAdPref(activity)))
		{
			IMAdView imView = new IMAdView(activity, Utils.AD_CODE);
			imView.loadNewAd();
			return imView;
		}
		AdView adView = new AdView(activity, Utils.AD_CODE);
		adView.loadAd();
		return adView;
	}
}
