/*
 * Receives the repeating alarm, measures the minutes since the last notification and since the
 * last update check, and asks HouseLoader to load an ad record under one of two action codes. When
 * the load calls back through run, the record goes to HouseLoader.sendNotification with the
 * isUpdate flag set before that dispatch.
 */
package com.elrolia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ad or notification work runs only when the saved timestamps say it is due. run() receives the
 * loaded ad record.
 */
public class TimeAlarm extends BroadcastReceiver implements MyRunnable {
	
	HouseLoader hLoader;
	boolean isUpdate = false;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try
		{
			hLoader = new HouseLoader(context);
			// A stored zero means no timestamp yet, so both are seeded to now and this first wake
			// dispatches nothing.
			if(MyPreferences.getLastNotif(context) == 0)
			{
				MyPreferences.setLastNotif(context, System.currentTimeMillis());
				MyPreferences.setUpdateChecked(context, System.currentTimeMillis());
			}
			
			long diffNotif = System.currentTimeMillis() - MyPreferences.getLastNotif(context);
			float minsNotif = diffNotif / (1000*60f);
			
			long diffUpdate = System.currentTimeMillis() - MyPreferences.getUpdateChecked(context);
			float minsUpdate = diffUpdate / (1000*60f);
			
			int interval = MyPreferences.getIntervalNotif(context);
			if(minsNotif > interval)
			{	
				isUpdate = false;
				hLoader.loadHouseAd(this, Utils.ACTION_NOTIF);
			}
			else if(minsUpdate > 1440) //every 24h
			{
				isUpdate = true;
				hLoader.loadHouseAd(this, 4);
			}
			
		}
		catch (Exception ex)
		{
			ErrorReporter.getInstance().sendToServer(ex, "FB.alarmOnReceive");
		}
	}
	
	public void run(String str)
	{
		hLoader.sendNotification(str, isUpdate);
	}

}
