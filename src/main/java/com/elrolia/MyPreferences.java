/*
 * Stores and reads the app's persistent settings as static getter and setter pairs over one
 * preferences file named by KEY. Each call opens that file in multi-process mode, so a value
 * written by one process is read again from disk by another. Each setter commits synchronously
 * before returning. No value is cached in this class, and every read goes back to
 * SharedPreferences, which returns a fixed default when a key has never been written.
 */
package com.elrolia;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences 
{
	/**
	 * Settings are kept in a preferences file so they survive
	 * when the process is destroyed
	 */
	
	private static String KEY = "WhatsLock";
	/**
	 * Holds the same string as KEY, so the lock minutes are stored under a key equal to the
	 * preferences file name; changing either string on its own moves the stored value or the whole
	 * file.
	 */
	private static String KEY_MINUTES = "WhatsLock";
	private static String KEY_ALLOW_WHATS = "AllowRunningWhats";
	private static String KEY_ENABLE = "EnableWhats";
	private static String KEY_DOWNLOADED = "Downloaded";
	private static String KEY_TIME_LAST_UNLOCK = "TimeLastUnlock";
	/**
	 * The unset default for this entry comes from AdLoader.AD_DEFAULT rather than from a literal.
	 */
	private static String KEY_AD_PREF = "AdPref";
	private static String KEY_TIME_AD = "TimeAd";
	private static String KEY_HOUSE_TIME = "HouseTime";
	private static String KEY_HOUSE_STR = "HouseStr";
	private static String KEY_DIALOG_TIME = "DialogTime";
	private static String KEY_LAST_NOTIF = "LastNotif";
	private static String KEY_CANT_NOTIF = "CantNotif";
	private static String KEY_INTERVAL_NOTIF = "IntervalNotif";
	private static String KEY_UPDATE_CHECKED = "UpdateChecked";
	
	public static long getLastNotif(Context ctx)
	{
		// With MODE_MULTI_PROCESS, getSharedPreferences checks whether another process has changed
		// the file and reloads it, so a value written elsewhere is seen here. When the key is
		// unset, this returns 0.
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		return prefs.getLong(KEY_LAST_NOTIF, 0);
	}
	
	public static void setLastNotif(Context ctx, long l)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putLong(KEY_LAST_NOTIF, l);
		 // commit writes on the calling thread and blocks until it is done; its boolean result is
		 // not passed on, so callers get no success indication.
		 editor.commit();
	}
	
	public static long getUpdateChecked(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		return prefs.getLong(KEY_UPDATE_CHECKED, 0);
	}
	
	public static void setUpdateChecked(Context ctx, long l)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putLong(KEY_UPDATE_CHECKED, l);
		 editor.commit();
	}
	
	public static int getCantNotif(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		// Returns 0 until setCantNotif has stored a value.
		return prefs.getInt(KEY_CANT_NOTIF, 0);
	}
	
	public static void setCantNotif(Context ctx, int i)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putInt(KEY_CANT_NOTIF, i);
		 editor.commit();
	}
	
	public static int getIntervalNotif(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		// Unlike the other integer getters, this falls back to 480 instead of 0 when nothing has
		// been stored.
		return prefs.getInt(KEY_INTERVAL_NOTIF, 480);
	}
	
	public static void setIntervalNotif(Context ctx, int i)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putInt(KEY_INTERVAL_NOTIF, i);
		 editor.commit();
	}
	
	public static String getAdPref(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		return prefs.getString(KEY_AD_PREF, AdLoader.AD_DEFAULT);
	}
	
	public static void setAdPref(Context ctx, String s)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putString(KEY_AD_PREF, s);
		 editor.commit();
	}
	
	public static String getHouseStr(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		// Returns an empty string rather than null when no value has been stored.
		return prefs.getString(KEY_HOUSE_STR, "");
	}
	
	public static void setHouseStr(Context ctx, String s)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putString(KEY_HOUSE_STR, s);
		 editor.commit();
	}
	
	public static long getHouseTime(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		return prefs.getLong(KEY_HOUSE_TIME, 0);
	}
	
	public static void setHouseTime(Context ctx, long t)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putLong(KEY_HOUSE_TIME, t);
		 editor.commit();
	}
	
	public static long getDialogTime(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		// MainActivity.showHouseAd writes System.currentTimeMillis here just before it shows a
		// dialog ad; 0 means no such time has been stored.
		return prefs.getLong(KEY_DIALOG_TIME, 0);
	}
	
	public static void setDialogTime(Context ctx, long t)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putLong(KEY_DIALOG_TIME, t);
		 editor.commit();
	}
	
	public static long getAdTime(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		return prefs.getLong(KEY_TIME_AD, 0);
	}
	
	public static void setAdTime(Context ctx, long t)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putLong(KEY_TIME_AD, t);
		 editor.commit();
	}
	
	public static boolean getAllowWhats(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		// Each boolean getter in this class defaults to false when its key is missing.
		return prefs.getBoolean(KEY_ALLOW_WHATS, false);
	}
	
	public static long getTimeOfLastUnlock(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		// Reads 0 when no unlock time has been stored.
		return prefs.getLong(KEY_TIME_LAST_UNLOCK, 0);
	}

	public static boolean isLockEnabled(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean(KEY_ENABLE, false);
	}
	
	public static int getLockMinutes(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		// Returns 0 when setLockMinutes has never run, because the value is read from the entry
		// named by the file-name string.
		return prefs.getInt(KEY_MINUTES, 0);
	}
	
	public static void setAllowWhats(Context ctx, boolean b)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putBoolean(KEY_ALLOW_WHATS, b);
		 editor.commit();
	}
	
	public static boolean getDownloaded(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean(KEY_DOWNLOADED, false);
	}
	
	/**
	 * MainActivity keeps its own "downloaded" flag in the default preferences rather than in this
	 * file, so that flag and this one are set independently.
	 */
	public static void setDownloaded(Context ctx, boolean b)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putBoolean(KEY_DOWNLOADED, b);
		 editor.commit();
	}
	
	public static void setEnableLock(Context ctx, boolean b)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putBoolean(KEY_ENABLE, b);
		 editor.commit();
	}
	
	/**
	 * Stores whatever timestamp the caller passes; nothing here checks it against the current
	 * time.
	 */
	public static void setTimeLastUnlock(Context ctx, long l)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putLong(KEY_TIME_LAST_UNLOCK, l);
		 editor.commit();
	}
	
	public static void setLockMinutes(Context ctx, int i)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(KEY, Context.MODE_MULTI_PROCESS);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putInt(KEY_MINUTES, i);
		 editor.commit();
	}
}
