/*
 * Asks the ad server for house ad records, keeps the last one MyAd accepts in preferences and
 * turns records into market notifications. getHouseAd returns the stored or built-in ad at once
 * and requests a new record with itself as callback. run then stores a valid reply and forwards
 * every reply, valid or not, to a context that is a MyRunnable, so the screen can redraw.
 */
package com.elrolia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Loads house ad records from the ad server, keeps the last good one and posts notifications.
 */
public class HouseLoader implements MyRunnable
{
	private Context context;

	public HouseLoader(Context ctx)
	{
		context = ctx;
	}

	// r.run gets the server's record, or null when no server answers
	public void loadHouseAd(MyRunnable r, int type)
	{
		// The details are refreshed before the parameters are built, so they describe the device
		// now.
		ErrorReporter.getInstance().RecoltInformations(context);
		List<NameValuePair> nvps = Utils.getDeviceParams();
		nvps.add(new BasicNameValuePair("type", "" + type));
		new Utils().new GetFromServer(nvps, r).execute(Utils.AD_URL);
	}

	// The kept record, else the built-in ad. A new record is asked for; run gets it.
	public MyAd getHouseAd()
	{
		MyAd ad = new MyAd();
		if(!ad.setInfo(MyPreferences.getHouseStr(context)))
		{
			ad.setType(0);
			// The image field here holds the drawable's resource id as decimal text, not an
			// address.
			ad.setImgUrl("" + R.drawable.mini);
			ad.setText(context.getString(R.string.protect));
			ad.setPackage(Utils.DEFAULT_AD_PACKAGE);
		}

		// The request goes out after the fallback is built, so the caller has an ad to show before
		// any reply.
		loadHouseAd(this, Utils.ACTION_ADS);

		return ad;
	}

	// The server's reply to getHouseAd: kept when MyAd accepts it, and handed to the context when
	// that is a MyRunnable.
	public void run(String str)
	{
		if(new MyAd().setInfo(str))
		{
			MyPreferences.setHouseStr(context, str);
		}
		if(context instanceof MyRunnable)
		{
			((MyRunnable) context).run(str);
		}
	}

	@SuppressWarnings("deprecation")
	public void sendNotification(String str, boolean isUpdate)
	{
		// A null record means no server reply: nothing is stamped or posted.
		if(str == null)
		{
			return;
		}
		// The time is stamped before the record is checked, so a rejected record still counts as
		// an attempt and only the notification and counter are skipped.
		if(isUpdate)
		{
			MyPreferences.setUpdateChecked(context, System.currentTimeMillis());
		}
		else
		{
			MyPreferences.setLastNotif(context, System.currentTimeMillis());
		}

		MyAd ad = new MyAd();
		if(ad.setInfo(str))
		{
			Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.getPackage()));
			PendingIntent pi = PendingIntent.getActivity(context, 0, goMarket, 0);
			Notification n = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(isUpdate ? context.getString(R.string.app_name) : ad.getTitle())
				.setContentText(isUpdate ? context.getString(R.string.txt_actualice_ahora) : ad.getDes())
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Separate ids 1 and 0 let an update notice and an ad notice stand side by side; a new
			// one replaces only its own kind.
			nm.notify(isUpdate ? 1 : 0, n);
			MyPreferences.setCantNotif(context, MyPreferences.getCantNotif(context) + 1);
		}
	}
}
