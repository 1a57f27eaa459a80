/*
 * Keeps one process-wide reporter that gathers device details into public fields and posts a
 * failure's stack trace, together with the device parameters Utils builds, to an error address.
 * Init should come first: until then the default address is used and sendToServer cannot refresh
 * the details, having no context.
 */
package com.elrolia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One shared instance that collects the device's details and posts errors to the error server.
 */
public class ErrorReporter
{
	private static ErrorReporter instance;

	public String androidId;
	public String tCountry;
	public String sLocale;
	public String AndroidVersion;
	public String VersionName;
	public String PhoneModel;

	private Context context;
	/**
	 * Used until Init replaces it.
	 */
	private String url = Utils.ERROR_URL;

	public static synchronized ErrorReporter getInstance()
	{
		if(instance == null)
		{
			instance = new ErrorReporter();
		}
		return instance;
	}

	public void Init(Context ctx, String errorUrl)
	{
		// The application context is kept rather than the caller's, since this shared instance
		// lives as long as the process.
		context = ctx.getApplicationContext();
		url = errorUrl;
	}

	public void RecoltInformations(Context ctx)
	{
		androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service gives an empty country rather than a null field.
		tCountry = tm != null ? tm.getSimCountryIso() : "";
		sLocale = Locale.getDefault().toString();
		AndroidVersion = Build.VERSION.RELEASE;
		PhoneModel = Build.MODEL;
		try
		{
			VersionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			VersionName = "";
		}
	}

	// Called from catch blocks, so it never throws; the reply is dropped.
	public void sendToServer(Throwable t, String where)
	{
		try
		{
			if(context != null)
			{
				// Refreshed first so the parameters built next carry current values.
				RecoltInformations(context);
			}
			List<NameValuePair> nvps = Utils.getDeviceParams();
			nvps.add(new BasicNameValuePair("where", where));
			nvps.add(new BasicNameValuePair("error", Log.getStackTraceString(t)));
			new Utils().new GetFromServer(nvps, null).execute(url);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	// The int getters, since the long ones need API 18.
	@SuppressWarnings("deprecation")
	public long getAvailableInternalMemorySize()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Cast to long before multiplying: 2,000,000 free blocks of 4096 bytes is about 8.2
		// billion bytes, which an int product would overflow.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
